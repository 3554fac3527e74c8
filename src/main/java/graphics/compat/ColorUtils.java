/*
 * Converts and blends packed ARGB colors: CIE XYZ to sRGB, source-over compositing of one color on
 * another, channel clamping and alpha replacement.
 */
package graphics.compat;

import android.graphics.Color;

/**
 * A set of color format conversions.
 */
public final class ColorUtils {
    private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();

    public static int xyzToColor(double x, double y, double z) {
        // The matrix turns XYZ on a 0 to 100 scale into linear sRGB, so the division brings each
        // channel to roughly 0 to 1.
        double r = (3.2406 * x + -1.5372 * y + -0.4986 * z) / 100;
        double g = (-0.9689 * x + 1.8758 * y + 0.0415 * z) / 100;
        double b = (0.0557 * x + -0.2040 * y + 1.0570 * z) / 100;

        // Standard sRGB companding: a linear segment near black, and a 1/2.4 power curve above the
        // 0.0031308 threshold.
        if (r > 0.0031308) {
            r = 1.055 * Math.pow(r, 1 / 2.4) - 0.055;
        } else {
            r = 12.92 * r;
        }

        if (g > 0.0031308) {
            g = 1.055 * Math.pow(g, 1 / 2.4) - 0.055;
        } else {
            g = 12.92 * g;
        }

        if (b > 0.0031308) {
            b = 1.055 * Math.pow(b, 1 / 2.4) - 0.055;
        } else {
            b = 12.92 * b;
        }

        return Color.rgb(clampChannel((int) Math.round(r * 255)),
                clampChannel((int) Math.round(g * 255)),
                clampChannel((int) Math.round(b * 255)));
    }

    public static int compositeColors(int fg, int bg) {
        final int tmpFgAlpha = Color.alpha(fg);
        final int tmpBgAlpha = Color.alpha(bg);
        // Source-over alpha: an opaque background gives 255 whatever the foreground alpha, since
        // (255 - 255) zeroes the product.
        final int a = 255 - (255 - tmpBgAlpha) * (255 - tmpFgAlpha) / 255;

        final int r = compositeChannel(Color.red(fg), tmpFgAlpha, Color.red(bg), tmpBgAlpha, a);
        final int g = compositeChannel(Color.green(fg), tmpFgAlpha, Color.green(bg), tmpBgAlpha, a);
        final int b = compositeChannel(Color.blue(fg), tmpFgAlpha, Color.blue(bg), tmpBgAlpha, a);

        return Color.argb(a, r, g, b);
    }

    public static int compositeChannel(int fg, int tmpFgAlpha, int bg, int tmpBgAlpha, int a) {
        // With a of 0 the result is 0, avoiding a division by zero; for red 255 at alpha 128 over
        // opaque black, (255*255*128)/(255*255) gives 128.
        return a == 0 ? 0 : (
                255 * fg * tmpFgAlpha + bg * tmpBgAlpha * (255 - tmpFgAlpha)
        ) / (a * 255);
    }

    public static int clampChannel(int channel) {
        if (channel < 0) return 0;
        return Math.min(channel, 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits and puts alpha in the top byte, so 0xFF112233 with alpha 0x80
        // gives 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
