// Stand-in for iText 5 (com.itextpdf.text.Document): iText is AGPL and is not used; this hands on
// to OpenPDF's com.lowagie.text.Document, which it extends.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    public Document(com.lowagie.text.Rectangle pageSize) {
        super(pageSize);
    }

    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (com.lowagie.text.DocumentException e) {
            throw DocumentException.of(e);
        }
    }
}
