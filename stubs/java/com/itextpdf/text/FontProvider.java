// Stand-in for iText 5 (com.itextpdf.text.FontProvider): iText is AGPL and is not used. The
// XMLWorkerHelper stand-in hands a provider of this type on to OpenPDF's HTMLWorker.
package com.itextpdf.text;

public interface FontProvider {
    boolean isRegistered(String fontname);

    Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color);
}
