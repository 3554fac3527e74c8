// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfWriter): iText is AGPL and is not used; this hands
// on to OpenPDF's com.lowagie.text.pdf.PdfWriter, which it holds.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {
    public static final char VERSION_1_7 = com.lowagie.text.pdf.PdfWriter.VERSION_1_7;

    private final com.lowagie.text.pdf.PdfWriter writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    /** Makes a writer that writes what is added to document into os. */
    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    public void setPdfVersion(char version) {
        writer.setPdfVersion(version);
    }
}
