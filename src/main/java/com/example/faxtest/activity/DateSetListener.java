/*
 * Applies a date chosen in the picker to the Calendar that DateClickListener built from the
 * activity's time, so hour and minute stay as they were. The result is stored in the activity as
 * selectedCalendar and selectedTimeMillis, and both the time and date labels are rewritten.
 */
package com.example.faxtest.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.AppUtils;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final Calendar calendar;
    public final DateClickListener clickListener;

    public DateSetListener(DateClickListener clickListener, Calendar calendar) {
        this.clickListener = clickListener;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


        // The activity gets a clone, so later changes to this listener's Calendar do not reach the
        // stored selection.
        clickListener.activity.selectedCalendar = (Calendar) calendar.clone();
        clickListener.activity.selectedTimeMillis = clickListener.activity.selectedCalendar.getTimeInMillis();
        int hourOfDay = clickListener.activity.selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = clickListener.activity.selectedCalendar.get(Calendar.MINUTE);
        // Hour and minute each go through numberFormat and are then joined with a colon.
        clickListener.timeView.setText(clickListener.numberFormat.format(hourOfDay)+":"+clickListener.numberFormat.format(minute));

        // Both calendars are cut back to midnight in the default time zone, so time of day does
        // not affect their difference.
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.set(Calendar.SECOND, 0);
        yesterdayCalendar.set(Calendar.MILLISECOND, 0);
        yesterdayCalendar.set(Calendar.HOUR_OF_DAY, 0); yesterdayCalendar.set(Calendar.MINUTE, 0); long yesterdayTime = yesterdayCalendar.getTimeInMillis();

        Calendar tempCalendar = (Calendar) clickListener.activity.selectedCalendar.clone();
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        long tempTime = tempCalendar.getTimeInMillis();

        // The difference counts whole days from today. Today's date gives 0 and takes the first
        // branch, tomorrow gives 86,400,000 and takes the second, and any earlier date gives a
        // negative value and falls to the last. Each branch writes the same
        // AppUtils.formatWeekdayMonthDay text.
        long distanceTime = tempTime - yesterdayTime;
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
