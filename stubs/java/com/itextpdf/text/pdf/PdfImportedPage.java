// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfImportedPage): iText is AGPL and is not used; this
// holds OpenPDF's com.lowagie.text.pdf.PdfImportedPage, which PdfCopy hands on to OpenPDF.
package com.itextpdf.text.pdf;

public class PdfImportedPage {
    final com.lowagie.text.pdf.PdfImportedPage page;

    PdfImportedPage(com.lowagie.text.pdf.PdfImportedPage page) {
        this.page = page;
    }
}
