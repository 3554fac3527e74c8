/*
 * Stores the subscription details returned for HolidayActivity and sends message 0 to its
 * uiHandler; on failure it logs the response code and the debug message instead.
 */
package app.listeners;

import android.util.Log;

import app.billing.SkuDetailsListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.subscribe.HolidayActivity;

import java.util.List;

public final class HolidaySkuListener implements SkuDetailsListener {
    public final HolidayActivity activity;

    @Override
    public final void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            this.activity.skuDetailsList = list;
            // The list is stored before the message is sent, so the handler already sees the new
            // details when it runs.
            this.activity.uiHandler.sendEmptyMessage(0);
        } else {
            Log.e("get price failed", billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
        }
    }

    public HolidaySkuListener(final HolidayActivity activity) {
        this.activity = activity;
    }
}
