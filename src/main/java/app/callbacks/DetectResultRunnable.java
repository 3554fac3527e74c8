/*
 * Rotates the detect activity's bitmap by 90 degrees and remaps the four crop corners from the
 * crop view into the rotated image, storing them in imgResult. It then sends handler message 0 and
 * clears the rotating flag. It does nothing when cropView is null and produces no result when
 * bitmap is null.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.example.faxtest.Activity_Detect;

public final class DetectResultRunnable implements Runnable {
    public final Activity_Detect activity;

    @Override
    public final void run() {
        if (this.activity.cropView == null) {
            return;
        }

        // The corners are read before bitmap is replaced, so they still describe the unrotated
        // image on screen.
        this.activity.cornerCoords = this.activity.cropView.getPoint();
        final Matrix matrix = new Matrix();
        matrix.setRotate(90.0f);
        if (this.activity.bitmap != null) {
            // The height of the displayed scaledBitmap is captured because a quarter turn maps a
            // point (x, y) to (height - y, x).
            final int height = this.activity.scaledBitmap.getHeight();
            // Each bitmap width is compared with 250, before and after rotation. Every output is
            // ((coordinate / scale / originalRatio) + 1) divided by rotatedRatio / originalRatio,
            // then truncated to int.
            float originalRatio = ((float) this.activity.bitmap.getWidth()) / 250.0F;
            Bitmap origin = this.activity.bitmap;
            this.activity.bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), this.activity.bitmap.getHeight(), matrix, true);
            float rotatedRatio = ((float) this.activity.bitmap.getWidth()) / 250.0F;
            // Map the corner points into the rotated bitmap's coordinates
            int[] result = new int[8];
            // The corners also shift by one slot: old corner i lands at new index i+1, and old
            // corner 3 wraps to index 0. Each new x comes from height minus the old y, and each
            // new y from the old x.
            result[2] = (int) (((float) (height - this.activity.cornerCoords[1]) / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[3] = (int) (((float) this.activity.cornerCoords[0] / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[4] = (int) (((float) (height - this.activity.cornerCoords[3]) / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[5] = (int) (((float) this.activity.cornerCoords[2] / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[6] = (int) (((float) (height - this.activity.cornerCoords[5]) / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[7] = (int) (((float) this.activity.cornerCoords[4] / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[0] = (int) (((float) (height - this.activity.cornerCoords[7]) / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            result[1] = (int) (((float) this.activity.cornerCoords[6] / this.activity.scale / originalRatio + 1.0F) / (rotatedRatio / originalRatio));
            this.activity.imgResult = result;
            // imgResult is assigned before message 0 is sent, so the handler sees the new corners.
            this.activity.handler.sendEmptyMessage(0);
            // rotating is cleared only on this path, that is, when a bitmap was present.
            this.activity.rotating = false;
        }
    }

    public DetectResultRunnable(Activity_Detect activity) {
        this.activity = activity;
    }
}
