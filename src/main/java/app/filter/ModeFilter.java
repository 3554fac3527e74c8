/*
 * Adapts ImageEnhancer.enhance to the Filter interface, passing null as its first argument and the
 * stored mode unchanged; the mode is not range-checked here.
 */
package app.filter;

import android.graphics.Bitmap;

/**
 * The colour document filter for a mode from FilterModes.getFilterMode (6 to 10, one per slider
 * level); it applies ImageEnhancer at that level.
 */
public final class ModeFilter implements ImageFilterChain.Filter {
    private final int mode;

    public ModeFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        return ImageEnhancer.enhance(null, mode, src);
    }
}
