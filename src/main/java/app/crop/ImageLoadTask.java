package app.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.example.faxtest.MyApplication;

import app.model.PdfRenderState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * AsyncTask that loads a bitmap from a file path or URI, applies rotation,
 * stores the result on the matching list item and in the memory cache,
 * and sets it on the provided ImageView.
 */
public final class ImageLoadTask extends AsyncTask {

    public String cacheKey;
    public Uri uri;
    public String path;
    public String position = "0";
    public final WeakReference<ImageView> imageViewRef;
    public Context context;
    public MyApplication app;

    public ImageLoadTask(Context context, ImageView imageView, String key) {
        imageViewRef = new WeakReference<>(imageView);
        cacheKey = key;
        this.context = context;
        String domain = MyApplication.faxNumber;
        app = (MyApplication) context.getApplicationContext();
    }

    // Decodes the image at the given path (or URI) in a background thread,
    // applies rotation, and returns a BitmapDrawable.
    @Override
    public final Object doInBackground(Object[] params) {
        // The layout is: [0] file path, [1] URI string or null, [2] list index as a decimal
        // string, [3] not used here. When both are given, the path wins over the URI.
        String[] args = (String[]) params;
        path = args[0];
        if (args[1] != null) {
            uri = Uri.parse(args[1]);
        }
        position = args[2];
        String fullPagePreview = args[3];

        ArrayList list = model.PageStore.getInstance().pages;

        Bitmap bitmap;
        if (path != null) {
            bitmap = BitmapUtils.decodeFileRotated(path);
        } else {
            bitmap = BitmapUtils.decodeUri(context, uri, 300, 400);
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // position must parse as an int, or NumberFormatException is thrown.
        int index = Integer.parseInt(position);
        // If the index is out of range, neither the item nor the memory cache is updated, but the
        // drawable is still returned.
        if (index < list.size()) {
            PdfRenderState item = (PdfRenderState) list.get(index);
            item.cachedBitmap = drawable.getBitmap();
            app.addBitmapToMemoryCache(cacheKey, drawable);
        }

        return drawable;
    }

    // Called on the UI thread after the background decoding; assigns the drawable
    // to the ImageView if it hasn't been cancelled or replaced.
    @Override
    public final void onPostExecute(Object result) {
        BitmapDrawable drawable = (BitmapDrawable) result;
        // A cancelled task never touches the view.
        if (isCancelled()) {
            drawable = null;
        }

        if (imageViewRef != null && drawable != null) {
            ImageView imageView = imageViewRef.get();
            // The view may have been reused for another item, so the drawable is set only while
            // the view's TaskDrawable still points back to this task.
            ImageLoadTask loaderTask = getLoaderTask(imageView);
            if (this == loaderTask && imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    public static ImageLoadTask getLoaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable) {
                TaskDrawable taskDrawable = (TaskDrawable) drawable;
                // This is null once the task has been garbage-collected.
                return taskDrawable.taskRef.get();
            }
        }
        return null;
    }

    /**
     * A BitmapDrawable that keeps a weak reference to the ImageLoadTask that is loading it,
     * allowing the task to be retrieved later.
     */
    public static final class TaskDrawable extends BitmapDrawable {
        /**
         * A weak reference, so the placeholder does not keep a finished task alive. imageViewRef
         * likewise does not keep the view alive.
         */
        public final WeakReference<ImageLoadTask> taskRef;

        public TaskDrawable(Resources resources, ImageLoadTask task) {
            super(resources);
            taskRef = new WeakReference<>(task);
        }
    }
}
