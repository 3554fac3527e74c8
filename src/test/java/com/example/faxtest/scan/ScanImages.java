/*
 * Draws the synthetic photos the scan tests use: a dark table, a light quadrilateral page at the
 * given corners, and five dark horizontal lines across the page's middle. It also encodes them as
 * JPEG bytes or files. The corner order matches the PAGE arrays in the tests, so the corners that
 * detection reports can be compared directly.
 */
package com.example.faxtest.scan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A photo of a light page on a dark table, as the scan tests feed it to the code. */
public final class ScanImages {
    /**
     * Only static helpers; never instantiated.
     */
    private ScanImages() {
    }

    /** corners: x,y of top-left, top-right, bottom-right, bottom-left. */
    public static Bitmap pagePhoto(int width, int height, int[] corners) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // The table is much darker than the page (red 40 against 235), which is the contrast the
        // corner detection and the tests' paper checks rely on.
        canvas.drawColor(Color.rgb(40, 35, 30));
        Path page = new Path();
        page.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            page.lineTo(corners[i], corners[i + 1]);
        }
        page.close();
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.rgb(235, 235, 230));
        canvas.drawPath(page, white);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.rgb(30, 30, 30));
        // Stroke width scales with the photo: 1000 wide gives 8, 600 gives 5, and narrow photos
        // get at least 2.
        ink.setStrokeWidth(Math.max(2, width / 120));
        // The centre is the midpoint of the top-left and bottom-right corners. The lines are
        // width/3 long and height/20 apart; for 1000 x 1400 that means 333 px long and 70 px
        // apart, within ±140 of the centre.
        int cx = (corners[0] + corners[4]) / 2, cy = (corners[1] + corners[5]) / 2;
        for (int i = -2; i <= 2; i++) {
            canvas.drawLine(cx - width / 6, cy + i * height / 20, cx + width / 6, cy + i * height / 20, ink);
        }
        return photo;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes the same bytes jpeg() returns and returns the given file so calls can be nested.
     */
    static File jpegFile(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap));
        }
        return file;
    }
}
