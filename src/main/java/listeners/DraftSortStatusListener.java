/*
 * Click handler on the draft sort dialog. It switches the activity to sort type 2, shows only the
 * third option's icon, stores the choice, rebuilds the adapter's list and closes the dialog.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.fragment.DraftActivity;

/**
 * Listener that selects sort type 2 (status) for draft items, saves it and rebuilds the list;
 * the third sibling of DraftSortAscListener (0) and DraftSortDescListener (1).
 */
public final class DraftSortStatusListener implements View.OnClickListener {

    private final DraftActivity activity;
    private final ImageView option1Icon;
    private final ImageView option2Icon;
    private final ImageView option3Icon;
    private final Dialog dialog;

    public DraftSortStatusListener(DraftActivity activity, ImageView option1Icon, ImageView option2Icon,
                                   ImageView option3Icon, Dialog dialog) {
        this.activity = activity;
        this.option1Icon = option1Icon;
        this.option2Icon = option2Icon;
        this.option3Icon = option3Icon;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Set first, because the preference write below reads activity.sortType and groupAndSort
        // is handed the activity.
        activity.sortType = 2;
        option1Icon.setVisibility(View.GONE);
        option2Icon.setVisibility(View.GONE);
        option3Icon.setVisibility(View.VISIBLE);
        // commit writes synchronously; its boolean result is ignored.
        activity.prefs.edit().putInt("sort_draft", activity.sortType).commit();
        activity.sortedFaxItems = DraftActivity.groupAndSort(activity, activity.faxItems);
        // Folders always come before the fax items, and only the fax items are re-sorted.
        activity.items.clear();
        activity.items.addAll(activity.folderItems);
        activity.items.addAll(activity.sortedFaxItems);
        activity.adapter.setItems(activity.items);
        // The adapter is told that the whole list changed.
        activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
