/*
 * Drives the signature screen end to end under Robolectric. The test replays a zigzag pen stroke
 * on the pad, saves it through the menu, and checks the returned PNG file's name, size, ink
 * coverage and transparent margin. After the activity finishes, it strokes and draws the pad again
 * to show it still works.
 */
package com.example.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.appxy.tinyfax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSignatureTest {

    /** Drags a finger through the points, as the touch screen would report it. */
    public static void stroke(View view, float[][] points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point becomes ACTION_DOWN, the last ACTION_UP, and every point between
            // them ACTION_MOVE. A single-point array sends only a DOWN, with no UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time, and each event time is 16 ms after the previous one.
            // Coordinates are view-local pixels, and the trailing 0 is the meta state.
            MotionEvent event = MotionEvent.obtain(down, down + 16L * i, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            // The event goes back to the pool once it has been dispatched, so each loop pass
            // obtains a fresh one.
            event.recycle();
        }
    }

    @Test
    public void penStrokeIsSavedAsPngCroppedToTheInk() {
        Activity_Edit_Signature activity = Robolectric.buildActivity(Activity_Edit_Signature.class, new Intent())
                .setup().get();
        LinePathView pad = activity.findViewById(R.id.sign_view);
        assertTrue(pad.canvasCode);
        float[][] points = new float[21][];
        for (int i = 0; i <= 20; i++) {
            // These are 21 points from x 40 to 160 (40 + 6 * 20), with y alternating 60, 72, 60,
            // and so on: a zigzag 120 px wide and 12 px tall.
            points[i] = new float[]{40 + 6 * i, 60 + (i % 2) * 12};
        }
        stroke(pad, points);

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.save);

        assertTrue(activity.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("path");
        // The file name is "signature_" followed by exactly 17 digits.
        assertTrue(new File(path).getName().matches("signature_\\d{17}"));
        Bitmap png = BitmapFactory.decodeFile(path);
        assertNotNull(png);
        // ink runs x 40..160, y 60..72 (plus half a stroke), the crop adds 10 px around it
        assertTrue(png.getWidth() >= 120 && png.getWidth() <= 120 + 2 * 10 + 12);
        assertTrue(png.getHeight() >= 12 && png.getHeight() <= 12 + 2 * 10 + 12);
        int ink = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                if (Color.alpha(png.getPixel(x, y)) > 128) ink++;
            }
        }
        // More than 360 pixels with alpha over 128 means the line averages over three pixels thick
        // along its 120 px length.
        assertTrue(ink > 120 * 3);
        // nothing within the 10 px margin at the left edge
        for (int y = 0; y < png.getHeight(); y++) {
            // Column 0 lies inside the margin, so it must be fully transparent.
            assertEquals(0, Color.alpha(png.getPixel(0, y)));
        }

        // The pad is still on screen while the screen closes, and still draws and takes strokes.
        stroke(pad, points);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
