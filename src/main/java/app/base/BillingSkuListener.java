/*
 * Loads subscription prices from Google Play Billing into a MenuActivity. When the billing
 * connection finishes setup with code 0, it asks for SKU details of the activity's subscription
 * list and passes a fresh instance of itself as the callback. It also starts product queries for
 * "inapp" and "subs". The SKU response then writes skuDetails, newPrice and oldPrice back onto the
 * activity's shared fields.
 */
package app.base;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.activity.MenuActivity;

import app.billing.BillingSetupListener;
import app.billing.SkuDetailsListener;
import app.billing.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public final class BillingSkuListener implements SkuDetailsListener, BillingSetupListener {
    public final MenuActivity activity;
    @Override
    public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {
        // Ends up holding the currency code of the last SKU in the list, so the "US$" rewrite
        // below depends on that SKU alone.
        String currency = "";
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            String tmp_currency;
            for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();

                tmp_currency=skuDetails.getPriceCurrencyCode();

                int index = activity.subscriptionSkus.indexOf(sku);
                // The SKU at position 2 of subscriptionSkus supplies newPrice and the kept
                // SkuDetails. Any other position overwrites oldPrice, including -1 for a SKU
                // missing from the list, so when several such SKUs arrive the last one wins.
                if (index == 2) {
                    activity.skuDetails = skuDetails;
                    activity.newPrice = price;
                } else {
                    activity.oldPrice = price;
                }

                currency = tmp_currency;
            }

            if ("USD".equals(currency)) {
                activity.oldPrice = activity.oldPrice.replace("US$", "$");
                activity.newPrice = activity.newPrice.replace("US$", "$");
            }

        }else {
            Log.e("get price failed", billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            // A copy is taken so the params list is separate from the activity's own list.
            ArrayList<String> skuList = new ArrayList<>(activity.subscriptionSkus);
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = "subs";
            params.skuList = skuList;
            activity.billingManager.querySkuDetailsAsync(params,
                    new BillingSkuListener(activity));
            activity.billingManager.queryProductDetailsAsync("inapp",
                    new PurchaseHistoryQueryListener(activity, 0));
            activity.billingManager.queryProductDetailsAsync("subs",
                    new com.example.faxtest.activity.PurchaseUpdateListener(activity));
        }
    }

// Constructor
    public BillingSkuListener(final MenuActivity activity_) {
       activity = activity_;
    }
}
