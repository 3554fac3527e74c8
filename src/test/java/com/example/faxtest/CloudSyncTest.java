/*
 * Checks cloud sync for a signed-in account against the server run by StandInServerRule. The
 * account is supplied through the "faxapp.google.account" system property and cleared after each
 * test. The first test starts the app with login preferences and waits for an IdentityId to
 * appear, then for the cloud user row under it. The second test seeds one remote fax, one local
 * fax and one local folder that are not uploaded, then runs MenuActivity. It polls the local
 * database until the remote fax is pulled and both local rows show upload 1, then checks that the
 * remote table holds one copy of each.
 */
package com.example.faxtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.activity.MenuActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.StandInServerRule;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static final String ACCOUNT = "someone@example.com";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @After
    public void signOut() {
        // System properties outlive a test in the same JVM, so without this the account would
        // reach later tests.
        System.clearProperty("faxapp.google.account");
    }

    @Test
    public void signedInStartCreatesTheCloudUser() throws Exception {
        System.setProperty("faxapp.google.account", ACCOUNT);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preferences are in place before the launcher reads
        // them.
        prefs.edit().putBoolean("islogin", true).putString("account", ACCOUNT).putInt("awDb_update", 1).commit();

        Activity home = AppStart.launch();
        assertTrue(home instanceof MenuActivity);

        AwUserTable user = null;
        // Polls up to 300 times at 50 ms (about 15 s). IdentityId stays empty until sign-in has
        // stored it, and only then can the user row be looked up.
        for (int i = 0; i < 300 && user == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            String id = prefs.getString("IdentityId", "");
            if (!TextUtils.isEmpty(id)) {
                user = AwDbUtils.getUserData(id);
            }
        }
        ((MenuActivity) home).activeFlag = false;
        assertNotNull(user);
        assertEquals(ACCOUNT, user.getEmail());
    }

    @Test
    public void syncLoopMovesFaxRecordsBothWays() throws Exception {
        System.setProperty("faxapp.google.account", ACCOUNT);
        // The identity is written straight into preferences, so no sign-in wait is needed, and the
        // remote record's user id matches it.
        String identity = "us-east-1:0000-test";
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit().putBoolean("islogin", true)
                .putString("account", ACCOUNT).putString("IdentityId", identity).commit();
        AwFaxTable changed = new AwFaxTable();
        changed.setFaxID("4242");
        changed.setUserID(identity);
        changed.setType(0);
        changed.setStatus(4);
        changed.setPages(2);
        changed.setToNumber("5550123");
        changed.setAreaCode("1");
        changed.setDate(AppUtils.formatTimestampCompact(System.currentTimeMillis()));
        changed.setUpdateAt(AppUtils.formatUtcTimestamp(System.currentTimeMillis()));
        AwDbUtils.insertFax(changed);
        SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();
        ContentValues local = new ContentValues();
        local.put("faxid", "777");
        local.put("status", 4);
        local.put("pages", 1);
        local.put("number", "5550199");
        local.put("tittle", "1");
        local.put("date", AppUtils.formatTimestampCompact(System.currentTimeMillis()));
        // upload 0 is the not-yet-pushed state; the loop below waits for it to turn to 1.
        local.put("upload", 0);
        db.insert("Faxinfo", null, local);
        // a folder whose uuid is the fax's (both rows are the first of their tables)
        ContentValues folder = new ContentValues();
        folder.put("name", "Clients");
        folder.put("createTime", System.currentTimeMillis());
        folder.put("updateAt", System.currentTimeMillis());
        folder.put("folderID", "F-1");
        db.insert("Folder", null, folder);

        ActivityController<MenuActivity> home = Robolectric.buildActivity(MenuActivity.class).setup();

        String pulled = null;
        boolean pushed = false, folderPushed = false;
        // Ends once all three changes are seen, or after 200 polls of 50 ms.
        for (int i = 0; i < 200 && (pulled == null || !pushed || !folderPushed); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Only the remote record has faxid 4242, so finding a local row for it means the fax
            // was pulled.
            try (Cursor c = db.rawQuery("select number from Faxinfo where faxid = ?", new String[]{"4242"})) {
                pulled = c.moveToFirst() ? c.getString(0) : null;
            }
            try (Cursor c = db.rawQuery("select upload from Faxinfo where faxid = ?", new String[]{"777"})) {
                pushed = c.moveToFirst() && c.getInt(0) == 1;
            }
            try (Cursor c = db.rawQuery("select upload from Folder where folderID = ?", new String[]{"F-1"})) {
                folderPushed = c.moveToFirst() && c.getInt(0) == 1;
            }
        }
        // Home is torn down before the asserts so its sync stops running.
        home.pause().stop().destroy();
        assertEquals("5550123", pulled);
        assertTrue(pushed);
        assertTrue(folderPushed);
        // A count of exactly 1 also catches the local fax being pushed twice.
        assertEquals(1, AwDbUtils.getFaxDataByUser(identity, "0").stream().filter(f -> "777".equals(f.getFaxID())).count());
        assertEquals(1, AwDbUtils.getFaxDataByUser(identity, "0").stream().filter(f -> "F-1".equals(f.getFaxID())).count());
    }
}
