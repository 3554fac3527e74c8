/*
 * Handles the app's scheduled broadcasts by intent action: a plain reminder notice, an automatic
 * Google Drive backup, a scheduled fax send, a per-fax reminder and three holiday sale notices.
 * onReceive stores the context, a readable database and the shared preferences in fields, and the
 * backup listener, the result handler, showHolidayNotice and verifySubscription all read those
 * fields, so they rely on onReceive having run first. The send path runs on a background thread,
 * checks credits or the subscription and the count of pending faxes, then either starts
 * SendFaxTask or posts a notice string to resultHandler, which shows it as a notification. Each
 * backup run schedules the next one through AlarmManager.
 */
package com.example.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Start;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import app.backup.BackupListener;
import app.backup.BackupTask;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.common.IntentFactory;
import app.send.SendFaxTask;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * These three fields are set again on every onReceive and shared with the helper methods and
     * the anonymous classes below.
     */
    public SQLiteDatabase database;
    public SharedPreferences preferences;
    public Context context;

    @SuppressLint("Range")
    @Override
    public void onReceive(final Context context, Intent intent) {
        AlarmReceiver.this.context = context;
        String action = intent.getAction();
        FaxDatabaseHelper databaseHelper = new FaxDatabaseHelper(context);
        // A new helper and readable database are opened on each broadcast; the send thread and
        // verifySubscription keep using this handle after onReceive has returned.
        database = databaseHelper.getReadableDatabase();
        preferences = context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        Log.e("alarm notice", ">>>>>" + action);
        // An unknown or null action falls through every branch and does nothing beyond the setup
        // above.
        if ("TINYFAX_ACTION_ALARM".equals(action)) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mIntent = new Intent(context, MenuActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                    2021, mIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification;
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.new_tiny_fax_bit_bg).setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.alarm_notifi_content))
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true);
            // Notification channels exist only from Android O; creating the channel again with the
            // same id on a later alarm does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String mChannelName = "tinyfax_alarm";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(
                        "20001", mChannelName, importance);
                builder.setChannelId("20001");
                mNotifyManager.createNotificationChannel(notificationChannel);
            }
            notification = builder.getNotification();
            // The id is the current millisecond time modulo 100000, so it lies in 0 to 99999; a
            // time ending in 123456 gives 23456, and a later notice only replaces this one when
            // its id happens to match.
            mNotifyManager.notify((int) (System.currentTimeMillis() % 100000), notification);
        }else if("TINYFAX_AUTO_BACKUP".equals(action)){
            SharedPreferences sp = context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
            String accountName=sp.getString("googledrivename", null);
            // Without a stored Drive account name nothing is backed up, and since rescheduling
            // happens in the backup listener, no next backup is set here.
            if (accountName==null) {
                return;
            }

            Boolean is_wifi=sp.getBoolean("wifi_backup", false);
            // With wifi_backup on and no Wi-Fi the run is skipped, and likewise no later alarm is
            // set.
            if (is_wifi) {
                if (AppUtils.isWifiConnected(context)) {
                    backupToDrive(context, accountName);
                }
            }else {
                backupToDrive(context, accountName);
            }
        }else if("TINYFAX_SEND_FAX".equals(action)){
            final long id = intent.getLongExtra("id", -1);
            final SharedPreferences sp = context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
            // A missing id extra yields -1, which is ignored.
            if (id < 0) {
                return;
            }
            // The local ban flag is checked first; the remote user record is checked again on the
            // thread because that lookup needs the network.
            if(MyApplication.isBanned == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userID = sp.getString("IdentityId", "");
                        // With no stored IdentityId the thread ends without sending or showing a
                        // notice.
                        if(!"".equals(userID)) {
                            try {
                                if(AwDbUtils.getUserData(userID).getIsBanned() == 0) {
                                    String noticeMsg = "";
                                    long credit = sp.getLong("credits", 0);
                                    Boolean is_subed = sp.getBoolean("has_subscribed", false);
                                    Cursor cursor = FaxDao.queryFaxByUuid(database, id);
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        int cost = cursor.getInt(cursor.getColumnIndex("cost"));
                                        // Without a subscription the fax needs a positive cost no
                                        // larger than the stored credits, and fewer than 5 pending
                                        // faxes: cost 3, credits 10 and 2 pending sends it; cost 3
                                        // with credits 2 posts remind_notice_3; cost 0 posts
                                        // remind_notice_1.
                                        if (!is_subed) {
                                            if (cost > 0) {
                                                if (cost <= credit) {
                                                    int totalActive = FaxDao.countPendingFaxes(database);
                                                    if (totalActive < 5) {
                                                        SendFaxTask sendFaxTask = new SendFaxTask(context);
                                                        sendFaxTask.executeOnExecutor(Executors.newSingleThreadExecutor(), id);
                                                        // Returning here skips the notice, since the send
                                                        // task takes over from this point.
                                                        return;
                                                    }else {
                                                        noticeMsg = context.getResources().getString(R.string.remind_notice_2);
                                                    }
                                                }else {
                                                    noticeMsg = context.getResources().getString(R.string.remind_notice_3);
                                                }
                                            }else {
                                                noticeMsg = context.getResources().getString(R.string.remind_notice_1);
                                            }
                                        }else {
                                            // Subscribers are first checked against the stored
                                            // subscription row; verifySubscription rewrites
                                            // has_subscribed, which is why the flag is read again
                                            // below instead of reusing is_subed.
                                            Cursor cur = FaxDao.queryUserInfo(database, userID);
                                            if (cur.getCount() > 0) {
                                                cur.moveToFirst();
                                                long dueDate = cur.getLong(cur.getColumnIndex("dueDate"));
                                                String subscriptionId = cur.getString(cur.getColumnIndex("subscriptionId"));
                                                String purchaseToken = cur.getString(cur.getColumnIndex("purchaseToken"));
                                                String puId = cur.getString(cur.getColumnIndex("purchaseOrderId"));
                                                long subAt = cur.getLong(cur.getColumnIndex("subscribeAt"));
                                                int isRenewing = cur.getInt(cur.getColumnIndex("isRenewing"));
                                                verifySubscription(AlarmReceiver.this,userID,isRenewing,subscriptionId,purchaseToken,subAt,puId,dueDate);
                                            }
                                            cur.close();
                                            // If verification cleared the subscription, noticeMsg
                                            // stays empty and resultHandler shows nothing.
                                            Boolean isSub = sp.getBoolean("has_subscribed", false);
                                            if (isSub) {
                                                int totalActive = FaxDao.countPendingFaxes(database);
                                                if (totalActive < 5) {
                                                    SendFaxTask sendFaxTask = new SendFaxTask(context);
                                                    sendFaxTask.executeOnExecutor(Executors.newSingleThreadExecutor(), id);
                                                    return;
                                                }else {
                                                    noticeMsg = context.getResources().getString(R.string.remind_notice_2);
                                                }
                                            }
                                        }
                                        // The notice is handed to resultHandler so the
                                        // notification is built on the handler's thread; an empty
                                        // noticeMsg is filtered out there.
                                        Message message = new Message();
                                        message.obj = noticeMsg;
                                        resultHandler.sendMessage(message);
                                    }
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }).start();
            }
        } else if ("TINYFAX_REMIND_FAX".equals(action)) {
            long id = intent.getLongExtra("id", -1);
            Cursor cursor = FaxDao.queryFaxByUuid(database, id);
            // Every row the query returns gets its own reminder notification.
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String tittle = cursor.getString(cursor.getColumnIndex("tittle"));
                // The fax's tittle and number are joined behind a plus sign and put in place of
                // "xxx" in the reminder text; tittle "1" and number "5550100" give "+1 5550100".
                String nown = "+" +tittle + " " + number;
                NotificationManager mNotifyManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent mIntent = new Intent(context, MenuActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                        2022, mIntent, PendingIntent.FLAG_IMMUTABLE);
                Notification notification;
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(R.drawable.new_tiny_fax_bit_bg).setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(context.getResources().getString(R.string.remind_fax_msg).replace("xxx",nown)).setContentIntent(mPendingIntent).setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String mChannelName = "tinyfax_remind";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(
                            "20002", mChannelName, importance);
                    builder.setChannelId("20002");
                    mNotifyManager.createNotificationChannel(notificationChannel);
                }
                notification = builder.getNotification();
                // Same modulo-100000 id scheme as the plain reminder notice above.
                mNotifyManager.notify((int) (System.currentTimeMillis() % 100000), notification);
            }
            cursor.close();
        }else if("christmas_notifi".equals(action)){
            // Each holiday action maps to type 0, 1 or 2, which picks the strings and large icon
            // in showHolidayNotice.
            showHolidayNotice(context, 0);
        }else if("new_year_notifi".equals(action)){
            showHolidayNotice(context, 1);
        }else if("new_year_end_notifi".equals(action)){
            showHolidayNotice(context, 2);
        }
    }

    /**
     * Builds a Drive client for the given account with the DriveScopes.DRIVE_FILE scope and runs
     * BackupTask with it; the listener set below decides when the next automatic backup fires.
     */
    public final void backupToDrive(Context context, String accountName) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccountName(accountName);

        // If the credential reports no selected account, nothing is backed up and nothing is
        // rescheduled.
        if (credential.getSelectedAccountName() == null) {
            return;
        }

        Drive service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("faxapp.server", "http://127.0.0.1:8765/")).build();

        BackupTask backupTask = new BackupTask(context);

        // Reschedule the next automatic backup in a week on success, or tomorrow on failure.
        backupTask.listener = new BackupListener() {
            @Override
            public void onBackupSucceeded(long timestamp) {
                Log.e("auto backup suc", new Date(timestamp) + " ");
                // Uses the preferences field set in onReceive; commit writes synchronously before
                // the alarm is set.
                preferences.edit().putLong("backup_time", timestamp).commit();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // The calendar from IntentFactory.createCalendar has its seconds and milliseconds
                // zeroed and is then moved 7 days ahead; the error path does the same but moves
                // only 1 day.
                Calendar mCalendar = IntentFactory.createCalendar(11, 0, 12, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                long selectTime = mCalendar.getTimeInMillis();
                Intent intent = new Intent("TINYFAX_AUTO_BACKUP");
                intent.setClass(context, AlarmReceiver.class);
                // Request code 2022 with the same action and target class yields an equal
                // PendingIntent each time, so AlarmManager.set replaces any earlier pending backup
                // alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2022, intent, PendingIntent.FLAG_IMMUTABLE);
                am.set(AlarmManager.RTC_WAKEUP, selectTime, pendingIntent);
            }

            @Override
            public void onBackupError(int errorCode) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Calendar mCalendar = IntentFactory.createCalendar(11, 0, 12, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                // A failed backup is retried one day later, at the same time of day that the
                // success path uses.
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                long selectTime = mCalendar.getTimeInMillis();
                Intent intent = new Intent("TINYFAX_AUTO_BACKUP");
                intent.setClass(context, AlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2022, intent, PendingIntent.FLAG_IMMUTABLE);
                am.set(AlarmManager.RTC_WAKEUP, selectTime, pendingIntent);
            }
        };

        backupTask.execute(service);
    }

    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Concatenating with "" turns the object into a string; the send thread only posts
            // strings, and an empty one means there is nothing to report.
            String resultMsg = msg.obj + "";
            if (!TextUtils.isEmpty(resultMsg)) {
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent mIntent = new Intent(context, MenuActivity.class);
                PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                        20222, mIntent, PendingIntent.FLAG_IMMUTABLE);
                Notification notification;
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(R.drawable.new_tiny_fax_bit_bg).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(resultMsg).setContentIntent(mPendingIntent).setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String mChannelName = "tinyfax_remind_failed";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(
                            "200022", mChannelName, importance);
                    builder.setChannelId("200022");
                    mNotifyManager.createNotificationChannel(notificationChannel);
                }
                notification = builder.getNotification();
                // The fixed id 202022 means each new send notice replaces the previous one.
                mNotifyManager.notify(202022, notification);
            }
        }
    };

    public static final int NO_ID = 0;

    /**
     * Posts a holiday sale notification that opens the start screen with holiday_alarm set to
     * true, then clears show_christmas_notifi; it writes through the preferences field, so it must
     * run after onReceive has set it.
     */
    public final void showHolidayNotice(Context context, int type_holiday_notifi) {
        String tittle=null, content=null;
        // Types other than 0, 1 and 2 leave the title and content null.
        switch (type_holiday_notifi) {
            case 0:
                tittle = context.getResources().getString(R.string.christmas_sale_on);
                content = context.getResources().getString(R.string.best_prices);
                break;
            case 1:
                tittle = context.getResources().getString(R.string.new_year_sale_on);
                content = context.getResources().getString(R.string.best_prices);
                break;
            case 2:
                tittle = context.getResources().getString(R.string.new_year_last_day);
                content = context.getResources().getString(R.string.not_miss_sale);
                break;
        }

        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(context, Activity_Start.class);
        mIntent.putExtra("holiday_alarm", true);
        PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                3033, mIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.new_tiny_fax_bit_bg).setContentTitle(tittle)
                .setContentText(content)
                .setContentIntent(mPendingIntent)
                .setAutoCancel(true);
        Bitmap bitmapIcon = null;
        // Type 0 uses the Christmas large icon; types 1 and 2 share the new-year one.
        if(type_holiday_notifi == 0){
            bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chris_notifi);
        }else {
            bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.newyear_notifi);
        }
        builder.setLargeIcon(bitmapIcon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String mChannelName = "christmas_notifi";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "30003", mChannelName, importance);
            builder.setChannelId("30003");
            mNotifyManager.createNotificationChannel(notificationChannel);
        }
        notification = builder.getNotification();
        // A fixed id, so a later holiday notice replaces an earlier one still showing.
        mNotifyManager.notify(202211, notification);
        preferences.edit().putBoolean("show_christmas_notifi", false).commit();
    }

    /**
     * Sets has_subscribed in the receiver's preferences and, after a server check, syncs the
     * subscription record locally and remotely; it blocks on network calls, and here it is called
     * only from the send thread.
     */
    public static void verifySubscription(AlarmReceiver alarmReceiver, String userID, int isRenewing, String subId,
                                           String purchaseToken, long subAt, String puId, long dueDate) {
        // Without a subscription id or purchase token the user counts as unsubscribed and no
        // request is made.
        if (TextUtils.isEmpty(subId) || TextUtils.isEmpty(purchaseToken)) {
            alarmReceiver.preferences.edit().putBoolean("has_subscribed", false).commit();
            return;
        }

        // A stored due date later than the time from AppUtils.getNetworkTimeMillis counts as
        // subscribed without any server call.
        long mUnixTime = AppUtils.getNetworkTimeMillis();
        if(dueDate > mUnixTime){
            alarmReceiver.preferences.edit().putBoolean("has_subscribed", true).commit();
            return;
        }

        // The stored due date has passed, so ask the purchase server for the current state.
        try {
            URL url = new URL(AppUtils.buildPurchaseUrl(alarmReceiver.context, subId, purchaseToken));

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Connecting and reading are each capped at 5 seconds; a timeout is caught below
                // and leaves has_subscribed unchanged.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                JSONObject Jsonobj = new JSONObject(response.toString());
                // A response without expirytime changes neither the preference nor the stored
                // record.
                if (Jsonobj.has("expirytime")) {
                    long expirytime = Jsonobj.getLong("expirytime");
                    Boolean autoRenewing = Jsonobj.getBoolean("autoRenewing");

                    // Only an expired, non-renewing subscription becomes unsubscribed: expirytime
                    // before now with autoRenewing false gives false, while the same expirytime
                    // with autoRenewing true still gives true.
                    if (expirytime < mUnixTime && !autoRenewing) {
                        alarmReceiver.preferences.edit().putBoolean("has_subscribed", false).commit();
                    } else {
                        alarmReceiver.preferences.edit().putBoolean("has_subscribed", true).commit();
                    }

                    String formatSyncTimeStamp = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                    AwUpdateSub subscription = new AwUpdateSub();
                    subscription.setUserID(userID);
                    subscription.setPurchaseOrderId(puId);
                    subscription.setSubscribeAt(subAt);
                    subscription.setPurchaseToken(purchaseToken);
                    subscription.setSubscriptionId(subId);
                    subscription.setDueDate(dueDate);
                    subscription.setIsRenewing(autoRenewing ? 1 : 0);
                    subscription.setIsRenewing(isRenewing);
                    subscription.setUpdateAt(formatSyncTimeStamp);
                    // The local row is updated before the remote one; a failure in the remote
                    // update is caught separately, so the local change stays and markUserUploaded
                    // is skipped.
                    FaxDao.updateSubscriptionFull(alarmReceiver.database, subscription, formatSyncTimeStamp);
                    try {
                        AwDbUtils.updateUserSub(subscription);
                        FaxDao.markUserUploaded(alarmReceiver.database, formatSyncTimeStamp, userID);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
