/*
 * Static mapping from slider level to mode number; the class cannot be instantiated.
 */
package app.mode;

/** Maps the filter slider to the colour filter modes of ModeFilter. */
public final class FilterModes {

    private FilterModes() {
    }

    /** The colour mode for slider level 1 to 5: 6 to 10 (levels outside are clamped). */
    public static int getFilterMode(int level) {
        // Clamps the level to 1..5, then adds 5: level 0 gives 6, level 3 gives 8, level 9 gives
        // 10.
        return 5 + Math.max(1, Math.min(5, level));
    }
}
