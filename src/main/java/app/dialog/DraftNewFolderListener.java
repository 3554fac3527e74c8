/*
 * Saves a new folder typed in the draft screen's dialog, as a Folder table row only. A non-blank
 * name is checked against type-1 rows not marked deleted and is inserted if unused, otherwise a
 * toast reports the duplicate. Unlike DraftNewFolderDirListener it makes no directory and stores
 * createTime formatted and upload 0. It always reloads the list, ends selection mode and closes
 * the dialog, even for a blank or duplicate name.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.DraftActivity;

import app.util.AppUtils;

import java.util.UUID;

/**
 * View.OnClickListener for the draft "new folder" save button.
 * Checks for a duplicate, then inserts the new record and refreshes.
 */
public final class DraftNewFolderListener implements View.OnClickListener {

    private final DraftActivity activity;
    private final EditText nameInput;
    private final Dialog dialog;

    public DraftNewFolderListener(DraftActivity activity, EditText nameInput, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (nameInput.getText() != null) {
            String title = nameInput.getText().toString();
            // Only whitespace-only names are refused; the name is stored untrimmed, so "  Bills "
            // keeps its spaces and differs from "Bills" in the duplicate check.
            if (title.trim().length() > 0) {
                // The name as typed is both the bound query argument and the stored name, so the
                // duplicate check compares values in the same form.
                String escaped = title;
                String sql = "select uuid from Folder where name = ? and type =1 and isDelete is not 1";
                Cursor cursor = activity.db.rawQuery(sql, new String[]{escaped});
                if (cursor.getCount() <= 0) {
                    long nowRaw = System.currentTimeMillis();
                    String uuid = UUID.randomUUID().toString();
                    ContentValues values = new ContentValues();
                    values.put("name", escaped);
                    // createTime and updateAt are the same formatted UTC value. isDelete is not
                    // set, so it takes the column default, and the "is not 1" check treats a NULL
                    // there as a live folder.
                    values.put("createTime", AppUtils.formatUtcTimestamp(nowRaw));
                    values.put("folderID", uuid);
                    values.put("upload", 0);
                    values.put("type", 1);
                    values.put("updateAt", AppUtils.formatUtcTimestamp(nowRaw));
                    activity.db.insert("Folder", null, values);
                    // The cursor is closed in each branch before anything else runs.
                    cursor.close();
                } else {
                    cursor.close();
                    String warnStr = activity.getResources().getString(R.string.new_file_exist);
                    Toast message = Toast.makeText(activity, warnStr, Toast.LENGTH_SHORT);
                    message.show();
                }
            }
        }
        activity.loadData();
        activity.setSelectionMode(0);
        dialog.dismiss();
    }
}
