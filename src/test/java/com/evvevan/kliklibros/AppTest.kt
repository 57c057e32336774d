/*
 * Checks start-up under Robolectric. The launcher intent resolves to MainActivity. Its progress
 * bar fills over about three seconds of main-looper time, and then it starts codigo and finishes.
 * Codigo's adquirir button starts a fresh codigo. Time passes by idling the paused main looper,
 * not by sleeping.
 */
package com.evvevan.kliklibros

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun splashFillsForThreeSecondsThenOpensCodigo() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val bar = splash.findViewById<ProgressBar>(R.id.progressBar)

        // 2900 ms is just short of three seconds, so the bar must still be below 100 and no screen
        // may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(bar.progress < 100)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // The extra 200 ms brings the total to 3100 ms, past the three-second mark, so the splash
        // must have filled the bar, started codigo and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(100, bar.progress)
        assertEquals(codigo::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun footerAdquirirOpensCodigo() {
        val screen = Robolectric.buildActivity(codigo::class.java).setup().get()
        screen.findViewById<Button>(R.id.adquirir).performClick()
        val next: Intent = shadowOf(screen).nextStartedActivity
        assertEquals(codigo::class.java.name, next.component!!.className)
    }
}
