/*
 * Runs the credit screens from the app's start in one test: the credit store, the plans screen
 * from the subscribe bar, and the credit history reached from settings. Each screen is built from
 * the intent the previous screen recorded. Two ledger rows are written into the Sender table
 * first. The test then checks that neither the store nor the plans screen changes the balance, the
 * ledger or the subscription preferences. It also checks that the history lists those rows and
 * their sum. start, prefs, db and ledgerRows are small helpers shared by these steps.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.AppStart;
import com.example.faxtest.activity.CreditHistoryActivity;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.subscribe.BuyCreditsActivity;
import com.example.faxtest.subscribe.SubscribeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.StandInServerRule;
import app.crop.AppDataHelper;
import app.db.FaxDatabaseHelper;

/**
 * From the app's start: the credit store (a pack and the rewarded-video tile), the plans screen
 * from the home screen's subscribe bar, and the credit history from settings. Billing answers
 * unpaid and no ad is filled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditsRunTest {

    /**
     * Each test gets a fresh server.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storePlansAndRewardsAnswerUnpaidAndHistoryShowsTheLedger() throws Exception {
        // The ledger's rows, written by the test's own call: a rewarded video and a failed fax's refund
        AppDataHelper.saveSender(context, db(), "20250301093000000add", "4");
        // The second name ends in a capital "Add", which the history shows as written; 4 plus 10
        // gives the 14 credits asserted below.
        AppDataHelper.saveSender(context, db(), "20250302100000000Add", "10");
        // Login state is committed before AppStart.launch, so it is in place when the home screen
        // starts.
        prefs().edit().putBoolean("islogin", true).putString("account", "user@example.com").commit();
        MenuActivity home = (MenuActivity) AppStart.launch();

        // Credit store: a pack is not bought, the video tile finds no ad
        home.findViewById(R.id.buy_credit_ll).performClick();
        // The buy-credit tile must start the store for a result with request code 702.
        ShadowActivity.IntentForResult toStore = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(702, toStore.requestCode);
        BuyCreditsActivity store = (BuyCreditsActivity) start(toStore.intent);
        GridView grid = store.findViewById(R.id.gridView);
        // The grid is tapped at position 1 and at its last position. The checks below require that
        // neither tap adds a ledger row, changes the 14-credit balance or counts a daily watch,
        // and that no rewarded ad is loaded.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        SendRunTest.png(store, "credits-store.png");
        assertNull(store.rewardedAd);
        // Only the two rows written at the start may be in the ledger.
        assertEquals(2, ledgerRows());
        assertEquals(14L, prefs().getLong("credits", 0));
        assertEquals(0, prefs().getInt("daily_Watch", 0));

        // Plans from the subscribe bar: no billing service, so nothing is bought
        home.findViewById(R.id.send_sub_bar).performClick();
        SubscribeActivity plans = (SubscribeActivity) start(shadowOf(home).getNextStartedActivityForResult().intent);
        plans.findViewById(R.id.continue_bt).performClick();
        ShadowLooper.idleMainLooper();
        // With no billing service, continue shows the billing_unavailable toast, the plans screen
        // stays open and no subscription preference is written.
        assertEquals(plans.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        SendRunTest.png(plans, "credits-plans.png");
        assertFalse(plans.isFinishing());
        assertFalse(prefs().getBoolean("has_subscribed", false));
        assertNull(prefs().getString("my_subscription", null));

        // Settings → credit history lists the ledger and its sum
        home.findViewById(R.id.settings_ll).performClick();
        // Settings is started with a plain startActivity, so getNextStartedActivity, not the
        // for-result queue, reads it.
        NewSettingActivity settings = (NewSettingActivity) start(shadowOf(home).getNextStartedActivity());
        home.activeFlag = false;
        settings.findViewById(R.id.item_history).performClick();
        Intent toHistory = shadowOf(settings).getNextStartedActivity();
        assertEquals(CreditHistoryActivity.class.getName(), toHistory.getComponent().getClassName());
        CreditHistoryActivity history = (CreditHistoryActivity) start(toHistory);
        // History loads on loadThread; join waits up to five seconds for it, then idling the main
        // looper lets the loaded rows reach the adapter.
        history.loadThread.join(5000);
        ShadowLooper.idleMainLooper();
        SendRunTest.png(history, "credits-history.png");
        StringBuilder types = new StringBuilder();
        // Only rows with dataType 2 are collected, each as history_type then cost, which gives
        // "Add10 add4 " for the two rows.
        for (Map<String, Object> row : history.historyAdapter.dataList) {
            if (Integer.valueOf(2).equals(row.get("dataType"))) {
                types.append(row.get("history_type")).append(row.get("cost")).append(' ');
            }
        }
        assertEquals("Add10 add4 ", types.toString());
        assertEquals("Remaining credits: 14", history.sumTv.getText().toString());
        StringBuilder shown = new StringBuilder();
        // Children without a content_tv are skipped, so the text has one label per ledger row, in
        // list order.
        for (int i = 0; i < history.listView.getChildCount(); i++) {
            TextView content = history.listView.getChildAt(i).findViewById(R.id.content_tv);
            if (content != null) {
                shown.append(content.getText()).append(';');
            }
        }
        assertEquals("Fax failed;Rewarded video;", shown.toString());
    }

    /**
     * Loads the intent's component class by name and runs it through the full Robolectric
     * lifecycle, so any recorded intent can be started; idling runs work posted during setup.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }

    private android.database.sqlite.SQLiteDatabase db() {
        return new FaxDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Counts Sender rows whose name matches %add% or %ADD%, which must cover both rows written at
     * the start.
     */
    private int ledgerRows() {
        try (Cursor c = db().rawQuery("select count(*) from Sender where name like ? or name like ?",
                new String[]{"%add%", "%ADD%"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
