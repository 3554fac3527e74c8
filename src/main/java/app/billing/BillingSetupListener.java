/*
 * Both callbacks arrive on the client's main handler thread, posted by BillingServiceConnection.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

/** Told when the billing client's connection is set up (or fails) and when it drops. */
public interface BillingSetupListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
