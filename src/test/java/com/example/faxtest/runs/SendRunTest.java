package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.AppStart;
import com.example.faxtest.activity.AddCoverActivity;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.activity.SendFaxActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.StandInServerRule;
import app.crop.AppDataHelper;
import app.db.FaxDatabaseHelper;

/**
 * From the app's start: home → new fax; two pages from a picked PDF and a cover page; refused for
 * want of credits, then sent to the stand-in server once the ledger holds credits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendRunTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Robolectric's application context; every helper here opens the same "TinyFax" preferences
     * and database through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void twoPagesAndCoverAreRefusedThenSentWithCredits() throws Exception {
        // Marks the app as signed in before launch; the next assertion relies on this making home
        // a MenuActivity.
        context.getSharedPreferences("TinyFax", 0).edit().putBoolean("islogin", true).commit();
        Activity home = AppStart.launch();
        assertTrue(home instanceof MenuActivity);
        home.findViewById(R.id.new_fax_bt).performClick();
        // The new-fax button asks for a result, so the requested intent is taken from the shadow
        // and the activity is built from it.
        SendFaxActivity send = (SendFaxActivity) start(shadowOf(home).getNextStartedActivityForResult().intent);
        ((MenuActivity) home).activeFlag = false;
        // A ten-digit number; the server record is later expected to show it as "+1 2125550100".
        send.faxNumberEdit.setText("2125550100");
        send.recipientNameEdit.setText("Bob");

        // Pages: the add-pages tile → the sheet's "Files" → a picked two-page PDF (862)
        tile(send, 1).performClick();
        // The add-pages tile opens a dialog with a grid RecyclerView. It must be laid out before
        // its view holders exist.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        layout(sheet);
        // The "Files" entry is found by its label, the third string of resource_menu, rather than
        // by its position in the sheet.
        String files = send.getResources().getStringArray(R.array.resource_menu)[2];
        for (int i = 0; i < sheet.getAdapter().getItemCount(); i++) {
            View item = sheet.findViewHolderForAdapterPosition(i).itemView;
            if (files.contentEquals(((TextView) item.findViewById(R.id.menu_name_tv)).getText())) {
                item.performClick();
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        // 862 is the request code the send screen uses for picking a file.
        assertEquals(862, pick.requestCode);
        // Returns a two-page PDF as the picked file. The send screen adds one docList entry per
        // page, so the list then holds 2.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(SendFaxActivityTest.pdf(2)))));
        assertEquals(2, send.docList.size());

        // Cover: the cover tile → AddCoverActivity → 709
        tile(send, 0).performClick();
        // The cover tile requests AddCoverActivity; the same intent is needed later to deliver its
        // result back.
        Intent toCover = shadowOf(send).getNextStartedActivityForResult().intent;
        AddCoverActivity cover = (AddCoverActivity) start(toCover);
        ((EditText) cover.findViewById(R.id.from_name_et)).setText("Alice");
        ((EditText) cover.findViewById(R.id.subject_et)).setText("Contract");
        // Saving the cover sets its result; that result is passed back to the send screen as if
        // the system had delivered it.
        shadowOf(cover).clickMenuItem(R.id.save);
        shadowOf(send).receiveResult(toCover, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        assertTrue(send.hasCover);
        // Two PDF pages plus the cover page give 3 fax pages.
        assertEquals(3, send.getFaxPages());

        // No credits bought (billing unpaid): the credit check refuses with the code's message
        send.findViewById(R.id.send_bt).performClick();
        // The refusal is the newest dialog; its message must equal send_no_credits formatted with
        // the arguments 30 and 0.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.send_no_credits, 30, 0),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // draftUuid is still -1 after the refusal, so no draft was made for it.
        assertEquals(-1, send.draftUuid);
        png(send, "send-refused.png");
        refusal.dismiss();

        // Credits given by the test's own call through the ledger; the same fax is sent
        AppDataHelper.saveSender(context, new FaxDatabaseHelper(context).getWritableDatabase(), "test credits", "30");
        send.findViewById(R.id.send_bt).performClick();
        png(send, "send-confirm.png");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
        // Confirming gives the draft a uuid, which is the Faxinfo key polled below.
        long uuid = send.draftUuid;
        // Polls until the row's status column reads "1", for up to about ten seconds.
        waitFor(() -> "1".equals(column(uuid, "status")));
        // After the send, the stored credit count reads 0, not the default -1.
        assertEquals(0L, context.getSharedPreferences("TinyFax", 0).getLong("credits", -1));

        String faxId = column(uuid, "faxid");
        String fax = server.get("/v2/faxes/" + faxId);
        assertTrue(fax, fax.contains("+1 2125550100"));
        // Spaces are removed so the check does not depend on how the JSON is spaced.
        assertTrue(fax, fax.replace(" ", "").contains("\"num_pages\":3"));
        assertTrue(new File(server.dataDir, "files/" + faxId + ".pdf").length() > 0);
    }

    @Test
    public void typedDigitsListAnEarlierRecipientAndATapFillsIt() throws Exception {
        // Seeds one earlier fax to Dana at 4155550123; the suggestion list is built from Faxinfo
        // rows like this one.
        new FaxDatabaseHelper(context).getWritableDatabase().execSQL("insert into Faxinfo (number, tittle, recipient, date, status) values (?, ?, ?, ?, ?)",
                new Object[]{"4155550123", "1", "Dana", "20250101000000000", 4});
        Activity home = Runs.home();
        ((MenuActivity) home).activeFlag = false;
        SendFaxActivity send = (SendFaxActivity) Runs.click(home, R.id.new_fax_bt);
        // Three leading digits are enough for the popup to list the matching earlier number.
        send.faxNumberEdit.setText("415");
        assertTrue(send.recipientPopup.isShowing());
        ListView suggestions = (ListView) send.recipientPopup.getContentView();
        assertEquals(1, suggestions.getCount());
        View row = suggestions.getAdapter().getView(0, null, suggestions);
        // The suggestion row shows the number with a "+1 " prefix, while the filled field keeps
        // the bare digits.
        assertEquals("+1 4155550123", ((TextView) row.findViewById(R.id.number_tv)).getText().toString());
        // Tapping the row fills both the number and the name, then closes the popup.
        suggestions.performItemClick(row, 0, 0);
        assertEquals("4155550123", send.getNumberDigits());
        assertEquals("Dana", send.recipientNameEdit.getText().toString());
        assertFalse(send.recipientPopup.isShowing());
    }

    // ------------------------------------------------------------------

    private static Activity start(Intent intent) throws Exception {
        // Resolves the intent's component class by name, then builds the activity with setup()
        // (create, start, resume). The main looper is idled so that work the activity posted
        // during startup runs before the test looks at it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the clickable parent_rl of one page tile. The tests use position 0 for the cover
     * tile and position 1 for the add-pages tile.
     */
    private static View tile(SendFaxActivity send, int position) {
        RecyclerView pages = send.findViewById(R.id.page_rv);
        layout(pages);
        return pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.parent_rl);
    }

    /**
     * A RecyclerView has no view holders until it is measured and laid out. The fixed 1080×4000
     * size makes findViewHolderForAdapterPosition return holders for the rows that fit in that
     * height.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Reads one column of the Faxinfo row with this uuid as a string. It returns null when no row
     * matches, which a waitFor check then treats as not yet true.
     */
    private String column(long uuid, String name) {
        try (Cursor c = new FaxDatabaseHelper(context).getReadableDatabase()
                .rawQuery("select " + name + " from Faxinfo where uuid = ?", new String[]{uuid + ""})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Allows up to 200 rounds of 50 ms, about ten seconds. The main looper is idled each round so
     * callbacks posted by background work run. The final assert fails the test if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(check.getAsBoolean());
    }

    /** With -Drun.png=<dir>, the screen (and a dialog over it) drawn to a PNG there. */
    static void png(Activity activity, String name) throws Exception {
        String dir = System.getProperty("run.png");
        if (dir == null || dir.isEmpty()) {
            return;
        }
        // When the decor view has not been laid out yet (width 0), it is given the same 1080×4000
        // layout so the bitmap has a size.
        new File(dir).mkdirs();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            layout(root);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A showing dialog is drawn on top of the screen. It is measured at 90% of the screen
        // width and at most the screen height, over a half-transparent black dim.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            // Centres the dialog. For example, a 1080-wide screen and a 972-wide dialog give a
            // shift of 54 pixels to the right.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
