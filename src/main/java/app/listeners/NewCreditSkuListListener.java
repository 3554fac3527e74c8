/*
 * Sorts the returned subscription details into NewCreditActivity's weeklySku and yearlySku, and
 * sends uiHandler message 1 or 2 for each one it sets.
 */
package app.listeners;

import androidx.annotation.NonNull;

import app.billing.SkuDetailsListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.subscribe.NewCreditActivity;

import java.util.List;

public final class NewCreditSkuListListener implements SkuDetailsListener {
	public final NewCreditActivity activity;

	@Override
	public final void onSkuDetailsResponse(@NonNull final BillingResult billingResult, final List<SkuDetails> list) {
		if (billingResult.getResponseCode() == 0 && list != null) {
			for (SkuDetails skuDetails : list) {
				// Only the sku at position 0 of subSkuIds counts as weekly; any other sku becomes
				// yearly, including one missing from the list, for which indexOf gives -1.
				if (this.activity.subSkuIds.indexOf(skuDetails.getSku()) == 0) {
					this.activity.weeklySku = skuDetails;
					this.activity.uiHandler.sendEmptyMessage(1);
				} else {
					this.activity.yearlySku = skuDetails;
					this.activity.uiHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	public NewCreditSkuListListener(final NewCreditActivity activity) {
		this.activity = activity;
	}
}
