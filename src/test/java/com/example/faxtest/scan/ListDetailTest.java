/*
 * Robolectric tests of Activity_ListDetail, which edits the entry of MyApplication's names and
 * paths lists chosen by the "id" extra. Enhance finds the page's corners in the background and
 * shows cropView; Save then writes the cut page, puts its path in paths in place of the original,
 * leaves names alone and finishes. The tests check the corners against ScanFlowTest.PAGE and the
 * saved size against that page's bounding box. They also check that taps made before the corners
 * are found do not finish the screen.
 */
package com.example.faxtest.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.example.faxtest.Activity_ListDetail;
import com.example.faxtest.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The list picture editor: Enhance shows the page's corners, Save keeps the page cut out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListDetailTest {
    /**
     * Each test gets fresh files that are removed afterwards, so the second test's b.jpg does not
     * clash with the first.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void enhanceShowsTheFoundCornersAndSaveReplacesThePathWithTheCutPage() throws Exception {
        MyApplication app = MyApplication.getInstance(RuntimeEnvironment.getApplication());
        // The first picture has a plain rectangular page and serves only as a neighbour, which
        // must stay untouched.
        File first = ScanImages.jpegFile(ScanImages.pagePhoto(500, 700, new int[]{50, 50, 450, 50, 450, 650, 50, 650}), tmp.newFile("a.jpg"));
        File photo = ScanImages.jpegFile(ScanImages.pagePhoto(1000, 1400, ScanFlowTest.PAGE), tmp.newFile("b.jpg"));
        app.names = new ArrayList<>(Arrays.asList(first.getPath(), photo.getPath()));
        // paths starts as a copy of names, so a replaced path shows up as a difference between the
        // two lists.
        app.paths = new ArrayList<>(app.names);
        // id 1 selects the second picture. visible() attaches the window, which isShown needs in
        // order to return true.
        Activity_ListDetail detail = Robolectric.buildActivity(Activity_ListDetail.class,
                new Intent(app, Activity_ListDetail.class).putExtra("id", 1)).setup().visible().get();

        detail.enhanceButton.performClick();
        EditPageTest.waitFor(() -> detail.cropView != null);
        assertTrue(detail.cropView.isShown());
        // the crop view's corners are the page's, on the shown (scaled) picture
        int[] points = detail.cropView.getPoint();
        // The shown corners are in screen units. toBitmap converts photo pixels to the loaded
        // bitmap, which may be smaller, and scale then converts to the screen; if the bitmap were
        // 500 wide and scale 2, toShown would be 1. Each corner may be off by up to 30 photo
        // pixels.
        float toBitmap = detail.bitmap.getWidth() / 1000f, toShown = detail.scale * toBitmap;
        for (int i = 0; i < 8; i++) {
            assertEquals("corner value " + i, ScanFlowTest.PAGE[i] * toShown, points[i], 30 * toShown);
        }

        detail.saveButton.performClick();
        EditPageTest.waitFor(detail::isFinishing);
        assertEquals(photo.getPath(), app.names.get(1));
        // inJustDecodeBounds reads only the saved file's size, without decoding its pixels.
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(app.paths.get(1), saved);
        // the page's bounding box: 740 x 1100 on the 1000-px photo
        assertEquals(740 * toBitmap, saved.outWidth, 30 * toBitmap);
        assertEquals(1100 * toBitmap, saved.outHeight, 30 * toBitmap);
        assertEquals(first.getPath(), app.paths.get(0));
    }

    @Test
    public void enhanceTwiceAndSaveBeforeTheCornersAreFoundThenSaveLater() throws Exception {
        MyApplication app = MyApplication.getInstance(RuntimeEnvironment.getApplication());
        File photo = ScanImages.jpegFile(ScanImages.pagePhoto(1000, 1400, ScanFlowTest.PAGE), tmp.newFile("b.jpg"));
        app.names = new ArrayList<>(Arrays.asList(photo.getPath()));
        app.paths = new ArrayList<>(app.names);
        Activity_ListDetail detail = Robolectric.buildActivity(Activity_ListDetail.class,
                new Intent(app, Activity_ListDetail.class).putExtra("id", 0)).setup().visible().get();

        // Two Enhance taps and one Save tap arrive before any corners exist. Save must do nothing
        // yet, and the double Enhance must still lead to a working cropView.
        detail.enhanceButton.performClick();
        detail.enhanceButton.performClick();
        detail.saveButton.performClick();
        assertFalse(detail.isFinishing());

        EditPageTest.waitFor(() -> detail.cropView != null);
        // Once the corners are there, Save works: the path changes and the new file is not empty.
        detail.saveButton.performClick();
        EditPageTest.waitFor(detail::isFinishing);
        assertNotEquals(photo.getPath(), app.paths.get(0));
        assertTrue(new File(app.paths.get(0)).length() > 0);
    }
}
