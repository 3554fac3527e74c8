/*
 * Opens a date picker set to the activity's selected moment. A DateSetListener receives the
 * choice, writes it back into the activity and refreshes both labels.
 */
package com.example.faxtest.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class DateClickListener implements View.OnClickListener {
	public final SendFaxActivity activity;
	public final TextView timeView;
	public final DecimalFormat numberFormat;
	public final TextView dateView;

	public DateClickListener(SendFaxActivity activity, TextView timeView, DecimalFormat numberFormat,
	                  TextView dateView) {
		this.activity = activity;
		this.timeView = timeView;
		this.numberFormat = numberFormat;
		this.dateView = dateView;
	}

	@Override
	public void onClick(View view) {
		Calendar calendar = Calendar.getInstance();
		// The picker starts on the date already chosen. The same Calendar goes to DateSetListener,
		// so the selected hour and minute carry over when only the date changes.
		calendar.setTimeInMillis(activity.selectedTimeMillis);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		DatePickerDialog dateDialog = new DatePickerDialog(activity, R.style.data_picker_style,
				new DateSetListener(this, calendar), year, month, day);

		dateDialog.show();
	}
}
