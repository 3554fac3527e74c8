/*
 * Runs SendFaxTask.doInBackground directly on the test thread against the server rule, then reads
 * the results back from the Faxinfo table. storeFax writes a small PDF and inserts a row with
 * status 3. The send test expects status 1 after the call, then status 4 with deliveredAt once
 * MenuActivity has run. The rate test expects status 2 with an error text. storeFax, status and
 * column are static, so SendFaxCredentialsTest reuses them.
 */
package app.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.faxtest.activity.MenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.StandInServerRule;
import app.db.FaxDatabaseHelper;

/** Sending through the fax provider stand-in, which allows one send a minute here. */
@RunWith(RobolectricTestRunner.class)
public class SendFaxTaskTest {

    @Rule
    public StandInServerRule server = new StandInServerRule("--rate-limit", "1", "--complete-after", "0.5");

    @Test
    public void sentFaxCompletesOnTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long uuid = storeFax(context, "5550100");
        assertEquals("success", new SendFaxTask(context).doInBackground(new Object[]{uuid}));
        assertEquals(1, status(context, uuid));

        ActivityController<MenuActivity> home = Robolectric.buildActivity(MenuActivity.class).setup();
        // Polls for up to about 10 seconds while the row is still 1, idling the main looper so the
        // home screen's work can move it on.
        for (int i = 0; i < 200 && status(context, uuid) == 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        home.pause().stop().destroy();
        assertEquals(4, status(context, uuid));
        assertTrue(column(context, uuid, "deliveredAt") != null && Long.parseLong(column(context, uuid, "deliveredAt")) > 0);
    }

    @Test
    public void rateLimitedSendIsRetriedThenFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first send takes the one allowed slot, so the second one is refused.
        new SendFaxTask(context).doInBackground(new Object[]{storeFax(context, "5550100")});
        long second = storeFax(context, "5550101");
        new SendFaxTask(context).doInBackground(new Object[]{second});
        assertEquals(2, status(context, second));
        assertTrue(column(context, second, "error").startsWith("Rate limit exceeded"));
    }

    public static long storeFax(Context context, String number) throws Exception {
        // The PDF is named after the number, so each stored fax needs a distinct number to get its
        // own file.
        File pdf = new File(context.getFilesDir(), number + ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Minimal one-page PDF body, written as ASCII.
            out.write("%PDF-1.4\n1 0 obj<</Type /Page>>endobj\n%%EOF\n".getBytes("US-ASCII"));
        }
        SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", pdf.getAbsolutePath());
        values.put("number", number);
        values.put("tittle", "1");
        values.put("pages", 1);
        values.put("cost", 10);
        values.put("status", 3);
        // The row id that insert returns is the uuid that status and column look up.
        return db.insert("Faxinfo", null, values);
    }

    static int status(Context context, long uuid) {
        return Integer.parseInt(column(context, uuid, "status"));
    }

    public static String column(Context context, long uuid, String name) {
        SQLiteDatabase db = new FaxDatabaseHelper(context).getReadableDatabase();
        // name is pasted into the SQL, so callers pass a fixed column name; uuid travels as a
        // bound argument.
        try (Cursor c = db.rawQuery("select " + name + " from Faxinfo where uuid = ?", new String[]{"" + uuid})) {
            // The row is expected to exist; the first column of the first row is returned as text.
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
