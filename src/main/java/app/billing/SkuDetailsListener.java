/*
 * Callback for SKU details; the list is null on any error or timeout and complete otherwise.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Gets the details (price, currency) of the SKUs asked for. */
public interface SkuDetailsListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
