/*
 * Decodes one page file on a worker thread, sampled toward the adapter's itemWidth and itemHeight.
 * It caches the bitmap on the page state, then posts a view update to the adapter's main handler.
 */
package app.adapter;

import android.graphics.Bitmap;

import app.crop.BitmapUtils;
import app.model.PdfRenderState;

/**
 * Decodes one page image for the page grid at cell size, keeps it on the page and shows it in the
 * cell if the cell still shows that page.
 */
public final class PicLoadTask implements Runnable {
    private final EditPicAdapter adapter;
    private final String path;
    private final PdfRenderState page;
    private final EditPicAdapter.PicViewHolder holder;

    public PicLoadTask(EditPicAdapter adapter, String path, PdfRenderState page, EditPicAdapter.PicViewHolder holder) {
        this.adapter = adapter;
        this.path = path;
        this.page = page;
        this.holder = holder;
    }

    @Override
    public void run() {
        final Bitmap bitmap = BitmapUtils.decodeSampledFile(path, adapter.itemWidth, adapter.itemHeight);
        if (bitmap == null) {
            return;
        }
        page.pageBitmap = bitmap;
        // The page's index is taken here, before posting. The cell shows the bitmap only if its
        // adapter position still equals that index, so a recycled cell now showing another page
        // keeps its image, while the cached bitmap stays on the page.
        final int position = adapter.pics.indexOf(page);
        adapter.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (holder.getAdapterPosition() == position) {
                    holder.image.setImageBitmap(bitmap);
                }
            }
        });
    }
}
