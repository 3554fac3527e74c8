/*
 * Opens ReceiveFaxPreviewActivity on a one-page fax 501 that each test builds itself: a real PDF
 * on disk plus its Faxinfo row. The tests then drive the lock, delete, share and copy actions.
 * Results are read back from the Faxinfo row, the TinyFax preferences, the activity's result and
 * the clipboard. open() must run before any action, because the intent it builds carries the row's
 * uuid and the path the actions work on.
 */
package com.example.faxtest.receiveFax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.StandInServerRule;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

/** The received fax's own screen: lock, delete, share and copy the sender's number. */
@RunWith(RobolectricTestRunner.class)
public class ReceivePreviewTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened through the same helper class the app uses, once per test instance.
     */
    private final SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();

    @Test
    public void lockSetsThePasscodeOnceConfirmedAndLocksTheFax() throws Exception {
        ReceiveFaxPreviewActivity preview = open();
        preview.findViewById(R.id.psw_rl).performClick();
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.psw_et);
        // The first four digits are taken as the new code; after 600 ms of main-looper time the
        // field is cleared so the code can be entered again.
        code.setText("2580");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("", code.getText().toString());
        // Typing the same code again confirms it, which saves pdf_passcode, locks the row and
        // relabels the button with the lock string.
        code.setText("2580");

        assertEquals("2580", context.getSharedPreferences("TinyFax", 0).getString("pdf_passcode", null));
        assertEquals("1", column("isEncode"));
        assertEquals(context.getString(R.string.lock), preview.passcodeText.getText().toString());
    }

    @Test
    public void deleteMovesTheFaxToTrashAndReturnsOk() throws Exception {
        ReceiveFaxPreviewActivity preview = open();
        preview.findViewById(R.id.delete_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The screen returns RESULT_OK and finishes, and the row is only flagged for the trash,
        // not removed.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        assertEquals("1", column("isDelete"));
        assertEquals("1", column("toTrash"));
    }

    @Test
    public void shareSendsThePdfAndCopyTakesTheSenderNumber() throws Exception {
        ReceiveFaxPreviewActivity preview = open();
        preview.findViewById(R.id.share_rl).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT; the PDF travels as a one-item
        // EXTRA_STREAM list.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).toString().endsWith("501.pdf"));

        // The copy menu item puts the sender's number, passed as the fromNumber extra, on the
        // clipboard.
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+12125550123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private ReceiveFaxPreviewActivity open() throws Exception {
        // The fixed file name ends in 501.pdf, which the share test checks.
        String path = AppUtils.getFileDataPath(context) + "/Receive/501.pdf";
        // The writer needs the Receive folder to exist, so it is made first.
        new File(path).getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(path));
        document.open();
        document.add(new Paragraph("Received"));
        document.close();
        ContentValues values = new ContentValues();
        values.put("faxid", "501");
        values.put("phone", "+12125550123");
        values.put("pages", 1);
        values.put("status", 0);
        values.put("path", path);
        values.put("date", AppUtils.formatUtcTimestamp(System.currentTimeMillis()));
        // insert returns the new row id, which goes to the activity as an int uuid extra.
        long uuid = db.insert("Faxinfo", null, values);

        Intent intent = new Intent(context, ReceiveFaxPreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("pages", 1);
        intent.putExtra("uuid", (int) uuid);
        intent.putExtra("faxid", 501);
        intent.putExtra("fromNumber", "+12125550123");
        intent.putExtra("isEncode", 0);
        return Robolectric.buildActivity(ReceiveFaxPreviewActivity.class, intent).setup().get();
    }

    private String column(String name) {
        // The column name is joined into the SQL text; only the fixed names these tests pass ever
        // reach it.
        try (Cursor c = db.rawQuery("select " + name + " from Faxinfo where faxid = ?", new String[]{"501"})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
