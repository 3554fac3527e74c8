/*
 * Callback for owned purchases of one type; a timeout delivers SERVICE_TIMEOUT with an empty list.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Gets the owned purchases of one product type (BillingClientImpl.queryProductDetailsAsync). */
public interface ProductDetailsResponseListener {
    void onPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
