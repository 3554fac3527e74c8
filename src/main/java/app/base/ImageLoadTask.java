/*
 * Background job that decodes an image for EditDocActivity and stores a rotated, size-limited copy
 * in originalBitmap. It reads from a file path, or from a content Uri when the path is null. The
 * image is read twice: first for its dimensions only, then again with a power-of-two sample size.
 * Any exception is printed and leaves originalBitmap unchanged.
 */
package app.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.example.faxtest.activity.EditDocActivity;

import app.util.ImageUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public final class ImageLoadTask implements Runnable {
    public final EditDocActivity activity;
    public final String path;
    public final Uri uri;
    @Override
    public final void run() {
        InputStream stream = null;
        try {
            Matrix matrix = new Matrix();
            if (path != null) {
                matrix.postRotate(ImageUtils.getRotationFromPath(path));
                stream = new FileInputStream(path);
            } else if (uri != null) {
                matrix.postRotate(ImageUtils.getRotation(activity, uri));
                stream = activity.getContentResolver().openInputStream(uri);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // The bounds-only pass consumes the stream, so it is closed and reopened for the real
            // decode.
            stream.close();
            stream = path != null ? new FileInputStream(path) : activity.getContentResolver().openInputStream(uri);
            // pixel budget derived from the large memory class, capped at 8,000,000 pixels
            int rectLimit = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass() * 130000 >> 3;
            if (rectLimit > 8000000) {
                rectLimit = 8000000;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving would still leave at least rectLimit
            // pixels. With rectLimit 4,160,000, an 8000x6000 image stops at 2, because the next
            // step would give 2000x1500 = 3,000,000, so it decodes to 4000x3000.
            while ((long) (options.outWidth / (options.inSampleSize * 2)) * (options.outHeight / (options.inSampleSize * 2)) >= rectLimit) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            float scale = 1F;
            float area = bitmap.getWidth() * bitmap.getHeight();
            // Any remaining excess is removed by scaling both sides by sqrt(rectLimit/area). For
            // example, 4000x3000 against 4,160,000 scales by about 0.589.
            if (area >= rectLimit) {
                scale = (float) Math.sqrt(rectLimit / area);
                matrix.postScale(scale, scale);
            }

            activity.originalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

// Constructor
    public ImageLoadTask(final EditDocActivity activity_, final String path_, final Uri uri_) {
       activity = activity_;
       path = path_;
       uri = uri_;
    }
}
