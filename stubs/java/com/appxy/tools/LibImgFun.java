// Stand-in for the corner finder LibImgFun (a JNI library whose native part is missing): finds the
// four corners of the page in the JPEG at the given path with OpenCV (org.openpnp:opencv). The
// JPEG is the small (about 250 px wide) picture, or the edge mask made of it; the page is the
// largest convex four-sided outline found by an Otsu threshold, or else by Canny edges, that is
// neither bounded by the picture's edges (a side along its border) nor of little contrast (the
// grey just inside its outline close to the grey just outside, as under uneven light).
// Returns 8 ints, x,y of top-left, top-right, bottom-right, bottom-left, on a 250-px-wide scale;
// all zeros when no page is found.
package com.appxy.tools;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class LibImgFun {
    /** A page must cover at least this part of the picture. */
    static final double MIN_AREA_PART = 0.08;
    /** An outline this close to the whole picture is its border, not a page's. */
    static final double MAX_AREA_PART = 0.97;
    /** A corner this close (px) to the picture's border lies on it. */
    static final int BORDER = 3;
    /** A page's edge is a step of at least this much grey between just inside and just outside. */
    static final double MIN_CONTRAST = 40;

    public static int[] ImgFunInt(String path) {
        int[] result = new int[8];
        if (path == null || !OpenCVLoader.initDebug()) {
            return result;
        }
        Mat grey = Imgcodecs.imread(path, Imgcodecs.IMREAD_GRAYSCALE);
        if (grey.empty()) {
            return result;
        }
        Imgproc.GaussianBlur(grey, grey, new Size(5, 5), 0);

        Mat binary = new Mat();
        Imgproc.threshold(grey, binary, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        Imgproc.morphologyEx(binary, binary, Imgproc.MORPH_CLOSE,
                Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(5, 5)));
        Point[] quad = largestQuad(binary, grey);
        if (quad == null) {
            Mat edges = new Mat();
            Imgproc.Canny(grey, edges, 50, 150);
            Imgproc.dilate(edges, edges,
                    Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
            quad = largestQuad(edges, grey);
        }
        if (quad == null) {
            return result;
        }
        Point[] ordered = orderCorners(quad);
        double scale = 250.0 / grey.cols();
        for (int i = 0; i < 4; i++) {
            result[2 * i] = (int) Math.round(Math.max(0, Math.min(grey.cols() - 1, ordered[i].x)) * scale);
            result[2 * i + 1] = (int) Math.round(Math.max(0, Math.min(grey.rows() - 1, ordered[i].y)) * scale);
        }
        return result;
    }

    /** The largest convex four-cornered outline in the mask that passes for a page, or null. */
    static Point[] largestQuad(Mat mask, Mat grey) {
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(mask.clone(), contours, new Mat(), Imgproc.RETR_EXTERNAL,
                Imgproc.CHAIN_APPROX_SIMPLE);
        double minArea = MIN_AREA_PART * mask.rows() * mask.cols();
        Point[] best = null;
        double bestArea = 0;
        for (MatOfPoint contour : contours) {
            if (Imgproc.contourArea(contour) < minArea) {
                continue;
            }
            MatOfInt hullIdx = new MatOfInt();
            Imgproc.convexHull(contour, hullIdx);
            Point[] pts = contour.toArray();
            int[] idx = hullIdx.toArray();
            Point[] hull = new Point[idx.length];
            for (int i = 0; i < idx.length; i++) {
                hull[i] = pts[idx[i]];
            }
            MatOfPoint2f hull2f = new MatOfPoint2f(hull);
            double perimeter = Imgproc.arcLength(hull2f, true);
            MatOfPoint2f approx = new MatOfPoint2f();
            for (double eps = 0.02; eps <= 0.1; eps += 0.02) {
                Imgproc.approxPolyDP(hull2f, approx, eps * perimeter, true);
                if (approx.rows() <= 4) {
                    break;
                }
            }
            if (approx.rows() != 4) {
                continue;
            }
            double area = Math.abs(Imgproc.contourArea(approx));
            if (area >= minArea && area <= MAX_AREA_PART * mask.rows() * mask.cols() && area > bestArea
                    && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))
                    && !onBorder(approx.toArray(), mask) && edgeContrast(grey, approx.toArray()) >= MIN_CONTRAST) {
                bestArea = area;
                best = approx.toArray();
            }
        }
        return best;
    }

    /** Whether a side of the outline (corners in outline order) runs along the picture's border. */
    static boolean onBorder(Point[] q, Mat picture) {
        int right = picture.cols() - 1 - BORDER, bottom = picture.rows() - 1 - BORDER;
        for (int i = 0; i < q.length; i++) {
            Point a = q[i], b = q[(i + 1) % q.length];
            if ((a.x <= BORDER && b.x <= BORDER) || (a.y <= BORDER && b.y <= BORDER)
                    || (a.x >= right && b.x >= right) || (a.y >= bottom && b.y >= bottom)) {
                return true;
            }
        }
        return false;
    }

    /** The grey of a band just inside the outline less that of a band just outside, unsigned. */
    static double edgeContrast(Mat grey, Point[] q) {
        Mat inside = Mat.zeros(grey.size(), CvType.CV_8U);
        Imgproc.fillConvexPoly(inside, new MatOfPoint(q), new Scalar(255));
        Mat band = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(9, 9));
        Mat inner = new Mat();
        Mat outer = new Mat();
        Imgproc.erode(inside, inner, band);
        Core.subtract(inside, inner, inner);
        Imgproc.dilate(inside, outer, band);
        Core.subtract(outer, inside, outer);
        return Math.abs(Core.mean(grey, inner).val[0] - Core.mean(grey, outer).val[0]);
    }

    /** Top-left, top-right, bottom-right, bottom-left. */
    static Point[] orderCorners(Point[] p) {
        Point tl = p[0], tr = p[0], br = p[0], bl = p[0];
        for (Point q : p) {
            if (q.x + q.y < tl.x + tl.y) tl = q;
            if (q.x + q.y > br.x + br.y) br = q;
            if (q.y - q.x < tr.y - tr.x) tr = q;
            if (q.y - q.x > bl.y - bl.x) bl = q;
        }
        return new Point[]{tl, tr, br, bl};
    }
}
