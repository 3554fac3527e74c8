/*
 * Reports a verified credit purchase for analytics after ConsumePurchaseListener starts an order
 * query. The product comes from the parent listener's purchase, and its position in iabSkus sets
 * purchaseRevenue and purchaseCredits on MenuActivity. It also logs a tap_buycredits event. The
 * revenue is then sent in USD to appsFlyer under an event named "credits" followed by the credit
 * count.
 */
package app.base;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import billing.verify.VerifiedOrder;
import billing.verify.VerifyCallback;

public final class OrderVerifyListener implements VerifyCallback {
    public final ConsumePurchaseListener parent;

    @Override
    public final void onResults(List<VerifiedOrder> products) {
        Log.e("OrderVerify11 suc", ">>>>>>>>>>>>>");
        String productId = (String) parent.purchase.getSkus().get(0);
        int iIndexOf = parent.menuActivity.iabSkus.indexOf(productId);
        // Index to revenue and credits: 0→0.99/15, 1→2.99/50, 2→4.99/100, 3→9.99/250, 4→19.99/600,
        // 5→49.99/2000. For example, index 3 logs tap_buycredits_250 and later "credits250". Any
        // other index changes neither field, so the values already on the activity are the ones
        // reported.
        if (iIndexOf == 0) {
            parent.menuActivity.purchaseRevenue = 0.99f;
            parent.menuActivity.purchaseCredits = 15;
            parent.menuActivity.analytics.logEvent("tap_buycredits_15", null);
        } else if (iIndexOf == 1) {
            parent.menuActivity.purchaseRevenue = 2.99f;
            parent.menuActivity.purchaseCredits = 50;
            parent.menuActivity.analytics.logEvent("tap_buycredits_50", null);
        } else if (iIndexOf != 2) {
            if (iIndexOf == 3) {
                parent.menuActivity.purchaseRevenue = 9.99f;
                parent.menuActivity.purchaseCredits = 250;
                parent.menuActivity.analytics.logEvent("tap_buycredits_250", null);
            } else if (iIndexOf != 4) {
                if (iIndexOf == 5) {
                    parent.menuActivity.purchaseRevenue = 49.99f;
                    parent.menuActivity.purchaseCredits = 2000;
                    parent.menuActivity.analytics.logEvent("tap_buycredits_2000", null);
                }
            } else {
                parent.menuActivity.purchaseRevenue = 19.99f;
                parent.menuActivity.purchaseCredits = 600;
                parent.menuActivity.analytics.logEvent("tap_buycredits_600", null);
            }
        } else {
            parent.menuActivity.purchaseRevenue = 4.99f;
            parent.menuActivity.purchaseCredits = 100;
            parent.menuActivity.analytics.logEvent("tap_buycredits_100", null);
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        // The same revenue figure is sent as both af_revenue and af_price.
        hashMap.put("af_revenue", parent.menuActivity.purchaseRevenue);
        hashMap.put("af_price", parent.menuActivity.purchaseRevenue);
        hashMap.put("af_currency", "USD");
        parent.menuActivity.appsFlyer.logEvent(parent.menuActivity, new StringBuilder("credits").append(parent.menuActivity.purchaseCredits).toString(), hashMap);
    }

    public OrderVerifyListener(ConsumePurchaseListener consumePurchaseListener) {
        this.parent = consumePurchaseListener;
    }

    @Override
    public final void onResult(VerifiedOrder verifiedOrder) {
        // Single results and errors are only logged.
        Log.e("OrderVerify11", ">>>>>>>>>>>>>");
    }

    @Override
    public final void onError(String str) {
        Log.e("OrderVerify11 error", ">>>>>>>>>>>>>" + str);
    }
}
