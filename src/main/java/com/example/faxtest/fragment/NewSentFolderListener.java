/*
 * Creates a sent-items folder from the dialog's name. The name is first checked against live
 * type-0 folders, then a Folder row keyed by a random UUID is inserted. A background thread
 * uploads the remote record and, once that succeeds, marks the local row as uploaded. This
 * listener does not move any selected items, and it reloads the list only when the insert
 * succeeded. The cursor is closed on both the success and duplicate paths, and the dialog closes
 * every time.
 */
package com.example.faxtest.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.db.FaxDao;
import app.util.AppUtils;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;

import java.util.UUID;

public final class NewSentFolderListener implements View.OnClickListener {
    public final SentActivity activity;
    public final EditText nameInput;
    public final Dialog dialog;

    public NewSentFolderListener(SentActivity activity, EditText nameInput, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (nameInput.getText() != null) {
            String fileName = nameInput.getText().toString();
            // Empty or whitespace-only names are ignored silently, and the dialog still closes.
            if (!TextUtils.isEmpty(fileName) && fileName.trim().length() > 0) {
                // The escaped form goes into the query; the local name column and the remote
                // record get the raw fileName.
                String escaped = AppUtils.escapeSqlQuote(fileName);
                // Flags of NULL pass "is not 1", so a folder with unset isDelete or toTrash still
                // counts as a duplicate.
                String sql = "select uuid from Folder where name = '" + escaped + "' " +
                        "and type = 0 and isDelete is not 1 and toTrash is not 1";
                Cursor cursor = activity.database.rawQuery(sql, null);
                if (cursor.getCount() <= 0) {
                    long time = System.currentTimeMillis();
                    // This UUID becomes the local folderID and the remote faxID.
                    String faxId = UUID.randomUUID().toString();
                    ContentValues values = new ContentValues();

                    values.put("name", fileName);
                    values.put("createTime", time);
                    values.put("type", 0);
                    values.put("folderID", faxId);
                    values.put("isDelete", 0);
                    // createTime holds raw millis, while updateAt holds the formatted UTC string
                    // of the same instant.
                    values.put("updateAt", AppUtils.formatUtcTimestamp(time));
                    values.put("upload", 0);
                    long raw = activity.database.insert("Folder", null, values);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String identityID = activity.prefs.getString("IdentityId", "");
                            // The remote updateAt uses network time, and date carries the local
                            // creation millis.
                            String utcDate = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                            AwFaxTable ft = new AwFaxTable();
                            ft.setPath(fileName);
                            ft.setIsDelete(0);
                            ft.setDate(time + "");
                            ft.setUpdateAt(utcDate);
                            ft.setType(1);
                            ft.setFaxID(faxId);
                            ft.setUserID(identityID);
                            ft.setFolderType(0);

                            try {
                                AwDbUtils.insertFax(ft);
                                // Reached only if insertFax did not throw; a failure is printed
                                // and leaves upload at 0. Parsing utcDate assumes the formatted
                                // timestamp is all digits.
                                FaxDao.markFolderUploaded(activity.database, raw, Long.parseLong(utcDate));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // insert returns -1 on failure, and in that case the list is not reloaded,
                    // even though the upload thread has already started.
                    if (raw >= 0) {
                        activity.loadFaxList();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().
                            getString(R.string.new_file_exist), Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }
        dialog.dismiss();
    }
}
