// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfStamper): iText is AGPL and is not used; this hands
// on to OpenPDF's com.lowagie.text.pdf.PdfStamper, which it holds.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    private final com.lowagie.text.pdf.PdfStamper stamper;

    /** Writes reader's (selected) pages to os, with what is drawn over them, when closed. */
    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        try {
            stamper = new com.lowagie.text.pdf.PdfStamper(reader, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    /** The layer over the content of page pageNum (1-based). */
    public PdfContentByte getOverContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte content = stamper.getOverContent(pageNum);
        return content == null ? null : new PdfContentByte(content);
    }

    public void close() throws DocumentException, IOException {
        try {
            stamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }
}
