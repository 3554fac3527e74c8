/*
 * Carries the subscription handler, user id and caller callback into the billing client's query,
 * then passes the returned purchases straight to SubsPurchaseHandler.verifyPurchases.
 */
package billing.verify;

import java.util.List;

import app.billing.ProductDetailsResponseListener;

public final class SubsQueryListener implements ProductDetailsResponseListener {
    public final SubsPurchaseHandler owner;
    public final String userId;
    public final VerifyCallback callback;

    public SubsQueryListener(SubsPurchaseHandler subsPurchaseHandler, String userId, VerifyCallback callback) {
        super();
        this.owner = subsPurchaseHandler;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public final void onPurchasesResponse(com.android.billingclient.api.BillingResult responseCode, List list) {
        // The raw list may be null; verifyPurchases treats null or empty as having no purchases.
        SubsPurchaseHandler.verifyPurchases(this.owner, this.userId, this.callback, list);
    }
}
