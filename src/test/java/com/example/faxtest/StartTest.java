/*
 * Drives the first launch: the welcome screen's start button leads to the policy screen, and
 * accepting there starts MenuActivity. The test then seeds Faxinfo rows and launches again,
 * expecting home's failed and sent counters to reflect them. A second test marks the user logged
 * in and checks that each home entry starts its matching screen, and that the screen stays open
 * when started.
 */
package com.example.faxtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.document.DocumentActivity;
import com.example.faxtest.fragment.DraftActivity;
import com.example.faxtest.fragment.FaxActivity;
import com.example.faxtest.fragment.SentActivity;
import com.example.faxtest.fragment.TrashActivity;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.example.faxtest.activity.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.db.FaxDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchWelcomesThenAcceptedLaunchShowsHomeCounts() throws Exception {
        Activity welcome = AppStart.launch();
        assertTrue(welcome instanceof Activity_Welcome);

        // getNextStartedActivity hands each started intent out once, so it is read right after the
        // click that started it.
        welcome.findViewById(R.id.start_tv).performClick();
        Activity policy = AppStart.start(shadowOf(welcome).getNextStartedActivity());
        assertTrue(policy instanceof PolicyActivity);
        policy.findViewById(R.id.accept_tv).performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(policy).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());

        SQLiteDatabase db = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Two rows with status 2 and one with status 4; the counters below expect failed to show
        // "2" and sent to show "1".
        addFax(db, 2);
        addFax(db, 2);
        addFax(db, 4);
        // With the policy now accepted, launching again is expected to land on home directly.
        Activity menu = AppStart.launch();
        assertTrue(menu instanceof MenuActivity);
        TextView failed = menu.findViewById(R.id.failed_count_tv);
        TextView sent = menu.findViewById(R.id.sent_count_tv);
        // The counters are filled asynchronously, so this waits up to 100 polls of 20 ms (about 2
        // s) for the failed count to read "2".
        for (int i = 0; i < 100 && !"2".contentEquals(failed.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("2", failed.getText().toString());
        assertEquals("1", sent.getText().toString());
    }

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        // With islogin true, launch is expected to reach home.
        RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", 0).edit().putBoolean("islogin", true).commit();
        Activity menu = AppStart.launch();
        // entries and screens pair up by index, so both arrays must keep the same length and
        // order.
        int[] entries = {R.id.failed_ll, R.id.draft_ll, R.id.sent_ll, R.id.scan_ll, R.id.trash_ll,
                R.id.settings_ll, R.id.new_fax_bt, R.id.received_ll};
        Class<?>[] screens = {FaxActivity.class, DraftActivity.class, SentActivity.class, DocumentActivity.class,
                TrashActivity.class, NewSettingActivity.class, SendFaxActivity.class, SubscribeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Starting each target shows it does not finish itself on creation.
            assertFalse(AppStart.start(next).isFinishing());
        }
    }

    /**
     * Only status and pages are set; the other columns keep their table defaults.
     */
    private static void addFax(SQLiteDatabase db, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("pages", 1);
        db.insert("Faxinfo", null, values);
    }
}
