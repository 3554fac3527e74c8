/*
 * A Runnable that calls NewCreditActivity.reconcileCredits for the stored activity, so the
 * reconciliation can run as a posted task.
 */
package app.listeners;

import com.example.faxtest.subscribe.NewCreditActivity;

public final class CreditRefreshRunnable implements Runnable {

	public final NewCreditActivity activity;

	@Override
	public final void run() {
		NewCreditActivity.reconcileCredits(this.activity);
	}

	public CreditRefreshRunnable(final NewCreditActivity newCreditActivity) {
		super();
		this.activity = newCreditActivity;
	}
}
