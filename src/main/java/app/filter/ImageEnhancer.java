/*
 * enhance makes two passes over the source. The first builds a 256-bin luminance histogram, from
 * which percentile picks the black and white points, and the lookup curve is then built once. The
 * second pass maps every pixel through that curve: grayscale levels map luminance, and colour
 * levels map each channel on its own. Alpha is copied unchanged in both modes.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Document clean-up for the filter screens and for saved scans. Levels 1 to 5 give a grayscale
 * page, levels 6 to 10 the same five strengths in colour; 3 is the default after a scan. The
 * brightness is stretched between a dark and a light percentile of the page (the light one lower
 * with each level, so more of the paper turns white), then an S-curve raises the contrast, also
 * stronger with the level: 5 and 10 come close to a black-and-white threshold. The source is left
 * as it is; the result is a new ARGB_8888 bitmap of the same size. Rows are read one at a time so
 * large pages need no second full-size pixel array.
 */
public final class ImageEnhancer {

    private ImageEnhancer() {
    }

    public static Bitmap enhance(Context context, int level, Bitmap src) {
        boolean colour = level > 5;
        // Levels outside 1 to 10 are clamped: 0 or less acts as grayscale 1 and 11 as colour 5,
        // while level 8 is colour strength 3.
        int strength = Math.max(1, Math.min(5, colour ? level - 5 : level));
        int width = src.getWidth();
        int height = src.getHeight();
        int[] row = new int[width];

        int[] histogram = new int[256];
        for (int y = 0; y < height; y++) {
            src.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                histogram[luminance(row[x])]++;
            }
        }
        // A long, so width times height cannot overflow an int on very large pages.
        long total = (long) width * height;
        // At strength 3 the black point is the 1.5th percentile and the white point the 88th.
        int black = percentile(histogram, total, 0.005 * strength);
        int white = percentile(histogram, total, 1 - 0.04 * strength);
        // Also keeps the divisor of the curve below from being zero or tiny.
        if (white - black < 16) {
            // A nearly flat page: no stretch, only the contrast curve.
            black = 0;
            white = 255;
        }
        // Contrast is 1.0 at strength 1, 1.8 at 3 and 2.6 at 5.
        double contrast = 1 + 0.4 * (strength - 1);
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            // Black 20, white 220, contrast 1.8: v 120 gives t 0.5 and maps to 128, and v 170
            // gives 0.75, then 0.95, so 242; values past either end clip to 0 or 255.
            double t = (v - black) / (double) (white - black);
            t = 0.5 + (t - 0.5) * contrast;
            curve[v] = (int) Math.round(255 * Math.max(0, Math.min(1, t)));
        }

        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            src.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = row[x];
                int alpha = p & 0xff000000;
                if (colour) {
                    // All three channels share the curve built from the luminance histogram.
                    row[x] = alpha | curve[(p >> 16) & 0xff] << 16 | curve[(p >> 8) & 0xff] << 8 | curve[p & 0xff];
                } else {
                    int g = curve[luminance(p)];
                    row[x] = alpha | g << 16 | g << 8 | g;
                }
            }
            out.setPixels(row, 0, width, 0, y, width, 1);
        }
        return out;
    }

    /** Brightness 0..255 of an ARGB pixel (ITU-R 601 weights). */
    static int luminance(int p) {
        // The integer weights sum to 1000, so white gives exactly 255 and no result exceeds it.
        return (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
    }

    /** The smallest value below or at which the given fraction of the pixels lies. */
    private static int percentile(int[] histogram, long total, double fraction) {
        // ceil means even a tiny fraction needs at least one pixel; e.g. 1000 pixels at 0.5 give
        // target 500, and the first value whose running count reaches 500 is returned.
        long target = (long) Math.ceil(total * fraction);
        long count = 0;
        for (int v = 0; v < 256; v++) {
            count += histogram[v];
            if (count >= target) {
                return v;
            }
        }
        // A fallback for a target above the pixel count.
        return 255;
    }
}
