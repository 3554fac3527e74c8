/*
 * Click handler that replaces the current dialog with a date-and-time picker dialog for scheduling
 * a fax or setting a reminder. It seeds Activity_Detail.reminderCalendar and timestamp from the
 * saved remindTime or the current moment, and fills the time and date labels. It also wires the
 * picker rows and the Set button, which hands off to SetReminderListener.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.DatePickerClickListener;
import com.example.faxtest.TimePickerClickListener;

import app.common.IntentFactory;

import app.util.AppUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Objects;

public final class ScheduleDialogListener implements View.OnClickListener {

  public final Activity_Detail detail;
  public final Dialog dialog;

  public ScheduleDialogListener(Activity_Detail detail, Dialog dialog) {
    this.detail = detail;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // Fails fast with a NullPointerException before any view is inflated.
    Objects.requireNonNull(detail);

    DecimalFormat decimalFormat = new DecimalFormat("00");

    View dialogView = LayoutInflater.from(detail).inflate(R.layout.send_later_layout, null);
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(detail);
    // remindType 1 labels the dialog as a schedule; any other value labels it as a reminder.
    if (detail.remindType == 1) {
      dialogBuilder.setTitle(detail.getString(R.string.schedule));
    } else {
      dialogBuilder.setTitle(detail.getString(R.string.remind_me));
    }
    dialogBuilder.setView(dialogView);
    dialogBuilder.setNegativeButton(R.string.cancel, null);
    dialogBuilder.setPositiveButton(R.string.set, new SetReminderListener(detail));

    AlertDialog reminderDialog = dialogBuilder.create();
    reminderDialog.show();

    TextView dateView = dialogView.findViewById(R.id.date_tv);
    TextView timeView = dialogView.findViewById(R.id.time_tv);
    RelativeLayout datePickerLayout = dialogView.findViewById(R.id.date_pick_rl);
    RelativeLayout timePickerLayout = dialogView.findViewById(R.id.time_pick_rl);

    // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE; zeroing them gives the reference
    // instant that the chosen day is compared with.
    Calendar currentCalendar = IntentFactory.createCalendar(13, 0, 14, 0); currentCalendar.set(11, 0); currentCalendar.set(12, 0); long currentTimestamp = currentCalendar.getTimeInMillis();

    detail.reminderCalendar = Calendar.getInstance();
    // A stored remindTime of 0 or less means no reminder, so the picker starts at the current
    // time.
    if (detail.remindTime > 0) {
      detail.reminderCalendar.setTimeInMillis(detail.remindTime);
    }
    detail.timestamp = detail.reminderCalendar.getTimeInMillis();
    int hour = detail.reminderCalendar.get(11);
    int minute = detail.reminderCalendar.get(12);
    // The "00" pattern pads each part, so 9 hours 5 minutes shows as 09:05.
    timeView.setText(decimalFormat.format(hour) + ":" + decimalFormat.format(minute));
    Calendar clonedCalendar = (Calendar) detail.reminderCalendar.clone();
    clonedCalendar.set(Calendar.SECOND, 0);
    clonedCalendar.set(Calendar.MILLISECOND, 0);
    clonedCalendar.set(11, 0);
    clonedCalendar.set(12, 0);
    // The reminder day is cut to midnight. With the reference at today's midnight, a reminder
    // tomorrow gives diff = 86,400,000 and takes the inner else branch. Each branch formats
    // detail.timestamp with AppUtils.formatWeekdayMonthDay.
    long diff = clonedCalendar.getTimeInMillis() - currentTimestamp;
    long dayMillis = 86400000L;
    if (diff < 0L || diff >= dayMillis) {
      if (diff < dayMillis || diff >= dayMillis * 2L) {
        dateView.setText(AppUtils.formatWeekdayMonthDay(detail.timestamp));
      } else {
        dateView.setText(AppUtils.formatWeekdayMonthDay(detail.timestamp));
      }
    } else {
      dateView.setText(AppUtils.formatWeekdayMonthDay(detail.timestamp));
    }
    // Both picker listeners get the same labels and formatter as this dialog.
    datePickerLayout.setOnClickListener(new DatePickerClickListener(detail, timeView, decimalFormat, dateView));
    timePickerLayout.setOnClickListener(new TimePickerClickListener(detail, timeView, decimalFormat, dateView));
    // The originating dialog is dismissed only after the new one is shown.
    dialog.dismiss();
  }
}
