/*
 * Four home-screen runs from the app's start against a server rule given --complete-after 0.3. One
 * covers the oops dialog for a fax the provider fails, and another the refund of a failed fax's
 * credits after a sync. The others cover the two subscribe bars taking turns and a cloud user's
 * ban copied into MyApplication.isBanned. Faxes are stored and sent through SendFaxTask before the
 * home screen opens. Waits use Runs.waitForFrames, because where the Choreographer is paused,
 * frames pass only as the clock moves.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.StandInServerRule;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.send.SendFaxTask;
import app.send.SendFaxTaskTest;

/**
 * Seen in a run: from the app's start, a fax the provider fails brings up the home screen's oops
 * dialog, whose buttons reopen the fax, write to support and close; without a plan the two
 * subscribe bars take turns; a failed fax's credits come back with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRunTest {

    @Rule
    public StandInServerRule server = new StandInServerRule("--complete-after", "0.3");

    private static final String ACCOUNT = "someone@example.com";
    /**
     * The application context is shared by the stores, preferences and databases the tests touch.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void failedFaxShowsTheOopsDialogWhoseButtonsAct() throws Exception {
        // The card of a fax being sent animates without end: frames pass only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // a fax being sent to a number the provider fails (fewer than 7 digits with its country code)
        long uuid = SendFaxTaskTest.storeFax(context, "55501");
        // Calling doInBackground directly runs the send on the test thread, so it has finished
        // before the home screen is built.
        new SendFaxTask(context).doInBackground(new Object[]{uuid});
        Thread.sleep(1000);
        MenuActivity home = (MenuActivity) Runs.home();
        // The dialog is awaited frame by frame; the home screen must then refer to the same failed
        // fax's uuid.
        Runs.waitForFrames(() -> home.oopsDialog.isShowing());
        home.activeFlag = false;
        assertEquals(uuid, home.lastFaxUuid);

        // Resend closes the dialog and opens the compose screen with the failed number filled in.
        home.oopsDialog.findViewById(R.id.resend_tv).performClick();
        assertFalse(home.oopsDialog.isShowing());
        SendFaxActivity send = (SendFaxActivity) Runs.next(home);
        assertEquals("55501", send.getNumberDigits());

        // A mail app is registered for ACTION_SEND of type plain/text, so the chooser's inner
        // intent can be checked against its package.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
        // The dialog is shown again before each button, because the earlier button dismissed it.
        home.oopsDialog.show();
        home.oopsDialog.findViewById(R.id.feedback_tv).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.mail", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        home.oopsDialog.show();
        home.oopsDialog.findViewById(R.id.cancel_iv).performClick();
        assertFalse(home.oopsDialog.isShowing());
    }

    @Test
    public void failedFaxIsRefundedAfterASync() throws Exception {
        ShadowChoreographer.setPaused(true);
        System.setProperty("faxapp.google.account", ACCOUNT);
        context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                .putString("account", ACCOUNT).putString("IdentityId", "us-east-1:0000-test").commit();
        SQLiteDatabase db = new FaxDatabaseHelper(context).getWritableDatabase();
        long uuid = SendFaxTaskTest.storeFax(context, "555");   // too short: the provider fails it
        new SendFaxTask(context).doInBackground(new Object[]{uuid});
        // Sending takes 10 credits, so the account's sender sum is -10 before any sync.
        assertEquals(-10, FaxDao.sumSenderPhones(db, ACCOUNT));

        // the home screen's sync uploads the failed fax's record, then, on the screen's next
        // start, reads the backend's refund
        MenuActivity home = (MenuActivity) Runs.home();
        // The sync has uploaded the record once the fax row's upload column reads 1.
        Runs.waitForFrames(() -> "1".equals(SendFaxTaskTest.column(context, uuid, "upload")));
        home.activeFlag = false;
        // Finishing and relaunching gives the screen's next start, where the refund is read; the
        // sum back at 0 shows that the 10 credits returned.
        home.finish();
        MenuActivity again = (MenuActivity) Runs.home();
        Runs.waitForFrames(() -> FaxDao.sumSenderPhones(db, ACCOUNT) == 0);
        again.activeFlag = false;
        System.clearProperty("faxapp.google.account");
        // A refund must not leave the account banned.
        assertEquals(0, MyApplication.isBanned);
    }

    @Test
    public void subscribeBarsTakeTurns() throws Exception {
        MenuActivity home = (MenuActivity) Runs.home();
        home.activeFlag = false;
        View send = home.findViewById(R.id.send_sub_bar);
        View receive = home.findViewById(R.id.receive_sub_bar);
        // The send bar shows first with the receive bar hidden; ten idle seconds of the main
        // looper swap them, and ten more swap them back.
        Runs.waitForFrames(() -> send.getVisibility() == View.VISIBLE && receive.getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.VISIBLE, receive.getVisibility());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Runs.waitForFrames(() -> send.getVisibility() == View.VISIBLE && receive.getVisibility() == View.GONE);
    }

    @Test
    public void syncMirrorsTheCloudUsersBan() throws Exception {
        System.setProperty("faxapp.google.account", ACCOUNT);
        String identity = "us-east-1:0000-banned";
        context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE).edit()
                .putString("account", ACCOUNT).putString("IdentityId", identity).commit();
        // A user row with the signed-in identity and isBanned set to 1 is inserted through
        // AwDbUtils for the sync to find.
        AwUserTable user = new AwUserTable();
        user.setUserID(identity);
        user.setEmail(ACCOUNT);
        user.setUpdateAt("20250101000000000");
        user.setIsBanned(1);
        AwDbUtils.insertUser(user);

        MenuActivity home = (MenuActivity) Runs.home();
        Runs.waitFor(() -> MyApplication.isBanned == 1);
        home.activeFlag = false;
        System.clearProperty("faxapp.google.account");
        // isBanned is static, so it is reset here to keep the ban out of later tests.
        MyApplication.isBanned = 0;
    }
}
