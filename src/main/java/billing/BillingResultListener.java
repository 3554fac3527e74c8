/*
 * Single-callback contract that receives the BillingResult of a purchase-related billing call.
 */
package billing;

import com.android.billingclient.api.BillingResult;

/** Told the outcome of a billing call made for a purchase (NewCreditActivity's acknowledgement). */
public interface BillingResultListener {
    void onPurchaseResult(BillingResult result);
}
