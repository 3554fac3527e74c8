/*
 * Opens a 24-hour time picker set to the activity's selected moment. TimeSetListener receives the
 * choice and updates the selection and both labels.
 */
package com.example.faxtest.activity;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class TimeClickListener implements View.OnClickListener {
	public final SendFaxActivity activity;
	public final TextView timeView;
	public final DecimalFormat numberFormat;
	public final TextView dateView;

	public TimeClickListener(SendFaxActivity activity,
					  TextView timeView,
					  DecimalFormat numberFormat,
					  TextView dateView) {

		this.activity = activity;
		this.timeView = timeView;
		this.numberFormat = numberFormat;
		this.dateView = dateView;
	}

	@Override
	public void onClick(View view) {
		Calendar calendar = Calendar.getInstance();
		// The same Calendar goes to TimeSetListener, so the chosen time lands on the date already
		// selected.
		calendar.setTimeInMillis(activity.selectedTimeMillis);

		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		TimePickerDialog timerDialog = new TimePickerDialog(activity, R.style.data_picker_style, new TimeSetListener(this, calendar), hourOfDay, minute, true);

		timerDialog.show();
	}
}
