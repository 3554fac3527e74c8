/*
 * Saves a new folder typed in the draft screen's dialog and creates a matching directory. A
 * non-blank name is checked against Folder rows of type 1 not marked deleted; if unused, a row is
 * inserted and a directory of the same name is made under draftDir, otherwise a toast reports the
 * duplicate. The dialog is dismissed in every case, and the list reloads only when the insert
 * returns a row id.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.DraftActivity;

import app.util.AppUtils;

import java.io.File;
import java.util.UUID;

/**
 * View.OnClickListener for the draft "new directory" save button.
 * Creates a new Folder record and the matching directory on disk.
 */
public final class DraftNewFolderDirListener implements View.OnClickListener {

    private final DraftActivity activity;
    private final EditText nameInput;
    private final Dialog dialog;

    public DraftNewFolderDirListener(DraftActivity activity, EditText nameInput, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (nameInput.getText() != null) {
            String title = nameInput.getText().toString();
            // Empty or whitespace-only names are ignored without a message; the dialog still
            // closes.
            if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {
                // The name as typed is the bound query argument, the stored name and the directory
                // name, so all three match.
                String escaped = title;
                // "isDelete is not 1" also matches rows whose isDelete is NULL, so only rows
                // marked 1 are left out of the duplicate check.
                String sql = "select uuid from Folder where name = ? and type =1 and isDelete is not 1";
                Cursor cursor = activity.db.rawQuery(sql, new String[]{escaped});
                if (cursor.getCount() <= 0) {
                    // createTime is stored as raw epoch milliseconds, while updateAt is the
                    // formatted UTC timestamp of the same instant; upload is set to 1.
                    long nowRaw = System.currentTimeMillis();
                    String uuid = UUID.randomUUID().toString();
                    ContentValues values = new ContentValues();
                    values.put("name", escaped);
                    values.put("createTime", nowRaw);
                    values.put("type", 1);
                    values.put("folderID", uuid);
                    values.put("isDelete", 0);
                    values.put("updateAt", AppUtils.formatUtcTimestamp(nowRaw));
                    values.put("upload", 1);
                    long result = activity.db.insert("Folder", null, values);
                    // The directory is created whatever the insert returned; mkdirs also creates
                    // draftDir itself if it is missing.
                    File file = new File(activity.draftDir + "/" + escaped);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // insert returns -1 on failure, so loadData runs only after a row was added.
                    if (result >= 0L) {
                        activity.loadData();
                    }
                } else {
                    String warnStr = activity.getResources().getString(R.string.new_file_exist);
                    Toast message = Toast.makeText(activity, warnStr, Toast.LENGTH_SHORT);
                    message.show();
                }
                // Reached on both branches, so the cursor is closed whether or not the name was
                // taken.
                cursor.close();
            }
        }
        dialog.dismiss();
    }
}
