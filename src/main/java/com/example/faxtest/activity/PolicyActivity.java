/*
 * Shows the privacy policy consent screen. Accepting stores islogin as true and opens
 * MenuActivity, passing on holiday_alarm if this screen was started with that extra. Denying, by
 * button or back key, logs P_Permission_Deny to Firebase Analytics and closes without storing
 * anything.
 */
package com.example.faxtest.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.callbacks.BaseActivity;

public class PolicyActivity extends BaseActivity {

	public SharedPreferences preferences;
	public TextView link_tv;
	public TextView accept_tv;
	public TextView deny_tv;

	public FirebaseAnalytics firebaseAnalytics;
	public boolean fromHolidayAlarm=false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);

		int app_theme = preferences.getInt("app_theme", 0);
		// The saved night theme applies only below Android Q; the same layout is used either way.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (app_theme == 1) {
				setTheme(R.style.AppTheme_night);
			}
		}
		setContentView(R.layout.policy_layout);

		if(this.getIntent().hasExtra("holiday_alarm"))
		{
			fromHolidayAlarm=true;
		}

		link_tv = (TextView) findViewById(R.id.link_tv);
		accept_tv = (TextView) findViewById(R.id.accept_tv);
		deny_tv = (TextView) findViewById(R.id.deny_tv);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		String message = getResources().getString(R.string.link_txt);
		SpannableString s1 = new SpannableString(message);
		// The last 15 characters of link_txt are colored and underlined as the link. The string
		// must be at least 15 characters long, or setSpan throws.
		s1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ac_blue)), message.length() - 15, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s1.setSpan(new UnderlineSpan(), message.length() - 15, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		link_tv.setText(s1);
		// A tap anywhere on the label opens the policy address through ACTION_VIEW.
		link_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://www.iubenda.com/privacy-policy/YOUR_POLICY_ID");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});

		accept_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first, so a second tap cannot start MenuActivity again before finish
				// takes effect.
				accept_tv.setEnabled(false);
				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				preferences.edit().putBoolean("islogin", true).commit();
				Intent intent = new Intent();
				intent.setClass(PolicyActivity.this, MenuActivity.class);
				if (fromHolidayAlarm) {
					intent.putExtra("holiday_alarm", true);
				}
				startActivity(intent);
				finish();
			}
		});
		deny_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firebaseAnalytics.logEvent("P_Permission_Deny", null);
				finish();
			}
		});
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works like deny: the event is logged and the screen finishes, and the key still
		// goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				firebaseAnalytics.logEvent("P_Permission_Deny", null);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
