/*
 * Robolectric tests of the settings screens for a signed-in user that setup stores in three
 * places: shared preferences, the local database through FaxDao, and the cloud tables through
 * AwDbUtils, with the server rule active for each test. One test flips notification switches and
 * checks both the local row and the cloud user's push text. The other deletes the account and
 * checks the cloud rows, the cleared preferences and the restart. Background work is awaited by
 * shutting down the screen's executor before checking the cloud side.
 */
package com.example.faxtest.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.example.faxtest.Activity_Start;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.activity.NotificationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.StandInServerRule;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsCloudTest {
    /**
     * The same account and identity id key the preferences, the local user row and the cloud user
     * and credit rows.
     */
    private static final String ACCOUNT = "someone@example.com";
    private static final String ID = "us-east-1:settings-test";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private SharedPreferences prefs;
    private SQLiteDatabase db;

    @Before
    public void signedInUser() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        // commit() writes the preferences synchronously, so they are present before any screen is
        // built.
        prefs.edit().putString("account", ACCOUNT).putString("IdentityId", ID).commit();
        db = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The local user row is needed because the notification screen's changes are checked in
        // it.
        FaxDao.insertUserRecord(db, ID, ACCOUNT, "42", 1, "20250101000000000");
        AwUserTable user = new AwUserTable();
        user.setUserID(ID);
        user.setEmail(ACCOUNT);
        user.setUpdateAt("20250101000000000");
        // The cloud user row that the notification and delete flows update.
        AwDbUtils.insertUser(user);
    }

    @Test
    public void notificationSwitchesReachTheLocalAndCloudUser() throws Exception {
        // The email notification item opens NotificationActivity; its started intent is used to
        // build that screen.
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        settings.notifiEmailItem.performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, started).setup();
        NotificationActivity screen = controller.get();
        assertTrue(screen.push_sw.isChecked());
        // Push is turned off, email is turned on and an address is entered. Destroying the screen
        // must store all three before the local row is read.
        screen.push_sw.performClick();
        screen.email_sw.performClick();
        screen.email_et.setText("faxes@example.com");
        controller.pause().stop().destroy();

        // Columns 0, 1 and 2 are checked as the push flag, the email flag and the email address.
        Cursor row = FaxDao.queryUserNotifySettings(db, ID);
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(0));
        assertEquals(1, row.getInt(1));
        assertEquals("faxes@example.com", row.getString(2));
        row.close();
        // The cloud update runs on the screen's executor; shutting it down and waiting up to 20 s
        // ensures the cloud row is final before it is read.
        screen.executorService.shutdown();
        assertTrue(screen.executorService.awaitTermination(20, TimeUnit.SECONDS));
        String push = AwDbUtils.getUserData(ID).getPush();
        assertTrue(push, push.contains("\"pushNotifi\":0") && push.contains("\"emailNotifi\":1"));
        assertTrue(push, push.contains("faxes@example.com"));
    }

    @Test
    public void deleteAccountDeletesCloudRecordsAndRestartsTheApp() throws Exception {
        // A cloud credit of 15 for this user, so the delete has a record to remove.
        AwCreditsTable credit = new AwCreditsTable();
        credit.setUserID(ID);
        credit.setUuid("20250101000000000ADD");
        credit.setCredit(15);
        credit.setCreateAt("20250101000000000");
        AwDbUtils.insertCredit(credit);
        assertEquals(1, AwDbUtils.getCreditsByUser(ID, "0").size());

        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        // The delete item opens a confirmation dialog; its positive button starts the deletion.
        settings.deleteAccountView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button delete = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        delete.performClick();
        // Main-looper tasks run before and after the executor drains, so both the click's posted
        // work and the work the background task posts back complete.
        ShadowLooper.idleMainLooper();
        settings.executor.shutdown();
        assertTrue(settings.executor.awaitTermination(30, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        // After deletion the cloud user is flagged as deleted, the credits are gone, the account
        // preference is empty and the start screen is launched.
        assertEquals(1, AwDbUtils.getUserData(ID).getDeleteAccount());
        assertEquals(0, AwDbUtils.getCreditsByUser(ID, "0").size());
        assertEquals("", prefs.getString("account", ""));
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_Start.class.getName(), relaunch.getComponent().getClassName());
    }
}
