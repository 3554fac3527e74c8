package app.billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

/** Builds the log events of the billing client's calls. */
public final class BillingResponseFactory {
    private BillingResponseFactory() {
    }

    public static zzgl successEvent(int apiType) {
        return new zzgl(apiType);
    }

    public static zzgh failureEvent(int reason, int apiType, BillingResult result) {
        return new zzgh(reason, apiType, result.getResponseCode(), result.getDebugMessage());
    }
}
