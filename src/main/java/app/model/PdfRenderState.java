/*
 * Mutable state for rendering a PDF with Pdfium: the open document and its core, the page position
 * and count, the page bitmaps, the source path or URI, and status flags. The fields are public and
 * every accessor only reads or assigns a field without checks, so nothing here keeps currentPage
 * inside pageCount. enabled, finished and pending are boxed Boolean objects that start as false
 * and can be set to null through public access or setEnabled, unlike the primitive reused flag.
 */
package app.model;

import android.graphics.Bitmap;
import android.net.Uri;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

public final class PdfRenderState {
    public PdfDocument document;
    public int currentPage;
    public int pageCount;
    public String title;
    public PdfiumCore core;
    public Bitmap pageBitmap;
    public Bitmap thumbnail;
    public String path;
    public Uri uri;
    public Boolean enabled = false;
    public String errorMessage = null;
    public Boolean finished = false;
    public Boolean pending = false;
    /**
     * Starts at two; setThreadCount accepts any value, including zero or negative ones.
     */
    public int threadCount = 2;
    public int rotation = 0;
    public Bitmap cachedBitmap = null;
    public boolean reused = false;

    /**
     * Stays null until setErrorMessage stores a value.
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final int getCurrentPage(){
        return currentPage;
    }

    public final String getTitle(){
        return title;
    }

    public final String getPath(){
        return this.path;
    }

    public final void setPageBitmap(Bitmap b){
        this.pageBitmap = b;
    }
    public final void setThreadCount(int count){
        this.threadCount = count;
    }


    public final void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void setDocument(PdfDocument document) {
        this.document = document;
    }

    public final void setPageCount(int count) {
        this.pageCount = count;
    }

    public final void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public final void setTitle(String t) {
        this.title = t;
    }

    public final void setCore(PdfiumCore core) {
        this.core = core;
    }

    /**
     * Only sets finished; nothing in this class sets it back to false or changes pending.
     */
    public final void markFinished(){
        this.finished = true;
    }

    public final void setPath(String path) {
        this.path = path;
    }

}
