/*
 * Applies the picked hour and minute to the Calendar that TimeClickListener built, keeping its
 * date. A clone becomes the activity's selectedCalendar and selectedTimeMillis. The time label and
 * date label are then rewritten with the same day-offset steps that DateSetListener uses.
 */
package com.example.faxtest.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppUtils;

import java.util.Calendar;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final TimeClickListener clickListener;

    public final Calendar calendar;

    public TimeSetListener(TimeClickListener clickListener, Calendar calendar) {
        this.clickListener = clickListener;
        this.calendar = calendar;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds and milliseconds keep the values from the previously selected time.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        clickListener.activity.selectedCalendar = (Calendar) calendar.clone();
        clickListener.activity.selectedTimeMillis = clickListener.activity.selectedCalendar.getTimeInMillis();
        int hourOfDays = clickListener.activity.selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = clickListener.activity.selectedCalendar.get(Calendar.MINUTE);
        clickListener.timeView.setText(clickListener.numberFormat.format(hourOfDays)+":"+clickListener.numberFormat.format(minutes));

        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.set(Calendar.SECOND, 0);
        yesterdayCalendar.set(Calendar.MILLISECOND, 0);
        yesterdayCalendar.set(Calendar.HOUR_OF_DAY, 0); yesterdayCalendar.set(Calendar.MINUTE, 0); long yesterdayTime = yesterdayCalendar.getTimeInMillis();

        // Both calendars are cut back to midnight, so only the day difference remains. A time on
        // today's date gives 0, tomorrow 86,400,000, and any earlier date a negative value.
        Calendar tempCalendar = (Calendar) clickListener.activity.selectedCalendar.clone();
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        long tempTime = tempCalendar.getTimeInMillis();

        long distanceTime = tempTime - yesterdayTime;
        // Each of the three ranges writes the same AppUtils.formatWeekdayMonthDay text, so the
        // label looks the same whichever branch runs.
        if (distanceTime >= 0 && distanceTime < (24 * 60 * 60 * 1000)) {
            String dateTemp = AppUtils.formatWeekdayMonthDay(clickListener.activity.selectedTimeMillis);

            clickListener.dateView.setText(dateTemp);


        } else if (distanceTime >= (24 * 60 * 60 * 1000) && distanceTime < (24 * 60 * 60 * 1000 + 24 * 60 * 60 * 1000)) {
            String dateTemp = AppUtils.formatWeekdayMonthDay(clickListener.activity.selectedTimeMillis);
            clickListener.dateView.setText(dateTemp);


        } else {
            String dateTemp = AppUtils.formatWeekdayMonthDay(clickListener.activity.selectedTimeMillis);
            clickListener.dateView.setText(dateTemp);
        }
    }
}
