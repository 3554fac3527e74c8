/*
 * Lets the system print dialog print an existing file unchanged. onLayout builds a
 * PrintDocumentInfo named after the file, using the page count given at construction. onWrite
 * streams the file's bytes into the descriptor the print system hands over, checking for
 * cancellation between chunks. The framework calls onLayout before onWrite, so the count set here
 * is what the dialog shows while the bytes are copied.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file as it is: the layout reports the given page count and the write copies the
 * file's bytes to the print system.
 */
public final class FilePrintAdapter extends PrintDocumentAdapter {
    public final Context context;
    public final String filePath;
    /**
     * Pages reported to the print system; zero or less is reported as PAGE_COUNT_UNKNOWN.
     */
    public final int pageCount;

    public FilePrintAdapter(Context context, String filePath, int pageCount) {
        this.context = context;
        this.filePath = filePath;
        this.pageCount = pageCount;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(filePath).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount > 0 ? pageCount : PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // Reports a change only when the attributes differ, e.g. a new paper size; equal
        // attributes tell the framework the content it already has still holds.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(filePath);
            out = new FileOutputStream(destination.getFileDescriptor());
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of file. The check runs before
            // each write, so a cancel stops the copy with only part of the file sent and reports
            // cancelled instead of finished.
            while ((read = in.read(buffer)) > 0) {
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, read);
            }
            // The requested pages are ignored: the whole file is always written and reported as
            // all pages.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
        } finally {
            // Both streams are closed whatever happened; a failure while closing them is only
            // logged, since the callback has already reported the result.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
