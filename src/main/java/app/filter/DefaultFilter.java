/*
 * Converts a bitmap row by row to gray with ImageEnhancer.luminance, keeping each pixel's alpha,
 * into a new ARGB_8888 bitmap of the same size.
 */
package app.filter;

import android.graphics.Bitmap;

/** The plain grayscale page ("original" in grayscale mode): brightness only, no clean-up. */
public final class DefaultFilter implements ImageFilterChain.Filter {

    @Override
    public Bitmap apply(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] row = new int[width];
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            src.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int g = ImageEnhancer.luminance(row[x]);
                // The gray level fills red, green and blue alike; e.g. pure red 0xffff0000 gives
                // 76, so 0xff4c4c4c.
                row[x] = (row[x] & 0xff000000) | g << 16 | g << 8 | g;
            }
            out.setPixels(row, 0, width, 0, y, width, 1);
        }
        return out;
    }
}
