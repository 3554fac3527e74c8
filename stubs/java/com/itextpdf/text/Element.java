// Stand-in for iText 5 (com.itextpdf.text.Element): iText is AGPL and is not used; this hands on to
// OpenPDF's com.lowagie.text.Element. The alignment used by the callers is restated here so that
// Kotlin callers can read it through this name.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
    int ALIGN_JUSTIFIED = com.lowagie.text.Element.ALIGN_JUSTIFIED;
}
