/*
 * Verification callback that, once results arrive, logs a purchase event for the first SKU of the
 * verifier's purchase. The result list is not read, and onResult and onError do nothing.
 */
package com.example.faxtest.activity;

import android.text.TextUtils;

import java.util.List;

import billing.verify.VerifiedOrder;
import billing.verify.VerifyCallback;

public final class ProfileQueryListener implements VerifyCallback {

    private final MenuActivity.PurchaseVerifier outer;

    /**
     * 构造方法
     *
     * @param outer 外部类实例
     */
    public ProfileQueryListener(MenuActivity.PurchaseVerifier outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(VerifiedOrder verifiedOrder) {

    }

    @Override
    public void onResults(List<VerifiedOrder> list) {
        // The purchase's getSkus() list must hold at least one entry, or get(0) throws before any
        // event is logged.
        String skuA = (String) outer.purchase.getSkus().get(0);
        // TextUtils.isEmpty treats both null and "" as empty, so either one logs with false.
        if (TextUtils.isEmpty(outer.menu.pendingSku)) {
            MenuActivity.logPurchaseEvent(outer.menu, skuA, false);
        } else {
            MenuActivity.logPurchaseEvent(outer.menu, skuA, true);

        }
    }

    @Override
    public void onError(String errorMsg) {

    }
}
