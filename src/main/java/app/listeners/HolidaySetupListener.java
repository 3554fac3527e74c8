/*
 * After a successful billing setup, requests details for HolidayActivity's skus as subscriptions
 * and passes the result to HolidaySkuListener; a failed setup or a lost connection does nothing.
 */
package app.listeners;

import app.billing.BillingClientImpl;
import app.billing.BillingSetupListener;
import app.billing.SkuDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.example.faxtest.subscribe.HolidayActivity;

import java.util.ArrayList;

public final class HolidaySetupListener implements BillingSetupListener {
	public final HolidayActivity activity;

	@Override
	public final void onBillingSetupFinished(final BillingResult billingResult) {
		if (billingResult.getResponseCode() == 0) {
			final ArrayList<String> list = new ArrayList<String>(this.activity.skuList);
			final BillingClientImpl billingClient = this.activity.billingClient;
			final SkuDetailsParams skuDetailsParams = new SkuDetailsParams();
			// The type here is subs, not the inapp used for credits, so the activity's skuList
			// must hold subscription ids.
			skuDetailsParams.skuType = "subs";
			skuDetailsParams.skuList = list;
			billingClient.querySkuDetailsAsync(skuDetailsParams, new HolidaySkuListener(this.activity));
		}

	}

	@Override
	public final void onBillingServiceDisconnected() {
	}

	public HolidaySetupListener(final HolidayActivity activity) {
		this.activity = activity;
	}
}
