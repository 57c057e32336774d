/*
 * Drives the book flow on Robolectric. Descarga queues downloads, and the downloads helper plays
 * DownloadManager by writing each requested file and broadcasting its completion. The test then
 * waits for the catalogo screen that the app starts from a background thread. Books and covers are
 * written under cacheDir/Books by book() and cover(). Other tests open a book from catalogo's grid
 * through load_screen into lector and read the error code it passes on. One checks that back on
 * catalogo starts a fresh, empty catalogo.
 */
package com.evvevan.kliklibros

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class BooksTest {

    /**
     * Runs the tasks now due on the paused main looper, such as broadcast receivers and toasts,
     * without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Android creates the manifest's providers (Picasso's among them) at start; Robolectric on first use. */
    @Before
    fun startProviders() {
        // Acquiring a client for this authority makes Robolectric create the provider before any
        // screen loads covers.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.evvevan.kliklibros.com.squareup.picasso")
    }

    /** Waits for the screen that a background thread of the app starts. */
    private fun started(from: Activity): Intent {
        // Polls for up to ten seconds, sleeping 20 ms and draining the looper each round, because
        // the start request comes from another thread. If the deadline passes with nothing
        // started, the test fails in this helper rather than hanging.
        val deadline = System.currentTimeMillis() + 10000
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        // The peek above leaves the intent queued; this call takes it, so a later call sees the
        // next started screen.
        return shadowOf(from).nextStartedActivity
    }

    /** A cover image, as the server sends it. */
    private fun cover(file: File) {
        file.parentFile!!.mkdirs()
        // A 30×40 RGB image, all black by default, is a decodable JPEG; ImageIO picks the writer
        // by the "jpg" format name.
        ImageIO.write(BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", file)
    }

    /** A book file whose start and end dates are both 1 January of the year given (years since 1900). */
    private fun book(file: File, year: Int) {
        file.parentFile!!.mkdirs()
        // Each of the six header bytes is its value xored with a fixed constant of its own, and
        // only year varies between calls. toByte keeps the low eight bits, so years up to 255
        // survive intact.
        val key = intArrayOf(1 xor 0x25, 0 xor 0x50, year xor 0x44, 1 xor 0x46, 0 xor 0x2D, year xor 0x31)
        file.writeBytes(key.map { it.toByte() }.toByteArray() + "plain text that stands in for the book".toByteArray())
    }

    /** Plays DownloadManager's part for each request in turn; a failing file never lands. Returns the URLs asked for. */
    private fun downloads(screen: Activity, failing: Set<String> = emptySet()): List<String> {
        // The loop relies on request ids running from 0 upward in the order the app enqueued them.
        val manager = shadowOf(screen.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val asked = ArrayList<String>()
        var id = 0L
        // requestCount is read again each round, since the app may enqueue the next file only
        // after the previous completion broadcast.
        while (id < manager.requestCount) {
            val request = shadowOf(manager.getRequest(id))
            asked.add(request.uri.toString())
            val landed = File(request.destination.path!!)
            // A failing name is left unwritten, yet its completion is still broadcast, so the app
            // sees a finished id with no file behind it.
            if (landed.name !in failing) {
                // Names ending in .jpg get a cover; any other name gets a book dated with year
                // 100.
                if (landed.name.endsWith(".jpg")) cover(landed) else book(landed, 100)
            }
            screen.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            // Draining here lets the receiver handle this id and enqueue the next request before
            // requestCount is checked again.
            idle()
            id++
        }
        return asked
    }

    @Test
    fun downloadsEachBookThenItsCoverIntoBooksAndOpensCatalogue() {
        // The property sets the base of each requested URL. Nothing is fetched, because the
        // requests only reach Robolectric's DownloadManager. The finally block clears the property
        // for the other tests.
        System.setProperty("kliklibros.server", "http://127.0.0.1:9/librodigital")
        try {
            val screen = Robolectric.buildActivity(codigo::class.java).setup().get()
            val carga = screen.findViewById<ProgressBar>(R.id.carga)
            // Carga is shown first so that the test can see descarga hide it once all downloads
            // end.
            carga.visibility = View.VISIBLE
            val books = File(screen.cacheDir, "Books")
            // Tres already has both files in Books, so no request for it is expected.
            book(File(books, "tres.lfd"), 100)
            cover(File(books, "tres.jpg"))
            // Per the assertions below, ../x is never requested and never reaches the catalogue
            // names.
            descarga().descargarfile(screen, arrayListOf("uno", "../x", "dos", "tres"), carga, screen.cacheDir, arrayListOf("Uno", "X", "Dos", "Tres"))

            val asked = downloads(screen)

            val gb = "http://127.0.0.1:9/librodigital/gb/"
            // Each book is requested before its cover, under gb/, and only for the names not
            // already on disk.
            assertEquals(listOf(gb + "uno.lfd", gb + "uno.jpg", gb + "dos.lfd", gb + "dos.jpg"), asked)
            // Directory listing order is not fixed, hence the sort.
            assertEquals(listOf("dos.jpg", "dos.lfd", "tres.jpg", "tres.lfd", "uno.jpg", "uno.lfd"), books.list()!!.sorted())
            assertEquals("Descarga completa", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, carga.visibility)
            val catalogue = started(screen)
            assertEquals(catalogo::class.java.name, catalogue.component!!.className)
            // The catalogue lists tres, which was already on disk, next to the two books just
            // fetched; order is not relied on.
            assertEquals(listOf("dos", "tres", "uno"), (catalogue.getSerializableExtra("book_names") as ArrayList<*>).map { it.toString() }.sorted())
        } finally {
            System.clearProperty("kliklibros.server")
        }
    }

    @Test
    fun aFailedDownloadMovesOnAndABookWithoutCoverStillReachesTheCatalogue() {
        val screen = Robolectric.buildActivity(codigo::class.java).setup().get()
        val carga = screen.findViewById<ProgressBar>(R.id.carga)
        carga.visibility = View.VISIBLE
        descarga().descargarfile(screen, arrayListOf("uno", "dos"), carga, screen.cacheDir, arrayListOf("Uno", "Dos"))

        // Uno.jpg and dos.lfd never land. After dos.lfd fails, dos.jpg is not requested at all, so
        // only three URLs are asked for.
        val asked = downloads(screen, setOf("uno.jpg", "dos.lfd")).map { it.substringAfterLast('/') }
        assertEquals(listOf("uno.lfd", "uno.jpg", "dos.lfd"), asked)
        assertEquals(View.GONE, carga.visibility)
        val catalogue = started(screen)
        assertEquals(catalogo::class.java.name, catalogue.component!!.className)
        // Uno has its book but no cover and still appears; dos, whose book failed, does not.
        assertEquals(listOf("uno"), (catalogue.getSerializableExtra("book_names") as ArrayList<*>).map { it.toString() })
    }

    @Test
    fun footerCatalogoShowsEveryBookWithItsCover() {
        val screen = Robolectric.buildActivity(codigo::class.java).setup().get()
        val books = File(screen.cacheDir, "Books")
        book(File(books, "uno.lfd"), 100)
        cover(File(books, "uno.jpg"))
        // Dos lies in a subfolder and is still expected, so the footer's search covers subfolders
        // of Books too.
        book(File(books, "serie/dos.lfd"), 100)
        cover(File(books, "serie/dos.jpg"))

        screen.findViewById<Button>(R.id.catalogo).performClick()
        val intent = started(screen)
        assertEquals(catalogo::class.java.name, intent.component!!.className)
        // These extras carry File objects; only names are compared, since the full paths depend on
        // cacheDir.
        val files = (intent.getSerializableExtra("books_opened") as ArrayList<*>).map { (it as File).name }
        val covers = (intent.getSerializableExtra("covers_opened") as ArrayList<*>).map { (it as File).name }
        assertEquals(listOf("dos.lfd", "uno.lfd"), files.sorted())
        assertEquals(listOf("dos.jpg", "uno.jpg"), covers.sorted())

        val grid = Robolectric.buildActivity(catalogo::class.java, intent).setup().get().findViewById<GridView>(R.id.listbocks)
        assertEquals(2, grid.adapter.count)
        val names = (intent.getSerializableExtra("book_names") as ArrayList<*>).map { it.toString() }
        // The cell is found by the name's index in book_names, which assumes the grid follows that
        // list's order.
        val image = grid.getChildAt(names.indexOf("uno")).findViewById<ImageView>(R.id.imageView6)
        val deadline = System.currentTimeMillis() + 10000
        // The cover arrives off the main thread. Each round sleeps and advances the looper clock
        // by 20 ms, until the image is set or ten seconds pass.
        while (image.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertNotNull(image.drawable)
    }

    /** Opens a book from its grid cell and returns the error code that load_screen hands to lector. */
    private fun open(year: Int): Int {
        // Every call overwrites the same libro.lfd, so each call sees only the year it was given.
        book(File(RuntimeEnvironment.getApplication().cacheDir, "Books/libro.lfd"), year)
        val intent = Intent().putExtra("book_names", arrayListOf("libro"))
        val shelf = Robolectric.buildActivity(catalogo::class.java, intent).setup().get()
        val grid = shelf.findViewById<GridView>(R.id.listbocks)
        grid.getChildAt(0).findViewById<Button>(R.id.irlib).performClick()
        val load = shadowOf(shelf).nextStartedActivity
        assertEquals(load_screen::class.java.name, load.component!!.className)
        // Pagina 4 is added here and must come out unchanged on lector's intent.
        val loading = Robolectric.buildActivity(load_screen::class.java, load.putExtra("pagina", 4)).setup().get()
        val reader = started(loading)
        assertEquals(lector::class.java.name, reader.component!!.className)
        assertEquals("libro", reader.getStringExtra("nombre"))
        assertEquals(4, reader.getIntExtra("pagina", 0))
        // Lector receives a file ending in .pdf, not the .lfd itself.
        assertTrue((reader.getSerializableExtra("decrypted_book") as File).name.endsWith(".pdf"))
        // -1 marks a missing error_code; the callers' assertions would reject it.
        return reader.getIntExtra("error_code", -1)
    }

    @Test
    fun openingABookChecksItsDates() {
        // Only the year in the header differs between the calls, and it alone turns code 2 into
        // code 1.
        assertEquals(2, open(100))
        assertEquals(1, open(250))
    }

    @Test
    fun backStartsFreshEmptyCatalogo() {
        val screen = Robolectric.buildActivity(catalogo::class.java).setup().get()
        assertEquals(0, screen.findViewById<GridView>(R.id.listbocks).adapter.count)
        // Back must start a new catalogo and finish this one, rather than return to an earlier
        // screen.
        screen.onBackPressed()
        assertEquals(catalogo::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
