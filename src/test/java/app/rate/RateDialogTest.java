/*
 * Drives MenuActivity under Robolectric to check the rating prompt and the DMA consent dialog,
 * reading each outcome back from the app's shared preferences. The rating tests first insert a
 * Faxinfo row with status 4, and the home screen must answer it by showing rateDialog; the consent
 * test sets a system property instead. Every test clears activeFlag on the activity before
 * returning. waitFor pumps the main looper while it polls, so that dialogs shown from posted or
 * background work get a chance to appear.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.StandInServerRule;
import app.db.FaxDatabaseHelper;

/** The home screen's rating prompt (offered once a fax has been sent) and DMA consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
    }

    private static MenuActivity homeWithSentFax() throws InterruptedException {
        SQLiteDatabase db = new FaxDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 4);
        db.insert("Faxinfo", null, values);
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Blocks until the prompt shows, and fails after about ten seconds.
        waitFor(() -> home.rateDialog.isShowing());
        return home;
    }

    @Test
    public void rateOpensStoreAndStopsPrompts() throws Exception {
        MenuActivity home = homeWithSentFax();
        home.rateDialog.findViewById(R.id.rate_tv).performClick();
        // With the default true, an absent key still reads as allowed, so only an explicit false
        // written by the click passes.
        assertFalse(prefs().getBoolean("canrate", true));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("/store/apps/details?id="));
        assertFalse(home.rateDialog.isShowing());
        home.activeFlag = false;
    }

    @Test
    public void secondDismissStopsPrompts() throws Exception {
        MenuActivity home = homeWithSentFax();
        home.rateDialog.findViewById(R.id.cancel_iv).performClick();
        // Runs the work the click posted before the preference is read.
        ShadowLooper.idleMainLooper();
        // One dismissal keeps canrate, so the prompt may come back; the test reopens it by hand
        // instead of waiting for it.
        assertTrue(prefs().getBoolean("canrate", true));
        home.rateDialog.show();
        home.rateDialog.findViewById(R.id.cancel_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("canrate", true));
        home.activeFlag = false;
    }

    @Test
    public void homeAsksDmaConsentInTheEea() throws Exception {
        // Makes the home screen treat the device as inside the EEA, for this test only.
        System.setProperty("faxapp.consent.eea", "true");
        try {
            MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
            waitFor(() -> home.dmaDialog != null && home.dmaDialog.isShowing());
            home.dmaDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Each default is the opposite of the expected value, so both asserts fail unless the
            // negative button really wrote has_show_dma true and dma_allow false.
            assertTrue(prefs().getBoolean("has_show_dma", false));
            assertFalse(prefs().getBoolean("dma_allow", true));
            home.activeFlag = false;
        } finally {
            System.clearProperty("faxapp.consent.eea");
            MyApplication.isDmaDialogShowing = false;
        }
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, and idles the main looper each
     * round so posted callbacks run. The last check fails the test with a message if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
