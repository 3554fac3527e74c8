/*
 * Zips the app's scanner data folder, uploads the archive to a Drive backup folder and shows
 * compression progress in a notification. doInBackground takes the Drive service and counts the
 * files first so that progress can be shown as a percentage. It writes
 * Backup_scanner_<time>_<model>.zip through ActivityStack.addFilesToZip, then calls uploadFile.
 * uploadFile finds or creates the folder, uploads the archive and deletes earlier archives from
 * the same device model. The int that doInBackground returns is mapped in onPostExecute to the
 * listener: 0 success, -1 no service, -2 no data folder, 3 an I/O failure.
 */
package app.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import app.billing.ActivityStack;
import app.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipOutputStream;

/**
 * 备份任务
 */

public final class BackupTask extends AsyncTask {
    public Context context;
    //总文件数
    public int fileCount;
    /**
     * Set by the caller before execute; onPostExecute reports every result through it.
     */
    public BackupListener listener;
    /**
     * Stays null until the first notification is shown. onProgressUpdate cancels the progress
     * notification only once this has been set.
     */
    public NotificationManager notificationManager = null;
    /**
     * Read from network time just before zipping. It becomes part of the archive name and is
     * passed to onBackupSucceeded.
     */
    public long backupTime;

    public BackupTask(Context context) {
        this.context = context;
        Toast.makeText(context, context.getResources().getString(R.string.backup_background), Toast.LENGTH_LONG).show();
    }

