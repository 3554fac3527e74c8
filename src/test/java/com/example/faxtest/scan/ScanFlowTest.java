/*
 * Robolectric tests of the scan flow. A synthetic JPEG is handed to the camera screen's
 * jpegCallback, its capture thread runs, and the corner screen starts; the test checks the corners
 * it finds against PAGE. Next then starts the filter screen, where the filtered page is saved or
 * refused. detectAndProcess runs that shared path, and waitForSlot and waitForStart poll the
 * filter cache and started intents, idling the main looper between checks. PAGE is also used by
 * ListDetailTest.
 */
package com.example.faxtest.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_CameraPreview;
import com.example.faxtest.Activity_Detect;
import com.example.faxtest.Activity_Process;
import com.example.faxtest.MyApplication;
import com.example.faxtest.document.EditDocumentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppUtils;

/** A shot fed through the camera goes through corners and filters into a saved document page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {
    // the page in the 1000 x 1400 photo: TL, TR, BR, BL
    static final int[] PAGE = {180, 140, 800, 220, 860, 1240, 120, 1160};
    /**
     * parent is the scanner folder under the app's data path; new documents are saved as
     * subfolders of it.
     */
    Application app;
    File parent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.screenWidth = 1080;
        MyApplication.screenHeight = 1920;
        // The camera permission is granted and a back-facing camera is registered as id 0, so the
        // preview screen finds a camera to open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        parent = new File(AppUtils.getFileDataPath(app), "scanner");
        parent.mkdirs();
    }

    @Test
    public void shotIsDetectedCroppedAndSavedAsNewDocument() throws Exception {
        Activity_Process process = detectAndProcess();
        // Saving is tried only after the slot for the screen's current pageIndex is filled and
        // filtering has stopped running.
        waitForSlot(process, process.pageIndex);

        // Saving under the name "Receipt" creates parent/Receipt with Receipt.pdf and opens that
        // folder in the document screen.
        process.fileNameEt.setText("Receipt");
        process.findViewById(R.id.menu_save).performClick();
        Intent opened = waitForStart(process);

        File doc = new File(parent, "Receipt");
        assertEquals(EditDocumentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(doc.getPath(), opened.getStringExtra("path"));
        assertTrue(new File(doc, "Receipt.pdf").length() > 0);
        // Exactly one page image is expected, with the _0_1.jpg ending.
        File[] pages = doc.listFiles((d, n) -> n.endsWith("_0_1.jpg"));
        assertEquals(1, pages.length);
        // the saved page is the cropped page (taller than wide like the sheet), cleaned up:
        // grey, its paper light, its text dark
        Bitmap saved = BitmapFactory.decodeFile(pages[0].getPath());
        // PAGE's top edge is about 625 px long and its left edge about 1022 px, giving a ratio
        // near 1.63; its bounding box, 740 x 1100, gives about 1.49. The range accepts both.
        float ratio = saved.getHeight() / (float) saved.getWidth();
        assertTrue("ratio " + ratio, ratio > 1.4f && ratio < 1.8f);
        // A pixel one eighth in from the corner must be light paper (red above 200) with red and
        // blue within 8, which means grey rather than tinted.
        int paper = saved.getPixel(saved.getWidth() / 8, saved.getHeight() / 8);
        assertTrue(Color.red(paper) > 200 && Math.abs(Color.red(paper) - Color.blue(paper)) < 8);
        // the new document opens with its page
        EditDocumentActivity edit = Robolectric.buildActivity(EditDocumentActivity.class, opened).setup().get();
        // Polls up to 200 times, 20 ms apart, for the new document screen to load its single page.
        for (int i = 0; i < 200 && edit.pageCount == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, edit.pageCount);
        // The darkest red value along the vertical centre line of the middle third. The five drawn
        // lines lie within 10% of the page centre, inside that band, so a value under 100 shows
        // the text stayed dark.
        int ink = 255;
        for (int y = saved.getHeight() / 3; y < saved.getHeight() * 2 / 3; y++) {
            ink = Math.min(ink, Color.red(saved.getPixel(saved.getWidth() / 2, y)));
        }
        assertTrue("ink " + ink, ink < 100);
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        Activity_Process process = detectAndProcess();
        waitForSlot(process, process.pageIndex);

        // An empty name must raise the enter_file_name toast; the toast is polled for up to 400
        // rounds.
        process.fileNameEt.setText("");
        process.findViewById(R.id.menu_save).performClick();
        String refusal = app.getString(R.string.enter_file_name);
        for (int i = 0; i < 400 && !refusal.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // Nothing may be written: no .jpg or .pdf directly in the scanner folder. Subfolders are
        // not searched.
        assertEquals(0, parent.listFiles((d, n) -> n.endsWith(".jpg") || n.endsWith(".pdf")).length);
    }

    @Test
    public void filterStrengthChangesThePage() throws Exception {
        Activity_Process process = detectAndProcess();
        // Slot 3 holds the standard filter's result, the baseline for comparison.
        Bitmap standard = waitForSlot(process, 3);

        // the menu's first entry is the strongest grey filter (5), kept in slot 5
        process.processChangeListener.onProcessChange(0);
        Bitmap strongest = waitForSlot(process, 5);

        // Only different pixel sums are required, not which result is darker.
        assertNotEquals(sum(standard), sum(strongest));
    }

    /** Camera shot → corner screen (corners near the page's) → next → filter screen. */
    Activity_Process detectAndProcess() throws Exception {
        // A new_scan intent that saves under parent as page index 0.
        Intent scan = new Intent(app, Activity_CameraPreview.class).setAction("new_scan")
                .putExtra("parent_path", parent.getPath()).putExtra("page_index", 0);
        Activity_CameraPreview camera = Robolectric.buildActivity(Activity_CameraPreview.class, scan).setup().get();
        byte[] shot = ScanImages.jpeg(ScanImages.pagePhoto(1000, 1400, PAGE));
        // The shot is delivered directly to the picture callback. The screen's own camera is used
        // if it opened one; otherwise Camera.open() opens the registered camera.
        camera.jpegCallback.onPictureTaken(shot, camera.camera != null ? camera.camera : Camera.open());
        // The crop runs on captureThread; joining it, for up to 20 s, lets the start of the corner
        // screen be posted before polling.
        Thread crop = camera.captureThread;
        crop.join(20000);
        Intent toDetect = waitForStart(camera);
        assertEquals(Activity_Detect.class.getName(), toDetect.getComponent().getClassName());

        Activity_Detect detect = Robolectric.buildActivity(Activity_Detect.class, toDetect).setup().get();
        // loadThread may be null, so the join is skipped if there is none.
        if (detect.loadThread != null) {
            detect.loadThread.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detect.cropView);
        // the corners, held on the shown (scaled) picture, lie near the page's
        float toShown = detect.bitmap.getWidth() / 1000f * detect.scale;
        for (int i = 0; i < 8; i++) {
            assertTrue("corner " + i + ": " + detect.cornerCoords[i],
                    Math.abs(detect.cornerCoords[i] - PAGE[i] * toShown) <= 16 * toShown + 1);
        }
        // Writes a screenshot only when the scan.png property is set; otherwise it does nothing.
        savePicture(detect);

        detect.findViewById(R.id.next_bt).performClick();
        Intent toProcess = shadowOf(detect).getNextStartedActivity();
        assertEquals(Activity_Process.class.getName(), toProcess.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Process.class, toProcess).setup().get();
    }

    /**
     * Returns the filtered bitmap kept for pagekeys[slot] once the cache holds it, its reference
     * is not cleared, and running is false. Polls up to 400 times, 50 ms apart (about 20 s), then
     * fails with an AssertionError.
     */
    static Bitmap waitForSlot(Activity_Process process, int slot) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String key = process.pagekeys[slot];
            // the slot is filled before message 5 clears running, and Save ignores a tap while running
            if (!process.running && process.pageBmpCache.containsKey(key) && process.pageBmpCache.get(key).get() != null) {
                return process.pageBmpCache.get(key).get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("filter slot " + slot + " never filled");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so callers keep the returned intent
     * rather than asking again.
     */
    static Intent waitForStart(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    /**
     * Adds the low byte (blue) of every 7th pixel in both directions; the value is used only to
     * tell two bitmaps apart.
     */
    static long sum(Bitmap b) {
        long s = 0;
        for (int y = 0; y < b.getHeight(); y += 7) {
            for (int x = 0; x < b.getWidth(); x += 7) {
                s += b.getPixel(x, y) & 0xff;
            }
        }
        return s;
    }

    /** With -Dscan.png=<path>, a picture of the corner screen. */
    static void savePicture(Activity_Detect detect) throws Exception {
        // The property's value is the path of the PNG to write.
        String png = System.getProperty("scan.png");
        if (png == null) {
            return;
        }
        android.view.View root = detect.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 x 1, because createBitmap rejects a zero size when
        // the decor view has not been laid out.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
