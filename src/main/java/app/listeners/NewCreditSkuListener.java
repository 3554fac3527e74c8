/*
 * Keeps the first returned credit product as NewCreditActivity.creditSku and sends message 0 to
 * uiHandler.
 */
package app.listeners;

import app.billing.SkuDetailsListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.subscribe.NewCreditActivity;

import java.util.List;

public final class NewCreditSkuListener implements SkuDetailsListener {
	public final NewCreditActivity activity;

	@Override
	public final void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
		if (billingResult.getResponseCode() == 0 && list != null) {
			// Only the first entry is used, so the list must not be empty; an empty OK list would
			// throw here.
			this.activity.creditSku = list.get(0);
			this.activity.uiHandler.sendEmptyMessage(0);
		}
	}

	public NewCreditSkuListener(final NewCreditActivity activity) {
		this.activity = activity;
	}
}
