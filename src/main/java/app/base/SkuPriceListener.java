/*
 * Fills SendFaxActivity's price fields from a SKU details response. The SKU at position 0 of
 * subscriptionSkus supplies mainSkuDetails and mainPrice. Every other SKU overwrites otherPrice,
 * so the last such SKU in the list wins. A failed response or a null list is only logged.
 */
package app.base;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.activity.SendFaxActivity;

import java.util.List;

import app.billing.SkuDetailsListener;

public final class SkuPriceListener implements SkuDetailsListener {
    public final SendFaxActivity activity;

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        String price_currency_code = "";
        if (billingResult.getResponseCode() != 0 || skuDetailsList == null) {
            Log.e("get price failed", billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
            return;
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            price_currency_code = skuDetails.getPriceCurrencyCode();
            if (activity.subscriptionSkus.indexOf(sku) == 0) {
                activity.mainSkuDetails = skuDetails;
                activity.mainPrice = skuDetails.getPrice();
            } else {
                activity.otherPrice = skuDetails.getPrice();
            }
        }
        // The currency of the last SKU seen decides. For "USD" the "US$" prefix is shortened, so
        // "US$4.99" becomes "$4.99". An empty list leaves the code empty and changes nothing.
        if ("USD".equals(price_currency_code)) {
            activity.otherPrice = activity.otherPrice.replace("US$", "$");
            activity.mainPrice = activity.mainPrice.replace("US$", "$");
        }
    }

    public SkuPriceListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
