/*
 * A Callable run on the billing client's pool that returns the service's reply bundle as its
 * result; any exception from the service propagates instead of becoming a billing result.
 */
package app.billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

/** Asks the store's billing service for the buy intent of a SKU, with the purchase options. */
public final class BuyTaskRunnable implements Callable<Object> {
    private final BillingClientImpl client;
    private final int apiVersion;
    private final String skuId;
    private final String productType;
    private final BillingFlowParams params;
    private final Bundle extraParams;

    public BuyTaskRunnable(BillingClientImpl client, int apiVersion, String skuId, String productType, BillingFlowParams params, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.skuId = skuId;
        this.productType = productType;
        this.params = params;
        this.extraParams = extraParams;
    }

    @Override
    public Object call() throws Exception {
        // Uses the caller's apiVersion and this app's package name, passes null in the slot before
        // the extras, and hands extraParams over as the extras bundle.
        return client.billingService.getBuyIntentExtraParams(apiVersion, client.context.getPackageName(), skuId, productType, null, extraParams);
    }
}
