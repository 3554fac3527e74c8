/*
 * Applies sort type 0 on the draft screen: shows only the first of three option icons, saves the
 * choice under "sort_draft", regroups faxItems with DraftActivity.groupAndSort and rebuilds items
 * as folder rows followed by the sorted fax rows before closing the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.fragment.DraftActivity;

/**
 * Listener that selects sort type 0 for draft items, saves it and rebuilds the list.
 */
public final class DraftSortAscListener implements View.OnClickListener {

    private final DraftActivity activity;
    private final ImageView option1Icon;
    private final ImageView option2Icon;
    private final ImageView option3Icon;
    private final Dialog dialog;

    public DraftSortAscListener(DraftActivity activity, ImageView option1Icon, ImageView option2Icon,
                                ImageView option3Icon, Dialog dialog) {
        this.activity = activity;
        this.option1Icon = option1Icon;
        this.option2Icon = option2Icon;
        this.option3Icon = option3Icon;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.sortType = 0;
        // Exactly one option icon stays visible, marking the current choice.
        option1Icon.setVisibility(View.VISIBLE);
        option2Icon.setVisibility(View.GONE);
        option3Icon.setVisibility(View.GONE);
        // commit writes the preference synchronously, before the list is rebuilt.
        activity.prefs.edit().putInt("sort_draft", activity.sortType).commit();
        activity.sortedFaxItems = DraftActivity.groupAndSort(activity, activity.faxItems);
        // items is cleared and refilled in place, folders always ahead of faxes, and the same list
        // is handed back to the adapter.
        activity.items.clear();
        activity.items.addAll(activity.folderItems);
        activity.items.addAll(activity.sortedFaxItems);
        activity.adapter.setItems(activity.items);
        activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
