/*
 * Runs an in-app product details query on the billing client of the BuyCreditsActivity reached
 * through the given callback, handing that callback's request code to a BuyCreditsPurchaseListener
 * for the results.
 */
package com.example.faxtest.subscribe;

import app.listeners.BuyCreditsPurchaseListener;

public final class CreditsQueryRunnable implements Runnable {
    public final BuyCreditsActivity.PurchaseQueryCallback owner;


    @Override
    public final void run() {
        final BuyCreditsActivity host = owner.outer;
        final int requestCode = owner.requestCode;
        host.billingClient.queryProductDetailsAsync("inapp", new BuyCreditsPurchaseListener(host, requestCode));
    }

    public CreditsQueryRunnable(BuyCreditsActivity.PurchaseQueryCallback ref) {
        owner = ref;
    }
}
