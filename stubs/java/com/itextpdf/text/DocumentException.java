// Stand-in for iText 5 (com.itextpdf.text.DocumentException): iText is AGPL and is not used; this
// hands on to OpenPDF's com.lowagie.text.DocumentException. It is unchecked, as OpenPDF's is, so the
// callers' catch and throws clauses compile; the stand-ins turn OpenPDF's exception into this one.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception cause) {
        super(cause);
    }

    /** Returns e itself when it is already this type, else e wrapped. */
    public static DocumentException of(com.lowagie.text.DocumentException e) {
        return e instanceof DocumentException ? (DocumentException) e : new DocumentException(e);
    }
}
