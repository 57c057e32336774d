/*
 * Tests codigo's code entry against three servers, chosen through the kliklibros.server property.
 * BookServer answers any code with an empty JSON list. A free port has nothing listening on it. A
 * local page answers HTML. Enter() types a code, presses the button, checks that carga shows, then
 * polls until the answer dialog appears. @After clears the property so that each test starts from
 * the default server.
 */
package com.evvevan.kliklibros

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import bookserver.BookServer
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CodigoTest {

    @After
    fun clearServer() {
        System.clearProperty("kliklibros.server")
    }

    /** Types the code and presses the layout's button; returns the dialog that answers. */
    private fun enter(code: String): Pair<codigo, AlertDialog> {
        val screen = Robolectric.buildActivity(codigo::class.java).setup().get()
        screen.findViewById<EditText>(R.id.codigo).setText(code)
        screen.findViewById<Button>(R.id.button).performClick()
        // Carga must be visible straight after the click, before any answer, because the answer
        // arrives asynchronously.
        assertEquals(View.VISIBLE, screen.findViewById<ProgressBar>(R.id.carga).visibility)
        val deadline = System.currentTimeMillis() + 20000
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // If no dialog appeared within twenty seconds, getLatestAlertDialog is null and this cast
        // throws, failing the test.
        return Pair(screen, ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
    }

    @Test
    fun refusedCodeShowsTokenIncorrecto() {
        BookServer().use { server ->
            System.setProperty("kliklibros.server", server.address)
            val (screen, dialog) = enter("ABC 123")
            // Exactly one request is made, and the space in the code reaches the server
            // percent-encoded in the token parameter.
            assertEquals(listOf("/librodigital/servicio/obtenerapp.php?token=ABC%20123"), server.requests)
            // The empty list the server returns is reported as an incorrect token.
            assertEquals("Token incorrecto", shadowOf(dialog).message)
            assertEquals(View.GONE, screen.findViewById<ProgressBar>(R.id.carga).visibility)
        }
    }

    @Test
    fun noServerShowsNoInternet() {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("kliklibros.server", "http://127.0.0.1:$port/librodigital")
        val (screen, dialog) = enter("ABC")
        assertEquals("No cuenta con acceso a Internet", shadowOf(dialog).message)
        assertEquals(View.GONE, screen.findViewById<ProgressBar>(R.id.carga).visibility)
    }

    @Test
    fun answerThatIsNoJsonShowsNoInternet() {
        val page = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path gets status 200 and an HTML body. A length of 0 in sendResponseHeaders means
        // chunked encoding, so the body can be written without knowing its size.
        page.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("<html>Error</html>".toByteArray()) }
        }
        page.start()
        try {
            System.setProperty("kliklibros.server", "http://127.0.0.1:${page.address.port}/librodigital")
            val (screen, dialog) = enter("ABC")
            // A body that is not JSON gets the same message as a failed connection.
            assertEquals("No cuenta con acceso a Internet", shadowOf(dialog).message)
            assertEquals(View.GONE, screen.findViewById<ProgressBar>(R.id.carga).visibility)
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun backStartsFreshCodigo() {
        val screen = Robolectric.buildActivity(codigo::class.java).setup().get()
        screen.onBackPressed()
        assertEquals(codigo::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
