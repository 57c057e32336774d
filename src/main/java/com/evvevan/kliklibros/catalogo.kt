package com.evvevan.kliklibros

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.GridView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import java.io.Serializable

@Suppress("DEPRECATION")
class catalogo : AppCompatActivity() {
    var libros = ArrayList<File>()
    var portadas = ArrayList<File>()
    var nombres = ArrayList<String>()
    lateinit var gridBock: GridView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        enableEdgeToEdge()
        setContentView(R.layout.activity_catalogo)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        gridBock = findViewById(R.id.listbocks)
        // Each extra may be missing or of another type; datoslib then leaves that list empty.
        val arrayfiles: Serializable? = intent.extras?.getSerializable("books_opened")
        val arrayicon: Serializable? = intent.extras?.getSerializable("covers_opened")
        val arraynomb: Serializable? = intent.extras?.getSerializable("book_names")
        // This must run before the adapter is built, so the grid's first count sees the filled
        // lists.
        datoslib(arrayfiles, arrayicon,arraynomb)
        // The names act as the adapter's titles and cover keys.
        val adapter =  bock(this, nombres, libros, portadas)
        gridBock.adapter = adapter

        Log.i("url", "llega")

        //footer
        FooterServices().initStaticFooter(this, this, cacheDir)
    }

    /**
     * Appends to the lists without clearing them, so calling it again adds duplicates.
     */
    fun datoslib(libs: Serializable?, covers: Serializable?, lib_names: Serializable?){

        // A null or non-ArrayList value is ignored, so nothing is added from it.
        if (libs != null)
        {
            // Verificar si el serializable es un ArrayList
            if (libs is ArrayList<*>) {
                // Convertir el ArrayList a ArrayList<File>
                val arrayList = libs as ArrayList<File>
                for (elemento in arrayList) {
                    // Verificar si el elemento es nulo o es un archivo
                    if (elemento == null || elemento is File) {
                        libros.add(elemento)
                    }
                }
            }
        }
        if (covers != null)
        {
            // Verificar si el serializable es un ArrayList
            if (covers is ArrayList<*>) {
                // Convertir el ArrayList a ArrayList<File>
                val arrayList = covers as ArrayList<File>
                for (elemento in arrayList) {
                    // Verificar si el elemento es nulo o es un archivo
                    if (elemento == null || elemento is File) {
                        portadas.add(elemento)
                    }
                }
            }
        }
        if (lib_names != null)
        {
            // Verificar si el serializable es un ArrayList
            if (lib_names is ArrayList<*>) {
                // Convertir el ArrayList a ArrayList<String>
                val arrayList = lib_names as ArrayList<String>
                for (elemento in arrayList) {
                    // Verificar si el elemento es una cadena de texto
                    if (elemento is String) {
                        nombres.add(elemento)
                    }
                }
            }
        }
    }

    /**
     * Back reopens a new catalogo and clears the task. Back never returns to an earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, catalogo::class.java))
        // The new instance starts with no extras, so its lists stay empty.
        finishAffinity()
    }

}
