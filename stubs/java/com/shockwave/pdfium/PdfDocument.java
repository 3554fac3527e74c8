// Stand-in for PdfiumAndroid (com.shockwave.pdfium.PdfDocument): Pdfium's native library does not
// load on a desktop JVM, so this holds the Apache PDFBox document that PdfiumCore hands the work on
// to.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.HashMap;
import java.util.Map;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;
    // The descriptor the document was read from; it stays open as long as the document, as with
    // Pdfium.
    final ParcelFileDescriptor parcelFileDescriptor;
    // Pages opened with PdfiumCore.openPage, by 0-based index.
    final Map<Integer, PDPage> openPages = new HashMap<>();

    PdfDocument(PDDocument document, ParcelFileDescriptor parcelFileDescriptor) {
        this.document = document;
        this.parcelFileDescriptor = parcelFileDescriptor;
        this.renderer = new PDFRenderer(document);
        // Pdfium draws no annotations unless asked to, and the callers never ask.
        this.renderer.setAnnotationsFilter(annotation -> false);
    }
}
