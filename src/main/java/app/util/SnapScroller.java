/*
 * Smooth scroller with the base class's snapping; it asks the given layout manager which direction
 * to move toward a target position.
 */
package app.util;

import android.content.Context;
import android.graphics.PointF;

import com.example.faxtest.tools.MyLinearLayoutManager;

public final class SnapScroller extends SnapScrollerBase {
    public final MyLinearLayoutManager layoutManager;
    public SnapScroller(MyLinearLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager=layoutManager;
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