    /**
     * 上传文件到谷歌云
     *
     * @param service：云盘服务引用
     * @param name：文件名
     */
    public final void uploadFile(Drive service, String name) throws IOException {
        String folderId = null;
        ArrayList<String> ids = null;
        // Reads one result page of non-trashed files. Both the folder lookup and the search for
        // older archives below use this single page.
        FileList result = service.files().list().setQ("trashed=false").execute();
        for (com.google.api.services.drive.model.File file : result.getFiles()) {
            if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
                if (file.getName().equals("TinyfaxBackUp")) {
                    folderId = file.getId();
                    break;
                }
            }
        }
        // When the folder has to be created, ids stays null, so no earlier archives are deleted.
        if (folderId == null) {
            com.google.api.services.drive.model.File xfile = new com.google.api.services.drive.model.File();
            xfile.setName("TinyfaxBackUp");
            xfile.setMimeType("application/vnd.google-apps.folder");
            xfile = service.files().create(xfile).setFields("id").execute();
            folderId = xfile.getId();
        } else {
            ids = new ArrayList<>();
            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                // Collects archives made by this device model so they can be removed once the new
                // one is up. Backups from other models stay.
                if (file.getMimeType().equals("file/tinyfax")
                        && file.getName().startsWith("Backup_scanner_")) {
                    String fileName = file.getName();
                    String[] split = fileName.split("_");
                    // split[3] is "<model>.zip": the name is Backup_scanner_<time>_<model>.zip.
                    if ((Build.MODEL + ".zip").equals(split[3])) {
                        ids.add(file.getId());
                    }
                }
            }
        }
        java.io.File fileContent = new java.io.File(name);
        com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
        file.setName(fileContent.getName());
        file.setMimeType("file/tinyfax");
        // Putting the folder id in parents places the upload inside the backup folder rather than
        // in the root.
        file.setParents(Collections.singletonList(folderId));

        // No media type is given for the upload body; the metadata above sets the file's MIME
        // type.
        FileContent mediaContent = new FileContent(null, fileContent);
        com.google.api.services.drive.model.File file_g = service.files().create(file, mediaContent).setFields("id, parents").execute();

        // Old archives are deleted only after the new upload returns, so an upload that throws
        // leaves the earlier backups in place.
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                service.files().delete(id).execute();
            }
        }

        // delete temp files
        AppUtils.deleteRecursively(fileContent.getParent());
        Log.e("Tinyfax CompressFilec", "file id:" + file_g.getId() + " "
                + file_g.getName() + " " + file_g.getMimeType());
    }

    //计算总文件数
    public final void countFiles(java.io.File dir) {
        // Counts regular files only and recurses through directories, so scanner/a.jpg plus
        // scanner/x/b.jpg give 2. The caller has to reset fileCount to 0 first, as doInBackground
        // does.
        if (dir.isFile()) {
            fileCount += 1;
            return;
        }

        java.io.File[] listFiles = dir.listFiles();
        for (java.io.File file : listFiles) {
            countFiles(file);
        }
    }


    @Override
    public final Object doInBackground(Object[] params) {
        Drive service = (Drive) params[0];
        if (service == null) {
            return -1;
        }
        publishProgress(0);

        String appPath = AppUtils.getFileDataPath(context);
        String path = appPath + "/scanner";
        java.io.File fileNew = new java.io.File(path);
        if (!fileNew.exists()) {
            return -2;
        }

        // Reset before counting so that a second run of countFiles doesn't add to an earlier
        // total.
        fileCount = 0;
        countFiles(fileNew);
        Log.e("compress sum p", fileCount + " ");
        java.io.File backup = new java.io.File(appPath + "/TinyfaxBackUp");
        if (!backup.exists()) {
            backup.mkdirs();
        }

        backupTime = AppUtils.getNetworkTimeMillis();
        String model = Build.MODEL;
        // This name layout is what BackupFileAdapter and uploadFile later split on '_' to read the
        // time and model.
        java.io.File file = new java.io.File(backup, "Backup_scanner_" + backupTime + "_" + model + ".zip");
        try {
            ZipProgressListener listener = new ZipProgressListener() {
                @Override
                public void onProgress(int index) {
                    publishProgress(index);
                }
            };
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
            ActivityStack.fileIndex = 0;
            ActivityStack.addFilesToZip(null, fileNew, zos, listener);
            // The zip is finished and closed before uploadFile reads the archive from disk, so the
            // upload gets the complete file.
            zos.finish();
            zos.close();
            uploadFile(service, file.getPath());
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when zipping or uploading throws IOException. onPostExecute turns it into
        // onBackupError(3).
        return 3;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Every return path in doInBackground yields an int, so this unboxing cast always applies.
        int result = (int) o;
        switch (result) {
            case -1:
                listener.onBackupError(-1);
                break;
            case -2:
                listener.onBackupError(-2);
                break;
            case 3:
                listener.onBackupError(3);
                break;
            case 0:
                // Uses the same id 300 as the progress notification, so the completion message
                // replaces it.
                showBackupNotification(0, 0, 0);
                if (listener != null) {
                    listener.onBackupSucceeded(backupTime);
                }
                break;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        int progress = (int) values[0];
        // Once progress reaches fileCount, the progress notification is cancelled if one exists.
        // If none has been shown yet, execution falls through to the percentage step.
        if (progress >= fileCount) {
            if (notificationManager != null) {
                notificationManager.cancel(300);
                return;
            }
        }

        if (fileCount > 0) {
            // Integer division truncates: 45 of 200 files gives 45*100/200 = 22, shown as
            // (22/100).
            int p = progress * 100 / fileCount;
            showBackupNotification(2, p, 100);
        }
    }

    /**
     * state 0 is complete, 1 failed and 2 compressing; any other state leaves the text empty. Each
     * call posts id 300, replacing the previous notification.
     */
    public final void showBackupNotification(int state, int now_progress, int max_progress) {
        String info = "";
        switch (state) {
            case 0:
                info = context.getResources().getString(R.string.back_up_complete);
                break;
            case 1:
                info = context.getResources().getString(R.string.failed_to_backup);
                break;
            case 2:
                info = context.getResources().getString(R.string.compressing) + "(" + now_progress + "/" + max_progress + ")";
                break;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MenuActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification n;
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.tinyfaxlogo_gray)
                .setContentTitle(context.getResources().getString(R.string.back_up))
                .setContentText(info)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channel "1020" is shared with RestoreTask and UnzipTask. Creating a channel that
            // already exists doesn't add a second one, so calling this on every update doesn't
            // pile up channels.
            NotificationChannel channel = new NotificationChannel("1020", "tinyfax_compress",
                    NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId("1020");
            n = builder.getNotification();
            notificationManager.createNotificationChannel(channel);
        } else {
            n = builder.getNotification();
        }
        notificationManager.notify(300, n);
    }

}
