package com.evvevan.kliklibros

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.ContextCompat

import java.io.File
import java.io.Serializable

import kotlin.concurrent.thread

import org.apache.commons.io.FileUtils

class descarga {

    private var downloadID: Long = 0
    private lateinit var r: Context
    private var materialid1 = ArrayList<String>()
    private var file1 = ArrayList<String>()
    var blo = ""
    var archi = ""
    var mateid = ""
    var aux = 0
    var t = ""
    private var libro = ""
    var progressBar: ProgressBar? = null
    var arch: File? = null
    private var title = ArrayList<String>()
    var des1 = 0

    fun descargarfile(mainActivity: Context, lib: ArrayList<String>, carga: ProgressBar, c: File, titulo1 :ArrayList<String>) {
        this.progressBar = carga
        this.libro = ""
        this.materialid1 = lib
        this.arch = c
        this.title = titulo1
        mainActivity.registerReceiver(onDownloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            Context.RECEIVER_EXPORTED)
        this.r = mainActivity
        des()
    }

    var onDownloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            val referenceId: Long? = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // aux == 0: the book file finished; otherwise the cover image finished
            if (downloadID == referenceId && aux ==0) {

                Log.i("lfd", materialid1.get(des1) +".lfd - "+des1)


                val a: File = File(
                    ("${r.cacheDir}/Books/"),
                    materialid1.get(des1) +".lfd"
                )


                val b: File = File(
                    "${r.getExternalFilesDir(null)}/"+materialid1.get(des1) +".lfd"
                )


                if( b.exists() ){
                    FileUtils.moveFile(b, a)
                    aux = 1
                    port()

                } else {
                    // The book did not download: its cover is skipped and the next book follows
                    des1++
                    ma()
                }

            }else if (downloadID == referenceId) {

                Log.i("lfd", materialid1.get(des1) +".jpg - "+des1)


                val a: File = File(
                    ("${r.cacheDir}/Books/"),
                    materialid1.get(des1) +".jpg"
                )


                val b: File = File(
                    "${r.getExternalFilesDir(null)}/"+materialid1.get(des1) +".jpg"
                )


                if( b.exists() ){
                    FileUtils.moveFile(b, a)
                    aux = 1
                    des1++
                    ma()
                } else {
                    des1++
                    ma()
                }

            }

        }
    }

    fun des(){
        aux = 0
        val a: File = File(
            ("${r.cacheDir}/Books/"),
            materialid1.get(des1) +".lfd"
        )
        if( des1 != materialid1.size){
            // Books already in the cache are skipped
            if( !enCarpeta(materialid1.get(des1)) ) {

                aux = 1
                des1++
                ma()
            } else if( !a.exists() ) {

                var url =
                    "${GeneralServices.servidor()}/gb/${materialid1.get(des1)}.lfd"
                Log.i("url", url)

                var dm: DownloadManager =
                    r.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                var request: DownloadManager.Request =
                    DownloadManager.Request(Uri.parse(url))

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalFilesDir(
                    r,
                    "./",
                    materialid1.get(des1) +".lfd"
                )
                downloadID = dm.enqueue(request)
            }else{

                aux = 1
                des1++
                ma()
            }
        }

    }



    private fun enCarpeta(nombre: String): Boolean {
        val archivo = nombre + ".lfd"
        return listOf(
            File("${r.cacheDir}/Books/"),
            File("${r.getExternalFilesDir(null)}/")
        ).all { base ->
            val raiz = base.canonicalFile
            File(raiz, archivo).canonicalPath.startsWith(raiz.path + File.separator)
        }
    }



    fun port(){
        var url =
            "${GeneralServices.servidor()}/gb/${materialid1.get(des1)}.jpg"
        Log.i("url", url)
        var dm: DownloadManager =
            r.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        var request: DownloadManager.Request =
            DownloadManager.Request(Uri.parse(url))

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(
            r,
            "./",
            materialid1.get(des1) +".jpg"
        )
        downloadID = dm.enqueue(request)

    }



    fun ma(){

        Log.i("mover", des1.toString())
        if( des1 != materialid1.size) {
            des()
        }else{
            progressBar?.visibility = View.GONE
            r.unregisterReceiver(onDownloadCompleteReceiver)
            Toast.makeText(r, "Descarga completa", Toast.LENGTH_LONG).show()
            loadFiles(arch,r)
        }
    }


    fun loadFiles(cach: File?, mainActivity: Context) {
        val cacheDir = cach.toString() + "/Books"
        val dir = File(cacheDir)
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdirs()
        }
        val files = dir.listFiles()
        val slopes_file = ArrayList<File>()
        val covers_file = ArrayList<File?>()
        val names_str = ArrayList<String>()
        val innerfilelist: ArrayList<File> =ArrayList<File>();


        lf(files,innerfilelist)


        thread {
            val intent = Intent(mainActivity, catalogo::class.java)

            for (file in innerfilelist) {
                if (file.toString().endsWith(".lfd")) {
                    val data = load(file)
                    slopes_file.add(data.first)
                    covers_file.add(data.second)
                    names_str.add(data.third)
                }
            }

            if (slopes_file.isNotEmpty()) {
                intent.putExtra("books_opened", slopes_file as Serializable)
                intent.putExtra("covers_opened", covers_file as Serializable)
                intent.putExtra("book_names", names_str as Serializable)
            }
            ContextCompat.startActivity(mainActivity,intent, null)
        }
    }


    fun lf (files: kotlin.Array<File>?,  innerfilelist: ArrayList<File>) {

        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    lf(file.listFiles(),innerfilelist)
                } else {
                    innerfilelist.add(file)
                }
            }
        }
    }

    fun load(archivo: File): Triple<File, File?, String> {
        val split_name = archivo.toString().split("/")
        val name = split_name.last()
        val path = split_name.subList(0, split_name.size - 1).joinToString("/", "/", "/")
        val nob = name.substring(0, name.length - 4)
        val move = "$path$nob.jpg"
        val a = File(move)
        val comprobar = "${archivo.toString().substring(0, archivo.toString().length - 4)}.jpg"
        val b = File(comprobar)
        var fb: File? = null
        if (b.exists() || a.exists()) {
            if (!a.exists()) {
                b.renameTo(a)
                fb = b
            } else {
                fb = a
            }
        }
        val names = nob

        return Triple(archivo, fb, names)
    }

}
