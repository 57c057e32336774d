/*
 * Downloads each book file and then its cover through the system DownloadManager, one after
 * another, moves them into cacheDir/Books and finally opens the catalogue. descargarfile stores
 * the ids, registers the completion receiver and starts downloadBook at bookIndex; from then on
 * the receiver and next drive the loop. phase tells the receiver whether the finished download is
 * a book (0) or a cover (1). downloadID keeps only the id enqueued last, so just one download is
 * awaited at a time. When bookIndex reaches the list size, next unregisters the receiver and
 * loadFiles pairs every cached book with its cover before starting catalogo.
 */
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

    /**
     * Id of the download currently awaited; completion broadcasts with any other id are ignored.
     */
    private var downloadID: Long = 0
    private lateinit var context: Context
    private var materialIds = ArrayList<String>()
    private var file1 = ArrayList<String>()
    var blo = ""
    var archi = ""
    var mateid = ""
    var phase = 0
    var t = ""
    private var libro = ""
    var progressBar: ProgressBar? = null
    var cacheDir: File? = null
    private var title = ArrayList<String>()
    var bookIndex = 0

    /**
     * The receiver is registered before the first enqueue, so the first completion cannot be
     * missed. context is stored before downloadBook because every later step reads this field.
     */
    fun descargarfile(context: Context, materialIds: ArrayList<String>, carga: ProgressBar, cache: File, titulos :ArrayList<String>) {
        this.progressBar = carga
        this.libro = ""
        this.materialIds = materialIds
        this.cacheDir = cache
        this.title = titulos
        context.registerReceiver(onDownloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            Context.RECEIVER_EXPORTED)
        this.context = context
        downloadBook()
    }

    var onDownloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            // A null intent gives null and a broadcast without the extra gives -1.
            val referenceId: Long? = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // phase == 0: the book file finished; otherwise the cover image finished
            if (downloadID == referenceId && phase ==0) {

                Log.i("lfd", materialIds.get(bookIndex) +".lfd - "+bookIndex)


                // Final place of the book, e.g. id 123 becomes <cacheDir>/Books/123.lfd. This uses
                // the context field, not the receiver's c.
                val a: File = File(
                    ("${context.cacheDir}/Books/"),
                    materialIds.get(bookIndex) +".lfd"
                )


                val b: File = File(
                    "${context.getExternalFilesDir(null)}/"+materialIds.get(bookIndex) +".lfd"
                )


                if( b.exists() ){
                    // Setting phase to 1 before enqueuing the cover makes the next matching
                    // broadcast count as the cover.
                    FileUtils.moveFile(b, a)
                    phase = 1
                    downloadCover()

                } else {
                    // The book did not download: its cover is skipped and the next book follows
                    bookIndex++
                    next()
                }

            }else if (downloadID == referenceId) {

                Log.i("lfd", materialIds.get(bookIndex) +".jpg - "+bookIndex)


                val a: File = File(
                    ("${context.cacheDir}/Books/"),
                    materialIds.get(bookIndex) +".jpg"
                )


                val b: File = File(
                    "${context.getExternalFilesDir(null)}/"+materialIds.get(bookIndex) +".jpg"
                )


                if( b.exists() ){
                    FileUtils.moveFile(b, a)
                    phase = 1
                }
                // The index moves on whether or not the cover arrived, so a book can be kept
                // without a cover.
                bookIndex++
                next()

            }

        }
    }

    fun downloadBook(){
        phase = 0
        val a: File = File(
            ("${context.cacheDir}/Books/"),
            materialIds.get(bookIndex) +".lfd"
        )
        if( bookIndex != materialIds.size){
            // Books already in the cache are skipped
            if( !enCarpeta(materialIds.get(bookIndex)) ) {

                // enCarpeta returns false when the id would put the file outside either folder.
                // Such an id is passed over without a download, and next resets phase.
                phase = 1
                bookIndex++
                next()
            } else if( !a.exists() ) {

                var url =
                    "${GeneralServices.servidor()}/gb/${materialIds.get(bookIndex)}.lfd"
                Log.i("url", url)

                var dm: DownloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                var request: DownloadManager.Request =
                    DownloadManager.Request(Uri.parse(url))

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalFilesDir(
                    context,
                    "./",
                    materialIds.get(bookIndex) +".lfd"
                )
                // enqueue returns at once. The loop goes on only when this id's completion
                // broadcast reaches the receiver.
                downloadID = dm.enqueue(request)
            }else{

                phase = 1
                bookIndex++
                next()
            }
        }

    }



    /**
     * Returns true only if name plus .lfd, resolved canonically, stays inside both the cache Books
     * folder and the external files folder. For example 123 passes, while ../123 resolves to the
     * parent folder and fails. Adding the separator to the prefix stops a sibling folder whose
     * name merely starts the same way from passing.
     */
    private fun enCarpeta(nombre: String): Boolean {
        val archivo = nombre + ".lfd"
        return listOf(
            File("${context.cacheDir}/Books/"),
            File("${context.getExternalFilesDir(null)}/")
        ).all { base ->
            val raiz = base.canonicalFile
            File(raiz, archivo).canonicalPath.startsWith(raiz.path + File.separator)
        }
    }



    fun downloadCover(){
        var url =
            "${GeneralServices.servidor()}/gb/${materialIds.get(bookIndex)}.jpg"
        Log.i("url", url)
        var dm: DownloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        var request: DownloadManager.Request =
            DownloadManager.Request(Uri.parse(url))

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(
            context,
            "./",
            materialIds.get(bookIndex) +".jpg"
        )
        downloadID = dm.enqueue(request)

    }



    /**
     * Shared continuation for the receiver and the skip branches of downloadBook. Each caller
     * raises bookIndex first, so the chain stops at the list size.
     */
    fun next(){

        Log.i("mover", bookIndex.toString())
        if( bookIndex != materialIds.size) {
            downloadBook()
        }else{
            progressBar?.visibility = View.GONE
            context.unregisterReceiver(onDownloadCompleteReceiver)
            Toast.makeText(context, "Descarga completa", Toast.LENGTH_LONG).show()
            loadFiles(cacheDir,context)
        }
    }


    /**
     * Makes sure cacheDir/Books exists and gathers every file under it, subfolders included, so
     * books left there earlier are listed too. The three lists stay aligned by index. If no .lfd
     * is found, catalogo is started without extras.
     */
    fun loadFiles(cache: File?, context: Context) {
        val booksPath = cache.toString() + "/Books"
        val dir = File(booksPath)
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdirs()
        }
        val files = dir.listFiles()
        val books_file = ArrayList<File>()
        val covers_file = ArrayList<File?>()
        val names_str = ArrayList<String>()
        val innerfilelist: ArrayList<File> =ArrayList<File>();


        collectFiles(files,innerfilelist)


        thread {
            val intent = Intent(context, catalogo::class.java)

            for (file in innerfilelist) {
                if (file.toString().endsWith(".lfd")) {
                    val data = load(file)
                    books_file.add(data.first)
                    covers_file.add(data.second)
                    names_str.add(data.third)
                }
            }

            if (books_file.isNotEmpty()) {
                intent.putExtra("books_opened", books_file as Serializable)
                intent.putExtra("covers_opened", covers_file as Serializable)
                intent.putExtra("book_names", names_str as Serializable)
            }
            ContextCompat.startActivity(context,intent, null)
        }
    }


    /**
     * Depth-first, in the order listFiles gives. A null array, which listFiles returns for an
     * unreadable folder, adds nothing.
     */
    fun collectFiles (files: kotlin.Array<File>?,  innerfilelist: ArrayList<File>) {

        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    collectFiles(file.listFiles(),innerfilelist)
                } else {
                    innerfilelist.add(file)
                }
            }
        }
    }

    /**
     * For /x/Books/123.lfd, name is 123.lfd and nob drops its last four characters to give 123.
     * Both a and b then name /x/Books/123.jpg, which becomes the cover if it exists; otherwise the
     * cover is null.
     */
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
        return Triple(archivo, fb, nob)
    }

}
