/*
 * Set button handler that saves the chosen reminder time and type for the fax. It then arms an
 * AlarmManager broadcast to AlarmReceiver at that wall-clock time, with an action that tells
 * sending apart from reminding.
 */
package app.callbacks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.example.faxtest.Activity_Detail;
import com.example.receiver.AlarmReceiver;

import app.db.FaxDao;

public final class SetReminderListener implements DialogInterface.OnClickListener {

  public final Activity_Detail detail;

  public SetReminderListener(Activity_Detail detail) {
    this.detail = detail;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    long reminderTime = detail.reminderCalendar.getTimeInMillis();
    // A negative faxUuid skips the database and map updates, but the alarm below is still set.
    if (detail.faxUuid >= 0) {
      FaxDao.setReminder(detail.db, reminderTime, detail.remindType,
              detail.faxUuid + "");
      detail.map.put("remindTime", reminderTime);
      detail.map.put("remindType", detail.remindType);
    }
    Log.e("setTime", "" + detail.reminderCalendar.getTime());
    AlarmManager alarmManager = (AlarmManager) detail.getSystemService(Context.ALARM_SERVICE);
    Intent alarmIntent = new Intent();
    if (detail.remindType == 1) {
      alarmIntent.setAction("TINYFAX_SEND_FAX");
    } else {
      alarmIntent.setAction("TINYFAX_REMIND_FAX");
    }
    alarmIntent.putExtra("id", Long.parseLong(detail.faxUuid + ""));
    alarmIntent.setClass(detail, AlarmReceiver.class);
    // faxUuid doubles as the PendingIntent request code, giving each fax its own alarm. Setting it
    // again with the same action replaces the earlier alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(detail, detail.faxUuid,
            alarmIntent, PendingIntent.FLAG_IMMUTABLE);
    alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, pendingIntent);
  }
}
