/*
 * Extracts a downloaded backup zip into the app data directory and reports progress through
 * notification 300. doInBackground takes the zip path and writes each entry that has no local file
 * yet, creating parent folders as needed. It publishes rough percentages, held at 99 until the
 * end. The final 100 makes onProgressUpdate delete the download folder and post the completion
 * notice. RestoreTask creates this task and sets screen before executing it. screen has to be a
 * BackupActivity, because a failed run casts it to show a toast.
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
import com.example.faxtest.fragment.BackupActivity;

import app.util.AppUtils;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压任务
 */

public final class UnzipTask extends AsyncTask {
    /**
     * Extracts the zip at params[0] into the app data directory and skips entries that resolve
     * outside it. doInBackground returns "suc", or null when the zip cannot be read.
     */
    public Context context;
    public RestoreHost screen;
    /**
     * Stays null until the first notification. The cleanup branch of onProgressUpdate runs only
     * after it has been set.
     */
    public NotificationManager notificationManager = null;

    public UnzipTask(Context context) {
        this.context = context;
    }

    /**
     * Deletes depth-first: files directly, directories only after their children. A path that is
     * neither a file nor a directory is left alone.
     */
    public final void deleteRecursively(String dir) {
        java.io.File file = new java.io.File(dir);
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            java.io.File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (java.io.File childFile : childFiles) {
                deleteRecursively(childFile.getPath());
            }
            file.delete();
        }
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        String zip_url = (String) objects[0];
        try {
            String appPath = AppUtils.getFileDataPath(context);
            // Besides being created if absent, this directory is the base that isWithin checks
            // each entry against.
            java.io.File path = new java.io.File(appPath);
            if (!path.exists()) {
                path.mkdirs();
            }

            java.io.FileInputStream inputStream = new java.io.FileInputStream(zip_url);
            ZipInputStream zin = new ZipInputStream(inputStream);
            ZipEntry zipEntry = zin.getNextEntry();

            long percent = 0;
            int oldPercent = 0;
            byte[] buffer = new byte[2048];
            int length;
            // Uses the byte count available() reports on the raw file before any reading as the
            // denominator. Bytes written are uncompressed, so percent can pass this size before
            // the last entry; the branch below holds the value at 99 in that case.
            long size = inputStream.available();
            Log.e("Tinyfax test zip size", zin.available() + " " + zipEntry.getCompressedSize() + " "
                    + zipEntry.getSize() + " " + zipEntry.getCrc());
            while (zipEntry != null) {
                Log.e("Tinyfax dev0101", "解压文件 入口 1： " + zipEntry.isDirectory());
                String s = zipEntry.getName();
                Log.e("Tinyfax dev0101", "解压文件 原来 文件的位置： " + s);
                // Entries whose canonical target is neither the data directory nor inside it are
                // skipped without being written.
                if (!isWithin(path, new java.io.File(appPath, s))) {
                    zipEntry = zin.getNextEntry();
                    continue;
                }
                if (!zipEntry.isDirectory()) {  // 如果是文件
                    // Only entries with no local file are written. An existing file keeps its
                    // contents, and getNextEntry skips the entry's unread data.
                    java.io.File file = new java.io.File(appPath, s);

                    //本地没有这个文件就创建这个文件
                    if (!file.exists()) {
                        // "scanner/a/b.jpg" gives parent "scanner/a". A name with no slash gives
                        // "", so the parent is the data directory itself.
                        String parent = s.lastIndexOf("/") >= 0 ? s.substring(0, s.lastIndexOf("/")) : "";
                        Log.e("parent", "" + parent);
                        java.io.File parentFile = new java.io.File(appPath, parent);
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        file.createNewFile();
                        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                        while ((length = zin.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                            percent += length;
                            int newPercent = (int) (percent * 100 / size);
                            if (newPercent < 100) {
                                // Publishes only when the percent has grown by more than 10 since
                                // the last publish, for example 0, 11, 22, which keeps
                                // notification updates few.
                                if (newPercent - oldPercent > 10) {
                                    Log.e("un zip pro", "" + newPercent);
                                    oldPercent = newPercent;
                                    publishUnzipProgress(UnzipTask.this, new Object[]{oldPercent});
                                }
                            } else {
                                // At or past 100 the progress holds at 99; 100 is published only
                                // after every entry has been written.
                                if (oldPercent < 99) {
                                    oldPercent = 99;
                                    publishUnzipProgress(UnzipTask.this, new Object[]{99});
                                }
                            }
                        }
                        out.close();
                    }
                } else {   // 如果是文件夹，直接创建
                    String temp = zipEntry.getName();
                    java.io.File temfile = new java.io.File(appPath, temp);

                    if (!temfile.exists()) {
                        temfile.mkdirs();
                    }
                }
                zipEntry = zin.getNextEntry();
            }
            zin.close();
            // Published once every entry is processed. This 100 triggers the cleanup branch in
            // onProgressUpdate.
            publishUnzipProgress(UnzipTask.this, new Object[]{100});
            return "suc";
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Tinyfax dev0101", "unzipFile Exception" + e.toString());
        }
        // Any exception, including a failed canonical-path lookup in isWithin, ends here and makes
        // onPostExecute report failure.
        return null;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        int progress = (int) values[0];
        // If no notification was ever shown, the manager is null and 100 falls through to a plain
        // "100/100" progress notice with no cleanup.
        if (progress >= 100) {
            if (notificationManager != null) {
                notificationManager.cancel(300);
                // This runs on the UI thread once extraction has finished. Repeats are harmless
                // because the folder check is redone.
                String path = AppUtils.getFileDataPath(context) + "/TinyfaxDownload";
                java.io.File folder = new java.io.File(path);
                if (folder.exists()) {
                    deleteRecursively(folder.getPath());
                }
                showRestoreNotification(0, 0);
                return;
            }
        }
        showRestoreNotification(2, progress);
    }

    public final void showRestoreNotification(int state, int progress) {
        String info = "";
        switch (state) {
            case 0:
                info = context.getResources().getString(R.string.restore_complete);
                break;
            case 1:
                info = context.getResources().getString(R.string.restore_failed);
                break;
            case 2:
                // Shows the uncompressing label followed by, for example, 37/100.
                info = context.getResources().getString(R.string.uncompressing) + progress + "/100";
                break;
        }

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
            showRestoreNotification(1, 0);

            // screen must be a BackupActivity; the cast throws otherwise.
            Toast.makeText((BackupActivity) screen,
                    ((BackupActivity) screen).getResources().getString(R.string.restore_failed),
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void publishUnzipProgress(UnzipTask task, Object[] params) {
        task.publishProgress(params);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so an entry like "../x" resolves above the
     * base and fails. The separator suffix keeps a sibling such as /data/app2 from matching the
     * base /data/app.
     */
    private static boolean isWithin(java.io.File base, java.io.File target) throws java.io.IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + java.io.File.separator);
    }

}
