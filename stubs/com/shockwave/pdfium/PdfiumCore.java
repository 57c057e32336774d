// Stand-in for pdfium-android's renderer, whose native code cannot load on a desktop JVM;
// compiled with the tests only. It takes the page count and page sizes from the file through
// PDFBox and draws every page plain white, so the real PDF view runs over it.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = new PdfDocument();
        try (PDDocument pdf = PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password == null ? "" : password)) {
            for (PDPage page : pdf.getPages()) {
                // PDF points are 1/72 inch; pdfium gives sizes in pixels at the screen's density.
                document.pageSizes.add(new Size(
                        Math.round(page.getMediaBox().getWidth() * dpi / 72f),
                        Math.round(page.getMediaBox().getHeight() * dpi / 72f)));
            }
        }
        document.parcelFileDescriptor = fd;
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // Gives the index back; pdfium gives a native page handle.
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        // Ignores start and draw sizes, by which pdfium places pages.
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.parcelFileDescriptor.close();
        } catch (IOException ignored) {
        }
    }
}
