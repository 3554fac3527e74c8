/*
 * Orders pages by ascending currentPage and treats equal indexes as equal, so Collections.sort
 * keeps same-index files in listing order.
 */
package com.example.faxtest.document;

import app.model.PdfRenderState;

import java.util.Comparator;

public final class PageIndexComparator implements Comparator<PdfRenderState> {
    @Override
    public final int compare(PdfRenderState p1, PdfRenderState p2) {
        return p1.currentPage > p2.currentPage ? 1 : (p1.currentPage < p2.currentPage ? -1 : 0);
    }
}
