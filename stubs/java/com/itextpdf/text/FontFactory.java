// Stand-in for iText 5 (com.itextpdf.text.FontFactory): iText is AGPL and is not used; this hands on
// to OpenPDF's com.lowagie.text.FontFactory.
package com.itextpdf.text;

public final class FontFactory {

    private FontFactory() {
    }

    /** Registers the font file at path (a file or a classpath resource) under alias. */
    public static void register(String path, String alias) {
        com.lowagie.text.FontFactory.register(path, alias);
    }

    public static Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, encoding, embedded, size, style,
                color == null ? null : color.getAwtColor()));
    }
}
