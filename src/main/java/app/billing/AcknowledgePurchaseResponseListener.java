/*
 * Receives an acknowledge call's billing result; BillingTaskRunnable delivers it on the main
 * thread.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

/** Told the outcome of acknowledging a purchase. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
