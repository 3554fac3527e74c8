/*
 * Checks LibImgFun's corner finder and the corner rules of CropView and BitmapUtils on images
 * built in the test. The finder is given JPEG files on disk and returns eight ints, x,y for four
 * corners, or all zeros when it finds no page. CropView is given corner points in bitmap pixels,
 * some of them outside the bitmap, and must give them back clamped to the bitmap.
 */
package com.example.faxtest.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import org.robolectric.RuntimeEnvironment;

import com.appxy.tools.LibImgFun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.crop.BitmapUtils;
import app.crop.CropView;
import com.example.faxtest.MyApplication;

/** The corner finder and the crop view's corner rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerFinderTest {
    /**
     * Holds the JPEG files the finder reads; it is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsTheTiltedPageCornersOnTheTwoHundredFiftyScale() throws Exception {
        // a 500 px wide photo: the corners come back halved (250-px scale)
        int[] page = {90, 70, 400, 110, 430, 620, 60, 580};
        File jpeg = ScanImages.jpegFile(ScanImages.pagePhoto(500, 700, page), tmp.newFile("p.jpg"));

        int[] found = LibImgFun.ImgFunInt(jpeg.getPath());

        for (int i = 0; i < 8; i++) {
            assertTrue("corner value " + i + ": " + found[i], Math.abs(found[i] - page[i] / 2) <= 4);
        }
    }

    @Test
    public void noPageGivesZeros() throws Exception {
        // A flat dark frame with no edges gives eight zeros.
        Bitmap dark = Bitmap.createBitmap(250, 350, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.rgb(40, 35, 30));
        File jpeg = ScanImages.jpegFile(dark, tmp.newFile("dark.jpg"));

        assertArrayEquals(new int[8], LibImgFun.ImgFunInt(jpeg.getPath()));
        // a bare desk lit from the left, and one under a soft spot of light: no page in either
        Bitmap desk = Bitmap.createBitmap(250, 350, Bitmap.Config.ARGB_8888);
        Paint light = new Paint();
        // A horizontal gradient is a brightness edge without any page outline; it must still give
        // zeros.
        light.setShader(new LinearGradient(0, 0, 250, 0, Color.rgb(200, 180, 150), Color.rgb(60, 50, 40), Shader.TileMode.CLAMP));
        new Canvas(desk).drawPaint(light);
        assertArrayEquals(new int[8], LibImgFun.ImgFunInt(ScanImages.jpegFile(desk, tmp.newFile("desk.jpg")).getPath()));
        // The radial spot is drawn over the same bitmap, replacing the gradient, and is saved to
        // its own file.
        light.setShader(new RadialGradient(125, 175, 120, Color.rgb(200, 180, 150), Color.rgb(60, 50, 40), Shader.TileMode.CLAMP));
        new Canvas(desk).drawPaint(light);
        assertArrayEquals(new int[8], LibImgFun.ImgFunInt(ScanImages.jpegFile(desk, tmp.newFile("spot.jpg")).getPath()));
        // A path to a file that does not exist also gives eight zeros rather than an error.
        assertArrayEquals(new int[8], LibImgFun.ImgFunInt(new File(tmp.getRoot(), "missing.jpg").getPath()));
    }

    @Test
    public void cropViewGivesBackBitmapCornersAndClampsOutsidePoints() {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        // The points are in bitmap pixels. Two of them fall outside the 1000×1400 bitmap, and
        // 540×800 is the view size.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), bitmap,
                new Point(100, 120), new Point(900, 80), new Point(5000, 1300), new Point(-40, 1500), 540, 800);

        int[] points = view.getPoint();
        // Out-of-range values are clamped to the bitmap: x 5000 becomes 1000, x -40 becomes 0, and
        // y 1500 becomes 1400, all within ±3.
        int[] expected = {100, 120, 900, 80, 1000, 1300, 0, 1400};
        for (int i = 0; i < 8; i++) {
            assertTrue("point " + i + ": " + points[i], Math.abs(points[i] - expected[i]) <= 3);
        }

        // resetToImage moves the corners to the whole bitmap. syncCropPoints then brings back the
        // corners given at construction, so point 0 is again about 100.
        view.resetToImage();
        int[] whole = view.getPoint();
        assertTrue(whole[0] <= 2 && whole[1] <= 2 && whole[4] >= 997 && whole[5] >= 1397);
        view.syncCropPoints();
        assertTrue(Math.abs(view.getPoint()[0] - 100) <= 3);
    }

    @Test
    public void smallFilteredPageIsScaledUpToTheScreen() {
        // The screen size is read from static fields, so it is set here before scaling.
        MyApplication.screenWidth = 1080;
        MyApplication.screenHeight = 1920;
        Bitmap small = Bitmap.createBitmap(540, 700, Bitmap.Config.ARGB_8888);

        // A 540-wide page is scaled to the 1080 screen width, which is ×2, so its 700 height
        // becomes about 1400.
        Bitmap scaled = BitmapUtils.scaleBitmap(small);

        assertTrue(scaled.getWidth() == 1080 && Math.abs(scaled.getHeight() - 1400) <= 1);
    }
}
