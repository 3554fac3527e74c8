/*
 * Handles push data messages by checking for four keys in a fixed order: an expiry or release
 * notice, an incoming fax, a subscription hold, or a free-text alert. Only the first key found is
 * acted on. An incoming fax is checked against the stored user id and that user's notify setting;
 * when the fax is not yet stored, a placeholder Faxinfo row is inserted before a notification is
 * posted. The hold and alert branches put their text in notificationText and then call
 * showNotification, which depends on that field and on receiver having been set earlier in
 * onMessageReceived. onNewToken registers a new token off the main thread and saves both the token
 * and the endpoint that comes back.
 */
package com.example.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Start;
import com.example.faxtest.activity.MenuActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import push.FcmTokenFetcher;

import java.io.File;
import java.util.Map;

import androidx.core.app.NotificationCompat;

public class FcmReceiver extends FirebaseMessagingService {

    public SharedPreferences prefs;
    public SQLiteDatabase db;
    public String folderPath;
    public String notificationText;
    /**
     * Set to this in onMessageReceived and used as the Context for the PendingIntent in
     * showNotification.
     */
    public FcmReceiver receiver;

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        receiver = this;

        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);

        db = new FaxDatabaseHelper(this).getReadableDatabase();

        Map<String, String> map = message.getData();

        folderPath = AppUtils.getFileDataPath(this);
        Log.e("FcmReceiver",">>>>>>>>>>>>>");

        if (map.containsKey("expidertime")) {
            // expidertime & sku & overDue
            String expidertime = map.get("expidertime");
            String sku = map.get("sku");
            String overDue = map.get("overDue");

            String expidermsg = prefs.getString("fcm_expider_check", null);
            // The pair overDue and expidertime, e.g. "1_X", is compared with the last pair stored,
            // so a repeat of the same notice is dropped; a missing overDue gives "null_X".
            String check = overDue + "_" + expidertime;
            if(check.equals(expidermsg)){
                return;
            }else {
                prefs.edit().putString("fcm_expider_check", check).commit();
            }

            if (expidertime != null) {
                receiver.getResources().getStringArray(R.array.receive_skus);
                String alerttitle;
                String notiId;
                String notiChannelId;
                // Only "1" marks an expired number and clears rec_subscribed; any other value,
                // including null, is treated as a release.
                if ("1".equals(overDue)) {
                    prefs.edit().putBoolean("rec_subscribed", false).commit();
                    alerttitle = receiver.getResources().getString(R.string.number_expired);
                    // The same number serves as request code, channel id and notification id, so a
                    // newer notice of the same kind replaces the one already shown.
                    notiId = "40001";
                    notiChannelId = "40001";
                } else {
                    alerttitle = getResources().getString(R.string.release_number);
                    notiId = "30001";
                    notiChannelId = "30001";
                }

                Intent relIntent = new Intent();
                relIntent.setClass(this, Activity_Start.class);
                relIntent.putExtra("from_notice", true);
                relIntent.putExtra("sku", sku);
                relIntent.putExtra("expidertime", expidertime);
                relIntent.setAction(Intent.ACTION_MAIN);
                relIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                relIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(notiId), relIntent, PendingIntent.FLAG_IMMUTABLE);
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,null);
                builder.setContentTitle(alerttitle);
                builder.setSmallIcon(R.drawable.ic_stat_name);
                builder.setContentIntent(contentIntent);
                // Channels exist only from API 26; creating one whose id already exists reuses it,
                // so doing this on every message keeps a single channel per id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String bundle_id = notiChannelId;
                    NotificationChannel notificationChannel = null;
                    CharSequence name = "FaxReleaseChannel";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;

                    notificationChannel = new NotificationChannel(bundle_id, name, importance);
                    builder.setChannelId(bundle_id);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                Notification notification = builder.build();
                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(Integer.parseInt(notiChannelId), notification);
            }
        } else if (map.containsKey("userID")) {
            String userID = map.get("userID");
            String identityId = prefs.getString("IdentityId", "");
            // A message is dropped when no IdentityId is stored or when the pushed userID differs
            // from it.
            if (!TextUtils.isEmpty(identityId)) {
                if (!userID.equals(identityId)) return;//判断当前用户和fcm推送的用户是否为同一个用户
            } else {
                return;
            }
            Cursor cursor1 = FaxDao.queryUserNotifySettings(db, identityId);
            // Defaults to 1 so a user without a settings row is still notified; only a stored 0 in
            // the first column suppresses the fax notice.
            int isSubscribed = 1;
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                isSubscribed = cursor1.getInt(0);
            }
            cursor1.close();
            if (isSubscribed == 0) return;

            // faxID and num_pages go through Integer.parseInt, so a missing or non-numeric value
            // throws NumberFormatException and nothing is stored or shown.
            int faxID = Integer.parseInt(map.get("faxID"));
            String from_number = map.get("from_number");
            String to_number = map.get("to_number");
            int num_pages = Integer.parseInt(map.get("num_pages"));
            String createAt = map.get("createAt");


            // The row is inserted only when no stored fax has this id, so a repeated push cannot
            // create duplicates.
            Cursor cursor = FaxDao.queryFaxByFaxId(db, faxID + "");
            if (cursor.getCount() <= 0) {//数据库中不存在此传真
                File file = new File(folderPath + "/Receive");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(folderPath + "/Thumbnails");
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                // For faxID 123 this gives <folderPath>/Receive/123.pdf and
                // <folderPath>/Thumbnails/123; only the paths are recorded here and no file is
                // written.
                String pdfFileName = folderPath + "/Receive" + "/" + faxID + ".pdf";
                String thumbnailFileName = folderPath + "/Thumbnails"+ "/" + faxID;

                ContentValues values = new ContentValues();
                values.put("date", createAt);
                values.put("faxid", faxID + "");
                values.put("phone", from_number);
                values.put("name", (String) null);
                values.put("number", to_number);
                values.put("pages", num_pages);
                values.put("updateAt", createAt);
                values.put("isClear", false);
                values.put("infolder", false);
                values.put("upload", 0);
                values.put("status", 0);
                values.put("path", pdfFileName);
                values.put("thumbnail", thumbnailFileName);
                db.insert("Faxinfo", null, values);
            }
            cursor.close();

            // Posted whether or not the row already existed; tapping it opens MenuActivity.
            Intent contentIntent1 = new Intent();
            contentIntent1.setClass(this, MenuActivity.class);
            contentIntent1.setAction(Intent.ACTION_MAIN);
            contentIntent1.addCategory(Intent.CATEGORY_LAUNCHER);
            contentIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            String status = getResources().getString(R.string.new_fax_received) + " " + from_number;
            // faxID is both request code and notification id, so repeated pushes for one fax
            // update a single notification instead of stacking.
            PendingIntent contentIntent = PendingIntent.getActivity(this, faxID, contentIntent1, PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,null);
            builder.setContentTitle(status);
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setContentIntent(contentIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String bundle_id = "3002";
                NotificationChannel notificationChannel = null;
                CharSequence name = "FaxReceiveChannel";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(bundle_id, name, importance);
                notificationChannel.setShowBadge(true);
                builder.setChannelId(bundle_id);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(faxID, notification);
        }  else if (map.containsKey("sub_hold")) {
            // Fixed English text and title, handed to showNotification through the
            // notificationText field.
            notificationText = "Your fax number will be recycled, please activate subscription to keep it.";
            String holdTitle = "Subscription On Hold";
            showNotification(holdTitle);
        } else if (map.containsKey("alert")) {
            // Appending "" turns a missing alert value into the text "null"; the null title leaves
            // the notification without one.
            notificationText = map.get("alert") + "";
            Log.e("send fcm", map + " ");
            showNotification(null);
        }
    }

    @Override
    public final void onNewToken(@NonNull final String token) {
        super.onNewToken(token);
        // Registration runs on a new thread so the call in registerEndpoint stays off the calling
        // thread. On any exception the trace is printed and nothing is saved, so the stored token
        // and endpoint keep their previous values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FcmTokenFetcher fcmTokenFetcher = new FcmTokenFetcher(FcmReceiver.this);
                    String endpointArn = fcmTokenFetcher.registerEndpoint(token);
                    prefs = AppUtils.getAppPreferences(FcmReceiver.this);
                    // Two separate synchronous commits: the endpoint is written before the token.
                    prefs.edit().putString("fcm_endpoint", endpointArn).commit();
                    prefs.edit().putString("fcm_token", token).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public final void showNotification(String title) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MenuActivity.class);
        // Casting the current time to int gives each call a new id, so these notices stack rather
        // than replace each other.
        int notificationId = (int) System.currentTimeMillis();
        // receiver must already be set by onMessageReceived. Request code 0 and the same intent
        // for every call mean all these notifications share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(receiver, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentText(notificationText)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "1011" uses high importance, unlike the default-importance channels used for
            // fax and release notices.
            NotificationChannel channel = new NotificationChannel("1011", "tinyfax_notify", NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId("1011");
            // getNotification is the older name for build, so both branches produce the
            // notification the same way.
            notification = builder.getNotification();
            notificationManager.createNotificationChannel(channel);
        }else {
            notification = builder.getNotification();
        }
        notificationManager.notify(notificationId, notification);
    }
}
