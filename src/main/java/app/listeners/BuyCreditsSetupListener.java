/*
 * Once the billing connection for BuyCreditsActivity is set up, asks for details of the activity's
 * skus as in-app products and sends the answer to BuyCreditsSkuListener, which writes the prices
 * into the list.
 */
package app.listeners;

import app.billing.BillingClientImpl;
import app.billing.BillingSetupListener;
import app.billing.SkuDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.example.faxtest.subscribe.BuyCreditsActivity;

import java.util.ArrayList;

public final class BuyCreditsSetupListener implements BillingSetupListener {
	public final BuyCreditsActivity activity;

	@Override
	public final void onBillingSetupFinished(BillingResult billingResult) {
		final int responseCode = billingResult.getResponseCode();
		if (responseCode == 0) {
			final BuyCreditsActivity activity = this.activity;
			// The request gets its own copy of skuList rather than the activity's list.
			final ArrayList<String> list = new ArrayList<String>(activity.skuList);
			final BillingClientImpl billingClient = activity.billingClient;
			final SkuDetailsParams skuDetailsParams = new SkuDetailsParams();
			skuDetailsParams.skuType = "inapp";
			skuDetailsParams.skuList = list;
			billingClient.querySkuDetailsAsync(skuDetailsParams, new BuyCreditsSkuListener(activity));
		}
	}

	/**
	 * A dropped connection is ignored, so nothing reconnects or retries from here.
	 */
	@Override
	public final void onBillingServiceDisconnected() {
	}

	public BuyCreditsSetupListener(final BuyCreditsActivity activity) {
		this.activity = activity;
	}
}
