/*
 * Wires the footer of the calling screen: the adquirir button opens codigo through
 * GeneralServices, and the catalogo button hands the cache folder to descarga().loadFiles.
 */
package com.evvevan.kliklibros

import android.app.Activity
import android.content.Context
import android.widget.Button
import java.io.File

class FooterServices {

    /**
     * Both buttons are looked up by id in the activity's current layout, so that layout must
     * already be set.
     */
    fun  initStaticFooter(context: Context, activity: Activity, cacheDir: File) {

        //clase servicios
        var services = GeneralServices()

        //footer
        var AdquirirBook: Button = activity.findViewById<Button>(R.id.adquirir)
        var Catalogo: Button = activity.findViewById<Button>(R.id.catalogo)
        AdquirirBook.setOnClickListener()
        {
            services.setIconMenuStartActivity(context, codigo::class.java)

        }

        Catalogo.setOnClickListener()
        {
            descarga().loadFiles(cacheDir, context)

        }
    }
}
