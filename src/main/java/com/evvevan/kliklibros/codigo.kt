/*
 * Lets the user enter a token, asks the server which books belong to it and passes their names and
 * titles to descarga, which fetches the files and then opens the catalogue. onCreate locks the
 * screen to portrait and pads the root view by the system bar insets. It also binds the progress
 * bar that librosdes shows, so it must run before that method. librosdes sends one GET through the
 * lazily built queue. The response listener shows a dialog for an empty array or unreadable JSON,
 * and the error listener shows one for a network failure.
 */
package com.evvevan.kliklibros

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class codigo : AppCompatActivity() {

    /**
     * Bound in onCreate and shown when a request starts. The callbacks below hide it on a failure;
     * on success descarga hides it after the last book.
     */
    private lateinit var carga: ProgressBar
    // One request queue for the screen, made at the first press
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        enableEdgeToEdge()
        setContentView(R.layout.activity_codigo)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        carga = findViewById(R.id.carga)
        FooterServices().initStaticFooter(this, this, cacheDir)
    }



    fun librosdes(view: View) {
        carga.visibility = View.VISIBLE

        val txt = findViewById<EditText>(R.id.codigo)

        Log.i("off", "no")
        // The token is URL-encoded so spaces or symbols in it cannot break the query string.
        val url = GeneralServices.servidor() + "/servicio/obtenerapp.php?token=" + Uri.encode(txt.text.toString())
        Log.i("url", url)
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                // An empty array means the token matched no books
                if (response == "[]") {
                    carga.visibility = View.GONE
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Token incorrecto")
                        .setPositiveButton(
                            "Aceptar", null
                        )
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    var cadena = arrayListOf<String>()
                    var titulo = ArrayList<String>()
                    val libros = try { JSONArray(response) } catch (e: JSONException) {
                        // Not the server's JSON (an error page, say): shown as the error listener does
                        carga.visibility = View.GONE
                        AlertDialog.Builder(this).setMessage("No cuenta con acceso a Internet").setPositiveButton("Aceptar", null).create().show()
                        return@Listener
                    }
                    val len = libros.length()
                    // For an array of three objects this walks indexes 0, 1 and 2, so cadena[i]
                    // and titulo[i] always describe the same book. A missing key makes org.json
                    // throw JSONException here, outside the try above.
                    for (i in 0..len - 1) {

                        var libro = libros.get(i) as JSONObject

                        cadena.add(libro.get("name").toString())

                        titulo.add(libro.get("titulo").toString())

                    }
                    // A new descarga is made for each successful response. It gets the progress
                    // bar so it can hide it once every book has been handled.
                    descarga().descargarfile(this, cadena, carga,cacheDir,titulo)
                }
            },
            Response.ErrorListener { error ->
                carga.visibility = View.GONE
                val builder = AlertDialog.Builder(this)
                builder.setMessage("No cuenta con acceso a Internet")
                    .setPositiveButton(
                        "Aceptar",
                        null
                    )
                val dialog = builder.create()
                dialog.show()
            }
        )
        // Each attempt may wait 590000 ms, just under ten minutes, with Volley's default retry
        // count and backoff multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            590000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(stringRequest)
    }



    @Deprecated("This method has been deprecated in favor of using the\n      {@link OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}.\n      The OnBackPressedDispatcher controls how back button events are dispatched\n      to one or more {@link OnBackPressedCallback} objects.")
    override fun onBackPressed() {
        // After the normal back handling, this screen is started again and finishAffinity closes
        // the activities of the task. Back therefore leaves one fresh token screen instead of
        // returning to earlier ones.
        super.onBackPressed()
        val intent = Intent(this, codigo::class.java)
        startActivity(intent)
        finishAffinity()
    }
}
