/*
 * Opens lector on a PDF with the extras that BooksTest shows load_screen passing. It then waits up
 * to ten seconds, idling the main looper, until PDFView has pages or has logged a failure. The
 * tests cover the title, the toast for error code 2, and the seek bar and page label following the
 * pages. They also check that a file that is not a PDF leaves zero pages, and that back starts
 * catalogo and deletes the PDF.
 */
package com.evvevan.kliklibros

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.SeekBar
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LectorTest {

    private fun open(pdf: File): lector {
        val intent = Intent(RuntimeEnvironment.getApplication(), lector::class.java)
            .putExtra("decrypted_book", pdf).putExtra("nombre", "Mi libro").putExtra("error_code", 2)
        val reader = Robolectric.buildActivity(lector::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 10000
        // Until the view has loaded the book, or has logged that it could not.
        while (reader.number_of_pages == 0 && ShadowLog.getLogsForTag("PDFView").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return reader
    }

    /** A plain PDF of blank pages, as load_screen's decryption leaves it. */
    private fun pdf(pages: Int): File {
        val pdf = File.createTempFile("book", ".pdf")
        // Use closes the document after saving; each PDPage() is a blank page of the default size.
        PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(pdf) }
        return pdf
    }

    @Test
    fun showsTheBookAndFollowsTheSeekBar() {
        val reader = open(pdf(3))

        assertEquals("Titulo: Mi libro", reader.findViewById<TextView>(R.id.titulo).text.toString())
        assertEquals("Libro caducado", ShadowToast.getTextOfLatestToast())
        val seekBar = reader.findViewById<SeekBar>(R.id.seekBar)
        val label = reader.findViewById<TextView>(R.id.page_navigation_text)
        // With 3 pages the bar runs from 0 to 2, one step per page, while the label counts from 1.
        assertEquals(2, seekBar.max)
        assertEquals("1 de 3", label.text.toString())

        // Each right-arrow press moves the bar by its key increment, which is 1 for a max of 2, so
        // two presses reach the last page.
        repeat(2) { seekBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        // Idling lets the progress change reach PDFView and the label.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, reader.findViewById<PDFView>(R.id.pfdView).currentPage)
        assertEquals("3 de 3", label.text.toString())
    }

    @Test
    fun fileThatIsNoPdfLeavesNoPages() {
        val notPdf = File.createTempFile("book", ".pdf")
        notPdf.writeText("no PDF here")
        val reader = open(notPdf)
        // Single() also requires that the view logged exactly one message under this tag.
        assertEquals("load pdf error", ShadowLog.getLogsForTag("PDFView").single().msg)
        assertEquals(0, reader.number_of_pages)
        assertEquals(0, reader.findViewById<PDFView>(R.id.pfdView).pageCount)
    }

    @Test
    fun backOpensCatalogoAndDeletesTheDecryptedCopy() {
        val book = pdf(1)
        val reader = open(book)
        reader.onBackPressed()
        assertEquals(catalogo::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
        assertTrue(reader.isFinishing)
        // The PDF handed to lector is deleted, not merely closed.
        assertFalse(book.exists())
    }
}
