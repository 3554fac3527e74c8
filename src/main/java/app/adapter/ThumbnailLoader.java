/*
 * Decodes the image at path on a worker thread at half width and height, then posts to the owning
 * ReorderAdapter's main handler. There the bitmap is cached in the page's pageBitmap and set on
 * the holder's image. Work happens only when path is non-empty and the file exists.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import app.model.PdfRenderState;

import java.io.File;

/**
 * Same decode as LoadBitmapTask, but the result is posted from here and shown in the holder's
 * thumbnailView.
 */
public final class ThumbnailLoader
        implements Runnable {
    public final ReorderAdapter owner;
    public final String path;
    public final PdfRenderState page;
    public final ReorderAdapter.ReorderViewHolder holder;

    public ThumbnailLoader(ReorderAdapter thumbnailSaver, String str, PdfRenderState pdfRenderState, ReorderAdapter.ReorderViewHolder thumbnailCallback) {
        this.owner = thumbnailSaver;
        this.path = str;
        this.page = pdfRenderState;
        this.holder = thumbnailCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (!TextUtils.isEmpty(this.path) && new File(this.path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            // Declared final so the anonymous Runnable below can capture it.
            final Bitmap decodeFile = BitmapFactory.decodeFile(this.path, options);
            this.owner.mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // decodeFile returns null for a file it cannot decode, and then neither the
                    // cache nor the view changes.
                    if (decodeFile != null) {
                        Log.e("copy bt>>", decodeFile + " ");
                        ThumbnailLoader.this.page.pageBitmap = decodeFile;
                        ThumbnailLoader.this.holder.thumbnailView.setImageBitmap(decodeFile);
                    }
                }
            });
        }
    }
}
