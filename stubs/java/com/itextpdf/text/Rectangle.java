// Stand-in for iText 5 (com.itextpdf.text.Rectangle): iText is AGPL and is not used; this hands on
// to OpenPDF's com.lowagie.text.Rectangle, which it extends.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
