/*
 * Retries after a failed consume by querying owned in-app purchases again;
 * NewCreditPurchaseListener then consumes each purchased one with the failed listener's index plus
 * one.
 */
package app.listeners;

import com.example.faxtest.subscribe.NewCreditActivity;

public final class ConsumeRetryRunnable implements Runnable {
	public final ConsumePurchaseListener consumer;

	@Override
	public final void run() {
		final ConsumePurchaseListener consumer = this.consumer;
		final NewCreditActivity activity = consumer.activity;
		final int index = consumer.index;
		activity.billingClient.queryProductDetailsAsync("inapp", new NewCreditPurchaseListener(activity, index));
	}

	public ConsumeRetryRunnable(final ConsumePurchaseListener consumer) {
		this.consumer = consumer;
	}
}
