/*
 * Creates a new sent-items folder from the name typed into a dialog. It first looks for a live
 * folder of type 0 with the same name, and if there is none it inserts a Folder row keyed by a
 * random UUID. A background thread then uploads a matching remote record, and only after that
 * succeeds is the local row marked as uploaded. Right after the insert, the currently selected
 * items are moved into the new folder. On every path the list is reloaded, selection mode returns
 * to 0 and the dialog closes.
 */
package com.example.faxtest.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.db.FaxDao;
import app.util.AppUtils;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;

import java.util.UUID;

public final class CreateSentFolderListener implements View.OnClickListener {
    public final SentActivity activity;
    public final EditText nameInput;
    public final Dialog dialog;

    public CreateSentFolderListener(SentActivity activity, EditText nameInput, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (nameInput.getText() != null) {
            String fileName = nameInput.getText().toString();
            // A name that is empty or only whitespace skips to the reload and dismiss at the end,
            // with no toast.
            if (fileName.trim().length() > 0) {
                // The escaped name is used in the query literal; the row and the remote path
                // keep the raw input.
                String escaped = AppUtils.escapeSqlQuote(fileName);
                String sql = "select uuid from Folder where name = '" + escaped + "' " +
                        "and type = 0 and isDelete is not 1 and toTrash is not 1";
                Cursor cursor = activity.database.rawQuery(sql, null);
                // A match needs the same name, type 0, and neither isDelete nor toTrash equal to
                // 1; "is not 1" also lets NULL flags count as live.
                if (cursor.getCount() <= 0) {
                    long time = System.currentTimeMillis();
                    // One UUID is used as the local folderID, as the remote record's faxID, and as
                    // the target passed to moveSelectedToFolder, which ties the three together.
                    String faxId = UUID.randomUUID().toString();
                    ContentValues values = new ContentValues();

                    values.put("name", fileName);
                    values.put("createTime", time);
                    values.put("type", 0);
                    values.put("folderID", faxId);
                    values.put("isDelete", 0);
                    // createTime holds raw millis, while updateAt holds the formatted UTC
                    // timestamp of that same instant.
                    values.put("updateAt", AppUtils.formatUtcTimestamp(time));
                    values.put("upload", 0);
                    // insert returns the new row id, or -1 on failure; the background thread uses
                    // it to flag this exact row as uploaded.
                    long raw = activity.database.insert("Folder", null, values);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String identityID = activity.prefs.getString("IdentityId", "");
                            String utcDate = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                            AwFaxTable ft = new AwFaxTable();
                            ft.setPath(fileName);
                            ft.setIsDelete(0);
                            // The remote date is the local creation millis, but updateAt uses
                            // network time rather than the device clock.
                            ft.setDate(time + "");
                            ft.setUpdateAt(utcDate);
                            ft.setType(1);
                            ft.setFaxID(faxId);
                            ft.setUserID(identityID);
                            ft.setFolderType(0);

                            try {
                                AwDbUtils.insertFax(ft);
                                // Runs only if insertFax did not throw; on any exception the trace
                                // is printed and the row keeps upload 0. Parsing utcDate as a long
                                // relies on the formatted timestamp being all digits.
                                FaxDao.markFolderUploaded(activity.database, raw, Long.parseLong(utcDate));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    cursor.close();
                    // This runs as soon as the thread starts, so the move does not wait for the
                    // upload to finish.
                    SentActivity.moveSelectedToFolder(activity, faxId, Long.parseLong(AppUtils.formatUtcTimestamp(time)));
                } else {
                    Toast.makeText(activity, activity.getResources().
                            getString(R.string.new_file_exist), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached after success, a duplicate name or blank input alike.
        activity.loadFaxList();
        activity.setSelectionMode(0);
        dialog.dismiss();
    }
}
