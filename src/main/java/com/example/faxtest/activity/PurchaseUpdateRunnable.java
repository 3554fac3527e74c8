/*
 * Runnable that passes the verifier's purchase, the index fixed at construction and the verifier's
 * purchaseFlag to the menu's consumePurchase.
 */
package com.example.faxtest.activity;

public final class PurchaseUpdateRunnable implements Runnable {
    private final int index;

    private final MenuActivity.PurchaseVerifier outer;

    public PurchaseUpdateRunnable(MenuActivity.PurchaseVerifier outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public final void run() {
        outer.menu.consumePurchase(outer.purchase, index, outer.purchaseFlag);
    }
}
