package graphics.compat;

import android.graphics.Insets;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * An immutable set of four integers representing insets on the left, top, right and bottom.
 */

public final class CompatInsets {
    /**
     * Creates an instance with the given amount of pixels on each side.
     *
     * @param left   the inset on the left side, in pixels
     * @param top    the inset on the top side, in pixels
     * @param right  the inset on the right side, in pixels
     * @param bottom the inset on the bottom side, in pixels
     * @return {@link #NONE} when all sides are 0, otherwise a new instance
     */
    @NonNull
    public static CompatInsets of(int left, int top, int right, int bottom) {
        // All-zero insets return the shared NONE instance, so compare with equals rather than ==.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return NONE;
        }
        return new CompatInsets(left, top, right, bottom);
    }

    /**
     * Holds the call to android.graphics.Insets, which exists only from API 29.
     */
    public static final class InsetsHelper {
        public static Insets of(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }

    /**
     * Inset amount in each direction.
     */
    public final int left, top, right, bottom;

    public CompatInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The class check rejects any object that is not exactly CompatInsets.
        if (o == null || getClass() != o.getClass()) return false;

        CompatInsets i = (CompatInsets) o;
        if (bottom != i.bottom) return false;
        if (left != i.left) return false;
        if (right != i.right) return false;
        return top == i.top;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. For (1, 2, 3, 4) the hash is 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Insets{left=");
        sb.append(left);
        sb.append(", top=").append(top);
        sb.append(", right=").append(right);
        sb.append(", bottom=").append(bottom);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Creates an instance from the left, top, right and bottom values of a rectangle.
     */
    @NonNull
    public static CompatInsets fromRect(@NonNull Rect source) {
        // An empty rectangle at the origin maps to NONE.
        return of(source.left, source.top, source.right, source.bottom);
    }

    /**
     * Converts this instance to a platform {@link Insets}.
     */
    @NonNull
    public Insets toInsets() {
        // Callers need API 29 or higher, because this builds a platform Insets.
        return InsetsHelper.of(left, top, right, bottom);
    }

    /**
     * An instance with all insets equal to 0.
     */
    @NonNull
    public static final CompatInsets NONE = new CompatInsets(0, 0, 0, 0);
}
