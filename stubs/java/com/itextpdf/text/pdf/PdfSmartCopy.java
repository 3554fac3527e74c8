// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfSmartCopy): iText is AGPL and is not used; this
// hands on to OpenPDF's com.lowagie.text.pdf.PdfSmartCopy, which shares identical resources between
// the copied pages.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfSmartCopy extends PdfCopy {

    public PdfSmartCopy(Document document, OutputStream os) throws DocumentException {
        super(open(document, os, true));
    }
}
