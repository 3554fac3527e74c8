/*
 * On each broadcast this re-arms alarms for stored faxes and, before a fixed cut-off, may re-arm
 * holiday notifications. A worker thread reads each Faxinfo row the query selects and sets one
 * wake-up alarm per row, each firing a broadcast to AlarmReceiver. Meanwhile the calling thread
 * compares the current time with the cut-off. The database field is assigned before the thread
 * starts, which is what lets the thread use it.
 */
package com.example.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    public SQLiteDatabase database;

    @SuppressLint("Range")
    @Override
    public final void onReceive(final Context context, Intent intent) {
        database = new FaxDatabaseHelper(context).getWritableDatabase();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Only rows with status 3 and a positive remindTime are taken; "is not 1" also
                // lets rows whose isDelete or toTrash is NULL through, which "!= 1" would drop.
                Cursor cursor = database.rawQuery("select * from Faxinfo where status = 3 and remindTime > 0 and isDelete is not 1 and toTrash is not 1", null);
                while (cursor.moveToNext()) {
                    int uuid = cursor.getInt(cursor.getColumnIndex("uuid"));
                    long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
                    int remindType = cursor.getInt(cursor.getColumnIndex("remindType"));

                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent();
                    // remindType 1 gets the send action; any other value, including 0, gets the
                    // remind action.
                    if(remindType == 1){
                        i.setAction("TINYFAX_SEND_FAX");
                    }else{
                        i.setAction("TINYFAX_REMIND_FAX");
                    }
                    // A reminder that became due less than five minutes ago is moved eight minutes later
                    long timeSpace = System.currentTimeMillis() - remindTime;
                    // For a reminder due two minutes ago, timeSpace is 120000, so the alarm is set
                    // six minutes from now; one due ten minutes ago or still in the future keeps
                    // its time, and AlarmManager fires a past RTC time at once.
                    if(timeSpace >= 0 && timeSpace < 5*60*1000){
                        remindTime = remindTime + 480*1000;
                    }
                    i.putExtra("id", Long.parseLong(uuid+""));
                    i.setClass(context, AlarmReceiver.class);
                    // Using uuid as the request code gives each fax its own PendingIntent, so
                    // arming the same uuid again replaces its earlier alarm instead of adding
                    // another.
                    PendingIntent sender = PendingIntent.getBroadcast(context, uuid, i, PendingIntent.FLAG_IMMUTABLE);
                    am.set(AlarmManager.RTC_WAKEUP, remindTime, sender);

                }
                cursor.close();
            }
        }).start();

        // Before the cut-off date, schedule the holiday notifications again for users without a subscription
        SharedPreferences sharedPreferences = context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        Calendar calendar = Calendar.getInstance();
        // Read before the same Calendar is changed below; the set calls leave the millisecond
        // field at its current value.
        long timeMillis1 = calendar.getTimeInMillis();
        calendar.set(Calendar.YEAR, 2023);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 4);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timeMillis2 = calendar.getTimeInMillis();

        if(timeMillis1 < timeMillis2){
            if(!sharedPreferences.getBoolean("has_subscribed", false)){
                // Runs only when the cut-off has not passed and has_subscribed is false or
                // missing.
                AppUtils.scheduleHolidayAlarms(context);
                sharedPreferences.edit().putBoolean("show_christmas_notifi",false).commit();
            }
        }

    }
}
