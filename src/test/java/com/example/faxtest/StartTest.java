package com.example.faxtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;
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

        welcome.findViewById(R.id.start_tv).performClick();
        Activity policy = AppStart.start(shadowOf(welcome).getNextStartedActivity());
        assertTrue(policy instanceof PolicyActivity);
        policy.findViewById(R.id.accept_tv).performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(policy).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());

        SQLiteDatabase db = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        addFax(db, 2);
        addFax(db, 2);
        addFax(db, 4);
        Activity menu = AppStart.launch();
        assertTrue(menu instanceof MenuActivity);
        TextView failed = menu.findViewById(R.id.failed_count_tv);
        TextView sent = menu.findViewById(R.id.sent_count_tv);
        for (int i = 0; i < 100 && !"2".contentEquals(failed.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("2", failed.getText().toString());
        assertEquals("1", sent.getText().toString());
    }

    private static void addFax(SQLiteDatabase db, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("pages", 1);
        db.insert("Faxinfo", null, values);
    }
}
