/*
 * Places a stored signature on a scanned page in ScanAddSignatureActivity by touch, then checks
 * where it lands in the saved image. The test writes a signature into the Signature folder and a
 * white 600 by 848 JPEG page, and opens the activity on that page. It taps the signature in the
 * strip to add an overlay, drags the overlay to page point (200, 250), and pulls its corner in to
 * halve its scale. After the save runs on the activity's executor, it finds the dark pixels of the
 * result. Their centre and size are compared with values converted from view pixels to page pixels
 * through pagePlace.
 */
package com.example.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.document.ScanAddSignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceSignatureTest {

    static void writeImage(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        // Creates the folder first, so the write does not fail on a missing parent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }

    /** A stored signature: a solid black bar, 200 x 50, on transparent. */
    static File storedSignature(Context context) throws Exception {
        Bitmap signature = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLACK);
        File file = new File(AppUtils.getFileDataPath(context) + "/Signature/signature_20240101120000000");
        writeImage(signature, file, Bitmap.CompressFormat.PNG);
        return file;
    }

    /** Where the page shows inside its view: left, top and scale of the fitted page. */
    static float[] pagePlace(ImageView page, Bitmap bitmap) {
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        // Only the x scale is used, and the page is taken as centred in the view; for example, a
        // 1000 px wide view showing 600 px at scale 1.5 gives left (1000 - 900) / 2 = 50.
        float scale = values[Matrix.MSCALE_X];
        return new float[]{(page.getWidth() - bitmap.getWidth() * scale) / 2,
                (page.getHeight() - bitmap.getHeight() * scale) / 2, scale};
    }

    /** Bounds of the dark pixels of bitmap, or null. */
    public static Rect ink(Bitmap bitmap) {
        Rect r = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // The thresholds skip white paper and light JPEG noise; only near-black, mostly
                // opaque pixels count.
                if (Color.alpha(c) > 128 && Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    // The first hit starts a 1 by 1 box and later hits grow it with union, so the
                    // result is the smallest box holding every dark pixel.
                    if (r == null) r = new Rect(x, y, x + 1, y + 1);
                    else r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r;
    }

    @Before
    public void screenSizes() {
        // as the start screen records them
        Context context = RuntimeEnvironment.getApplication();
        // Height is passed before width.
        MyApplication.instance.setScrSizes(AppUtils.getScreenHeight(context), AppUtils.getScreenWidth(context));
    }

    @Test
    public void signatureMovedAndScaledOnAPageLandsThereInTheSavedPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File signatureFile = storedSignature(context);
        Bitmap white = Bitmap.createBitmap(600, 848, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File pageFile = new File(AppUtils.getFileDataPath(context) + "/scanner/Doc/20240101120000000_0_1.jpg");
        writeImage(white, pageFile, Bitmap.CompressFormat.JPEG);

        Intent intent = new Intent(context, ScanAddSignatureActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("path", pageFile.getPath());
        intent.putExtra("pageIndex", 0);
        intent.putExtra("folder", pageFile.getParent());
        ScanAddSignatureActivity activity = Robolectric.buildActivity(ScanAddSignatureActivity.class, intent)
                .setup().visible().get();
        ViewGroup strip = activity.findViewById(R.id.signature_ll);
        // The strip must list exactly the one stored signature, identified by its path tag.
        assertEquals(1, strip.getChildCount());
        assertEquals(signatureFile.getPath(), strip.getChildAt(0).getTag(R.id.img_tag_path));

        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page view plus the newly added overlay.
        assertEquals(2, activity.contentLayout.getChildCount());
        SingleTouchView overlay = activity.contentLayout.getChildAt(1).findViewById(R.id.signature_iv);
        float scale = overlay.getmScale();

        // drag the body to the page's upper-left quarter, then pull the corner in to half the size
        float[] place = pagePlace(activity.previewImage, activity.sourceBitmap);
        // Overlay centre in view coordinates: its left offset plus half of the 200 px width at the
        // current scale.
        float fromX = overlay.getLeft_distance() + 200 * scale / 2;
        float fromY = overlay.gettop_distance() + 50 * scale / 2;
        // Page pixel (200, 250) mapped into the view through pagePlace.
        float toX = place[0] + 200 * place[2];
        float toY = place[1] + 250 * place[2];
        // DOWN at the centre, a MOVE halfway, a MOVE at the target, then UP there; repeating the
        // target makes sure a MOVE reaches it before the finger lifts.
        EditSignatureTest.stroke(activity.contentLayout, new float[][]{{fromX, fromY}, {(fromX + toX) / 2, (fromY + toY) / 2}, {toX, toY}, {toX, toY}});
        // The bottom-right corner after the drag, at full scaled size from the new left and top.
        float cornerX = overlay.getLeft_distance() + 200 * scale;
        float cornerY = overlay.gettop_distance() + 50 * scale;
        // Halfway between centre and corner halves the distance along the same line, so the scale
        // halves and the angle stays put; for example, centre 300 and corner 500 give 400.
        float outX = toX + (cornerX - toX) / 2;
        float outY = toY + (cornerY - toY) / 2;
        EditSignatureTest.stroke(activity.contentLayout, new float[][]{{cornerX, cornerY}, {outX, outY}, {outX, outY}});
        assertEquals(scale / 2, overlay.getmScale(), 0.01f);
        assertEquals(0, overlay.getmDegree(), 0.5f);

        shadowOf(activity).clickMenuItem(R.id.save);
        // Shutting down and awaiting lets the save task finish before the results are read; idling
        // afterwards delivers what it posted to the main thread.
        activity.executor.shutdown();
        assertTrue(activity.executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(-1, shadow.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("path"));
        assertNotNull(saved);
        // The saved page keeps its 600 px width, so ink positions are in page pixels.
        assertEquals(600, saved.getWidth());
        Rect ink = ink(saved);
        assertNotNull(ink);
        // centered on page (200, 250), at half the first scale in page pixels
        float width = 200 * scale / 2 / place[2];
        float height = 50 * scale / 2 / place[2];
        // The 4 px tolerance covers rounding and soft JPEG edges.
        assertEquals(200, ink.exactCenterX(), 4);
        assertEquals(250, ink.exactCenterY(), 4);
        assertEquals(width, ink.width(), 4);
        assertEquals(height, ink.height(), 4);
    }
}
