/*
 * Creates a new folder from a dialog's text field and moves the selected faxes into it. A
 * non-blank name is checked against existing folders of type 3 that are not marked deleted. If
 * none matches, a row is inserted locally, a background task mirrors it to the remote table and
 * marks the local row uploaded, and the selection is moved to the new folder's uuid. A duplicate
 * name only shows a toast. Whatever the input, the fax list is reloaded, selection mode is reset
 * to 0 and the dialog is dismissed.
 */
package com.example.faxtest.receiveFax;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;

import app.db.FaxDao;

import app.util.AppUtils;

import java.util.UUID;

public final class CreateFolderClickListener implements View.OnClickListener {
    public final ReceiveActivity activity;
    public final EditText input;
    public final Dialog dialog;

    public CreateFolderClickListener(ReceiveActivity activity, EditText input, Dialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (input.getText() != null) {
            String folderName = input.getText().toString();
            if (folderName.trim().length() > 0) {
                // The name is joined into the query text rather than bound as a parameter, so it
                // goes through escapeSqlQuote first.
                String escapedName = AppUtils.escapeSqlQuote(folderName);
                String query = "select uuid from Folder where name = '" + escapedName + "' and type = 3 and isDelete is not 1";
                Cursor cursor = activity.database.rawQuery(query, null);
                // Zero rows means no live folder of type 3 has this name; the untrimmed text is
                // what gets compared.
                if (cursor.getCount() <= 0) {
                    // One timestamp feeds createTime, the local updateAt and the remote date, so
                    // all three agree.
                    long timeMillis = System.currentTimeMillis();
                    String uuid = UUID.randomUUID().toString();
                    ContentValues cv = new ContentValues();
                    cv.put("name", folderName);
                    cv.put("createTime", timeMillis);
                    cv.put("type", 3);
                    cv.put("folderID", uuid);
                    cv.put("isDelete", 0);
                    cv.put("updateAt", AppUtils.formatUtcTimestamp(timeMillis));
                    // upload starts at 0, and only the background task marks the row uploaded
                    // after the remote insert returns.
                    cv.put("upload", 0);
                    long id = activity.database.insert("Folder", null, cv);
                    // Mirror the new folder to the remote table, then flag the local row as uploaded
                    activity.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String userId = activity.prefs.getString("IdentityId", "");
                            // The remote updateAt comes from network time, while the local row
                            // used the device clock.
                            String awUpdateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                            AwFaxTable awFaxTable = new AwFaxTable();
                            awFaxTable.setPath(folderName);
                            awFaxTable.setIsDelete(0);
                            awFaxTable.setDate(timeMillis + "");
                            awFaxTable.setUpdateAt(awUpdateAt);
                            awFaxTable.setType(1);
                            awFaxTable.setFaxID(uuid);
                            awFaxTable.setUserID(userId);
                            awFaxTable.setFolderType(3);
                            // If the remote insert or the parse throws, markFolderUploaded is
                            // skipped and the error is only printed.
                            try {
                                AwDbUtils.insertFax(awFaxTable);
                                // Long.parseLong requires formatUtcTimestamp to return a string
                                // made only of digits.
                                FaxDao.markFolderUploaded(activity.database, id, Long.parseLong(awUpdateAt));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // This runs right after the task is scheduled, without waiting for the remote
                    // insert; the local uuid is enough to move the selection.
                    ReceiveActivity.moveSelectedToFolder(activity, uuid, Long.parseLong(AppUtils.formatUtcTimestamp(timeMillis)));
                    cursor.close();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.new_file_exist), Toast.LENGTH_SHORT).show();
                    cursor.close();
                }
            }
        }
        // These run even for a blank name or a duplicate, so the list is always refreshed and the
        // dialog always closes.
        activity.loadFaxes();
        activity.setSelectionMode(0);
        dialog.dismiss();
    }
}
