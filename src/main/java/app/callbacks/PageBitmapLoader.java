/*
 * Produces the filtered bitmap for Activity_Process's current page on a worker thread. It marks
 * the activity as running, sends handler message 6 and records pageIndex in bmpHistory. A live
 * cached bitmap for the page key is reused. Otherwise originalBitmap is filtered according to
 * selectIndex, filterMode and filterIndex, and the result is cached. Message 5 announces that
 * currentBitmap is ready, but is only sent while the worker thread exists and is not interrupted.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.os.Message;

import app.crop.BitmapUtils;
import app.filter.ImageEnhancer;
import app.filter.ModeFilter;
import app.filter.DefaultFilter;
import app.filter.ImageFilterChain;
import app.mode.FilterModes;
import com.example.faxtest.Activity_Process;

import java.lang.ref.SoftReference;

public final class PageBitmapLoader implements Runnable {
    public final int filterMode;
    public final int filterIndex;
    public final Activity_Process activity;

    @Override
    public final void run() {
        // If the worker is null or interrupted, the whole run is skipped, including message 6 and
        // the history entry.
        if (this.activity.worker != null && !this.activity.worker.isInterrupted()) {
            this.activity.running = true;
            this.activity.messageHandler.sendEmptyMessage(6);
            this.activity.bmpHistory.add(this.activity.pageIndex);
            // Both checks are needed because a cached SoftReference can be cleared by the garbage
            // collector while its key remains.
            if (this.activity.pageBmpCache.containsKey(this.activity.pagekeys[this.activity.pageIndex]) && this.activity.pageBmpCache.get(this.activity.pagekeys[this.activity.pageIndex]).get() != null) {
                this.activity.currentBitmap = this.activity.pageBmpCache.get(this.activity.pagekeys[this.activity.pageIndex]).get();
                // The worker is checked again before posting, because an interrupt can arrive
                // while the page is being prepared.
                if (this.activity.worker != null && !this.activity.worker.isInterrupted()) {
                    Message message = new Message();
                    message.what = 5;
                    this.activity.messageHandler.sendMessage(message);
                }
            } else {
                Bitmap bitmap;
                // When selectIndex is 5, only filterMode 0 produces a bitmap, via DefaultFilter.
                // Any other filterMode yields null, which leaves the cache unchanged and sends no
                // message 5.
                if (this.activity.selectIndex == 5) {
                    if (this.filterMode == 0) {
                        Activity_Process context = this.activity.activity;
                        Bitmap source = this.activity.originalBitmap;
                        ImageFilterChain chain = new ImageFilterChain(context);
                        chain.setFilter(new DefaultFilter());
                        bitmap = chain.getFilteredBitmap(source);
                    } else {
                        bitmap = null;
                    }
                } else if (this.filterMode == 0) {
                    // filterMode 0 uses ImageEnhancer with filterIndex. Otherwise filterIndex is
                    // passed as the mode to FilterModes.
                    bitmap = ImageEnhancer.enhance(this.activity.activity, this.filterIndex, this.activity.originalBitmap);
                } else {
                    Activity_Process context = this.activity.activity;
                    int mode = this.filterIndex;
                    Bitmap source = this.activity.originalBitmap;
                    // For a non-zero filterMode, filterIndex is converted by FilterModes into the
                    // mode used by ModeFilter.
                    ModeFilter filter = new ModeFilter(FilterModes.getFilterMode(mode));
                    ImageFilterChain chain = new ImageFilterChain(context);
                    chain.setFilter(filter);
                    bitmap = chain.getFilteredBitmap(source);
                }

                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    if (width >= 0) {
                        this.activity.currentBitmap = bitmap;
                    } else {
                        int height = bitmap.getHeight();
                        if (height >= 0) {
                            this.activity.currentBitmap = bitmap;
                        } else {
                            this.activity.currentBitmap = BitmapUtils.scaleBitmap(bitmap);
                        }
                    }

                    // The result is cached as a SoftReference under the page key, so memory
                    // pressure can reclaim it. A later run for the same page then filters the
                    // image again.
                    this.activity.pageBmpCache.put(this.activity.pagekeys[this.activity.pageIndex], new SoftReference<>(this.activity.currentBitmap));
                    if (this.activity.worker != null && !this.activity.worker.isInterrupted()) {
                        Message message = new Message();
                        message.what = 5;
                        this.activity.messageHandler.sendMessage(message);
                    }
                }

            }
        }
    }

    public PageBitmapLoader(Activity_Process activity_Process, int filterMode, int filterIndex) {
        this.activity = activity_Process;
        this.filterMode = filterMode;
        this.filterIndex = filterIndex;
    }
}
