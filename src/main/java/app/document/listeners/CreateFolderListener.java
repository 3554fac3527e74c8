/*
 * Handles the Create button of the naming dialog. It reads the trimmed name and rejects an empty
 * or already existing one with a toast. Otherwise it creates the folder under rootPath/scanner and
 * queues two tasks on the activity's executor: first moving the checked pages into the folder,
 * then refreshing the list. The dialog is dismissed in every branch, including the rejected ones.
 */
package app.document.listeners;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ListPageActivity;

import java.io.File;

public final class CreateFolderListener implements View.OnClickListener {
    public final ListPageActivity activity;
    public final EditText nameInput;
    public final Dialog dialog;

    public CreateFolderListener(ListPageActivity activity, EditText nameInput, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String string = null;
        if (nameInput.getText() != null) {
            string = nameInput.getText().toString().trim();
        }

        if (TextUtils.isEmpty(string)) {
            Toast.makeText(activity, R.string.enter_file_name, Toast.LENGTH_LONG).show();
        } else {
            // The name is joined as typed, so a name containing a slash makes mkdirs create nested
            // folders.
            File file = new File(activity.rootPath + "/scanner/" + string);
            if (file.exists()) {
                Toast.makeText(activity, R.string.file_exist, Toast.LENGTH_LONG).show();
            } else {
                file.mkdirs();
                activity.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // the checked pages move into the new document, as when an existing one is picked
                        ListPageActivity.moveToFolder(activity, file.getPath(), 0);
                    }
                });
                // Submitted after the move task; whether the refresh sees the moved pages depends
                // on the executor running tasks in submission order.
                activity.executor.execute(new RefreshListRunnable(activity));
            }
        }
        // Runs for empty and duplicate names too, so the user must reopen the dialog to try
        // another name.
        dialog.dismiss(); // 取消对话框
    }
}
