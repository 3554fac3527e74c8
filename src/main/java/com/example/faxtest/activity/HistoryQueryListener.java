package com.example.faxtest.activity;

import java.util.List;

import billing.verify.VerifiedOrder;
import billing.verify.VerifyCallback;

/**
 * Once verification returns results, logs a purchase event for the first entry of the purchase's
 * getSkus() list. The result list itself is not read.
 */
public final class HistoryQueryListener implements VerifyCallback {

    private final String sku;
    private final MenuActivity.PurchaseVerifier outer;

    /**
     * 构造方法
     *
     * @param outer 外部类实例
     * @param sku
     */
    public HistoryQueryListener(MenuActivity.PurchaseVerifier outer, String sku) {
        this.outer = outer;
        this.sku = sku;
    }

    @Override
    public void onResult(VerifiedOrder verifiedOrder) {

    }

    @Override
    public void onResults(List<VerifiedOrder> list) {
        // The event flag is true when this listener was built with a non-null sku.
        String skuA = (String) outer.purchase.getSkus().get(0);
        if (sku == null) {
            MenuActivity.logPurchaseEvent(outer.menu, skuA, false);
        } else {
            MenuActivity.logPurchaseEvent(outer.menu, skuA, true);

        }
    }

    @Override
    public void onError(String errorMsg) {

    }
}
