/*
 * Confirms deletion of one fax shown inside a folder. The same map is removed from both rows and
 * items, and empty header rows (itemType -1) are pruned from rows. The adapter and the empty-state
 * view are then refreshed. A positive faxid leads to a local soft delete plus a remote record save
 * on a background thread; otherwise the row is deleted along with its local files. Unlike the
 * fax-list listener, this one leaves the selection and itemCount untouched.
 */
package com.example.faxtest.fragment;

import android.content.DialogInterface;
import android.view.View;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.File;
import java.util.Map;

public final class FolderDeleteListener implements DialogInterface.OnClickListener {
    public final FolderActivity activity;
    public final int position;

    public FolderDeleteListener(FolderActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, Object> it = activity.rows.get(position);
        long faxUUID = Long.parseLong(it.get("uuid").toString());
        String path = "" + it.get("path");
        String screenpath = "" + it.get("thumbnail");
        String faxidString = "" + it.get("faxid");
        // The status value is parsed and then discarded, so a non-numeric status throws here
        // before any removal happens.
        Integer.parseInt("" + it.get("status"));
        activity.rows.remove(it);
        activity.items.remove(it);
        // Header rows (itemType -1) left without entries are removed as well
        if (activity.rows.size() > position) {
            Map<String, Object> preIt = activity.rows.get(position - 1);
            int preItemType = Integer.parseInt("" + preIt.get("itemType"));
            int nowItemType = Integer.parseInt("" + activity.rows.get(position).get("itemType"));
            if (preItemType == -1 && nowItemType == -1) {
                activity.rows.remove(preIt);
            }
        }
        if (activity.rows.size() > 0) {
            Map<String, Object> lastIt = activity.rows.get(activity.rows.size() - 1);
            int lastItemType = Integer.parseInt("" + lastIt.get("itemType"));
            // A trailing header has no entries under it.
            if (lastItemType == -1) {
                activity.rows.remove(lastIt);
            }
        }
        if (activity.rows.size() <= 0) {
            activity.noDataLayout.setVisibility(View.VISIBLE);
        } else {
            activity.noDataLayout.setVisibility(View.GONE);
        }
        activity.faxCount--;
        activity.adapter.setItems(activity.rows);
        activity.adapter.notifyDataSetChanged();
        int faxid = 0;
        try {
            faxid = Integer.parseInt(faxidString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A faxid of 0, or one that failed to parse, takes the local-only branch.
        if (faxid > 0) {
            String deleteTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
            FaxDao.markFaxDeletedByUuid(activity.database, faxUUID, deleteTime);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String identityID = activity.preferences.getString("IdentityId", "");
                    FolderActivity.saveFaxRecord(activity, it, identityID);
                }
            }).start();
        } else {
            FaxDao.deleteFaxByUuid(activity.database, faxUUID);
            // Only a main file stored under storageDir is removed; the thumbnail is removed from
            // any location.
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
    }
}
