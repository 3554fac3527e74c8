/*
 * Callback for purchase updates; broadcasts carry purchases only for code 0, and posted launch
 * results never do.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Told the outcome of a purchase flow (the purchases made, or why none was). */
public interface PurchaseListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
