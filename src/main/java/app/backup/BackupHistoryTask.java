/*
 * Finds backup archives on Drive in the background and offers them in a selection dialog.
 * doInBackground takes the Drive service as its only argument and pages through root-level files
 * to find the backup folder's id. It then pages through that folder, collecting archive files.
 * onPostExecute copies the result into the host activity's items list and opens a dialog whose
 * list uses BackupFileAdapter and BackupFileClickListener. The activity field must be set before
 * the task finishes, because onPostExecute casts it to BackupActivity.
 */
package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.BackupActivity;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.dialog.BackupFileClickListener;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 备份记录
 */

public final class BackupHistoryTask extends AsyncTask {
    public BackupHost activity;
    public ProgressDialog progressDialog;

    public BackupHistoryTask(Context context) {
        String text = context.getResources().getString(R.string.search_files);
        // Opened at construction, before execute is called, and dismissed in onPostExecute
        // whatever the result.
        progressDialog = ProgressDialog.show(context, null, text);
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        Drive service = (Drive) objects[0];
        if (service == null) {
            // A null result makes onPostExecute only close the progress dialog, with neither a
            // list nor a toast.
            return null;
        }

        Log.e("Tinyfax getFile", "GetBackupHistoryTask");
        String pageToken = null;
        String folderId = null;
        ArrayList<File> history = new ArrayList<>();
        try {
            Drive.Files files = service.files();
            do {
                Drive.Files.List request = files.list();
                // Only direct children of the root are searched. If several folders match the
                // name, the last one seen wins, because the loop keeps overwriting folderId.
                FileList result = request.setQ("trashed=false and 'root' in parents")
                        .setFields("nextPageToken, files(*)")
                        .setSpaces("drive").setPageToken(pageToken).execute();
                for (File file : result.getFiles()) {
                    if (file.getName().equals("TinyfaxBackUp")
                            && file.getMimeType().equals("application/vnd.google-apps.folder")) {

                        folderId = file.getId();
                    }
                }
                pageToken = result.getNextPageToken();
            } while (pageToken != null && pageToken.length() > 0);

            // pageToken is reused here. The first loop exits only once it is null or empty.
            if (folderId != null) {
                do {
                    Drive.Files.List request1 = files.list();
                    FileList result = request1.setQ("trashed=false and '" + folderId + "' in parents")
                            .setFields("nextPageToken, files(*)")
                            .setSpaces("drive").setPageToken(pageToken).execute();
                    for (File file : result.getFiles()) {
                        // Keeps files whose MIME type contains the marker BackupTask sets on
                        // uploads and whose name has the archive prefix. Other files in the folder
                        // are ignored.
                        if (file.getMimeType().contains("tinyfax")
                                && file.getName().startsWith("Backup_scanner_")) {
                            history.add(file);
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null && pageToken.length() > 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Tinyfax getFile", "history:" + history.size());
        return history;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (o != null) {
            ArrayList<File> items = (ArrayList<File>) o;
            BackupActivity backupActivity = (BackupActivity) activity;
            // The activity's items list is replaced, not appended to, so each search shows only
            // its own results.
            backupActivity.items.clear();
            backupActivity.items.addAll(items);

            if (backupActivity.items.size() > 0) {
                View view = View.inflate(backupActivity, R.layout.restore_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(backupActivity);
                builder.setTitle(backupActivity.getString(R.string.select_backup));
                builder.setView(view);
                builder.setNegativeButton(backupActivity.getResources().getString(R.string.cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();

                ListView listView = (ListView) view.findViewById(R.id.listView);
                BackupFileAdapter adapter = new BackupFileAdapter(backupActivity);
                adapter.files.clear();
                adapter.files.addAll(backupActivity.items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new BackupFileClickListener(backupActivity, dialog));
                // With six or more backups the dialog window is set to a fixed 352dp height so the
                // list scrolls inside it. Shorter lists let the dialog size to its content.
                if (backupActivity.items.size() >= 6) {
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.height = AppUtils.dpToPx(backupActivity, 352.0F);
                    dialogWindow.setAttributes(lp);
                }
            } else {
                Toast.makeText(backupActivity, backupActivity.getResources().getString(R.string.no_backup), Toast.LENGTH_LONG).show();
            }
        }
    }

}
