/*
 * Lets the user pick a reminder time in a 24-hour dialog that opens on the hour and minute of the
 * activity's timestamp. The result is written into the activity's reminderCalendar and timestamp,
 * and the time and date views are refreshed. Only hour and minute change; the day and the old
 * seconds and milliseconds stay. These activity fields are shared with DatePickerClickListener.
 */
package com.example.faxtest;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class TimePickerClickListener implements View.OnClickListener {
    public final Activity_Detail detail;
    public final TextView timeText;
    public final DecimalFormat timeFormat;
    public final TextView dateText;

    public TimePickerClickListener(Activity_Detail activity_Detail, TextView textView, DecimalFormat decimalFormat, TextView textView2) {
        this.detail = activity_Detail;
        this.timeText = textView;
        this.timeFormat = decimalFormat;
        this.dateText = textView2;
    }

    @Override
    public void onClick(View v) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(detail.timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        final TimePickerDialog timePickerDialog = new TimePickerDialog(detail, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                
                // A clone is stored so the activity's reminderCalendar is separate from the
                // calendar this callback captured.
                detail.reminderCalendar = (Calendar) calendar.clone();
                detail.timestamp = detail.reminderCalendar.getTimeInMillis();
               
                int selectedHour = detail.reminderCalendar.get(Calendar.HOUR_OF_DAY);
                int selectedMinute = detail.reminderCalendar.get(Calendar.MINUTE);
                // Built from the stored calendar rather than the dialog's arguments; both hold the
                // same hour and minute.
                timeText.setText(timeFormat.format(selectedHour) + ":" + timeFormat.format(selectedMinute));
               
                Calendar today = Calendar.getInstance();
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                // today at midnight
                today.set(Calendar.HOUR_OF_DAY, 0); today.set(Calendar.MINUTE, 0); long todayMillis = today.getTimeInMillis();
               
                Calendar selectedCal = (Calendar) detail.reminderCalendar.clone();
                selectedCal.set(Calendar.SECOND, 0);
                selectedCal.set(Calendar.MILLISECOND, 0);
                selectedCal.set(Calendar.HOUR_OF_DAY, 0);
                selectedCal.set(Calendar.MINUTE, 0);
                long selectedMillis = selectedCal.getTimeInMillis();
               
                // Both calendars are set to midnight, so diff is a whole number of days in
                // milliseconds. A timestamp two days ahead gives 172,800,000 and reaches the last
                // branch, and a past day gives a negative diff that lands there too.
                long diff = selectedMillis - todayMillis;
                if (diff >= 0 && diff < 24 * 60 * 60 * 1000) {
                    String formattedDate = AppUtils.formatWeekdayMonthDay(detail.timestamp);
                    dateText.setText(formattedDate);
                } else if (diff >= 24 * 60 * 60 * 1000 && diff < 2 * 24 * 60 * 60 * 1000) {
                    String formattedDate = AppUtils.formatWeekdayMonthDay(detail.timestamp);
                    dateText.setText(formattedDate);
                } else {
                    dateText.setText(AppUtils.formatWeekdayMonthDay(detail.timestamp));
                }
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
}
