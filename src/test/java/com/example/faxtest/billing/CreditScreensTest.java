/*
 * Robolectric tests of the credit store, the subscription paywall, the holiday sale, the
 * rewarded-ad screen and the page-limit upsell. A screen is either opened from the home screen,
 * whose recorded intent then builds the target, or built directly after preferences are committed.
 * Results are read from toasts, started intents, the credits and watch counters in shared
 * preferences, and ledger rows in the Sender table. Only ownedPackIsConsumedIntoTheLedger installs
 * a FakePlayStore. In the other tests purchases cannot complete, and they check that nothing is
 * credited or subscribed.
 */
package com.example.faxtest.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.subscribe.BuyCreditsActivity;
import com.example.faxtest.subscribe.HolidayActivity;
import com.example.faxtest.subscribe.NewCreditActivity;
import com.example.faxtest.subscribe.NewRewardActivity;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.StandInServerRule;
import app.base.SubscribeLimitListener;
import app.billing.BillingResults;
import app.db.FaxDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CreditScreensTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * holidayDay is static. Without this reset, a test that sets it to 0 would leave the holiday
     * sale on for the tests that run after it.
     */
    @After
    public void noHoliday() {
        MyApplication.holidayDay = -1;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }

    private static SQLiteDatabase db() {
        return new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Returns the phone column of the first Sender row whose name ends with suffix, or null. A %
     * in suffix is a LIKE wildcard, so "ADD;%" finds any row whose name contains ADD;. SQLite's
     * LIKE ignores ASCII case by default, so "add" also matches a name ending in ADD.
     */
    private static String ledger(String suffix) {
        try (Cursor c = db().rawQuery("select phone from Sender where name like ?", new String[]{"%" + suffix})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Builds a home screen, clicks viewId and returns what the home screen started for a result,
     * or null when it started nothing. activeFlag is cleared here because the home screen itself
     * is not returned to the caller.
     */
    private static ShadowActivity.IntentForResult openFromHome(int viewId) {
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        home.findViewById(viewId).performClick();
        home.activeFlag = false;
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Polls up to 200 times, 25 ms apart, about 5 seconds in all, idling the main looper each
     * time. On timeout it returns quietly, so the caller's next assertion is what fails.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void creditStorePackUnpaidAddsNothing() throws Exception {
        prefs().edit().putString("account", "user@example.com").commit();
        ShadowActivity.IntentForResult opened = openFromHome(R.id.buy_credit_ll);
        assertEquals(BuyCreditsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The credit store must be started for a result with request code 702.
        assertEquals(702, opened.requestCode);

        BuyCreditsActivity store = Robolectric.buildActivity(BuyCreditsActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = store.findViewById(R.id.gridView);
        // A new user's packs (remove_50_credits): 15, 100, 250, 600, 2000 and the video tile.
        assertEquals(6, grid.getAdapter().getCount());
        // Position 1 is the second tile, the 100 pack. No billing service is installed, so the
        // purchase cannot go through, and no ADD; row for any order may appear.
        grid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertNull(ledger("ADD;%"));
        assertEquals(0L, prefs().getLong("credits", 0));
    }

    @Test
    public void ownedPackIsConsumedIntoTheLedger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakePlayStore playStore = new FakePlayStore();
        playStore.own("credits.lvl2", "tok-100", "GPA.3333-4444");
        playStore.install(app);
        prefs().edit().putString("account", "user@example.com").commit();
        BuyCreditsActivity store = Robolectric.buildActivity(BuyCreditsActivity.class).setup().get();
        // The billing client binds to the FakePlayStore asynchronously, so the purchase is
        // delivered only once the client is ready.
        waitFor(() -> store.billingClient.isReady());

        // The purchase JSON is taken from what the store owns and passed to onPurchasesUpdated as
        // if the purchase flow had returned it. credits.lvl2 is worth 100. consumed must hold
        // exactly this one token, which shows it was consumed once.
        Purchase purchase = new Purchase(playStore.ownedInapp.get("tok-100"), "sig");
        store.onPurchasesUpdated(BillingResults.OK, Collections.singletonList(purchase));
        waitFor(() -> ledger("ADD;GPA.3333-4444") != null);
        assertEquals("100", ledger("ADD;GPA.3333-4444"));
        assertEquals(100L, prefs().getLong("credits", 0));
        assertEquals(Collections.singletonList("tok-100"), playStore.consumed);
    }

    @Test
    public void paywallPlansUnpaid() {
        prefs().edit().putString("account", "user@example.com").commit();
        NewCreditActivity paywall = Robolectric.buildActivity(NewCreditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Weekly first, then yearly. Each selection followed by Continue must toast
        // failed_init_iab, and the paywall must stay open with no subscription stored.
        for (int plan : new int[]{R.id.plan_weekly, R.id.plan_yearly}) {
            paywall.findViewById(plan).performClick();
            paywall.findViewById(R.id.continue_bt).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(paywall.getString(R.string.failed_init_iab), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(paywall.isFinishing());
        assertFalse(prefs().getBoolean("has_subscribed", false));
        assertNull(prefs().getString("my_subscription", null));
    }

    @Test
    public void holidayScreenFromHomeRestoresNothing() {
        // With holidayDay set to 0, the home holiday button opens HolidayActivity. The @After
        // method puts the value back.
        MyApplication.holidayDay = 0;
        ShadowActivity.IntentForResult opened = openFromHome(R.id.thanksgiving_bt);
        assertEquals(HolidayActivity.class.getName(), opened.intent.getComponent().getClassName());

        prefs().edit().putString("account", "user@example.com").putString("IdentityId", "us-east-1:user").commit();
        HolidayActivity holiday = Robolectric.buildActivity(HolidayActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The holiday screen and its send fragment must hold the same SKU list.
        assertEquals(holiday.skuList, holiday.sendFragment.skuList);
        holiday.findViewById(R.id.continue_bt).performClick();
        holiday.findViewById(R.id.restore_bt).performClick();
        ShadowLooper.idleMainLooper();
        // Only the latest toast is read, so this checks what Restore showed. Any toast from
        // Continue just before it has been replaced.
        assertEquals(holiday.getString(R.string.restore_nothing), ShadowToast.getTextOfLatestToast());
        assertFalse(holiday.isFinishing());
        assertFalse(prefs().getBoolean("has_subscribed", false));
    }

    /** A rewarded ad the test itself fills: showing it earns amount credits. */
    private static RewardedAd testAd(final int amount) {
        // show grants the reward at once, synchronously, without showing any content. The
        // full-screen callback is dropped, so the screen never gets dismiss or failure events.
        // getRewardItem returns null.
        return new RewardedAd() {
            public String getAdUnitId() {
                return "test";
            }

            public RewardItem getRewardItem() {
                return null;
            }

            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(new RewardItem() {
                    public int getAmount() {
                        return amount;
                    }

                    public String getType() {
                        return "credits";
                    }
                });
            }
        };
    }

    @Test
    public void rewardScreenNoAdThenTestAdAddsCredits() {
        NewRewardActivity reward = Robolectric.buildActivity(NewRewardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        reward.findViewById(R.id.continue_bt).performClick();
        ShadowLooper.idleMainLooper();
        // Before any ad has loaded, Continue can only toast failed_load_ad, and no reward row may
        // exist.
        assertEquals(reward.getString(R.string.failed_load_ad), ShadowToast.getTextOfLatestToast());
        assertNull(ledger("add"));

        // No second click is made, so the row that follows can only come from the screen using the
        // ad once it loads. One 4-credit watch writes 4 to the ledger and credits, sets
        // daily_Watch to 1 and relabels the button for the second video.
        reward.adLoadCallback.onAdLoaded(testAd(4));
        ShadowLooper.idleMainLooper();
        assertEquals("4", ledger("add"));
        assertEquals(4L, prefs().getLong("credits", 0));
        assertEquals(1, prefs().getInt("daily_Watch", 0));
        assertEquals(reward.getString(R.string.watch_second_video), ((TextView) reward.findViewById(R.id.continue_bt)).getText().toString());
    }

    @Test
    public void fourthAdOfTheDayIsRefused() {
        // Three watches already today, with watch_time set to now. Continue then starts
        // SendFaxActivity instead of showing an ad, and no counter changes.
        prefs().edit().putInt("daily_Watch", 3).putInt("watch_count", 3).putLong("watch_time", System.currentTimeMillis()).commit();
        NewRewardActivity reward = Robolectric.buildActivity(NewRewardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        reward.findViewById(R.id.continue_bt).performClick();
        Intent next = shadowOf(reward).getNextStartedActivity();
        assertEquals(SendFaxActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ledger("add"));
        assertEquals(3, prefs().getInt("daily_Watch", 0));
    }

    @Test
    public void newDayResetsTheDailyCount() {
        // watch_time is two days back (2 × 86,400,000 ms), so setup must reset dailyWatch to 0 and
        // show the first-video label. watch_count stays at 3 and is not checked.
        prefs().edit().putInt("daily_Watch", 3).putInt("watch_count", 3)
                .putLong("watch_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        NewRewardActivity reward = Robolectric.buildActivity(NewRewardActivity.class).setup().get();
        assertEquals(0, reward.dailyWatch);
        assertEquals(reward.getString(R.string.watch_first_video), ((TextView) reward.findViewById(R.id.continue_bt)).getText().toString());
    }

    @Test
    public void pageLimitUpsellOpensPlansOrHolidaySale() {
        SendFaxActivity send = Robolectric.buildActivity(SendFaxActivity.class).setup().get();
        Dialog dialog = new Dialog(send);
        dialog.show();
        // First case, with no holiday and no subscription: the upsell starts SubscribeActivity for
        // a result with code 712 and dismisses the dialog it was given.
        new SubscribeLimitListener(send, dialog).onClick(null);
        ShadowActivity.IntentForResult opened = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(712, opened.requestCode);
        assertFalse(dialog.isShowing());

        // With holidayDay set to 0, the same click opens the holiday sale instead.
        MyApplication.holidayDay = 0;
        new SubscribeLimitListener(send, new Dialog(send)).onClick(null);
        assertEquals(HolidayActivity.class.getName(), shadowOf(send).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Any stored my_subscription value, even an empty JSON object, sends the user to
        // SubscribeActivity again, although the holiday is still on.
        prefs().edit().putString("my_subscription", "{}").commit();
        new SubscribeLimitListener(send, new Dialog(send)).onClick(null);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(send).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void homeEntriesOpenSettingsAndNewFax() {
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        home.findViewById(R.id.settings_ll).performClick();
        // Settings opens with a plain start, not for a result. The new-fax button starts
        // SendFaxActivity for a result with code 801.
        assertEquals("com.example.faxtest.activity.NewSettingActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.new_fax_bt).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SendFaxActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(801, opened.requestCode);
        home.activeFlag = false;
    }
}
