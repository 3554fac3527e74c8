/*
 * LinearSmoothScroller whose SNAP_TO_ANY lines the view's start up with the box start, as
 * SNAP_TO_START does, instead of moving the shortest distance.
 */
package app.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SnapScrollerBase extends LinearSmoothScroller {
    public SnapScrollerBase(Context context){
        super(context);
    }

    @Override
    public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (snapPreference){
            case SNAP_TO_START:
                // With viewStart 300 and boxStart 0 this gives -300; SNAP_TO_END with viewEnd 1200
                // and boxEnd 1080 gives -120.
                return boxStart - viewStart;
            case SNAP_TO_END:
                return boxEnd - viewEnd;
            case SNAP_TO_ANY:
                return boxStart - viewStart;
            default:
                throw new IllegalArgumentException("snap preference should be one of the" +
                        " constants defined in SmoothScroller, starting with SNAP_");
        }
    }
}
