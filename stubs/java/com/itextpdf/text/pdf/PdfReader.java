// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfReader): iText is AGPL and is not used; this hands
// on to OpenPDF's com.lowagie.text.pdf.PdfReader, which it extends.
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(String filename) throws IOException {
        super(filename);
    }

    public PdfReader(InputStream is) throws IOException {
        super(is);
    }
}
