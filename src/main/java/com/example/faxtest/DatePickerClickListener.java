/*
 * Lets the user pick a reminder date from a dialog that opens on the date held in the activity's
 * timestamp, then writes the chosen date back into the activity and refreshes the time and date
 * views. Only year, month and day change, so the hour and minute stay those of the earlier
 * timestamp. The activity's reminderCalendar and timestamp fields are shared with
 * TimePickerClickListener, which writes the same two fields.
 */
package com.example.faxtest;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import app.util.AppUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final Activity_Detail detail;
    public final TextView timeText;
    public final DecimalFormat timeFormat;
    public final TextView dateText;

    public DatePickerClickListener(Activity_Detail activity_Detail, TextView textView, DecimalFormat decimalFormat, TextView textView2) {
        this.detail = activity_Detail;
        this.timeText = textView;
        this.timeFormat = decimalFormat;
        this.dateText = textView2;
    }

    @Override
    public void onClick(View v) {
        // A new Calendar is made on each click and seeded from the activity's timestamp. The
        // dialog's callback mutates this same instance, so the seconds and milliseconds of the old
        // timestamp carry over into the new one.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(detail.timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(detail, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
               
                // Cloned so that the activity's reminderCalendar does not share the instance this
                // callback captured.
                detail.reminderCalendar = (Calendar) calendar.clone();
                detail.timestamp = detail.reminderCalendar.getTimeInMillis();
                int hour = detail.reminderCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = detail.reminderCalendar.get(Calendar.MINUTE);
               
                timeText.setText(timeFormat.format(hour) + ":" + timeFormat.format(minute));
               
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
               
                // Both values are midnights, so diff is a whole number of days in milliseconds.
                // Picking tomorrow gives 86,400,000 and falls in the second range. A past day
                // gives a negative diff and reaches the last branch.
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
        }, year, month, day);
        datePickerDialog.show();
    }
}
