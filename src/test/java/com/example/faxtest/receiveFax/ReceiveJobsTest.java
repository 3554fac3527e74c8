package com.example.faxtest.receiveFax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;
import com.example.receiver.FcmReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.StandInServerRule;
import app.base.ReceiveClickListener;
import app.adapter.FaxListAdapter;
import app.db.FaxDatabaseHelper;
import app.model.RequestParams;
import app.util.AppUtils;

/** The receive jobs: pushed faxes, the received list, its folders, the number behind the gate. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveJobsTest {

    /**
     * Stored as IdentityId and as the User row's userID; a push addressed to any other userID adds
     * no row.
     */
    private static final String USER = "us-east-1:receiver";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // The preferences file the app reads; commit() writes synchronously, so the activity sees
        // the values at once.
        prefs = context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("IdentityId", USER).commit();
        db = new FaxDatabaseHelper(context).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("userID", USER);
        db.insert("User", null, user);
    }

    @Test
    public void pushedFaxIsListedAndOpensInThePreviewWithItsPages() throws Exception {
        String faxId = incoming(server, "+12245550100", "+12125550123", pdf(2));
        push(faxPush(faxId));

        // The new-fax notice uses the fax id as its notification id and puts the sender's number
        // after the string resource.
        assertEquals(context.getString(R.string.new_fax_received) + " +12125550123", title(Integer.parseInt(faxId)));
        String path = column("select path from Faxinfo where faxid = ?", faxId);
        assertEquals(AppUtils.getFileDataPath(context) + "/Receive/" + faxId + ".pdf", path);

        ReceiveActivity list = open();
        // Row 0 is the today heading, so the fax sits at row 1.
        assertEquals(context.getString(R.string.today), list.items.get(0).name);
        clickRow(list, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiveFaxPreviewActivity.class.getName(), opened.getComponent().getClassName());

        ReceiveFaxPreviewActivity preview = Robolectric.buildActivity(ReceiveFaxPreviewActivity.class, opened).setup().get();
        waitFor(() -> preview.pdfAdapter != null);
        assertEquals(2, preview.pdfAdapter.getCount());
        assertTrue(new File(path).length() > 0);
        assertEquals("1", column("select isClear from Faxinfo where faxid = ?", faxId));
    }

    @Test
    public void pushForAnotherUserOrRepeatedAddsNoRow() throws Exception {
        // Addressed to someone-else, this push must leave no row; together with the repeated push
        // of 78, the table ends with exactly one row.
        RemoteMessage other = new RemoteMessage.Builder("app").addData("userID", "someone-else")
                .addData("faxID", "77").addData("from_number", "+1").addData("to_number", "+1")
                .addData("num_pages", "1").addData("createAt", "20250101000000000").build();
        push(other);
        push(faxPush("78"));
        push(faxPush("78"));
        // queryNumEntries counts every row, so this also proves the second push of 78 was not
        // stored again.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "Faxinfo"));
        assertEquals("78", column("select faxid from Faxinfo where faxid = ?", "78"));
    }

    @Test
    public void listGroupsByDateAndBySender() {
        // Three faxes, today, three days back and seventy days back, with two of them from the
        // same sender.
        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000L;
        addFax("1", "+12125550123", now);
        addFax("2", "+13125550199", now - 3 * day);
        addFax("3", "+12125550123", now - 70 * day);
        ReceiveActivity list = open();
        // By date: today's fax under the today heading, the three-day-old one under before_7_days,
        // and the seventy-day-old one under a heading formatted from the first of its month.
        assertEquals(List.of(context.getString(R.string.today), "1", context.getString(R.string.before_7_days), "2",
                AppUtils.formatMonthDay(monthStart(now - 70 * day)), "3"), rows(list));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.sort));
        // The contact option of the sort dialog stores 1 in sort_receive and regroups the list by
        // sender.
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_rl).performClick();
        assertEquals(1, prefs.getInt("sort_receive", 0));
        // Sender headings show the number in +1 (212) 555-0123 form, with both of that sender's
        // faxes (1 and 3) under one heading.
        assertEquals(List.of("+1 (212) 555-0123", "1", "3", "+1 (312) 555-0199", "2"), rows(list));
    }

    @Test
    public void newFolderMoveAndDelete() throws Exception {
        long now = System.currentTimeMillis();
        addFax("11", "+12125550123", now);
        addFax("12", "+12125550124", now - 1000);
        ReceiveActivity list = open();

        // Row 1 is fax 11, the newest; the long click selects it for the move.
        longClickRow(list, 1);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.move));
        // No receive folder yet: the new-folder dialog stands in for the picker.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("Bank's letters");
        // The lookup below binds the name as a query argument, so the apostrophe needs no escaping
        // in the test.
        dialog.findViewById(R.id.create).performClick();
        // Receive folders are stored with type 3.
        String folderId = column("select folderID from Folder where name = ? and type = 3", "Bank's letters");
        assertNotNull(folderId);
        assertEquals(folderId, column("select folderID from Faxinfo where faxid = ?", "11"));
        // After the move the list shows the folder row (count 0) first, then the heading and fax
        // 12, three items in all.
        waitFor(() -> list.items.size() == 3 && list.items.get(0).count == 0);

        // The second fax moves through the folder picker.
        longClickRow(list, 2);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.move));
        // The picker lists the folder just made at position 0.
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(picker).performItemClick(0);
        assertEquals(folderId, column("select folderID from Faxinfo where faxid = ?", "12"));
        // With both faxes in the folder, only the folder row remains, and its faxCount param reads
        // 2.
        waitFor(() -> list.items.size() == 1 && "2".equals("" + list.items.get(0).params.get("faxCount")));

        // Deleting the folder's faxes one by one from its open list is the folder screen's job;
        // here a fax outside folders is deleted from its row.
        addFax("13", "+12125550125", now);
        // loadFaxes reloads from the database to pick up fax 13; idling the looper delivers the
        // result before layout binds the rows.
        list.loadFaxes();
        ShadowLooper.idleMainLooper();
        layout(list);
        // Position 2 counts the folder, the today heading, then fax 13.
        FaxListAdapter.ItemViewHolder row = (FaxListAdapter.ItemViewHolder) list.recyclerView.findViewHolderForAdapterPosition(2);
        row.deleteText.performClick();
        // "Sure" is the delete dialog's negative button, as in the app's other delete dialogs.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting from a row puts the fax in the trash (isDelete and toTrash both 1) and drops it
        // from the list, leaving only the folder row.
        assertEquals("1", column("select isDelete from Faxinfo where faxid = ?", "13"));
        assertEquals("1", column("select toTrash from Faxinfo where faxid = ?", "13"));
        assertEquals(1, list.items.size());
    }

    @Test
    public void newFolderMenuShowsTheNameDialog() {
        ReceiveActivity list = open();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.new_folder));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This dialog's field is name_et, unlike the et field of the form the move action shows.
        assertNotNull(dialog.findViewById(R.id.name_et));
    }

    @Test
    public void unsubscribedScreenOffersTheSubscriptionAndAppliesNoNumber() throws Exception {
        ReceiveActivity list = open();
        // Reading the flag with a true default gives false, so the screen has stored false.
        assertEquals(View.VISIBLE, list.noSubLayout.getVisibility());
        assertFalse(prefs.getBoolean("rec_subscribed", true));

        list.findViewById(R.id.apply_number_tv).performClick();
        // The apply button goes to SubscribeActivity for a result, with from 1 and request code
        // 711, the same gate the home entry uses.
        ShadowActivity.IntentForResult offered = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.example.faxtest.subscribe.SubscribeActivity", offered.intent.getComponent().getClassName());
        assertEquals(1, offered.intent.getIntExtra("from", 0));
        assertEquals(711, offered.requestCode);

        // Drains queued work, so a number request made in the background would show up in the
        // checks below.
        done(list);
        assertFalse(prefs.getBoolean("has_number", false));
        assertNull(column("select faxNumber from User where userID = ?", USER));
        assertFalse(new File(server.dataDir, "fax.json").exists() && numbers().length() > 0);
    }

    @Test
    public void homeEntryOpensTheReceiveScreenOnlyBehindTheSubscription() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The listener is driven directly with a null view; without the flag it starts the
        // subscription screen.
        new ReceiveClickListener(menu).onClick(null);
        ShadowActivity.IntentForResult gate = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("com.example.faxtest.subscribe.SubscribeActivity", gate.intent.getComponent().getClassName());
        assertEquals(1, gate.intent.getIntExtra("from", 0));
        assertEquals(711, gate.requestCode);

        // With the flag set, the same listener opens ReceiveActivity, also for a result.
        prefs.edit().putBoolean("rec_subscribed", true).commit();
        new ReceiveClickListener(menu).onClick(null);
        assertEquals(ReceiveActivity.class.getName(),
                shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void subscriptionSetByTheTestAppliesANumberAtTheProvider() throws Exception {
        // Sets up the subscribed state without a purchase flow, so the apply goes straight to the
        // provider.
        subscribe();
        ReceiveActivity list = open();
        list.findViewById(R.id.apply_number_tv).performClick();

        // The apply runs in the background; the number layout turning visible marks its end.
        waitFor(() -> list.numberLayout.getVisibility() == View.VISIBLE);
        String number = column("select faxNumber from User where userID = ?", USER);
        assertEquals("+12245550100", number);
        assertTrue(numbers().has(number));
        // The label joins my_fax_num, a colon and the number formatted as +1 (224) 555-0100.
        assertEquals(context.getString(R.string.my_fax_num) + ": +1 (224) 555-0100", list.numberTv.getText().toString());
        assertTrue(prefs.getBoolean("has_number", false));
        // A successful apply resets reapply from the 1 that subscribe() stored to 0.
        assertEquals(0, prefs.getInt("reapply", -1));
    }

    @Test
    public void applyingAgainReleasesTheHeldNumberAtTheProvider() throws Exception {
        subscribe();
        String old = provision();
        ContentValues held = new ContentValues();
        held.put("faxNumber", old);
        db.update("User", held, "userID = ?", new String[]{USER});

        ReceiveActivity list = open();
        list.findViewById(R.id.apply_number_tv).performClick();
        // Waits until User holds a new number and the number layout is visible.
        waitFor(() -> !old.equals(column("select faxNumber from User where userID = ?", USER))
                && list.numberLayout.getVisibility() == View.VISIBLE);
        assertFalse(numbers().has(old));
        assertTrue(numbers().has(column("select faxNumber from User where userID = ?", USER)));
    }

    @Test
    public void numberExpiredPushClearsTheSubscriptionAndShowsTheNotice() throws Exception {
        // Expiry pushes carry expidertime, sku and overDue; with overDue 1 the notice is posted
        // under id 40001.
        prefs.edit().putBoolean("rec_subscribed", true).commit();
        RemoteMessage expired = new RemoteMessage.Builder("app").addData("expidertime", "1700000000000")
                .addData("sku", "receive.weekly").addData("overDue", "1").build();
        push(expired);
        assertFalse(prefs.getBoolean("rec_subscribed", true));
        assertEquals(context.getString(R.string.number_expired), title(40001));

        // The same push again posts nothing new; another expiry time gives the release notice and
        // leaves the subscription flag alone.
        notifications().cancelAll();
        prefs.edit().putBoolean("rec_subscribed", true).commit();
        push(expired);
        assertNull(notification(40001));
        push(new RemoteMessage.Builder("app").addData("expidertime", "1700000000001")
                .addData("sku", "receive.weekly").addData("overDue", "0").build());
        assertEquals(context.getString(R.string.release_number), title(30001));
        assertTrue(prefs.getBoolean("rec_subscribed", false));
    }

    @Test
    public void holdAndAlertPushesShowTheirText() throws InterruptedException {
        // sub_hold posts a fixed title and text; alert posts its text with no title.
        push(new RemoteMessage.Builder("app").addData("sub_hold", "1").build());
        // a notice's id is the clock's millisecond: pushes within one millisecond share one notice
        Thread.sleep(2);
        push(new RemoteMessage.Builder("app").addData("alert", "Maintenance tonight").build());
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            texts.add(shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
        }
        assertTrue(texts.toString(), texts.contains(
                "Subscription On Hold|Your fax number will be recycled, please activate subscription to keep it."));
        // The alert's title is null, and string concatenation turns it into "null".
        assertTrue(texts.toString(), texts.contains("null|Maintenance tonight"));
    }

    @Test
    public void lockedFaxOpensWithTheFourDigitPasscodeEvenWhenMoreIsTyped() {
        // Passcode 1234 together with isEncode 1 locks fax 21.
        prefs.edit().putString("pdf_passcode", "1234").commit();
        addFax("21", "+12125550123", System.currentTimeMillis());
        db.execSQL("update Faxinfo set isEncode = 1 where faxid = '21'");
        ReceiveActivity list = open();
        clickRow(list, 1);
        // A click on a locked fax starts nothing; it shows the passcode dialog instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.psw_et);
        // Five digits are typed, and the preview still opens.
        code.setText("12345");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiveFaxPreviewActivity.class.getName(), opened.getComponent().getClassName());
        // A second start would show up here; the empty result means the preview was started only
        // once.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** The state a completed receive-number purchase leaves, set by the test's own call. */
    private void subscribe() {
        // Index 1 of receive_skus is the sku stored both in the preferences and in the User row.
        String sku = context.getResources().getStringArray(R.array.receive_skus)[1];
        // reapply 1 is the value the number test later sees reset to 0.
        prefs.edit().putBoolean("rec_subscribed", true).putInt("reapply", 1)
                .putString("rec_subscriptionId", sku).putString("rec_purchaseToken", "token-1")
                .putString("rec_subscription", "GPA.0000-1111").putLong("rec_subscribeAt", System.currentTimeMillis())
                .commit();
        ContentValues values = new ContentValues();
        values.put("rec_subscriptionId", sku);
        db.update("User", values, "userID = ?", new String[]{USER});
    }

    /**
     * setup() takes the activity through create, start and resume; done() then waits out the load,
     * and layout() binds the rows.
     */
    private ReceiveActivity open() {
        Intent intent = new Intent(context, ReceiveActivity.class);
        ActivityController<ReceiveActivity> controller = Robolectric.buildActivity(ReceiveActivity.class, intent).setup();
        ReceiveActivity activity = controller.get();
        done(activity);
        layout(activity);
        return activity;
    }

    /** Lets the screen's worker run everything queued so far, then the main thread's messages. */
    private static boolean done(ReceiveActivity activity) {
        try {
            activity.executor.submit(() -> { }).get();
        } catch (Exception e) {
            // Any failure while waiting, including an interrupt, fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /**
     * RecyclerView binds no rows until it is measured and laid out; a fixed 1080 by 4000 box gets
     * the rows bound so findViewHolderForAdapterPosition can return them.
     */
    private static void layout(ReceiveActivity activity) {
        RecyclerView rv = activity.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /**
     * Lays out first so the holder at that position exists, then clicks its content view.
     */
    private static void clickRow(ReceiveActivity activity, int position) {
        layout(activity);
        FaxListAdapter.ItemViewHolder row = (FaxListAdapter.ItemViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        row.contentView.performClick();
    }

    private static void longClickRow(ReceiveActivity activity, int position) {
        layout(activity);
        FaxListAdapter.ItemViewHolder row = (FaxListAdapter.ItemViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        row.contentView.performLongClick();
    }

    /** Headings by their name, faxes by their fax id. */
    private static List<String> rows(ReceiveActivity activity) {
        List<String> rows = new ArrayList<>();
        for (RequestParams item : activity.items) {
            // A count of -1 marks a heading row.
            rows.add(item.count == -1 ? item.name : "" + item.params.get("faxid"));
        }
        return rows;
    }

    /**
     * Example: a time on the 17th at 14:05 becomes the 1st at 00:00:00.000 of the same month, in
     * the default time zone.
     */
    private static long monthStart(long millis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(java.util.Calendar.DATE, 1);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Writes the row only; no file is created at path or thumbnail.
     */
    private void addFax(String faxId, String from, long date) {
        ContentValues values = new ContentValues();
        // The compact timestamp format, the same one faxPush uses for createAt.
        values.put("date", AppUtils.formatTimestampCompact(date));
        values.put("faxid", faxId);
        values.put("phone", from);
        values.put("number", "+12245550100");
        values.put("pages", 1);
        values.put("status", 0);
        values.put("infolder", false);
        values.put("path", AppUtils.getFileDataPath(context) + "/Receive/" + faxId + ".pdf");
        values.put("thumbnail", AppUtils.getFileDataPath(context) + "/Thumbnails/" + faxId);
        db.insert("Faxinfo", null, values);
    }

    private RemoteMessage faxPush(String faxId) {
        return new RemoteMessage.Builder("app").addData("userID", USER).addData("faxID", faxId)
                .addData("from_number", "+12125550123").addData("to_number", "+12245550100")
                .addData("num_pages", "2").addData("createAt", AppUtils.formatTimestampCompact(System.currentTimeMillis()))
                .build();
    }

    /**
     * A fresh service for each push; onMessageReceived is called directly, and tests check its
     * rows and notices straight after it returns.
     */
    private static void push(RemoteMessage message) {
        FcmReceiver service = Robolectric.buildService(FcmReceiver.class).create().get();
        service.onMessageReceived(message);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /**
     * Fails when no notification has this id; a missing title becomes "null".
     */
    private String title(int id) {
        Notification n = notification(id);
        assertNotNull("notification " + id, n);
        return "" + shadowOf(n).getContentTitle();
    }

    /**
     * The first column of the first row, or null when nothing matches.
     */
    private String column(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private JSONObject numbers() throws Exception {
        return new JSONObject(read(new File(server.dataDir, "fax.json"))).getJSONObject("numbers");
    }

    /** A number the provider hands out, as an earlier apply would have got it. */
    private String provision() throws Exception {
        // Posts a form asking for a number with area code 312; the reply's data.phone_number is
        // the number handed out.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "/v2/phone_numbers").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic Og==");
        try (OutputStream out = c.getOutputStream()) {
            out.write("country_code=1&area_code=312&callback_url=x".getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(c.getInputStream())).getJSONObject("data").getString("phone_number");
    }

    /** An incoming fax held by the stand-in server; returns the provider's fax id. */
    public static String incoming(StandInServerRule server, String number, String from, byte[] pdf) throws Exception {
        // Each '+' is sent as %2B because a bare '+' in a query string reads back as a space.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "/standin/incoming?number="
                + number.replace("+", "%2B") + "&from=" + from.replace("+", "%2B")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(pdf);
        }
        return "" + new JSONObject(read(c.getInputStream())).getJSONObject("data").getInt("id");
    }

    /** A PDF of the given number of text pages. */
    public static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, bytes);
        document.open();
        // Every page after the first starts with newPage, so pdf(2) gives exactly two pages with
        // one line each.
        for (int i = 1; i <= pages; i++) {
            if (i > 1) {
                document.newPage();
            }
            document.add(new Paragraph("Received page " + i));
        }
        document.close();
        return bytes.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) {
        // \\A matches only at the start of the input, so the whole stream is one token; an empty
        // stream yields "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * A boolean condition that lambdas implement for waitFor.
     */
    private interface Check {
        boolean ok();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round, then
     * asserts the check, so a timeout fails here.
     */
    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.ok(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(check.ok());
    }
}
