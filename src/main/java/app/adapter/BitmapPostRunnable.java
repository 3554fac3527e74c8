/*
 * Runs on the thread of ReorderAdapter's handler, caching a decoded thumbnail on the page and
 * showing it in the row's image; a null bitmap from a failed decode is ignored.
 */
package app.adapter;

import android.graphics.Bitmap;

public final class BitmapPostRunnable
        implements Runnable {
    public final LoadBitmapTask loadTask;
    public final Bitmap bitmap;

    public BitmapPostRunnable(LoadBitmapTask loadBitmapTask, Bitmap bitmap) {
        this.loadTask = loadBitmapTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.bitmap != null) {
            loadTask.page.pageBitmap = this.bitmap;
            loadTask.holder.thumbnailView.setImageBitmap(this.bitmap);
        }
    }
}
