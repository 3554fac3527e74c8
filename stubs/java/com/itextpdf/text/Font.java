// Stand-in for iText 5 (com.itextpdf.text.Font): iText is AGPL and is not used; this hands on to
// OpenPDF's com.lowagie.text.Font, which it extends.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {
    // Restated so that Kotlin callers can read it through this name.
    public static final int NORMAL = com.lowagie.text.Font.NORMAL;

    public Font(BaseFont baseFont) {
        super(baseFont.getOpenPdfFont());
    }

    public Font(com.lowagie.text.Font font) {
        super(font);
    }
}
