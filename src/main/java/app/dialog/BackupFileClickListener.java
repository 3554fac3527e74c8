package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.backup.RestoreTask;
import com.example.faxtest.fragment.BackupActivity;
import com.google.api.services.drive.model.File;

/**
 * Click listener for a backup file list item. Starts a RestoreTask for the
 * chosen Drive file and closes the dialog.
 */
public final class BackupFileClickListener implements AdapterView.OnItemClickListener {

    private final BackupActivity activity;
    private final Dialog dialog;

    public BackupFileClickListener(BackupActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes activity.items directly, so the adapter shown in the dialog must
        // list those same items in the same order.
        File file = (File) activity.items.get(position);
        RestoreTask task = new RestoreTask(activity);
        task.screen = activity;
        // The screen is set before the task starts so the unzip step can report to the activity;
        // the task runs on activity.executor, not the default executor.
        task.executeOnExecutor(activity.executor, file, activity.driveService);
        // The dialog closes right away; the restore keeps running in the background.
        dialog.dismiss();
    }
}
