/*
 * Billing setup callback for SendFaxActivity. When setup reports code 0, it requests "subs" SKU
 * details for a copy of the activity's subscriptionSkus and hands the answer to SkuPriceListener.
 * Other codes and service disconnects are ignored, and unlike BillingSkuListener it starts no
 * product queries.
 */
package app.base;

import com.example.faxtest.activity.SendFaxActivity;

import app.billing.BillingSetupListener;
import app.billing.SkuDetailsParams;

import java.util.ArrayList;

public final class SubscriptionRefreshListener implements BillingSetupListener {
    public final SendFaxActivity activity;
    @Override
    public final void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            ArrayList<String> skuList = new ArrayList<>(activity.subscriptionSkus);
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = "subs";
            params.skuList = skuList;
            activity.billingManager.querySkuDetailsAsync(params,
                    new SkuPriceListener(activity));
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }

// Constructor
    public SubscriptionRefreshListener(final SendFaxActivity activity_) {
       activity = activity_;
    }
}
