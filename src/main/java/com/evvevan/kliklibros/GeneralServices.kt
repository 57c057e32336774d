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


}
