/*
 * Creates an empty folder from a dialog's text field after rejecting empty or blank names. The
 * name is checked against live folders of type 3. If it is new, a row is inserted locally, a
 * background task copies it to the remote table and marks the local row uploaded, and the fax list
 * is reloaded. A duplicate shows a toast instead. Unlike CreateFolderClickListener, this listener
 * moves no faxes and leaves selection mode unchanged; it dismisses the dialog in every case.
 */
package com.example.faxtest.receiveFax;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;

import app.db.FaxDao;

import app.util.AppUtils;

import java.util.UUID;

public final class CreateFolderValidatedListener implements View.OnClickListener {
    public final ReceiveActivity activity;
    public final EditText input;
    public final Dialog dialog;

    public CreateFolderValidatedListener(ReceiveActivity activity,
                                         EditText input,
                                         Dialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (input.getText() != null) {
            String folderName = input.getText().toString();
            // isEmpty catches an empty string and trim catches one made only of spaces, e.g. "   "
            // trims to length 0 and is skipped.
            if (!TextUtils.isEmpty(folderName) && folderName.trim().length() > 0) {
                String escapedName = AppUtils.escapeSqlQuote(folderName);
                // Names must match exactly after escaping, and a folder whose isDelete is 1 does
                // not block reuse of its name.
                String query = "select uuid from Folder where name = '" + escapedName + "' and type = 3 and isDelete is not 1";
                Cursor cursor = activity.database.rawQuery(query, null);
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
                    cv.put("upload", 0);
                    // insert returns the new row id, or -1 if the row was not written; the
                    // background task marks this same id as uploaded.
                    long id = activity.database.insert("Folder", null, cv);
                    // Mirror the new folder to the remote table, then flag the local row as uploaded
                    activity.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String userId = activity.prefs.getString("IdentityId", "");
                            // The remote updateAt comes from network time, not from the device
                            // clock used for the local row.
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
                            // If the remote insert or the Long.parseLong call throws, the local
                            // row is not marked uploaded and the error is only printed.
                            try {
                                AwDbUtils.insertFax(awFaxTable);
                                FaxDao.markFolderUploaded(activity.database, id, Long.parseLong(awUpdateAt));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The list is reloaded only when the local insert produced a row id.
                    if (id >= 0) {
                        activity.loadFaxes();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.new_file_exist), Toast.LENGTH_SHORT).show();
                }
                // The cursor is closed after either branch, including the duplicate path.
                cursor.close();
            }
        }
        // Blank input also reaches here, so the dialog closes without a message.
        dialog.dismiss();
    }
}
