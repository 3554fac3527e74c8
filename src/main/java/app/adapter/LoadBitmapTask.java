/*
 * Decodes a page's image file on a ReorderAdapter executor thread and hands the bitmap to the
 * adapter's main handler through BitmapPostRunnable, which updates the view and the page's cache.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.model.PdfRenderState;

import java.io.File;

public final class LoadBitmapTask
        implements Runnable {
    public final ReorderAdapter adapter;
    public final String path;
    public final PdfRenderState page;
    public final ReorderAdapter.ReorderViewHolder holder;

    public LoadBitmapTask(ReorderAdapter reorderAdapter, String str, PdfRenderState pdfRenderState, ReorderAdapter.ReorderViewHolder reorderViewHolder) {
        this.adapter = reorderAdapter;
        this.path = str;
        this.page = pdfRenderState;
        this.holder = reorderViewHolder;
    }

    @Override // java.lang.Runnable
    public void run() {
        // An empty path or a missing file posts nothing, so the row keeps its current image and
        // the page stays uncached.
        if (!TextUtils.isEmpty(this.path) && new File(this.path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves both width and height, leaving a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap decodeFile = BitmapFactory.decodeFile(this.path, options);
            this.adapter.mainHandler.post(new BitmapPostRunnable(this, decodeFile));
        }
    }
}
