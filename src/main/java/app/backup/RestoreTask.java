/*
 * Downloads a chosen Drive backup archive into a local download folder and hands it to UnzipTask.
 * doInBackground takes the Drive file metadata and the service, then streams the file's content
 * into a local file named after it. It publishes download percentages, which onProgressUpdate
 * shows as notification 300. When the downloader reports completion, an UnzipTask is started with
 * the local path and the same screen, from inside the download callback, before this task returns.
 * A null result comes from a missing argument or an I/O failure and leads to the failure toast.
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
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import app.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 恢复任务
 */

public final class RestoreTask extends AsyncTask {
    /**
     * Passed on to the UnzipTask so that it can report extraction failures to the host.
     */
    public RestoreHost screen;

    public Context context;
    public NotificationManager notificationManager = null;

    public RestoreTask(Context context) {
        this.context = context;
        Toast.makeText(context, "Restoring in the background.", Toast.LENGTH_LONG).show();
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        File file = (File) objects[0];
        Drive service = (Drive) objects[1];
        if (file == null || service == null) {
            return null;
        }

        try {
            String appPath = AppUtils.getFileDataPath(context);
            String path = appPath + "/TinyfaxDownload";
            java.io.File folder = new java.io.File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Keeps only the last path component of the Drive name, so the local file lands
            // directly in the download folder.
            String name = new java.io.File(file.getName()).getName();
            java.io.File fileUrl = new java.io.File(folder, name);
            // Opening the stream replaces any earlier download with the same name.
            FileOutputStream fos = new FileOutputStream(fileUrl);

            Drive.Files.Get request = service.files().get(file.getId());
            MediaHttpDownloader downloader = request.getMediaHttpDownloader();
            downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpDownloader downloader) {
                    switch (downloader.getDownloadState()) {
                        case MEDIA_IN_PROGRESS:
                            // getProgress runs from 0 to 1: 0.374 becomes 37.4 and is cast to 37.
                            double process = downloader.getProgress() * 100;
                            publishDownloadProgress(RestoreTask.this, new Object[]{(int) process});
                            break;
                        case MEDIA_COMPLETE:
                            publishDownloadDone(RestoreTask.this, new Object[]{100});
                            //解压文件
                            UnzipTask unzipTask = new UnzipTask(context);
                            unzipTask.screen = screen;
                            unzipTask.execute(fileUrl.getPath());
                            break;
                    }
                }
            });
            request.executeMediaAndDownloadTo(fos);
            // The folder path only marks success. onPostExecute acts only on null and leaves the
            // remaining notifications to UnzipTask.
            return folder.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        int progress = (int) values[0];

        String info = "Restore data: " + progress + "/100";

        // Uses the same id 300 and channel as BackupTask and UnzipTask, so restore progress
        // replaces whichever of their notifications is showing.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MenuActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification n;
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.tinyfaxlogo_gray)
                .setContentTitle("Restore")
                .setContentText(info)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= 26) {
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

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (o == null) {
            // The manager is set only after some progress was shown, so a failure before that
            // skips the cancel.
            if (notificationManager != null) {
                notificationManager.cancel(300);
            }
            Toast.makeText(context, R.string.restore_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both helpers forward values to publishProgress, which delivers them to onProgressUpdate on
     * the UI thread.
     */
    private static void publishDownloadProgress(RestoreTask task, Object[] values) {
        task.publishProgress(values);
    }

    private static void publishDownloadDone(RestoreTask task, Object[] values) {
        task.publishProgress(values);
    }

}
