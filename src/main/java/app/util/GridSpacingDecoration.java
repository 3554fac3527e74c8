/*
 * Adds per-item spacing to a RecyclerView from four values in left, top, right, bottom order, each
 * converted with AppUtils.dpToPx.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public Integer[] spacings;
    public Context context;
    public GridSpacingDecoration(Context c, Integer[] value){
        this.spacings=value;
        this.context=c;
    }
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An array of any other length leaves every offset untouched.
        if(spacings.length==4){
            int mCount=parent.getAdapter().getItemCount();
            // Skipping the last adapter position leaves no trailing gap after the final item.
            if(parent.getChildAdapterPosition(view)!=mCount-1){
                outRect.left = AppUtils.dpToPx(context, spacings[0]);
                outRect.top = AppUtils.dpToPx(context, spacings[1]);
                outRect.right = AppUtils.dpToPx(context, spacings[2]);
                outRect.bottom = AppUtils.dpToPx(context, spacings[3]);
            }

        }


    }
}
