/*
 * Callback that receives the single result of one consume call.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

/** Told the outcome of consuming a purchase. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult);
}
