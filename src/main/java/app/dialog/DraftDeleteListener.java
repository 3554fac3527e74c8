/*
 * Deletes one draft fax from the draft list once the confirmation dialog is answered. onClick
 * reads the row's params, removes the row and any rows with count -1 left stranded, sets the draft
 * count and visibility of the empty view, sort item and badge, and refreshes the adapter. Only
 * then does it delete the database row, cancel any reminder and remove the files, before leaving
 * selection mode.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.example.faxtest.fragment.DraftActivity;

import app.db.FaxDao;
import app.model.RequestParams;

import java.io.File;
import java.util.Map;

/**
 * Listener for draft item delete. Deletes the fax from the database,
 * removes its files, updates the UI counts and cancels a set reminder.
 */
public final class DraftDeleteListener implements DialogInterface.OnClickListener {

    /**
     * Index into activity.items of the row to delete, fixed when the dialog was built.
     */
    private final int position;
    private final DraftActivity activity;

    public DraftDeleteListener(DraftActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestParams requestParams = activity.items.get(position);
        Map params = requestParams.params;
        // uuid and path must be present, since toString on a missing value throws here; the other
        // fields use concatenation, so a missing value becomes the text "null".
        long uuid = Long.parseLong(params.get("uuid").toString());
        String path = params.get("path").toString();
        String thumbnail = "" + params.get("thumbnail");
        long remindTime = 0L;
        int remindType = 0;
        // A missing or non-numeric reminder value leaves both at 0, which skips the reminder
        // cancel further down.
        try {
            remindTime = Long.parseLong("" + params.get("remindTime"));
            remindType = Integer.parseInt("" + params.get("remindType"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        activity.items.remove(position);
        // A removed row with count 1 lowers draftCount by one locally; any other count recounts
        // the drafts from the database.
        if (requestParams.count == 1) {
            activity.draftCount--;
            // If the rows now on both sides of the removed position both have count -1, the
            // earlier one goes. Example: [A(-1), B(1), C(-1), D(1)], deleting B at 1 leaves A and
            // C adjacent, so A is removed.
            if (activity.items.size() > position) {
                RequestParams previous = activity.items.get(position - 1);
                RequestParams current = activity.items.get(position);
                if (previous.count == -1 && current.count == -1) {
                    activity.items.remove(previous);
                }
            }
            // A row with count -1 left in last place is dropped too, since no row follows it.
            if (activity.items.size() > 0) {
                RequestParams last = activity.items.get(activity.items.size() - 1);
                if (last.count == -1) {
                    activity.items.remove(activity.items.size() - 1);
                }
            }
        } else {
            activity.draftCount = FaxDao.countStatusThreeFaxes(activity.db);
        }
        if (activity.items.size() > 0) {
            activity.noDataView.setVisibility(View.GONE);
            activity.sortItem.setVisible(true);
        } else {
            activity.noDataView.setVisibility(View.VISIBLE);
            activity.sortItem.setVisible(false);
        }
        if (activity.draftCount > 0) {
            activity.countView.setVisibility(View.VISIBLE);
            activity.countView.setText(activity.draftCount + "");
        } else {
            activity.countView.setVisibility(View.GONE);
        }
        // Removing rows shifts positions, so the stored selected positions are cleared rather than
        // left pointing at other rows.
        activity.selectedIds.clear();
        activity.adapter.setSelectedIds(activity.selectedIds);
        activity.adapter.setItems(activity.items);
        activity.adapter.notifyDataSetChanged();

        FaxDao.deleteFaxByUuid(activity.db, uuid);

        if (remindTime > 0L) {
            DraftActivity.cancelReminder(activity, uuid, remindType);
        }
        // The fax file is deleted only when its path lies inside appDir; the thumbnail is deleted
        // wherever it is.
        if (path.contains(activity.appDir)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        File thumbnailFile = new File(thumbnail);
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        activity.setSelectionMode(0);
    }
}
