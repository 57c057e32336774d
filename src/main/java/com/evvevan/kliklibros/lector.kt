/*
 * Shows a decrypted PDF as swipeable horizontal pages, with a seek bar and a page label kept in
 * step with the page on screen. onCreate reads the intent extras first (title, start page,
 * decrypted file, result code) and then calls loadPdf, because the PDF options read initial_page
 * and the PDFView callbacks write to seekBar and number_of_pages. Dragging the seek bar jumps the
 * viewer to a page, and page changes in the viewer move the seek bar. Pressing Back deletes the
 * decrypted copy and returns to catalogo in a fresh task.
 */
package com.evvevan.kliklibros

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File

class lector : AppCompatActivity() {
    /**
     * Running zoom target. Each zoom tap adds or subtracts 0.2, so two zoom-in taps from 1 give
     * 1.4.
     */
    var scale_amount = 1f
    var bookEncrypted: File? = null
    var initial_page = 0
    /**
     * Set only in the onLoad callback, so it stays 0 until the document has loaded.
     */
    var number_of_pages = 0
    lateinit var pdf1: PDFView
    var return_code = 0
    var seekBar: SeekBar? = null
    var page_navigation_text: TextView? = null
    var backBtn: Button? = null

    var real_title: String = "";
    var book: File? = null

    var add_to_marcadores: ImageButton? = null
    var zoom_in: ImageButton? = null
    var zoom_out: ImageButton? = null
    var is_favourite = false
    var nigth = false
    var favs_list: ArrayList<String> = ArrayList<String>()
    var pages_already_bookmarked = HashMap<Int, Boolean>()
    var P_file: File? = null
    var F_file: File? = null
    var BM_file: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        enableEdgeToEdge()
        setContentView(R.layout.activity_lector)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View?>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        seekBar = findViewById(R.id.seekBar)
        page_navigation_text = findViewById(R.id.page_navigation_text)
        pdf1 = findViewById(R.id.pfdView)

        // With as?, a missing extra or one of another type gives null instead of throwing.
        bookEncrypted = intent.extras?.getSerializable("libro") as? File
        // toString on a null Serializable gives the text "null". take(17) cuts the shown title to
        // at most 17 characters.
        real_title = intent.extras?.getSerializable("nombre").toString()
        val title_text = findViewById<TextView>(R.id.titulo)
        title_text.text = "Titulo: "+real_title.take(17)

        // The Elvis default applies only when there are no extras at all. If extras exist but the
        // key is absent, getInt already returns 0.
        initial_page = intent.extras?.getInt("pagina") ?: 0

        // pdf ya descifrado
        book = intent.extras?.getSerializable("decrypted_book") as? File

        // Cargar
        loadPdf(book!!);

        // If extras exist but this key is absent, getInt gives 0, and message shows nothing for 0.
        return_code = intent.extras?.getInt("error_code") ?: 3
        message(return_code)

        zoom_in?.setOnClickListener {
            scale_amount += 0.2f
            pdf1.zoomWithAnimation(scale_amount)
        }

        zoom_out?.setOnClickListener {
            scale_amount -= 0.2f
            pdf1.zoomWithAnimation(scale_amount)
        }

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is zero-based, so the label adds 1. For example, progress 4 in a
                // 10-page book shows "5 de 10".
                page_navigation_text?.text = "${progress + 1} de $number_of_pages"
                // Only user drags jump the viewer. When onPageChange sets progress from code, this
                // check stops the viewer from jumping back to the same page in a loop.
                if (fromUser) {
                    findViewById<PDFView>(R.id.pfdView).jumpTo(progress, true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        backBtn?.setOnClickListener {
            book?.delete() //borra el archivo desencriptado.
            finish() // termina la actividad
        }

        FooterServices().initStaticFooter(this, this, cacheDir)
    }

    /**
     * Loads the file into pdf1 with no password, opening at initial_page. The onPageChange and
     * onLoad callbacks keep seekBar's range and position in step with the document.
     */
    fun loadPdf(content: File) {
        pdf1.fromFile(content)
            .password(null)
            .defaultPage(initial_page)
            .enableSwipe(true)
            .swipeHorizontal(true)
            .onPageError { page, _ ->
                Toast.makeText(this, "Error en la pagina: $page", Toast.LENGTH_LONG).show()
            }
            .onPageChange { page, _ ->
                seekBar?.progress = page
            }
            .onLoad { nbPages ->
                number_of_pages = nbPages
                // The maximum is the last zero-based page index, so a 10-page book gives a range
                // of 0 to 9.
                seekBar?.max = nbPages - 1
                seekBar?.progress = initial_page
            }
            .fitEachPage(true)
            .autoSpacing(true)
            .pageSnap(true)
            .pageFling(true)
            .pageFitPolicy(FitPolicy.BOTH)
            .load()
    }

    /**
     * Maps codes 1, 2 and 3 to long toasts. Any other value shows nothing.
     */
    fun message(return_code: Int) {
        when (return_code) {
            1 -> Toast.makeText(this, "Libro aun no puede ser abierto", Toast.LENGTH_LONG).show()
            2 -> Toast.makeText(this, "Libro caducado", Toast.LENGTH_LONG).show()
            3 -> Toast.makeText(this, "Formato de Libro invalido", Toast.LENGTH_LONG).show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Deletes the decrypted copy before leaving. It then starts catalogo, and finishAffinity
        // closes the rest of this task, so Back from catalogo does not return to the reader.
        val activity_intent = Intent(this, catalogo::class.java)
        book?.delete() //borra el archivo desencriptado.
        super.onBackPressed()
        startActivity(activity_intent)
        finishAffinity()
    }
}
