/*
 * Decrypts a stored book on a background thread and then opens it in lector. The encrypted file
 * path is cacheDir/Books/ plus the "nombre" extra plus ".lfd". The result goes into a new temp PDF
 * in cacheDir. lector reads the extra keys set here, so their names must match on both sides.
 */
package com.evvevan.kliklibros

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evvevan.kliklibros.Encriptador.Encriptador
import java.io.File
import java.io.FileInputStream
import java.util.Date
import kotlin.concurrent.thread

class load_screen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_load_screen)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View?>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // If the name extra is missing, this builds the path "null.lfd".
        val path = "$cacheDir/Books/" + intent.extras?.getSerializable("nombre").toString() + ".lfd"
        val f1: File? = File(path)
        val book_name: String? = intent.extras?.getSerializable("nombre").toString()
        val initial_page: Int? = intent.extras?.getInt("pagina")

        thread(start = true) {
            val activity_intent = Intent(this, lector::class.java)

            // The decrypted copy is a new temp file in cacheDir. Its path is handed to lector,
            // which deletes it on Back.
            var f2: File? = File.createTempFile("temp", ".pdf", cacheDir)
            // Desencriptar pdf
            val date2 = Date()
            // FileInputStream throws if the .lfd file does not exist. The returned code is passed
            // on as error_code for lector to show as a toast.
            val return_code = Encriptador.desencriptar(f1?.let { FileInputStream(it) }, f2, date2);

            activity_intent.putExtra("libro", f1)
            activity_intent.putExtra("nombre", book_name)
            activity_intent.putExtra("decrypted_book", f2)
            activity_intent.putExtra("error_code", return_code)
            activity_intent.putExtra("pagina", initial_page)
            startActivity(activity_intent)
            // Closes this screen and the rest of its task, so Back from lector never returns to
            // the loading screen.
            finishAffinity()
        }
    }
}
