/*
 * Robolectric tests for the drafts screen. One checks that choosing the status sort is saved under
 * "sort_draft" and regroups a freshly built list. The other checks that scheduling a draft from
 * its detail screen sets an AlarmManager alarm and stores its time in remindTime, and that
 * deleting the draft cancels the alarm and removes the row. Drafts are status-3 Faxinfo rows made
 * through FaxListTest.storeFax and then updated with a number, an updateAt of now and a reminder
 * time.
 */
package com.example.faxtest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.fragment.DraftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.util.AppUtils;

/** The drafts list: the sort kept in prefs, scheduling a draft and deleting its alarm. */
@RunWith(RobolectricTestRunner.class)
public class DraftJobsTest {

    /** A draft of today with the given reminder (0: none). */
    private static long storeDraft(Context context, String number, long remindTime) throws Exception {
        long uuid = FaxListTest.storeFax(context, 3, 0, "0");
        ContentValues values = new ContentValues();
        values.put("number", number);
        // updateAt is set to now, so the default sort puts the draft under the today header.
        values.put("updateAt", AppUtils.formatTimestampCompact(System.currentTimeMillis()));
        values.put("remindTime", remindTime);
        FaxListTest.db(context).update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
        return uuid;
    }

    @Test
    public void theStatusSortIsKeptInPrefs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeDraft(context, "5550100", 0);
        // A reminder one hour ahead (3 600 000 ms) puts this draft in the remind group under the
        // status sort.
        storeDraft(context, "5550101", System.currentTimeMillis() + 3600000L);
        DraftActivity draft = Robolectric.buildActivity(DraftActivity.class).setup().get();
        FaxListTest.list(draft, 3);
        // With two drafts, the default sort gives three rows, a today header first.
        assertEquals(context.getString(R.string.today), draft.items.get(0).name);

        shadowOf(draft).clickMenuItem(R.id.sort);
        ShadowDialog.getLatestDialog().findViewById(R.id.status_rl).performClick();
        // The status sort is saved as 2.
        assertEquals(2, context.getSharedPreferences("TinyFax", 0).getInt("sort_draft", 0));

        // A new activity picks up the saved sort, giving four rows: remind header, the reminding
        // draft, draft header, the other draft.
        DraftActivity again = Robolectric.buildActivity(DraftActivity.class).setup().get();
        FaxListTest.list(again, 4);
        assertEquals(context.getString(R.string.remind), again.items.get(0).name);
        assertEquals("5550101", again.items.get(1).params.get("number"));
        assertEquals(context.getString(R.string.draft), again.items.get(2).name);
    }

    @Test
    public void schedulingADraftSetsTheAlarmAndDeletingItRemovesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An account is stored before scheduling so the detail screen goes ahead with the
        // reminder.
        context.getSharedPreferences("TinyFax", 0).edit().putString("account", "someone@example.com").commit();
        long uuid = storeDraft(context, "5550100", System.currentTimeMillis() + 3600000L);
        DraftActivity draft = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = FaxListTest.list(draft, 2);
        list.getChildAt(1).findViewById(R.id.content_view).performClick();
        // Clicking the row only records the intent it starts. That intent is then used to build
        // the detail screen by hand.
        Intent open = shadowOf(draft).getNextStartedActivity();

        Activity_Detail detail = Robolectric.buildActivity(Activity_Detail.class, open).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.to_am).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The stored remindTime must equal the alarm's trigger time, and the alarm's intent
        // carries the reminder action.
        assertEquals("" + alarm.triggerAtTime, FaxListTest.column(context, uuid, "remindTime"));
        assertEquals("TINYFAX_REMIND_FAX", shadowOf(alarm.operation).getSavedIntent().getAction());

        draft = Robolectric.buildActivity(DraftActivity.class).setup().get();
        list = FaxListTest.list(draft, 2);
        list.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the draft cancels its pending alarm as well as removing its row.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Cursor c = FaxListTest.db(context).rawQuery("select uuid from Faxinfo where uuid = ?", new String[]{"" + uuid});
        assertEquals(0, c.getCount());
        c.close();
    }
}
