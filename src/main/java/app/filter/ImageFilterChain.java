/*
 * Applies a list of filters one after another to a bitmap. setFilter and addFilter fill the list,
 * and getFilteredBitmap (or apply) walks it in order, feeding each filter the previous output and
 * recycling each intermediate once the next one exists.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a bitmap through a list of filters in order, on the calling thread (the work is done on
 * the CPU, so worker threads may use it). The input is never changed: the result is a new bitmap,
 * and the steps between are recycled.
 */
public final class ImageFilterChain {

    /** One step of the chain: returns a new filtered bitmap and leaves its input as it is. */
    public interface Filter {
        Bitmap apply(Bitmap src);
    }

    /**
     * Filters run in insertion order; a filter added twice runs twice.
     */
    private final List<Filter> filters = new ArrayList<>();

    public ImageFilterChain(Context context) {
    }

    /** Replaces the chain with this one filter. */
    public void setFilter(Filter filter) {
        filters.clear();
        filters.add(filter);
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public Bitmap getFilteredBitmap(Bitmap src) {
        Bitmap result = src;
        for (Filter filter : filters) {
            Bitmap next = filter.apply(result);
            // A step is recycled only if it is neither the caller's bitmap nor the one just
            // returned. With steps A then B, A's output is recycled after B runs, and src never
            // is.
            if (result != src && result != next) {
                result.recycle();
            }
            result = next;
        }
        // With no filters, or when every filter hands back its input, a mutable ARGB_8888 copy is
        // returned, so the caller always owns a result distinct from src.
        return result == src ? src.copy(Bitmap.Config.ARGB_8888, true) : result;
    }

    public Bitmap apply(Bitmap src) {
        return getFilteredBitmap(src);
    }
}
