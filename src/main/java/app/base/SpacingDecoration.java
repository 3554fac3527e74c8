/*
 * Adds a 16 dp gap below every item of a RecyclerView, converting dp to pixels with
 * AppUtils.dpToPx for the send-fax activity.
 */
package app.base;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.example.faxtest.activity.SendFaxActivity;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final SendFaxActivity activity;

    public SpacingDecoration(SendFaxActivity sendFaxActivity) {

        this.activity = sendFaxActivity;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        // Only the bottom is set; left, top and right keep what the super call left there. Every
        // item gets the gap, including the last one.
        rect.bottom = AppUtils.dpToPx(this.activity, 16.0f);
    }
}
