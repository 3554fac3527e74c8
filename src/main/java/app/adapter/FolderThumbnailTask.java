/*
 * Loads a downscaled bitmap for one scanned image in two decode passes: first only the size, then
 * the pixels at a power-of-two sample chosen from the adapter's thumbSize. The bitmap is stored on
 * the record, and the view update is posted to the adapter's main handler. There it is applied
 * only while the row's ImageView tag still equals the path.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.model.ImageRecord;

/**
 * Decodes the thumbnail of one scanned image (the record's label is its path) off the main thread,
 * keeps it on the record and shows it if the row still shows that record.
 */
public final class FolderThumbnailTask implements Runnable {
    public final ScanFolderAdapter adapter;
    public final ScanFolderAdapter.ViewHolder holder;
    public final ImageRecord record;

    public FolderThumbnailTask(ScanFolderAdapter adapter, ScanFolderAdapter.ViewHolder holder, ImageRecord record) {
        this.adapter = adapter;
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void run() {
        final String path = record.label;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A thumbSize of zero or less is treated as 1; with 0 the loop condition below would
        // always hold.
        int size = Math.max(1, adapter.thumbSize);
        // Doubles the sample while both halved sides stay at least size. For example, 4000x3000 at
        // size 200 gives sample 8 (500x375), since 16 would bring the height to 187. If the bounds
        // pass fails, both sides are -1 and sample stays 1.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        record.thumbnail = bitmap;
        adapter.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path.equals(holder.thumbnail.getTag())) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        });
    }
}
