/*
 * Confirms deletion of one fax from the fax list. It removes the entry from the in-memory items,
 * prunes header rows (itemType -1) that are left with no entries, then clears the selection and
 * refreshes the adapter and the empty-state view. After that the storage is updated. A fax with a
 * positive faxid is soft-deleted locally and its record is saved remotely on a background thread;
 * any other fax is deleted outright along with its local files. Both counters drop by one and
 * selection mode is reset to 0.
 */
package com.example.faxtest.fragment;

import android.content.DialogInterface;
import android.view.View;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.File;
import java.util.Map;

public final class FaxDeleteListener implements DialogInterface.OnClickListener {
    public final FaxActivity activity;
    public final int position;

    public FaxDeleteListener(FaxActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, Object> it = activity.items.get(position);
        // uuid must be present and numeric, or this throws before anything is removed.
        long faxUUID = Long.parseLong(it.get("uuid").toString());
        // Concatenating with "" turns a missing value into the text "null" rather than a null
        // reference.
        String path = "" + it.get("path");
        String screenpath = "" + it.get("thumbnail");
        String faxidString = "" + it.get("faxid");
        activity.items.remove(it);
        // Header rows (itemType -1) left without entries are removed as well
        if (activity.items.size() > position) {
            Map<String, Object> preIt = activity.items.get(position - 1);
            int preItemType = Integer.parseInt("" + preIt.get("itemType"));
            int nowItemType = Integer.parseInt("" + activity.items.get(position).get("itemType"));
            if (preItemType == -1 && nowItemType == -1) {
                activity.items.remove(preIt);
            }
        }
        if (activity.items.size() > 0) {
            Map<String, Object> lastIt = activity.items.get(activity.items.size() - 1);
            int lastItemType = Integer.parseInt("" + lastIt.get("itemType"));
            // A header left at the end of the list has nothing beneath it.
            if (lastItemType == -1) {
                activity.items.remove(lastIt);
            }
        }
        if (activity.items.size() > 0) {
            activity.noDataLayout.setVisibility(View.GONE);
        } else {
            activity.noDataLayout.setVisibility(View.VISIBLE);
        }

        activity.faxCount--;

        activity.selectedIds.clear();
        activity.adapter.setCheckedIds(activity.selectedIds);
        activity.adapter.setItems(activity.items);
        activity.adapter.notifyDataSetChanged();
        int faxid = 0;
        try {
            // A faxid that is missing or not numeric stays 0 and takes the local-only branch
            // below.
            faxid = Integer.parseInt(faxidString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (faxid > 0) {
            String deleteTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
            // Soft delete: the row is flagged with a UTC delete time, and the removed map is
            // handed to saveFaxRecord together with the stored identity id.
            FaxDao.markFaxDeletedByUuid(activity.database, faxUUID, deleteTime);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String identityID = activity.preferences.getString("IdentityId", "");
                    FaxActivity.saveFaxRecord(activity, it, identityID);
                }
            }).start();
        } else {
            FaxDao.deleteFaxByUuid(activity.database, faxUUID);
            // The main file is deleted only when its path lies under the activity's storageDir;
            // the thumbnail is deleted wherever it is.
            if (path != null && path.contains(activity.storageDir)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

            if (screenpath != null) {
                File file = new File(screenpath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        activity.itemCount = activity.itemCount - 1;
        activity.setSelectionMode(0);
    }
}
