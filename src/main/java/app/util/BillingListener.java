/*
 * Callbacks for billing events: loaded SKU details, billing error codes and purchase error
 * messages.
 */
package app.util;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingListener {
    void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);
    void onBillingError(int errorCode);
    void onPurchaseError(String msg);
}
