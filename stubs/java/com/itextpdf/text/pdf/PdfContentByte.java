// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfContentByte): iText is AGPL and is not used; this
// hands on to OpenPDF's com.lowagie.text.pdf.PdfContentByte, which it holds.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

public class PdfContentByte {
    private final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    /** Draws image at its absolute position, scale and rotation. */
    public void addImage(com.lowagie.text.Image image) throws DocumentException {
        try {
            content.addImage(image);
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    public void stroke() {
        content.stroke();
    }
}
