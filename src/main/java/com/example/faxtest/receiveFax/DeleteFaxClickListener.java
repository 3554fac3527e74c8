/*
 * Deletes one fax from the received list when a dialog button is confirmed. It removes the entry
 * at the stored position from the activity's items and tidies section headers, which are entries
 * whose count is -1. It then updates the fax counter and the empty-state views and refreshes the
 * adapter with a cleared selection. Finally the database row is marked deleted with a UTC
 * timestamp, and a background task saves the fax's params to the trash.
 */
package com.example.faxtest.receiveFax;

import android.content.DialogInterface;
import android.view.View;

import app.db.FaxDao;

import app.model.RequestParams;

import app.util.AppUtils;

import java.util.Map;

public final class DeleteFaxClickListener implements android.content.DialogInterface.OnClickListener {
    public final ReceiveActivity activity;
    public final int position;

    public DeleteFaxClickListener(ReceiveActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RequestParams itemValues = activity.items.get(this.position);
        Map params = itemValues.params;
        // String.valueOf turns a missing faxid into the text "null" instead of throwing.
        String faxId = String.valueOf(params.get("faxid"));
        activity.items.remove(this.position);
        // An entry with count 1 lowers the counter by one; any other count makes the code recount
        // the rows with status 0 in the database.
        if (itemValues.count == 1) {
            activity.faxCount--;
            // Drop a section header that no longer has any entries below it
            if (activity.items.size() > this.position) {
                RequestParams item1 = activity.items.get(this.position - 1);
                RequestParams item2 = activity.items.get(this.position);
                // Example: [H, A, H, B] with position 1 becomes [H, H, B]; items 0 and 1 are both
                // -1, so the first header goes, leaving [H, B].
                if (item1.count == -1 && item2.count == -1) {
                    activity.items.remove(item1);
                }
            }
            // A header left at the end has no entries after it, so it is removed too.
            if (activity.items.size() > 0 && activity.items.get(activity.items.size() - 1).count == -1) {
                activity.items.remove(activity.items.size() - 1);
            }
        } else {
            activity.faxCount = FaxDao.countFaxesByStatus(activity.database, 0);
        }
        if (activity.items.size() > 0) {
            activity.noDataLayout.setVisibility(View.GONE);
            activity.sortMenuItem.setVisible(true);
        } else {
            activity.noDataLayout.setVisibility(View.VISIBLE);
            activity.sortMenuItem.setVisible(false);
        }
        // Positions shift after the removal, so the selection is cleared rather than remapped.
        activity.selectedIds.clear();
        activity.adapter.setSelectedIds(activity.selectedIds);
        activity.adapter.setItems(activity.items);
        activity.adapter.notifyDataSetChanged();
        activity.countTv.setText(activity.faxCount + "");
        if (activity.faxCount <= 0) {
            activity.countTv.setVisibility(View.GONE);
        }
        long updateAt = System.currentTimeMillis();
        String upDate = AppUtils.formatUtcTimestamp(updateAt);
        // The local delete mark is written on the calling thread before the trash copy is
        // scheduled.
        FaxDao.markFaxDeletedByFaxId(activity.database, faxId, upDate);
        activity.executor.execute(new Runnable() {
            @Override
            public void run() {
                ReceiveActivity.saveFaxToTrash(activity, params, activity.identityId);
            }
        });
        activity.setSelectionMode(0);
    }
}
