// Part of the stand-in for pdfium-android's renderer (see PdfiumCore): an opened document.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final List<Size> pageSizes = new ArrayList<>();
    ParcelFileDescriptor parcelFileDescriptor;
}
