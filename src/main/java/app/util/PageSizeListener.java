/*
 * Callback that reports a page size change as a ratio and a new width.
 */
package app.util;

public interface PageSizeListener {
        void onSizeChanged(int ratio, int newW);
}
