/*
 * Robolectric tests for the failed-fax list, and the shared helpers the other list tests call.
 * storeFax writes a tiny PDF and a Faxinfo row, db opens the app's database, column reads one
 * value back, and list waits until a RecyclerView has a given number of rows and lays it out so
 * its children exist. Each test gets a StandInServerRule for the server calls the screens make,
 * and the delete test polls until the cloud record is marked.
 */
package com.example.faxtest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.fragment.FaxActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.StandInServerRule;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

/** The failed-fax list: grouping, opening, resending and deleting to Trash. */
@RunWith(RobolectricTestRunner.class)
public class FaxListTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** Stores a fax of the given status dated daysAgo days back; returns its uuid. */
    public static long storeFax(Context context, int status, int daysAgo, String faxid) throws Exception {
        // nanoTime in the name keeps several faxes stored in one test from sharing a file.
        File pdf = new File(context.getFilesDir(), "fax" + System.nanoTime() + ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Just a PDF header and end marker, enough for code that checks for a PDF or reads its
            // first bytes.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        ContentValues values = new ContentValues();
        // The date is moved back in whole days, using long arithmetic; daysAgo = 3 subtracts 259
        // 200 000 ms.
        values.put("date", AppUtils.formatTimestampCompact(System.currentTimeMillis() - daysAgo * 86400000L));
        values.put("path", pdf.getAbsolutePath());
        values.put("number", "5550100");
        values.put("tittle", "1");
        values.put("pages", 1);
        values.put("cost", 1);
        values.put("iscover", 0);
        values.put("isitfax", 0);
        values.put("isClear", 1);
        values.put("infolder", 0);
        values.put("status", status);
        values.put("faxid", faxid);
        // The returned row id is what the tests use as the fax's uuid.
        return db(context).insert("Faxinfo", null, values);
    }

    public static SQLiteDatabase db(Context context) {
        return new FaxDatabaseHelper(context).getWritableDatabase();
    }

    public static String column(Context context, long uuid, String name) {
        // The column name is joined into the SQL text, so callers pass only fixed column names.
        // The row is expected to exist.
        Cursor c = db(context).rawQuery("select " + name + " from Faxinfo where uuid = ?", new String[]{"" + uuid});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** Runs the main looper until the list shows count rows, and lays it out. */
    public static RecyclerView list(android.app.Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list);
        // The list may fill from other threads, so each round sleeps 20 ms and then runs pending
        // main-looper work. After 100 rounds (about 2 s) it stops without failing and leaves the
        // check to the caller.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // An explicit measure and layout at 1080 × 5000 px makes the RecyclerView create its child
        // views, which getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void failedFaxesAreGroupedAndOpenTheDetail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two status-2 faxes, from today and three days back, appear in the list. The status-4 fax
        // does not, giving four rows: a header and a fax for each date group.
        storeFax(context, 2, 0, "0");
        storeFax(context, 2, 3, "0");
        storeFax(context, 4, 0, "0");
        FaxActivity activity = Robolectric.buildActivity(FaxActivity.class).setup().get();
        RecyclerView list = list(activity, 4);
        assertEquals(4, activity.items.size());
        assertEquals(context.getString(R.string.today), activity.items.get(0).get("title"));
        assertEquals(context.getString(R.string.before_7_days), activity.items.get(2).get("title"));

        // Child 1 is the first fax row, under the today header.
        list.getChildAt(1).findViewById(R.id.content_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Detail.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("dataType", -1));

        // The same row's send button opens the send screen in resend mode.
        list.getChildAt(1).findViewById(R.id.send_tv).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendFaxActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("reSend", false));
    }

    @Test
    public void deleteMovesTheFaxToTrashAndMarksTheCloudRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A nonzero faxid gives the fax a cloud record for the delete to mark.
        long uuid = storeFax(context, 2, 0, "4242");
        FaxActivity activity = Robolectric.buildActivity(FaxActivity.class).setup().get();
        RecyclerView list = list(activity, 2);
        list.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        // "Sure" is the delete dialog's negative button, as in the app's other delete dialogs.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deletion is local first: isDelete and toTrash are set by the time the main looper is
        // idle.
        assertEquals("1", column(context, uuid, "isDelete"));
        assertEquals("1", column(context, uuid, "toTrash"));
        // The upload flag is set after the server call returns, so it is polled for up to 100 × 50
        // ms.
        for (int i = 0; i < 100 && !"1".equals(column(context, uuid, "upload")); i++) {
            Thread.sleep(50);
        }
        assertEquals("1", column(context, uuid, "upload"));
        assertEquals(0, activity.faxCount);
    }
}
