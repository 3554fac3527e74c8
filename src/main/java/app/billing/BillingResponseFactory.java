/*
 * Static helpers that build a BillingLogEvent. A success carries only the api type, with zeroed
 * codes and an empty message; a failure copies the response code and debug message out of the
 * BillingResult.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

/** Builds the log events of the billing client's calls. */
public final class BillingResponseFactory {
    private BillingResponseFactory() {
    }

    public static BillingLogEvent successEvent(int apiType) {
        return new BillingLogEvent(true, 0, apiType, 0, "");
    }

    public static BillingLogEvent failureEvent(int reason, int apiType, BillingResult result) {
        return new BillingLogEvent(false, reason, apiType, result.getResponseCode(), result.getDebugMessage());
    }
}
