// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfCopy): iText is AGPL and is not used; this hands on
// to OpenPDF's com.lowagie.text.pdf.PdfCopy, which it holds.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfCopy {
    final com.lowagie.text.pdf.PdfCopy copy;

    /** Copies pages into document, written to os. */
    public PdfCopy(Document document, OutputStream os) throws DocumentException {
        this(open(document, os, false));
    }

    PdfCopy(com.lowagie.text.pdf.PdfCopy copy) {
        this.copy = copy;
    }

    static com.lowagie.text.pdf.PdfCopy open(Document document, OutputStream os, boolean smart)
            throws DocumentException {
        try {
            return smart ? new com.lowagie.text.pdf.PdfSmartCopy(document, os)
                    : new com.lowagie.text.pdf.PdfCopy(document, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    /** Page pageNumber (1-based, after the reader's page selection) of reader, ready for addPage. */
    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(copy.getImportedPage(reader, pageNumber));
    }

    public void addPage(PdfImportedPage page) throws IOException, DocumentException {
        try {
            copy.addPage(page.page);
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }

    /** Appends every page of reader (the selected pages, if a selection was made) in order. */
    public void addDocument(PdfReader reader) throws DocumentException, IOException {
        int pages = reader.getNumberOfPages();
        for (int i = 1; i <= pages; i++) {
            addPage(getImportedPage(reader, i));
        }
        // Writes out what is still held for this reader, so the caller may close it now.
        copy.freeReader(reader);
    }

    public void close() {
        copy.close();
    }
}
