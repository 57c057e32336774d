package com.evvevan.kliklibros

import android.content.Context
import android.content.Intent

class GeneralServices {

    /**
     * Opens the given screen with no extras and no flags, on top of the caller's task.
     */
    fun setIconMenuStartActivity(context: Context, javaClass: Class<*>)
    {
        val intent = Intent(context, javaClass)
        context.startActivity(intent)
    }

    companion object {
        /**
         * The book server's base address, read each time a URL is built. The JVM property
         * "kliklibros.server" points it at another server.
         */
        fun servidor(): String = System.getProperty("kliklibros.server", "http://203.0.113.10/librodigital")
    }


}
