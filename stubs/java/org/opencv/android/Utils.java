// Stand-in for OpenCV's Android SDK (org.opencv.android.Utils): copies pixels between an Android
// Bitmap and an OpenCV Mat (RGBA, 8 bits a channel), as the SDK's bitmapToMat/matToBitmap do.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /** Fills mat (made CV_8UC4, the bitmap's size) with the bitmap's pixels as RGBA. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        if (mat == null) throw new IllegalArgumentException("mat == null");
        // This stub loads the natives on first use; the SDK's Utils expects them already loaded.
        OpenCVLoader.initDebug();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        // getPixels gives non-premultiplied colours, whereas the SDK by default copies the
        // bitmap's stored premultiplied bytes.
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0, j = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[j++] = (byte) (c >> 16);
            rgba[j++] = (byte) (c >> 8);
            rgba[j++] = (byte) c;
            rgba[j++] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes mat (CV_8UC1, CV_8UC3 as RGB or CV_8UC4 as RGBA) into the bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat == null) throw new IllegalArgumentException("mat == null");
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (mat.cols() != w || mat.rows() != h) {
            throw new IllegalArgumentException("mat and bitmap sizes differ");
        }
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] bytes = new byte[w * h * 4];
        rgba.get(0, 0, bytes);
        int[] argb = new int[w * h];
        for (int i = 0, j = 0; i < argb.length; i++, j += 4) {
            argb[i] = ((bytes[j + 3] & 0xff) << 24) | ((bytes[j] & 0xff) << 16)
                    | ((bytes[j + 1] & 0xff) << 8) | (bytes[j + 2] & 0xff);
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
