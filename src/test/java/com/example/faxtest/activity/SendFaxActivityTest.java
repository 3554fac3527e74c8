/*
 * Exercises SendFaxActivity, opened on a generated PDF with the justPdf flag, against the server
 * run by StandInServerRule. The tests cover sending and the fax's later status changes in Faxinfo,
 * the cover page, picking from history or contacts, deleting a page, refusing a send for lack of
 * credits, and the page limit with its upgrade path. Further tests cover scheduled sends and
 * reminders through AlarmReceiver and BootReceiver, the ServerConnectThread probe, and the static
 * number and cost checks. Helpers write PDFs with a chosen page count, read Faxinfo columns by
 * uuid and poll while idling the main looper.
 */
package com.example.faxtest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.example.receiver.AlarmReceiver;
import com.example.receiver.BootReceiver;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.StandInServerRule;
import app.base.ServerConnectThread;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;

/** The compose-and-send screen, started as the scanner's "send as fax" starts it. */
@RunWith(RobolectricTestRunner.class)
public class SendFaxActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule("--complete-after", "0.5");

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void composedFaxIsSentToTheProviderAndTurnsSent() throws Exception {
        SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();
        AppDataHelper.saveSender(context, db, "test credits", "30");
        SendFaxActivity activity = open(pdf(2));
        type(activity, "2125550100", "Bob");
        activity.findViewById(R.id.send_bt).performClick();
        // Send opens a confirmation dialog, and the fax is only sent from its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();

        long uuid = activity.draftUuid;
        // The row is found by draftUuid, the uuid the activity gave it.
        waitFor(() -> status(uuid) == 1);
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(620, shadowOf(activity).getResultCode());
        assertEquals(10L, context.getSharedPreferences("TinyFax", 0).getLong("credits", 0));

        String faxId = column(uuid, "faxid");
        String fax = server.get("/v2/faxes/" + faxId);
        assertTrue(fax, fax.contains("+1 2125550100"));
        // Both JSON spacings are accepted, so the check does not depend on how the server formats
        // its output.
        assertTrue(fax, fax.contains("\"num_pages\": 2") || fax.contains("\"num_pages\":2"));
        assertTrue(new File(server.dataDir, "files/" + faxId + ".pdf").length() > 0);

        // The wait for status 4 comes after starting MenuActivity.
        Robolectric.buildActivity(MenuActivity.class).setup();
        waitFor(() -> status(uuid) == 4);
    }

    @Test
    public void coverPageFromAddCoverGoesFirst() {
        SendFaxActivity activity = open(pdf(1));
        type(activity, "2125550100", "Bob");
        RecyclerView pages = activity.findViewById(R.id.page_rv);
        // Position 0 of the page list is the cover entry; tapping it starts AddCoverActivity for a
        // result.
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_rl).performClick();
        Intent toCover = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddCoverActivity.class.getName(), toCover.getComponent().getClassName());

        AddCoverActivity cover = Robolectric.buildActivity(AddCoverActivity.class, toCover).setup().get();
        ((EditText) cover.findViewById(R.id.from_name_et)).setText("Alice");
        ((EditText) cover.findViewById(R.id.subject_et)).setText("Contract");
        shadowOf(cover).clickMenuItem(R.id.save);
        assertEquals(709, shadowOf(cover).getResultCode());
        // Delivers the cover screen's result back to the sender screen, as the framework would.
        shadowOf(activity).receiveResult(toCover, 709, shadowOf(cover).getResultIntent());

        assertTrue(activity.hasCover);
        assertEquals("Alice", activity.coverName);
        // One PDF page plus the cover makes 2.
        assertEquals(2, activity.getFaxPages());
        assertEquals("2125550100", activity.getNumberDigits());
    }

    @Test
    public void recentRecipientFillsTheNumber() throws Exception {
        SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();
        db.execSQL("insert into Faxinfo (number, tittle, recipient, date, status) values (?, ?, ?, ?, ?)",
                new Object[]{"2079460000", "44", "London office", "20250101000000000", 4});
        SendFaxActivity activity = open(pdf(1));
        activity.findViewById(R.id.history_iv).performClick();
        Intent toHistory = shadowOf(activity).getNextStartedActivityForResult().intent;
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
        RecyclerView list = history.findViewById(R.id.recycle_view);
        // The history list loads asynchronously, so this waits for the item and its bound view
        // holder.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(600, shadowOf(history).getResultCode());
        shadowOf(activity).receiveResult(toHistory, 600, shadowOf(history).getResultIntent());

        // The country code is shown from the row's tittle column with a "+" in front.
        assertEquals("+44", ((TextView) activity.findViewById(R.id.country_code_tv)).getText().toString());
        assertEquals("2079460000", activity.getNumberDigits());
        assertEquals("London office", ((EditText) activity.findViewById(R.id.recipient_name_et)).getText().toString());
    }

    @Test
    public void deletedPageLeavesTheFax() {
        SendFaxActivity activity = open(pdf(3));
        // Confirming the dialog puts the page list into delete mode, which shows the delete icon
        // on each page.
        activity.findViewById(R.id.delete_pages_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
        RecyclerView pages = activity.findViewById(R.id.page_rv);
        // Measuring and laying out with room to spare binds the holders, so position 3 (the third
        // page, after the cover entry at 0) has a view.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 4000);
        View delete = pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.delete_iv);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(2, activity.docList.size());
        assertEquals(2, activity.pageCount);
    }

    @Test
    public void tooFewCreditsRefuseTheSend() {
        SendFaxActivity activity = open(pdf(2));
        type(activity, "2125550100", "Bob");
        activity.findViewById(R.id.send_bt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No sender credits were saved here, so the message is formatted with 20 needed and 0
        // held.
        assertEquals(context.getString(R.string.send_no_credits, 20, 0),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // -1 shows that no Faxinfo row was created for the refused send.
        assertEquals(-1, activity.draftUuid);
    }

    @Test
    public void pageLimitUpgradeOpensSubscribe() {
        // Two pages over the limit: the list is cut to PAGE_LIMIT pages and the limit dialog
        // opens.
        SendFaxActivity activity = open(pdf(SendFaxActivity.PAGE_LIMIT + 2));
        assertEquals(SendFaxActivity.PAGE_LIMIT, activity.docList.size());
        assertTrue(activity.pageLimitDialog.isShowing());
        activity.pageLimitDialog.findViewById(R.id.upgrade_bt).performClick();
        ShadowActivity.IntentForResult upgrade = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals(712, upgrade.requestCode);
        assertFalse(activity.pageLimitDialog.isShowing());
    }

    @Test
    public void restoreWithNoPurchasesKeepsThePageLimit() {
        SendFaxActivity activity = open(pdf(SendFaxActivity.PAGE_LIMIT + 1));
        activity.pageLimitDialog.findViewById(R.id.upgrade_bt).performClick();
        Intent upgrade = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result from the subscribe screen; idling lets the activity finish handling
        // it before the checks.
        shadowOf(activity).receiveResult(upgrade, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.prefs.getBoolean("has_subscribed", false));
        assertFalse(activity.roomForPage());
    }

    @Test
    public void contactPickFillsTheNumber() {
        // Registers the Contacts provider under the contacts authority and grants the permission,
        // so the pick can be read back.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        SendFaxActivity activity = open(pdf(1));
        activity.findViewById(R.id.contact_iv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("2125550177", activity.getNumberDigits());
        assertEquals("Carol", activity.recipientNameEdit.getText().toString());
    }

    @Test
    public void scheduledSendFiresFromAlarmReceiver() throws Exception {
        SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();
        AppDataHelper.saveSender(context, db, "test credits", "30");
        // Saves a user row that is not banned before scheduling, since AlarmReceiver checks the
        // user.
        signedInUser();
        SendFaxActivity activity = open(pdf(2));
        type(activity, "2125550100", "Bob");
        activity.findViewById(R.id.schedule_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.schedule_send_bt).performClick();
        long uuid = activity.draftUuid;
        // Scheduling saves the row with status 3 and remindType "1" before any alarm fires.
        assertEquals(3, status(uuid));
        assertEquals("1", column(uuid, "remindType"));

        Intent alarm = firedAlarm();
        assertEquals("TINYFAX_SEND_FAX", alarm.getAction());
        // Robolectric does not fire alarms, so the receiver is called directly with the alarm's
        // saved intent.
        new AlarmReceiver().onReceive(context, alarm);
        waitFor(() -> status(uuid) == 1);
        assertTrue(server.get("/v2/faxes/" + column(uuid, "faxid")).contains("+1 2125550100"));
    }

    @Test
    public void reminderShowsTheNoticeAndIsReArmedAfterBoot() throws Exception {
        SendFaxActivity activity = open(pdf(1));
        AppDataHelper.saveSender(context, new FaxDatabaseHelper(context).getWritableDatabase(), "test credits", "10");
        type(activity, "2125550100", "Bob");
        activity.findViewById(R.id.schedule_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_bt).performClick();
        long uuid = activity.draftUuid;
        Intent alarm = firedAlarm();
        assertEquals("TINYFAX_REMIND_FAX", alarm.getAction());
        new AlarmReceiver().onReceive(context, alarm);
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertTrue(shadowOf(notice).getContentText().toString().contains("+1 2125550100"));

        // Cancelling clears the scheduled alarm, while the row stays in place for BootReceiver to
        // set it again.
        FaxDao.cancelFaxAlarm(context, uuid, SendFaxActivity.MODE_REMIND);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Re-arming after boot happens asynchronously, so this waits for the alarm to appear.
        waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);
        assertEquals("TINYFAX_REMIND_FAX", firedAlarm().getAction());
    }

    @Test
    public void serverProbe() throws Exception {
        SendFaxActivity activity = open(pdf(1));
        List<Integer> answers = new ArrayList<>();
        // The activity's handler is swapped for one that records each message's what, in order.
        activity.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        // run is called on the test thread, so each probe finishes before the next line.
        new ServerConnectThread(activity).run();
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("server_url", "http://127.0.0.1:" + closedPort);
        new ServerConnectThread(activity).run();
        // Idling delivers both posted messages; the default server answers 1 and the closed port
        // answers 2.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, 2), answers);
    }

    @Test
    public void faxNumbersAndCost() {
        assertTrue(SendFaxActivity.isValidNumber("44", "2079460000"));
        assertFalse(SendFaxActivity.isValidNumber("1", ""));
        // A number containing dashes is rejected, as is an empty one.
        assertFalse(SendFaxActivity.isValidNumber("1", "212-555-0100"));
        // The cost is 0 when the flag is true; otherwise 3 pages cost 30.
        assertEquals(0, SendFaxActivity.getCost(3, true));
        assertEquals(30, SendFaxActivity.getCost(3, false));
    }

    /** A contacts provider with one contact, id 7. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The phone query expects the contact id as its first selection argument, and only id
            // "7" gets a number.
            if (uri.getPath().contains("phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"(212) 555-0177"});
                }
                return phones;
            }
            // Every other query returns the one contact row.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{"7", "Carol"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------

    /** A signed-in user that the cloud user table does not list as banned (AlarmReceiver checks). */
    private void signedInUser() {
        String identity = "us-east-1:0000-alarm";
        context.getSharedPreferences("TinyFax", 0).edit().putString("IdentityId", identity).commit();
        AwUserTable user = new AwUserTable();
        user.setUserID(identity);
        user.setIsBanned(0);
        AwDbUtils.insertUser(user);
    }

    /** The intent of the next alarm set, as AlarmManager would broadcast it. */
    private Intent firedAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Reads the intent saved in the scheduled alarm's PendingIntent, which is what the alarm
        // would broadcast.
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    private SendFaxActivity open(String pdf) {
        Intent intent = new Intent(context, SendFaxActivity.class);
        intent.putExtra("path", pdf);
        intent.putExtra("justPdf", true);
        return Robolectric.buildActivity(SendFaxActivity.class, intent).setup().get();
    }

    private static void type(SendFaxActivity activity, String number, String name) {
        activity.faxNumberEdit.setText(number);
        activity.recipientNameEdit.setText(name);
    }

    public static String pdf(int pages) {
        try {
            File file = File.createTempFile("doc", ".pdf", RuntimeEnvironment.getApplication().getFilesDir());
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            for (int i = 0; i < pages; i++) {
                // iText ignores newPage on an empty document, so the loop writes exactly pages
                // pages.
                document.newPage();
                document.add(new Paragraph("Page " + (i + 1)));
            }
            document.close();
            return file.getPath();
        } catch (Exception e) {
            // Wrapped so callers need not declare the checked exceptions, and a failed write still
            // fails the test.
            throw new AssertionError(e);
        }
    }

    private int status(long uuid) {
        String s = column(uuid, "status");
        // Gives -1 when no row has that uuid yet, so waitFor keeps polling.
        return s == null ? -1 : Integer.parseInt(s);
    }

    private String column(long uuid, String name) {
        SQLiteDatabase db = new FaxDatabaseHelper(context).getReadableDatabase();
        // Returns the column as text, or null when no row matches.
        try (Cursor c = db.rawQuery("select " + name + " from Faxinfo where uuid = ?", new String[]{uuid + ""})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }


    private interface Check {
        boolean ok();
    }

    /**
     * Polls up to 200 times at 50 ms (about 10 s), idling the main looper each time; the final
     * assert fails the test on timeout.
     */
    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.ok(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(check.ok());
    }
}
