/*
 * Handles a click on a row of SentDocumentAdapter: outside check mode it reports the row's
 * position to the adapter's position listener, and in check mode it toggles the row's checkbox
 * image and tag and reports the change. One instance is bound to one adapter and one row holder.
 */
package app.adapter;

import android.view.View;

import com.appxy.tinyfax.R;

public final class RowClickListener implements View.OnClickListener {
    public final SentDocumentAdapter adapter;

    @Override
    public void onClick(View view) {
        SentDocumentAdapter.ItemViewHolder holder = this.holder;
        // The position is the Integer tag on the row's content view; a missing or non-Integer tag
        // throws here.
        int tag = (Integer)holder.contentView.getTag();
        if (!this.adapter.checkMode) {
            SentDocumentAdapter.OnPositionClickListener positionClickListener = this.adapter.positionListener;
            if (positionClickListener != null) {
                positionClickListener.onPositionClick(tag);
            }
        } else {
            Boolean needCheck;
            // Tag "checked" switches to the cb_on image and tag "unchecked" and reports true; the
            // other tag reverses all three.
            if (holder.checkView.getTag().equals("checked")) {
                needCheck = true;
                holder.checkView.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cb_on));
                holder.checkView.setTag("unchecked");
            } else {
                needCheck = false;
                holder.checkView.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cb_off));
                holder.checkView.setTag("checked");
            }
            // The int position is widened to long through its string form before it is passed on.
            this.adapter.checkListener.onCheckChanged(Long.parseLong(tag+""), needCheck);
        }
    }

    public final SentDocumentAdapter.ItemViewHolder holder;

    public RowClickListener(SentDocumentAdapter adapter, SentDocumentAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
