/*
 * Turns a Bitmap into a new ARGB_8888 bitmap of the same size and leaves the source untouched.
 * apply copies out the pixels, runs blur when radius is above 0 and edges otherwise, and writes
 * the result into a fresh bitmap. Both blur passes go through average, which clamps sample
 * positions to the line. Every output pixel is opaque because alpha is dropped.
 */
package filters;

import android.graphics.Bitmap;

import app.filter.ImageFilterChain;

/**
 * Preparation of a small page image for corner detection. With a radius above 0 it smooths the
 * image (a box blur over (2 * radius + 1) squared pixels) so paper texture and print do not show
 * as edges; without one it is the edge pass: the Sobel gradient of the brightness, white edges on
 * black, the form the corner finder reads.
 */
public final class FilterParams implements ImageFilterChain.Filter {
    /**
     * Half the blur window; 0 or less selects the edge pass.
     */
    private final int radius;

    public FilterParams() {
        this(0);
    }

    public FilterParams(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = radius > 0 ? blur(pixels, width, height) : edges(pixels, width, height);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, width, 0, 0, width, height);
        return out;
    }

    /** Box blur, a horizontal then a vertical pass; pixels beyond the border repeat the edge. */
    private int[] blur(int[] pixels, int width, int height) {
        // Horizontal pass: each row starts at y * width with step 1, so the neighbours are that
        // row's pixels.
        int[] across = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                across[y * width + x] = average(pixels, y * width, 1, x, width);
            }
        }
        // Vertical pass over the horizontal result: a column starts at x and steps by width.
        int[] result = new int[pixels.length];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                result[y * width + x] = average(across, x, width, y, height);
            }
        }
        return result;
    }

    /** Mean colour of the 2 * radius + 1 pixels around position at on a line of length pixels. */
    private int average(int[] pixels, int start, int step, int at, int length) {
        int r = 0;
        int g = 0;
        int b = 0;
        // Clamped positions still count, so the divisor is always the full window; with radius 1
        // at x = 0 the samples are indices 0, 0 and 1, which weights the edge pixel twice.
        int count = 2 * radius + 1;
        for (int i = at - radius; i <= at + radius; i++) {
            int p = pixels[start + step * Math.max(0, Math.min(length - 1, i))];
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        // Integer division truncates; for example a red sum of 767 over 3 gives 255.
        return 0xff000000 | (r / count) << 16 | (g / count) << 8 | (b / count);
    }

    /** Sobel gradient magnitude of the brightness, clamped to 255, as an opaque grey image. */
    private static int[] edges(int[] pixels, int width, int height) {
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weighted brightness in 0..255; white gives (299 + 587 + 114) * 255 / 1000 = 255.
            grey[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
        }
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            // Rows and columns past the border repeat the edge one, so border pixels also get a
            // gradient.
            int up = Math.max(0, y - 1) * width;
            int mid = y * width;
            int down = Math.min(height - 1, y + 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - 1);
                int right = Math.min(width - 1, x + 1);
                int gx = grey[up + right] + 2 * grey[mid + right] + grey[down + right]
                        - grey[up + left] - 2 * grey[mid + left] - grey[down + left];
                int gy = grey[down + left] + 2 * grey[down + x] + grey[down + right]
                        - grey[up + left] - 2 * grey[up + x] - grey[up + right];
                // A flat area gives 0 (black); a full black-to-white vertical step gives gx = 4 *
                // 255 = 1020, clamped to 255.
                int v = Math.min(255, (int) Math.sqrt(gx * gx + gy * gy));
                result[mid + x] = 0xff000000 | v << 16 | v << 8 | v;
            }
        }
        return result;
    }
}
