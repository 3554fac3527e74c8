/*
 * Writes store prices into BuyCreditsActivity's item list and redraws its price adapter once
 * details for the requested in-app skus arrive.
 */
package app.listeners;

import app.billing.SkuDetailsListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.example.faxtest.subscribe.BuyCreditsActivity;

import java.util.List;

public final class BuyCreditsSkuListener implements SkuDetailsListener {
	public final BuyCreditsActivity activity;

	@Override
	public final void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
		if (billingResult.getResponseCode() == 0 && list != null) {
			this.activity.skuDetailsList = list;
			for (SkuDetails skuDetails : list) {
				final String sku = skuDetails.getSku();
				final String price = skuDetails.getPrice();
				// A sku's position in skuList picks its row in itemList, so both lists must share
				// one order and every returned sku must be in skuList; for example, the second
				// sku's price lands in itemList entry 1 under key price.
				final int index = this.activity.skuList.indexOf(sku);
				this.activity.itemList.get(index).put("price", price);
			}
			final BuyCreditsActivity activity = this.activity;
			activity.priceAdapter.setItems(activity.itemList);
			this.activity.priceAdapter.notifyDataSetChanged();
		}
	}

	public BuyCreditsSkuListener(final BuyCreditsActivity activity) {
		this.activity = activity;
	}
}
