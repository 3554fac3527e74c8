/*
 * Applies sort mode 1 on the sent screen: hides the first icon and shows the second, saves the
 * mode under "sort_send", regroups faxItems with SentActivity.groupByDate and rebuilds allItems as
 * folder rows followed by grouped fax rows before closing the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.fragment.SentActivity;

/**
 * Listener that selects sort mode 1 for sent items, saves it and rebuilds the list.
 */
public final class SentSortDescListener implements View.OnClickListener {

    private final SentActivity activity;
    private final ImageView ascIcon;
    private final ImageView descIcon;
    private final Dialog dialog;

    public SentSortDescListener(SentActivity activity, ImageView ascIcon, ImageView descIcon,
                                Dialog dialog) {
        this.activity = activity;
        this.ascIcon = ascIcon;
        this.descIcon = descIcon;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.sortMode = 1;
        ascIcon.setVisibility(View.GONE);
        descIcon.setVisibility(View.VISIBLE);
        // commit writes the preference synchronously, before the list is rebuilt.
        activity.prefs.edit().putInt("sort_send", activity.sortMode).commit();
        activity.groupedFaxItems = SentActivity.groupByDate(activity, activity.faxItems);
        // allItems is cleared and refilled in place, folders always first, and the same list is
        // handed back to the adapter.
        activity.allItems.clear();
        activity.allItems.addAll(activity.folderItems);
        activity.allItems.addAll(activity.groupedFaxItems);
        activity.adapter.setItems(activity.allItems);
        activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
