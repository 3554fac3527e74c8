/*
 * Shows and edits the signed-in user's push and email notification settings. onCreate loads a push
 * flag, an email flag and two stored addresses through FaxDao. The switches only change the int
 * fields, and saving happens in onDestroy. There the values go to the local User table with upload
 * set to 0, then on a background thread to the remote user record, after which FaxDao marks the
 * row uploaded. Without a stored IdentityId nothing is loaded or saved.
 */
package com.example.faxtest.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.AwTools.SyncUtils;

import app.base.StatusBarActivity;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationActivity extends StatusBarActivity {

    public SharedPreferences preferences;
    public SQLiteDatabase database;
    public ExecutorService executorService;
    public String userId;

    public Switch push_sw;
    public Switch email_sw;
    public EditText email_et;

    public int pushNotifi = 0;
    public int emailNotifi = 0;
    public String savedEmail;
    public String pushEmail;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);

        int app_theme = preferences.getInt("app_theme", 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (app_theme == 1) {
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.activity_notifi_email_night);
            } else {
                setContentView(R.layout.activity_notifi_email);
            }
        } else {
            setContentView(R.layout.activity_notifi_email);
        }


	    database = new FaxDatabaseHelper(NotificationActivity.this).getReadableDatabase();
	    // A single thread runs saves from successive screens in the order they were submitted.
	    executorService = Executors.newSingleThreadExecutor();

        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        push_sw = (Switch) findViewById(R.id.push_sw);
        email_sw = (Switch) findViewById(R.id.email_sw);
        email_et = (EditText) findViewById(R.id.email_et);


        userId = preferences.getString("IdentityId", "");

        if (!TextUtils.isEmpty(userId)) {
            // Columns are read by position: push flag, email flag, push address, then the fallback
            // address. With no row, the defaults of 0 and null remain.
            Cursor info = FaxDao.queryUserNotifySettings(database, userId);
            if (info.getCount() > 0) {
                info.moveToFirst();
                pushNotifi = info.getInt(0);
                emailNotifi = info.getInt(1);
                pushEmail = info.getString(2);
                savedEmail = info.getString(3);
            }
            info.close();
        }

        // An empty push address falls back to the stored address; the field stays blank when both
        // are empty.
        if (TextUtils.isEmpty(pushEmail)) {
            if (!TextUtils.isEmpty(savedEmail)) {
                pushEmail = savedEmail;
            }
        }
        email_et.setText(pushEmail);

        // Only a stored 1 shows a switch as on; any other number shows it off.
        push_sw.setChecked(pushNotifi == 1);
        email_sw.setChecked(emailNotifi == 1);

        // Toggling only updates the field; nothing is saved until onDestroy.
        push_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pushNotifi = 1;
                } else {
                    pushNotifi = 0;
                }
            }
        });

        email_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emailNotifi = 1;
                } else {
                    emailNotifi = 0;
                }
            }
        });

    }

    @Override
    public final void onDestroy() {

	    if(!TextUtils.isEmpty(userId)){
		    // The typed address is trimmed and saved even when empty, replacing the loaded one.
		    pushEmail = email_et.getText().toString().trim();
		    AppUtils.formatUtcTimestamp(System.currentTimeMillis());

		    ContentValues values = new ContentValues();
		    values.put("push_notifi", Integer.valueOf(pushNotifi));
		    values.put("email_notifi", Integer.valueOf(emailNotifi));
		    values.put("push_email", pushEmail);
		    // upload 0 marks the local row as not yet synced. It stays 0 if the background work
		    // throws, because markUserUploaded is then never reached.
		    values.put("upload", Integer.valueOf(0));
		    database.update("User", values, "userID = ?", new String[]{userId});
			// The runnable reads pushNotifi, emailNotifi and pushEmail when it runs, after this
			// method has returned.
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					// One network-based timestamp is written both to the remote record and by
					// markUserUploaded, so the two copies carry the same update time.
					String updateTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
					try {
						String pushData = SyncUtils.setPushData(pushNotifi, emailNotifi, pushEmail);
						AwUserTable userTable = AwDbUtils.getUserData(userId);
						userTable.setPush(pushData);
						userTable.setUpdateAt(updateTime);
						AwDbUtils.insertUser(userTable);
						FaxDao.markUserUploaded(database, updateTime, userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	    }

        super.onDestroy();

    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
