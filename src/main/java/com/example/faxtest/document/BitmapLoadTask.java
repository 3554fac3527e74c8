package com.example.faxtest.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.model.ImageRecord;

/**
 * Decodes a thumbnail on whichever thread runs this task, then posts it to the UI through
 * adapter.handler.
 */
public final class BitmapLoadTask implements Runnable {
    public final DocumentAdapter adapter;
    public final String path;
    public final ImageRecord item;
    public final DocumentAdapter.DocumentViewHolder holder;

    public BitmapLoadTask(DocumentAdapter adapter, String path, ImageRecord item, DocumentAdapter.DocumentViewHolder holder) {
        this.adapter = adapter;
        this.path = path;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Cached on the record even when null, which happens when decoding fails.
        item.thumbnail = bitmap;

        adapter.handler.post(new Runnable() {
            @Override
            public final void run() {
                // The holder is the one captured when the task was created; it is skipped once it
                // has been bound to another file. A null bitmap clears the image.
                if (path.equals(holder.thumbnail.getTag())) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        });
    }
}
