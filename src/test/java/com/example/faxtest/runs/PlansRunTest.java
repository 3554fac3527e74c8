/*
 * Opens the plans screen from the home screen's receive and send bars and checks what it shows,
 * stores and returns. The receive tests write account keys into the "TinyFax" preferences first
 * and walk the country and area pop-ups through pick. They then read the result code and the
 * fax_number extra the screen finishes with. Two tests install a FakePlayStore that sells one
 * receive SKU, so billing has a product to offer. layout gives the area pop-up a fixed size, and
 * prefs reads the same preferences file the app writes.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.appxy.tinyfax.R;
import com.example.faxtest.billing.FakePlayStore;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.example.faxtest.view.SubMenuView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.StandInServerRule;
import app.listeners.ReceiveSubscribeFragment;
import container.AppContainer;

/**
 * From the app's start, the plans screen's two pages: the receive page's country and area-code
 * pick (stored for the number; billing answers unpaid, and with the test's own store selling the
 * plan the provider's new number has the picked area code), and the send page's three plans.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansRunTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void receivePagePicksCanadaAndAnAreaAndTheNumberHasThatAreaCode() throws Exception {
        // The account and identity keys are committed before the home screen starts, so the plans
        // screen reads them on creation.
        prefs().edit().putString("account", "user@example.com").putString("IdentityId", "us-east-1:plans").commit();
        Activity home = Runs.home();
        SubscribeActivity plans = (SubscribeActivity) Runs.click(home, R.id.receive_sub_bar);
        ReceiveSubscribeFragment page = plans.receiveFragment;
        // The area labels load in the background; Miami appearing shows that the default country's
        // areas have arrived. The country list is exactly the United States, then Canada.
        Runs.waitFor(() -> page.areaLabels.contains("Miami(305)"));
        assertEquals(Arrays.asList("United States(+1)", "Canada(+1)"), page.countryAdapter.items);

        // The area list, sorted by city; the A-Z bar's M jumps to Miami
        plans.findViewById(R.id.sp_2).performClick();
        View areas = page.areaPopup.getContentView();
        ListView areaList = areas.findViewById(R.id.listview);
        // The pop-up needs a size before its A-Z bar can map a touch to a letter.
        layout(areas);
        areas.findViewById(R.id.searchBar).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 12 * 4 + 2, 0));
        // A second layout applies the jump, so that getFirstVisiblePosition reports the row
        // scrolled to.
        layout(areas);
        assertEquals("Miami(305)", areaList.getItemAtPosition(areaList.getFirstVisiblePosition()));

        pick(plans);
        // After Canada is picked, the area list is replaced by Canada's two areas.
        assertEquals(Arrays.asList("Toronto(416)", "Vancouver(604)"), page.areaLabels);
        // With no product sold, continue stores the country code and area code, then shows the
        // billing_unavailable toast.
        plans.findViewById(R.id.continue_bt).performClick();
        assertEquals("1", prefs().getString("country_code", null));
        assertEquals("604", prefs().getString("area_code", null));
        assertEquals(plans.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());

        // The test's own store sells the yearly receive plan: bought, the number is in 604
        FakePlayStore store = new FakePlayStore();
        // Index 2 of receive_skus is sold at "$39.99" before the next plans screen is opened, so
        // that screen sees it.
        store.sell(context.getResources().getStringArray(R.array.receive_skus)[2], "$39.99");
        store.install(RuntimeEnvironment.getApplication());
        SubscribeActivity buying = (SubscribeActivity) Runs.click(home, R.id.receive_sub_bar);
        // The wait needs the SKU details and more than two areas, so the new screen's default
        // country list has loaded before pick changes it.
        Runs.waitFor(() -> !buying.skuDetailsList.isEmpty() && buying.receiveFragment.areaLabels.size() > 2);
        pick(buying);
        buying.findViewById(R.id.continue_bt).performClick();
        Activity purchaseScreen = Runs.next(buying);
        // The store's purchase result is fed back under request code 100 as though the purchase
        // screen had returned it.
        shadowOf(purchaseScreen).callOnActivityResult(100, Activity.RESULT_OK, store.purchaseResult());
        Runs.waitFor(buying::isFinishing);
        // The screen finishes with result code 900 and a fax_number extra.
        assertEquals(900, shadowOf(buying).getResultCode());
        String number = shadowOf(buying).getResultIntent().getStringExtra("fax_number");
        // The number's +1604 prefix shows that the picked country code 1 and area code 604 reached
        // the provider.
        assertTrue(number, number.startsWith("+1604"));
        // The same number is fetched from the server through the app's client, which shows the
        // number was created there.
        assertEquals(number, AppContainer.createClient(context).phoneNumber.retrieve(number).number);
        assertTrue(prefs().getBoolean("has_number", false));
    }

    @Test
    public void continueWithANumberStillOwedAppliesForItWithoutBuying() throws Exception {
        // reapply 1 plus a stored country code and area code is the state in which continue
        // applies for a number without going through billing.
        prefs().edit().putString("account", "user@example.com").putInt("reapply", 1)
                .putString("country_code", "1").putString("area_code", "416").commit();
        Activity home = Runs.home();
        SubscribeActivity plans = (SubscribeActivity) Runs.click(home, R.id.receive_sub_bar);
        // The sleep and idle let background work post its results. The screen must still be open
        // before continue is clicked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(plans.isFinishing());
        plans.findViewById(R.id.continue_bt).performClick();
        Runs.waitFor(plans::isFinishing);
        assertEquals(900, shadowOf(plans).getResultCode());
        assertTrue(shadowOf(plans).getResultIntent().getStringExtra("fax_number").startsWith("+1416"));
        // reapply is reset to 0 after the number is applied for; the -1 default would show that
        // the key was missing.
        assertEquals(0, prefs().getInt("reapply", -1));
    }

    @Test
    public void sendPageShowsThreePlansAndRestoreWithoutAccountAsksForSignIn() throws Exception {
        // No account is written here, so restore has to ask for sign-in.
        Activity home = Runs.home();
        SubscribeActivity plans = (SubscribeActivity) Runs.click(home, R.id.send_sub_bar);
        StringBuilder rows = new StringBuilder();
        for (int id : new int[]{R.id.plan_weekly, R.id.plan_monthly, R.id.plan_yearly}) {
            // Each plan row's title is appended with a ';' after it, so the three titles compare
            // as a single string.
            rows.append(((SubMenuView) plans.findViewById(id)).titleView.getText()).append(';');
        }
        assertEquals("Weekly;Monthly;Yearly;", rows.toString());
        // the chosen plan's tag (white text) is drawn on a background of its own
        assertNotNull(((SubMenuView) plans.findViewById(R.id.plan_yearly)).typeLayout.getBackground());

        plans.findViewById(R.id.restore_bt).performClick();
        // Restore without an account starts the Google sign-in intent for a result with request
        // code 4001.
        ShadowActivity.IntentForResult signIn = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(4001, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
    }

    @Test
    public void receivePageShowsAWholeDollarPrice() throws Exception {
        FakePlayStore store = new FakePlayStore();
        // The SKU is priced at "$9" exactly, and the yearly plan's price view must show it
        // unchanged, with no decimals added.
        store.sell(context.getResources().getStringArray(R.array.receive_skus)[2], "$9");
        store.install(RuntimeEnvironment.getApplication());
        SubscribeActivity plans = (SubscribeActivity) Runs.click(Runs.home(), R.id.receive_sub_bar);
        Runs.waitFor(() -> !plans.skuDetailsList.isEmpty());
        // The price reaches the view through a posted message, so the main looper is idled before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("$9", plans.receiveFragment.yearlyPlan.priceView.getText().toString());
    }

    /** Country Canada, then its second area (Vancouver, 604). */
    private static void pick(SubscribeActivity plans) {
        ReceiveSubscribeFragment page = plans.receiveFragment;
        plans.findViewById(R.id.sp_1).performClick();
        ((ListView) page.countryPopup.getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        plans.findViewById(R.id.sp_2).performClick();
        ((ListView) page.areaPopup.getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        // Idling lets the selections' posted updates run before the caller clicks continue.
        ShadowLooper.idleMainLooper();
    }

    /** Lays the area pop-up out 104 px high: the A-Z bar's letters are 4 px apart, two rows show. */
    private static void layout(View view) {
        // The width is 600 and the height 104, both exact, so the bar's letter spacing and the
        // rows shown are the same on every run.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(104, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 104);
    }

    private SharedPreferences prefs() {
        // This is the same "TinyFax" file that Runs.home writes islogin into.
        return context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }
}
