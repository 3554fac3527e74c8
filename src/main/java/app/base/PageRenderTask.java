/*
 * Background job that renders the current page of EditDocActivity through the selected filter into
 * currentBitmap, caches the result and signals the activity's handler. It posts message 4 when
 * work starts and message 3 when the result is ready. It checks workerThread both before and after
 * the work, so a cleared or interrupted thread ends it early.
 */
package app.base;

import android.graphics.Bitmap;
import android.os.Message;

import com.example.faxtest.activity.EditDocActivity;
import com.example.faxtest.MyApplication;

import app.crop.BitmapUtils;
import app.filter.ImageEnhancer;
import app.filter.ModeFilter;
import app.filter.DefaultFilter;
import app.filter.ImageFilterChain;
import app.mode.FilterModes;

import java.lang.ref.SoftReference;

public final class PageRenderTask implements Runnable {
    public final EditDocActivity activity;
    public final int mode;
    public final int pageIndex;
    @Override
    public final void run() {
        if (activity.workerThread == null || activity.workerThread.isInterrupted()) {
            return;
        }
        activity.processing = true;
        activity.messageHandler.sendEmptyMessage(4);
        activity.sizeCache.add(activity.filterIndex);
        // filterIndex 0 with mode 0 applies DefaultFilter to originalBitmap. With any other mode
        // nothing is rendered, so currentBitmap keeps its previous value, and that value is still
        // cached below.
        if (activity.filterIndex == 0) {
            if (mode == 0) {
                Bitmap entry = activity.originalBitmap;
                ImageFilterChain op = new ImageFilterChain(activity);
                op.addFilter(new DefaultFilter());
                activity.currentBitmap = op.apply(entry);
            }
        } else {
            if (mode == 0) {
                activity.currentBitmap = ImageEnhancer.enhance(activity, pageIndex, activity.originalBitmap);
            } else {
                // The task's own pageIndex field, not activity.pageIndex, chooses the filter mode
                // and is passed to enhance.
                ModeFilter modeFilter = new ModeFilter(FilterModes.getFilterMode(pageIndex));

                ImageFilterChain op = new ImageFilterChain(activity);
                op.addFilter(modeFilter);
                activity.currentBitmap = op.apply(activity.originalBitmap);
            }
        }

        if (activity.currentBitmap == null) {
            return;
        }
        if (activity.currentBitmap.getWidth() < MyApplication.screenWidth && activity.currentBitmap.getHeight() < MyApplication.screenHeight) {
            activity.currentBitmap = BitmapUtils.scaleBitmap(activity.currentBitmap);
        }
        // A SoftReference lets the cached bitmap be reclaimed under memory pressure. The cache key
        // is the label of the current filter.
        activity.bitmapCache.put(activity.filterLabels[activity.filterIndex], new SoftReference(activity.currentBitmap));
        activity.cropped = false;
        activity.pages.get(activity.pageIndex).reused = false;
        if (activity.workerThread == null || activity.workerThread.isInterrupted()) {
            return;
        }
        Message message = new Message();
        message.what = 3;
        activity.messageHandler.sendMessage(message);
    }

// Constructor
    public PageRenderTask(final EditDocActivity activity_, final int mode_, final int pageIndex_) {
       activity = activity_;
       mode = mode_;
       pageIndex = pageIndex_;
    }
}
