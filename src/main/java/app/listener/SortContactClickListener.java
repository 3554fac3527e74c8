/*
 * Click handler that switches the received-fax list to sortType 1. It swaps the two icons, saves
 * the type under sort_receive, rebuilds the activity's items as folders followed by groupByDate
 * over faxes, refreshes the adapter and closes the dialog. It works directly on the activity's
 * public fields.
 */
package app.listener;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.receiveFax.ReceiveActivity;

/**
 * The sort dialog's "by sender" row: stores sort_receive 1 and regroups the received faxes by
 * sender number.
 */
public final class SortContactClickListener implements View.OnClickListener {
    public final ImageView timeSortIcon;
    public final ImageView contactSortIcon;
    public final Dialog dialog;
    public final ReceiveActivity activity;

    public SortContactClickListener(ReceiveActivity activity, ImageView timeSortIcon, ImageView contactSortIcon, Dialog dialog) {
        this.activity = activity;
        this.timeSortIcon = timeSortIcon;
        this.contactSortIcon = contactSortIcon;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.activity.sortType = 1;
        this.timeSortIcon.setVisibility(View.GONE);
        this.contactSortIcon.setVisibility(View.VISIBLE);
        // commit() writes synchronously, so the saved value is on disk before the list is rebuilt.
        this.activity.prefs.edit().putInt("sort_receive", this.activity.sortType).commit();

        this.activity.groupedItems = this.activity.groupByDate(this.activity.faxes);
        // The list is cleared and refilled in place so the adapter keeps the same list object;
        // folders always come before the grouped faxes.
        this.activity.items.clear();
        this.activity.items.addAll(this.activity.folders);
        this.activity.items.addAll(this.activity.groupedItems);
        this.activity.adapter.setItems(this.activity.items);
        this.activity.adapter.notifyDataSetChanged();

        // The dialog is dismissed last, once the list already shows the new order.
        this.dialog.dismiss();
    }
}
