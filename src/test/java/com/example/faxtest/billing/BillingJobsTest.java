/*
 * Robolectric tests of how the home screen and the plans screen handle credit packs and
 * subscriptions. Results are read back in two ways: the credits counter in the app's shared
 * preferences, and a ledger row in the Sender table that is found by the purchase's order ID. A
 * purchase reaches the app either through a FakePlayStore bound as the billing service, or by
 * calling ConsumePurchaseListener directly with a hand-built Purchase. Each test clears activeFlag
 * on every home screen it builds.
 */
package com.example.faxtest.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.Purchase;
import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.subscribe.SubscribeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.StandInServerRule;
import app.base.ConsumePurchaseListener;
import app.billing.BillingResults;
import app.db.FaxDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * This is the preferences file the screens read. commit() finishes the write before the next
     * line builds an activity, so that activity sees the value.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }

    /**
     * Returns the phone column of the first Sender row whose name ends with suffix, or null when
     * no row does. The credit count is stored there as text, so "50" means 50 credits. The suffix
     * goes inside a LIKE pattern, so a % in it widens the match.
     */
    private static String ledger(SQLiteDatabase db, String suffix) {
        try (Cursor c = db.rawQuery("select phone from Sender where name like ?", new String[]{"%" + suffix})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void plansScreenFromHomeAnswersUnpaid() {
        // The subscribe bar must start SubscribeActivity for a result with request code 711. The
        // recorded intent is then reused to build that screen.
        ActivityController<MenuActivity> home = Robolectric.buildActivity(MenuActivity.class).setup();
        home.get().findViewById(R.id.send_sub_bar).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(711, opened.requestCode);

        // These are written only after home is set up, so only the plans screen starts with an
        // account and identity present.
        prefs().edit().putString("account", "user@example.com").putString("IdentityId", "us-east-1:user").commit();
        ActivityController<SubscribeActivity> plans = Robolectric.buildActivity(SubscribeActivity.class, opened.intent).setup();
        SubscribeActivity screen = plans.get();
        ShadowLooper.idleMainLooper();
        // No billing service is installed in this test, so Continue can only report that billing
        // is unavailable.
        screen.findViewById(R.id.continue_bt).performClick();
        assertEquals(screen.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        // Restore with nothing owned must keep the screen open and must write neither the
        // subscribed flag nor a stored subscription.
        screen.findViewById(R.id.restore_bt).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertFalse(prefs().getBoolean("has_subscribed", false));
        assertNull(prefs().getString("my_subscription", null));
        home.get().activeFlag = false;
    }

    @Test
    public void ownedCreditPurchaseIsConsumedIntoTheLedger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The store owns one unconsumed credits.lvl1 purchase, and pending_purchase names the same
        // token. The negative test below shows that a purchase whose token differs from
        // pending_purchase earns nothing.
        FakePlayStore store = new FakePlayStore();
        store.own("credits.lvl1", "tok-1", "GPA.1111-2222");
        store.install(app);
        prefs().edit().putString("pending_purchase", "tok-1").commit();

        // Building home is the only step that starts the purchase check. The loop then polls every
        // 25 ms for up to 200 rounds, about 5 seconds. It idles the main looper each round so
        // posted callbacks can write the row.
        ActivityController<MenuActivity> home = Robolectric.buildActivity(MenuActivity.class).setup();
        SQLiteDatabase db = new FaxDatabaseHelper(app).getWritableDatabase();
        String credit = null;
        for (int i = 0; i < 200 && credit == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            credit = ledger(db, "ADD;GPA.1111-2222");
        }
        // The flag is cleared before the asserts, so it is reset even when an assert fails.
        home.get().activeFlag = false;
        // credits.lvl1 is pack index 1, which creditsPerPackIndex maps to 50 credits. Once
        // crediting is done, the token must be consumed in the store and pending_purchase removed.
        assertEquals("50", credit);
        assertEquals(50L, prefs().getLong("credits", 0));
        assertNull(prefs().getString("pending_purchase", null));
        assertTrue(store.consumed.contains("tok-1"));
    }

    @Test
    public void creditsPerPackIndex() throws Exception {
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Product credits.lvlN earns expected[N]; for example, credits.lvl3 earns 250. Each round
        // first sets pending_purchase to that round's token, because a token that does not match
        // earns nothing.
        int[] expected = {15, 50, 100, 250, 600, 2000};
        for (int index = 0; index < expected.length; index++) {
            String token = "tok-pack-" + index;
            prefs().edit().putString("pending_purchase", token).commit();
            Purchase purchase = new Purchase("{\"orderId\":\"GPA.9-" + index + "\",\"productId\":\"credits.lvl" + index
                    + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "sig");
            new ConsumePurchaseListener(home, purchase, 0).onAcknowledgePurchaseResponse(BillingResults.OK);
            assertEquals(String.valueOf(expected[index]), ledger(home.db, "ADD;GPA.9-" + index));
        }
        // The flag is checked only after all six packs, so this shows that some pack set it, not
        // which one.
        assertTrue(prefs().getBoolean("bought_15_credits", false));
        home.activeFlag = false;
    }

    @Test
    public void purchaseNotPendingOrNotConsumedGivesNoCredits() throws Exception {
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"credits.lvl2\",\"purchaseToken\":\"tok-7\",\"purchaseState\":0}", "sig");
        // Two failing cases on one purchase. In the first, pending_purchase names another token
        // and the result is OK. In the second, it names this token but the result is
        // BILLING_UNAVAILABLE. Neither may write a ledger row or any credits.
        prefs().edit().putString("pending_purchase", "another").commit();
        new ConsumePurchaseListener(home, purchase, 0).onAcknowledgePurchaseResponse(BillingResults.OK);
        prefs().edit().putString("pending_purchase", "tok-7").commit();
        new ConsumePurchaseListener(home, purchase, 0).onAcknowledgePurchaseResponse(BillingResults.BILLING_UNAVAILABLE);
        assertNull(ledger(home.db, "ADD;GPA.7"));
        assertEquals(0L, prefs().getLong("credits", 0));
        home.activeFlag = false;
    }

    @Test
    public void expiryNoticeOffersThePlans() {
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Message 15 goes to the home handler, and idling shows the dialog. The dialog's positive
        // button must then start SubscribeActivity.
        home.messageHandler.sendEmptyMessage(15);
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), opened.getComponent().getClassName());
        home.activeFlag = false;
    }
}
