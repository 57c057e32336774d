/*
 * Grid adapter with one cell per title. Each cell loads that title's cover from the Books folder
 * in the cache with Picasso, and its button opens load_screen with the title.
 */
package com.evvevan.kliklibros

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import java.io.File

class bock (

    private val context: Context,
    private val titulos: ArrayList<String>,
    private val libros: ArrayList<File>,
    private val portadas: ArrayList<File>
): BaseAdapter(){

    private  var layoutInflater: LayoutInflater? = null
    private lateinit var  imageView: ImageView
    private lateinit var textView: Button
    private lateinit var buton: Button
    /**
     * The cell count follows titulos alone, so positions run from 0 to titulos.size minus one.
     */
    override fun getCount(): Int {

        return titulos.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Reuses convertView when the grid passes one and inflates R.layout.bock otherwise. The title
     * "Luna" gives the cover path <cacheDir>/Books/Luna.jpg.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        if (layoutInflater == null) {
            layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        var converView = convertView
        if (converView == null) {
            converView = layoutInflater!!.inflate(R.layout.bock, null)

        }

            imageView = converView!!.findViewById(R.id.imageView6)


        var titulo: String = titulos[position]
        var porta = "${context.cacheDir}/Books/$titulo.jpg"
        var coverFile: File = File(porta)
        Picasso.get()
            .load(coverFile)
            .fit()
            .into(imageView)

        this.buton = converView.findViewById(R.id.irlib)

        // Each call sets a new listener over the old one, so a reused cell opens the book at its
        // current position.
        buton.setOnClickListener{
            openBook(titulos[position])
        }



        return  converView


    }

    /**
     * Sends the title twice, under nombre and titulo.
     */
    fun openBook(tit: String) {
        val i = Intent(context, load_screen::class.java)
        i.putExtra("nombre", tit)
        i.putExtra("titulo", tit)
        ContextCompat.startActivity(context, i, null)
    }

}
