/*
 * Renames the folder the activity is showing, using the trimmed name from the dialog. The rename
 * goes ahead only if no folder of the same type that isn't deleted already has that name. In that
 * case the Folder row matching folderId gets the new name, upload reset to 0 and a fresh updateAt.
 * For folder types 0 and 3, the rename is also pushed remotely on a background thread. The dialog
 * is dismissed on every path.
 */
package com.example.faxtest.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppUtils;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;

public final class FolderRenameListener implements View.OnClickListener {
    public final FolderActivity folderActivity;
    public final EditText nameInput;
    public final Dialog dialog;

    public FolderRenameListener(FolderActivity folderActivity, EditText nameInput, Dialog dialog) {
        this.folderActivity = folderActivity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A null Editable or a name that is blank after trimming shows the enter-name toast.
        if (nameInput.getText() != null && !TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            String fileName = nameInput.getText().toString().trim();
            // folderName takes the new name before the duplicate check, so it keeps that name even
            // when the rename is rejected.
            folderActivity.folderName = fileName;
            // The name is bound as a parameter, while the int type is concatenated into the query.
            // Entering the folder's current name matches the folder itself and shows the duplicate
            // toast.
            String sql = "select uuid from Folder where name = ? " + "and type = " + folderActivity.folderType + " and isDelete is not 1";
            Cursor cursor = folderActivity.database.rawQuery(sql, new String[]{folderActivity.folderName});
            int count = cursor.getCount();
            cursor.close();
            if (count <= 0) {
                String timer = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                // Here updateAt is stored as the numeric value of the formatted UTC timestamp, not
                // as its string form.
                long time = Long.parseLong(timer);
                ContentValues values = new ContentValues();

                values.put("name", fileName);
                // upload 0 marks the row as changed locally.
                values.put("upload", 0);
                values.put("updateAt", time);
                folderActivity.database.update("Folder", values, "folderID = ?", new String[]{folderActivity.folderId});
                if (folderActivity.folderType == 0 || folderActivity.folderType == 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String identityID = folderActivity.preferences.getString("IdentityId", "");

                            // Without a stored identity id no remote call is made, and the row
                            // keeps upload 0.
                            if (!TextUtils.isEmpty(identityID)) {
                                AwDbUtils.renameAwsFolderName(folderActivity.database, folderActivity.folderId, identityID);
                            }
                        }
                    }).start();
                }

                // refreshFolder and the toolbar title update run right away and do not wait for
                // the remote rename.
                folderActivity.refreshFolder();
                folderActivity.toolbar.setTitle(fileName);
            } else {
                Toast.makeText(folderActivity, folderActivity.getResources().getString(R.string.new_file_exist), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(folderActivity, folderActivity.getResources().getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
