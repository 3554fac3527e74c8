/*
 * Robolectric tests of the free-credits rewarded-ad screen. One test opens it from the home screen
 * through AppStart; the others build it directly after committing watch counters. Ads reach the
 * screen through its loadCallback as testAd, whose show grants the reward immediately. Results are
 * read from the reward ledger row, the credits and watch counters, the sum text and which watch
 * buttons are enabled.
 */
package com.example.faxtest.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.AppStart;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.ShowRewardAdActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.StandInServerRule;
import app.db.FaxDatabaseHelper;

/** The "free credits" screen (ShowRewardAdActivity, from the home screen): three rewarded ads a day. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdScreenTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }

    /**
     * Returns the phone column of the first Sender row whose name ends with add, where the reward
     * amount is stored as text. SQLite's LIKE ignores ASCII case by default, so names ending in
     * ADD also match.
     */
    private static String rewardLedger() {
        try (Cursor c = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .rawQuery("select phone from Sender where name like ?", new String[]{"%add"})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static ShowRewardAdActivity open() {
        ShowRewardAdActivity screen = Robolectric.buildActivity(ShowRewardAdActivity.class).setup().get();
        // Idling lets any work the screen posted while starting run before the test touches it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** An ad the test itself fills: showing it earns amount credits. */
    private static RewardedAd testAd(final int amount) {
        // One item is shared by getRewardItem and show, so both report the same amount. show fires
        // the reward synchronously and sends no full-screen events.
        final RewardItem item = new RewardItem() {
            public int getAmount() {
                return amount;
            }

            public String getType() {
                return "credits";
            }
        };
        return new RewardedAd() {
            public String getAdUnitId() {
                return "test";
            }

            public RewardItem getRewardItem() {
                return item;
            }

            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(item);
            }
        };
    }

    @Test
    public void freeCreditsFromHomeFindNoAd() throws Exception {
        // islogin is committed before launch. The cast then requires that AppStart.launch returns
        // the home screen.
        prefs().edit().putBoolean("islogin", true).commit();
        MenuActivity home = (MenuActivity) AppStart.launch();
        home.findViewById(R.id.free_credits_bt).performClick();
        home.activeFlag = false;
        // activeFlag is cleared before the next screen starts. The intent that the free-credits
        // button recorded is passed to AppStart.start.
        ShowRewardAdActivity screen = (ShowRewardAdActivity) AppStart.start(shadowOf(home).getNextStartedActivity());
        screen.findViewById(R.id.watch_bt1).performClick();
        ShadowLooper.idleMainLooper();
        // With no ad loaded, the first watch button can only toast failed_load_ad, and the second
        // button stays disabled.
        assertEquals(screen.getString(R.string.failed_load_ad), ShadowToast.getTextOfLatestToast());
        assertNull(rewardLedger());
        assertEquals(0L, prefs().getLong("credits", 0));
        assertFalse(screen.findViewById(R.id.watch_bt2).isEnabled());
    }

    @Test
    public void testFilledAdAddsItsCredits() {
        ShowRewardAdActivity screen = open();
        // The ad is loaded before the click, so the click can show it right away.
        screen.loadCallback.onAdLoaded(testAd(4));
        screen.findViewById(R.id.watch_bt1).performClick();
        // Advances the main looper clock by 2 seconds, so delayed posts run as well as tasks
        // already due.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One watch of a 4-credit ad: ledger and credits are 4, both counters are 1, the sum text
        // reads 4, the first button is disabled and the second is enabled.
        assertEquals("4", rewardLedger());
        assertEquals(4L, prefs().getLong("credits", 0));
        assertEquals(1, prefs().getInt("daily_Watch", 0));
        assertEquals(1, prefs().getInt("watch_count", 0));
        assertEquals("4", screen.sumTextView.getText().toString());
        assertFalse(screen.findViewById(R.id.watch_bt1).isEnabled());
        assertTrue(screen.findViewById(R.id.watch_bt2).isEnabled());
    }

    @Test
    public void fourthAdOfTheDayIsRefused() {
        // Three watches already today, with watch_time set to now, so the screen opens in its
        // daily-limit state.
        prefs().edit().putInt("daily_Watch", 3).putInt("watch_count", 3)
                .putLong("watch_time", System.currentTimeMillis()).commit();
        ShowRewardAdActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watch_tomorrow).getVisibility());
        assertFalse(screen.findViewById(R.id.watch_bt3).isEnabled());
        // An ad is loaded and the click is made even though the button is disabled. The asserts
        // show that nothing is credited, the count stays at 3 and the sum still reads 0.
        screen.loadCallback.onAdLoaded(testAd(4));
        screen.findViewById(R.id.watch_bt3).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(rewardLedger());
        assertEquals(0L, prefs().getLong("credits", 0));
        assertEquals(3, prefs().getInt("daily_Watch", 0));
        assertEquals("0", ((TextView) screen.findViewById(R.id.sum_tv)).getText().toString());
    }
}
