/*
 * Receives Play Billing SKU details. On success it stores them on SubscribeActivity and signals
 * its handler with message 4; on failure it only logs.
 */
package app.listeners;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.subscribe.SubscribeActivity;

import java.util.List;

import app.billing.SkuDetailsListener;

public final class SkuDetailsHandler implements SkuDetailsListener {
    public final SubscribeActivity activity;

    public SkuDetailsHandler(SubscribeActivity subscribeActivity) {
        this.activity = subscribeActivity;
    }

    @Override
    public final void onSkuDetailsResponse(com.android.billingclient.api.BillingResult result, List<SkuDetails> skuDetails) {
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        if (responseCode == 0 && skuDetails != null) {
            SubscribeActivity subscribeActivity = activity;
            // Stored before the message is sent, so the handler's later processing of message 4
            // can read the list.
            subscribeActivity.skuDetailsList = skuDetails;
            subscribeActivity.handler.sendEmptyMessage(4);
        } else {
            // Failure leaves skuDetailsList unchanged and sends no message.
            Log.e("get price failed", responseCode + "  " + debugMessage);
        }
    }
}
