// Stand-in for iText 5 (com.itextpdf.text.PageSize): iText is AGPL and is not used; this hands on
// to OpenPDF's com.lowagie.text.PageSize, whose sizes it copies into this package's Rectangle.
package com.itextpdf.text;

public class PageSize {
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
    public static final Rectangle LETTER = new Rectangle(com.lowagie.text.PageSize.LETTER);
    public static final Rectangle LEGAL = new Rectangle(com.lowagie.text.PageSize.LEGAL);
}
