/*
 * Handles a tap on a page thumbnail. In the owning activity's select mode it toggles that page in
 * the selection and refreshes the adapter, the action buttons and the toolbar; otherwise it hands
 * the tapped page back to the caller and closes the activity. The activity is reached by casting
 * the adapter's longClickListener field to ListPageActivity.ListPageClickCallback, so that field
 * must hold that type whenever it is non-null.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.faxtest.document.ListPageActivity;

public final class PageItemClickListener implements View.OnClickListener {

    public final EditPicAdapter adapter;
    public final EditPicAdapter.PicViewHolder holder;

    public PageItemClickListener(EditPicAdapter adapter, EditPicAdapter.PicViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // With no listener set a tap does nothing. The position comes from the tag on holder.root,
        // which must already hold an Integer or the unboxing cast fails.
        if (adapter.longClickListener != null) {
            final int position = ((int) holder.root.getTag());
            final ListPageActivity.ListPageClickCallback cb =
                    (ListPageActivity.ListPageClickCallback) adapter.longClickListener;
            if (cb.activity.selectMode) {
                // Positions are kept as decimal strings, so membership is tested in the same "" +
                // position form; e.g. position 3 is stored and matched as "3".
                if (!cb.activity.selectedPositions.contains("" + position)) {
                    cb.activity.selectedPositions.add("" + position);
                    // When the size reaches that of pages, allSelected turns on and the title switches to
                    // deselect-all. Any removal turns it back.
                    if (cb.activity.selectedPositions.size() == cb.activity.pages.size()) {
                        cb.activity.allSelected = true;
                        cb.activity.selectAllItem.setTitle(com.appxy.tinyfax.R.string.deselect_all);
                    }
                } else {
                    cb.activity.selectedPositions.remove("" + position);
                    if (cb.activity.allSelected) {
                        cb.activity.allSelected = false;
                        cb.activity.selectAllItem.setTitle(com.appxy.tinyfax.R.string.select_all);
                    }
                }
                // Copies the activity's flag and list into its adapter and redraws every row,
                // since a change to allSelected can alter the check marks on other rows too.
                cb.activity.adapter.selectAll = cb.activity.allSelected;
                cb.activity.adapter.setSelectedPages(cb.activity.selectedPositions);
                cb.activity.adapter.notifyDataSetChanged();
                // Actions are enabled only while at least one page is selected, so removing the
                // last one disables them.
                if (cb.activity.selectedPositions.size() > 0) {
                    cb.activity.setActionsEnabled(true);
                } else {
                    cb.activity.setActionsEnabled(false);
                }
                int count = cb.activity.selectedPositions.size();
                // The title is the count followed by the select string, e.g. two selected pages
                // give "2 " plus that string.
                cb.activity.toolbar.setTitle(count + " " + cb.activity.getResources().getString(com.appxy.tinyfax.R.string.select));
            } else {
                // Returns the tapped position under "position" with RESULT_OK when changed is set and
                // code 850 otherwise, then finishes.
                Intent result = new Intent();
                result.putExtra("position", position);
                if (cb.activity.changed) {
                    cb.activity.setResult(Activity.RESULT_OK, result);
                } else {
                    cb.activity.setResult(850, result);
                }
                cb.activity.finish();
            }
        }
    }
}
