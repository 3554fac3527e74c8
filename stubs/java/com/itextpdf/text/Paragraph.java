// Stand-in for iText 5 (com.itextpdf.text.Paragraph): iText is AGPL and is not used; this hands on
// to OpenPDF's com.lowagie.text.Paragraph, which it extends.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String string) {
        super(string);
    }

    public Paragraph(String string, com.lowagie.text.Font font) {
        super(string, font);
    }
}
