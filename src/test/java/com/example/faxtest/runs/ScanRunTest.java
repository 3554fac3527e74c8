/*
 * Drives one scan end to end through the app's own screens, from the home screen to a saved
 * document page. A synthetic photo with known page corners is handed straight to the camera
 * screen's picture callback. The test then checks the detected corners against those known
 * corners, converted to screen scale. Finally it saves the filtered page and checks the document
 * folder, its PDF and its single page JPEG.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_CameraPreview;
import com.example.faxtest.Activity_Detect;
import com.example.faxtest.Activity_Process;
import com.example.faxtest.document.DocumentActivity;
import com.example.faxtest.document.EditDocumentActivity;
import com.example.faxtest.scan.ScanImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** From the app's start: home → scanned documents → new scan → camera shot → corners → filters → saved page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanRunTest {

    @Test
    public void shotFromTheCameraBecomesASavedDocumentPage() throws Exception {
        // Robolectric has no camera, so the permission is granted and a back-facing camera is
        // registered at index 0; without this the preview screen has no camera to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Activity documents = Runs.click(Runs.home(), R.id.scan_ll);
        assertTrue(documents instanceof DocumentActivity);
        Activity_CameraPreview camera = (Activity_CameraPreview) Runs.click(documents, R.id.float_bt);
        // Four x,y pairs in photo pixels, going clockwise from the top left: (180,140), (800,220),
        // (860,1240), (120,1160).
        int[] page = {180, 140, 800, 220, 860, 1240, 120, 1160};
        byte[] shot = ScanImages.jpeg(ScanImages.pagePhoto(1000, 1400, page));
        // The shutter is skipped and the JPEG is fed to the callback directly; when the preview
        // holds no camera, Camera.open() supplies one so the argument is never null.
        camera.jpegCallback.onPictureTaken(shot, camera.camera != null ? camera.camera : Camera.open());

        Activity_Detect detect = (Activity_Detect) Runs.next(camera);
        // Corners are read only after the loading thread has finished or never started. Index 2
        // (the top-right x) being above zero shows the finder found a page rather than returning
        // zeros.
        Runs.waitFor(() -> detect.loadThread == null || !detect.loadThread.isAlive());
        Runs.waitFor(() -> detect.cropView != null && detect.cornerCoords != null && detect.cornerCoords[2] > 0);
        // Converts photo pixels to the crop view's coordinates. For example, a 500-wide working
        // bitmap with scale 2 gives 500/1000×2 = 1, so corner 0 is expected at 180 ± 17.
        float toShown = detect.bitmap.getWidth() / 1000f * detect.scale;
        for (int i = 0; i < 8; i++) {
            // The tolerance is 16 photo pixels on the shown scale, plus 1 for rounding.
            assertEquals("corner " + i, page[i] * toShown, detect.cornerCoords[i], 16 * toShown + 1);
        }
        Runs.png(detect, "scan-detect");

        Activity_Process process = (Activity_Process) Runs.click(detect, R.id.next_bt);
        // Saving needs the current page's filtered bitmap to be in the cache first.
        Runs.waitFor(() -> process.pageBmpCache.containsKey(process.pagekeys[process.pageIndex]));
        process.fileNameEt.setText("Run scan");
        Activity saved = Runs.click(process, R.id.menu_save);

        assertTrue(saved instanceof EditDocumentActivity);
        Runs.waitFor(() -> ((EditDocumentActivity) saved).pageCount == 1);
        // The saved screen's "path" extra is the document folder. That folder is named after the
        // typed file name and holds "<name>.pdf" and exactly one page JPEG ending "_0_1.jpg".
        File doc = new File(saved.getIntent().getStringExtra("path"));
        assertEquals("Run scan", doc.getName());
        assertTrue(new File(doc, "Run scan.pdf").length() > 0);
        assertEquals(1, doc.listFiles((d, n) -> n.endsWith("_0_1.jpg")).length);
        Runs.png(saved, "scan-saved");
    }
}
