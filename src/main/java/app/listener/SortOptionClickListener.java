/*
 * On click, switches the receive list to sort type 0 and saves that choice under "sort_receive".
 * It shows the first sort icon and hides the second, rebuilds the activity's item list from its
 * folders and date groups, and closes the dialog. It reads and writes the activity's fields
 * directly, so it must run on the thread that owns the adapter.
 */
package app.listener;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.receiveFax.ReceiveActivity;

public final class SortOptionClickListener implements View.OnClickListener {
    public final ImageView firstSortIcon;
    public final ImageView secondSortIcon;
    public final Dialog dialog;
    public final ReceiveActivity activity;

    public SortOptionClickListener(ReceiveActivity activity, ImageView firstSortIcon, ImageView secondSortIcon, Dialog dialog) {
        this.activity = activity;
        this.firstSortIcon = firstSortIcon;
        this.secondSortIcon = secondSortIcon;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.activity.sortType = 0;
        this.firstSortIcon.setVisibility(View.VISIBLE);
        this.secondSortIcon.setVisibility(View.GONE);
        // commit writes the preference synchronously, so the stored sort type is on disk before
        // the list is rebuilt.
        this.activity.prefs.edit().putInt("sort_receive", this.activity.sortType).commit();

        this.activity.groupedItems = this.activity.groupByDate(this.activity.faxes);
        // Clearing first keeps repeated clicks from duplicating entries. Because folders are added
        // before the date groups, they always head the list.
        this.activity.items.clear();
        this.activity.items.addAll(this.activity.folders);
        this.activity.items.addAll(this.activity.groupedItems);
        this.activity.adapter.setItems(this.activity.items);
        this.activity.adapter.notifyDataSetChanged();

        this.dialog.dismiss();
    }
}
