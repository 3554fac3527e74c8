/*
 * Receives the result of the order verification started by ConsumePurchaseListener. A single
 * result or an error is only logged. A batch of results logs a Firebase event and an AppsFlyer
 * credits50 event for the consumer's activity, reporting a fixed revenue and price of 2.99 USD
 * whatever the list holds.
 */
package app.listeners;

import android.util.Log;

import billing.verify.VerifiedOrder;
import billing.verify.VerifyCallback;
import com.example.faxtest.subscribe.NewCreditActivity;

import java.util.HashMap;
import java.util.List;

public final class OrderVerifyListener implements VerifyCallback {
	public final ConsumePurchaseListener consumer;

	@Override
	public final void onResult(final VerifiedOrder verifiedOrder) {
		Log.e("OrderVerify22", ">>>>>>>>>>>>>");
	}

	@Override
	public final void onResults(final List<VerifiedOrder> list) {
		Log.e("OrderVerify22 suc", ">>>>>>>>>>>>>");
		final NewCreditActivity activity = this.consumer.activity;
		activity.firebaseAnalytics.logEvent("tap_buycredits_50", null);
		final HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// One boxed value fills both the revenue key and the price key.
		final Float price = 2.99F;
		hashMap.put("af_revenue", price);
		hashMap.put("af_price", price);
		hashMap.put("af_currency", "USD");
		activity.appsFlyerLib = activity.appsFlyerLib;
		activity.appsFlyerLib.logEvent(activity, "credits50", hashMap);
	}

	@Override
	public final void onError(final String s) {
		Log.e("OrderVerify22 error", ">>>>>>>>>>>>>" + s);
	}

	public OrderVerifyListener(final ConsumePurchaseListener consumer) {
		this.consumer = consumer;
	}
}
