// Stand-in for iText 5 (com.itextpdf.text.pdf.BaseFont): iText is AGPL and is not used; this hands
// on to OpenPDF's com.lowagie.text.pdf.BaseFont, which it holds.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;
    public static final boolean EMBEDDED = com.lowagie.text.pdf.BaseFont.EMBEDDED;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    /** Loads the font at name (a file or a classpath resource) with the given encoding. */
    public static BaseFont createFont(String name, String encoding, boolean embedded)
            throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    /** The OpenPDF font this font hands on to. */
    public com.lowagie.text.pdf.BaseFont getOpenPdfFont() {
        return font;
    }
}
