/*
 * A purchase-update listener that ignores every update. OrderVerifier passes it in when it builds
 * the billing client for subscription queries.
 */
package billing.verify;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.PurchaseListener;

public final class EmptyPurchaseListener implements PurchaseListener {
    @Override
    public final void onPurchasesUpdated(@NonNull com.android.billingclient.api.BillingResult responseCode, List<Purchase> purchases) {
    }
}
