/*
 * Screen for backing up app data to Google Drive, restoring it, and switching the auto backup and
 * Wi-Fi-only options, with all state kept in the "TinyFax" shared preferences. Every Drive action
 * needs a signed-in Google account. If a saved account name and a last signed-in account exist,
 * the click handler builds the Drive client at once. Otherwise it records the action in
 * pendingAction and starts sign-in with request code 1, and onActivityResult resumes that action
 * after sign-in succeeds. Backups and the restore history lookup run as tasks on the shared
 * executor, and auto backup is an AlarmManager broadcast to AlarmReceiver that scheduleAutoBackup
 * sets or cancels.
 */
package com.example.faxtest.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.backup.BackupHistoryTask;
import app.backup.BackupHost;
import app.backup.BackupListener;
import app.backup.BackupTask;
import app.backup.RestoreHost;
import app.base.StatusBarActivity;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.receiver.AlarmReceiver;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.IntentFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the backup callbacks so that the activity can be the listener of each BackupTask it
 * starts and the object passed to the BackupTask and BackupHistoryTask constructors.
 */
public class BackupActivity extends StatusBarActivity implements BackupListener,
        BackupHost, RestoreHost {
    // region Member
    private static final int ACTION_BACKUP = 0;
    /**
     * These codes are the values of pendingAction that onActivityResult compares against to decide
     * which action to resume once sign-in returns.
     */
    private static final int ACTION_RESTORE = 1;
    private static final int ACTION_AUTOBACKUP = 2;

    public Toolbar toolbar;
    public RelativeLayout autoBackupLayout, wifiBackupLayout;
    public SwitchCompat autoBackupSwitch, wifiBackupSwitch;
    public TextView lastBackupText, backupButton, restoreButton;

    public SharedPreferences preferences;
    /**
     * Boxed flags loaded in onCreate from auto_backup and wifi_backup. Each handler flips the
     * flag, the switch and the stored value together so that all three stay in step.
     */
    public Boolean autoBackupEnabled, wifiBackupEnabled;

    public GoogleSignInClient signInClient;
    /**
     * The credential and driveService stay null until the first Drive action. Each action rebuilds
     * them from the current account, so they always follow the most recent sign-in.
     */
    public GoogleAccountCredential credential;
    public Drive driveService;
    public ArrayList items;

    /**
     * Stays -1 until a click handler picks an action and is never reset afterwards, so a later
     * sign-in result resumes whichever action was chosen last.
     */
    public int pendingAction = -1;

    /**
     * A fixed pool of three threads shared by every BackupTask and BackupHistoryTask started here.
     * At most three run at once, and further tasks wait in the queue.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);

    public FirebaseAnalytics analytics;

    // endregion

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_layout);

        analytics = FirebaseAnalytics.getInstance(this);

        items = new ArrayList();
        // The defaults mean both options are off and a stored time of 0 means no backup has been
        // recorded yet.
        preferences = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        autoBackupEnabled = preferences.getBoolean("auto_backup", false);
        wifiBackupEnabled = preferences.getBoolean("wifi_backup", false);
        String account = preferences.getString("account", "");
        long lastBackupTime = preferences.getLong("backup_time", 0);

        toolbar = findViewById(R.id.toolbar);
        setStatusBarColor(getResources().getColor(R.color.actionbar_black));
        setSupportActionBar(toolbar);

        autoBackupLayout = findViewById(R.id.auto_backup);
        wifiBackupLayout = findViewById(R.id.wifi_backup);
        autoBackupSwitch = findViewById(R.id.auto_switch);
        wifiBackupSwitch = findViewById(R.id.wifi_switch);
        lastBackupText = findViewById(R.id.time_tv);
        backupButton = findViewById(R.id.backup_bt);
        restoreButton = findViewById(R.id.restore_bt);

        // The last-backup label is filled in only when a positive time was stored. With 0 it keeps
        // whatever visibility the layout gives it.
        if (lastBackupTime > 0){
            String last_backup_title = getResources().getString(R.string.last_backup_time);
            String last_backup_text = last_backup_title + " " + AppUtils.formatDateTimeSeconds(lastBackupTime);
            lastBackupText.setVisibility(View.VISIBLE);
            lastBackupText.setText(last_backup_text);
        }

        autoBackupSwitch.setChecked(autoBackupEnabled);
        wifiBackupSwitch.setChecked(wifiBackupEnabled);

        // Sign-in asks for the email and the Drive file scope. Every GoogleAccountCredential below
        // uses the same scope, so the granted token covers the Drive client.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        // The row and the switch run identical steps: flip the flag, store it, then check the
        // account and reschedule. Analytics fires only when the option is turned on. Turning it
        // off follows the same account path, so with a saved account scheduleAutoBackup(false)
        // cancels the alarm, and without one sign-in still opens.
        autoBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                autoBackupEnabled = !autoBackupEnabled;
                autoBackupSwitch.setChecked(autoBackupEnabled);
                // commit() writes synchronously, so the new value is stored before the account
                // check and any sign-in round trip.
                preferences.edit().putBoolean("auto_backup", autoBackupEnabled).commit();

                if (autoBackupEnabled == true)
                    analytics.logEvent("Auto_backup",null);

                // Check the credential and trigger rescheduling
                pendingAction = ACTION_AUTOBACKUP;
                // googledrivename is written in onActivityResult after a successful sign-in. Null
                // sends the user straight to sign-in.
                String googleDriveName = preferences.getString("googledrivename", null);
                if(googleDriveName != null) {
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BackupActivity.this);
                    // Both the sign-in account and its Android Account must exist. If either is
                    // missing, sign-in starts again and pendingAction lets onActivityResult finish
                    // the job afterwards.
                    if (null != account && null != account.getAccount()) {
                        credential = GoogleAccountCredential.usingOAuth2(
                                BackupActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(account.getAccount());
                        driveService = buildDriveService(BackupActivity.this, credential);

                        // The enable time is stored before the alarm is set or cancelled.
                        saveAutoBackupTime(BackupActivity.this);
                        scheduleAutoBackup(autoBackupEnabled);
                    } else {
                            startActivityForResult(signInClient.getSignInIntent(), 1);
                    }
                }else {
                    // Any exception from starting sign-in here becomes the no-Google-account
                    // toast. The sign-in start in the inner else is not wrapped.
                    try {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }catch (Exception e){
                        showToast(BackupActivity.this,getResources().getString(R.string.no_google_account));
                    }
                }
            }
        });

        // The Wi-Fi-only choice is only stored on this screen. startBackup checks the live
        // connection through AppUtils and does not read this flag.
        wifiBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiBackupEnabled = !wifiBackupEnabled;
                wifiBackupSwitch.setChecked(wifiBackupEnabled);
                preferences.edit().putBoolean("wifi_backup", wifiBackupEnabled).commit();

                if (wifiBackupEnabled == true)
                    analytics.logEvent("Backup_wifionly",null);
            }
        });

        // Same steps as the auto backup row, so tapping either the row or the switch flips the
        // same state.
        autoBackupSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                autoBackupEnabled = !autoBackupEnabled;
                autoBackupSwitch.setChecked(autoBackupEnabled);
                preferences.edit().putBoolean("auto_backup", autoBackupEnabled).commit();

                if (autoBackupEnabled == true)
                    analytics.logEvent("Auto_backup",null);

                // Check the credential and trigger rescheduling
                pendingAction = ACTION_AUTOBACKUP;
                String googleDriveName = preferences.getString("googledrivename", null);
                if(googleDriveName != null) {
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BackupActivity.this);
                    if (null != account && null != account.getAccount()) {
                        credential = GoogleAccountCredential.usingOAuth2(
                                BackupActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(account.getAccount());
                        driveService = buildDriveService(BackupActivity.this, credential);

                        saveAutoBackupTime(BackupActivity.this);
                        scheduleAutoBackup(autoBackupEnabled);
                    } else {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }
                }else {
                    try {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }catch (Exception e){
                        showToast(BackupActivity.this,getResources().getString(R.string.no_google_account));
                    }
                }
            }
        });

        // Same steps as the Wi-Fi row.
        wifiBackupSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiBackupEnabled = !wifiBackupEnabled;
                wifiBackupSwitch.setChecked(wifiBackupEnabled);
                preferences.edit().putBoolean("wifi_backup", wifiBackupEnabled).commit();

                if (wifiBackupEnabled == true)
                    analytics.logEvent("Backup_wifionly",null);
            }
        });

        // With a valid account the backup starts immediately. Otherwise onActivityResult calls
        // startBackup after sign-in because pendingAction is ACTION_BACKUP.
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = ACTION_BACKUP;
                String googleDriveName = preferences.getString("googledrivename", null);
                if(googleDriveName != null) {
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BackupActivity.this);
                    if (null != account && null != account.getAccount()) {
                        credential = GoogleAccountCredential.usingOAuth2(
                                BackupActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(account.getAccount());
                        driveService = buildDriveService(BackupActivity.this, credential);

                        startBackup();
                    } else {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }
                }else {
                    try {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }catch (Exception e){
                        e.printStackTrace();
                        showToast(BackupActivity.this,getResources().getString(R.string.no_google_account));
                    }
                }
            }
        });

        // Restore first runs BackupHistoryTask on the Drive client with this activity attached.
        // Restore_times is logged when that lookup is launched, not when a restore completes.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = ACTION_RESTORE;
                String googleDriveName = preferences.getString("googledrivename", null);
                if(googleDriveName != null) {
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BackupActivity.this);
                    if (null != account && null != account.getAccount()) {
                        credential = GoogleAccountCredential.usingOAuth2(
                                BackupActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(account.getAccount());
                        driveService = buildDriveService(BackupActivity.this, credential);

                        BackupHistoryTask task = new BackupHistoryTask(BackupActivity.this);
                        task.activity = BackupActivity.this;
                        task.executeOnExecutor(executor, driveService);

                        analytics.logEvent("Restore_times",null);

                    } else {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }
                }else {
                    try {
                        startActivityForResult(signInClient.getSignInIntent(), 1);
                    }catch (Exception e){
                        showToast(BackupActivity.this,getResources().getString(R.string.no_google_account));
                    }
                }

            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the only one this screen starts, and it always means Google sign-in.
        if (requestCode == 1) {
            // On a cancelled or failed sign-in for auto backup, the flag, preference and switch
            // are turned off together. No pending action runs.
            if (resultCode != Activity.RESULT_OK) {
                if (pendingAction == ACTION_AUTOBACKUP) {
                    autoBackupEnabled = false;
                    preferences.edit().putBoolean("auto_backup", autoBackupEnabled).commit();
                }
                // The switch is reset to the current flag for every action, so a cancelled auto
                // backup sign-in shows the option off.
                autoBackupSwitch.setChecked(autoBackupEnabled);
                return;
            }

            // getResult throws ApiException when sign-in failed. The catch only prints the trace,
            // so the pending action does not run and the screen stays as it is.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (null != account) {
                    String gmail = account.getEmail();
                    credential = GoogleAccountCredential.usingOAuth2(
                            this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(account.getAccount());
                    driveService = buildDriveService(this, credential);

                    // Storing the email lets later clicks skip sign-in while the last signed-in
                    // account is still present. The googledrive flag is also set to true.
                    preferences.edit().putString("googledrivename", gmail).commit();
                    preferences.edit().putBoolean("googledrive", true).commit();

                    // Resumes the action chosen before sign-in. A value of -1 matches no branch
                    // and does nothing.
                    if (pendingAction == ACTION_BACKUP) {
                        startBackup();
                    } else if (pendingAction == ACTION_RESTORE){
                        BackupHistoryTask historytask = new BackupHistoryTask(this);
                        historytask.activity = this;
                        historytask.executeOnExecutor(executor, driveService);
                        analytics.logEvent("Restore_times",null);
                    } else if (pendingAction == ACTION_AUTOBACKUP) {
                        saveAutoBackupTime(this);

                        scheduleAutoBackup(autoBackupEnabled);
                    }
                }else {
                    // A successful result with a null account closes the screen.
                    finish();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up button, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the activity as the Context and shows a long toast.
     */
    public static void showToast(BackupActivity activity, String content) {
        Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a Drive client that authorizes requests with the given credential. Its root URL comes
     * from the faxapp.server system property, or from the fixed default when that property is
     * unset. The activity argument is not used.
     */
    public static Drive buildDriveService(BackupActivity activity, GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential)
                .setRootUrl(System.getProperty("faxapp.server", "http://127.0.0.1:8765/")).build();
    }

    @Override
    public final void onBackupError(int errorCode) {
        // Code -2 shows the no-data message, and any other code is shown raw, e.g. -5 gives
        // "Failed to backup. Error code: -5".
        if (errorCode == -2) { // No data
            Toast.makeText(this, "No data to back up.", Toast.LENGTH_LONG).show();
        } else {
            String message = "Failed to backup. Error code: " + errorCode;
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public final void onBackupSucceeded(long timestamp) {
        // The time is stored under backup_time, the key onCreate reads, so the label still shows
        // after the screen is reopened.
        preferences.edit().putLong("backup_time", timestamp).commit();

        String backupTimeTitle = getResources().getString(R.string.last_backup_time);
        String backupTimeText = backupTimeTitle + " " + AppUtils.formatDateTimeSeconds(timestamp);

        lastBackupText.setVisibility(View.VISIBLE);
        lastBackupText.setText(backupTimeText);
    }

    /**
     * On Wi-Fi the backup starts at once. Otherwise a dialog asks first: Cancel does nothing and
     * Back up starts the same task. Each start creates a new BackupTask with this activity as
     * listener and runs it on the shared executor with the driveService the caller just built.
     * Backup_times is logged only when a task actually starts.
     */
    public final void startBackup() {
        // check wifi
        if (AppUtils.isWifiConnected(this) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
            String message = getResources().getString(R.string.backup_no_wifi);
            builder.setMessage(message);
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.setPositiveButton(getResources().getString(R.string.back_up), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BackupTask task = new BackupTask(BackupActivity.this);
                    task.listener = BackupActivity.this;
                    task.executeOnExecutor(executor, driveService);

                    analytics.logEvent("Backup_times",null);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            BackupTask task = new BackupTask(BackupActivity.this);
            task.listener = BackupActivity.this;
            task.executeOnExecutor(executor, driveService);

            analytics.logEvent("Backup_times",null);
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds under auto_backup_time. It is static and
     * reaches the preferences through the activity passed in.
     */
    public static void saveAutoBackupTime(BackupActivity activity) {
        long currentTime = System.currentTimeMillis();
        activity.preferences.edit().putLong("auto_backup_time", currentTime).commit();
    }

    // schedule autobackup
    public final void scheduleAutoBackup(Boolean enabled) {
        // The start time comes from IntentFactory.createCalendar, gets its seconds and
        // milliseconds zeroed, and is then moved seven days ahead. AlarmManager.set schedules a
        // single delivery at that time.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar cal = IntentFactory.createCalendar(11,0,12,0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, 7);
        long runTime = cal.getTimeInMillis();

        // cancel removes only an alarm whose PendingIntent matches this one, so the action, target
        // class and request code 2022 are built once and shared by both branches. FLAG_IMMUTABLE
        // satisfies the mutability flag that newer Android versions require.
        Intent intent = new Intent("TINYFAX_AUTO_BACKUP");
        intent.setClass(BackupActivity.this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BackupActivity.this, 2022,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
        if (enabled == true) {
            Log.e("tinyfax", "AlarmManager set>>>");
            alarmManager.set(AlarmManager.RTC_WAKEUP, runTime, pendingIntent);
        }
        else {
            Log.e("tinyfax", "AlarmManager cancel>>>");
            alarmManager.cancel(pendingIntent);
        }
    }
}
