/*
 * Handles the purchase list that PurchaseRetryTask requests after a failed acknowledge. Each
 * purchase is rebuilt from its JSON and signature. Every one in state 1 (purchased) is
 * acknowledged again with a new ConsumePurchaseListener that keeps the same attempt number, as
 * long as that number is below 3.
 */
package app.base;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.faxtest.activity.MenuActivity;

import java.util.List;

import org.json.JSONException;

import app.billing.BillingClientImpl;
import app.billing.ConsumeParams;
import app.billing.ProductDetailsResponseListener;

public final class PurchaseHistoryQueryListener implements ProductDetailsResponseListener {
    public final MenuActivity activity;
    public final int attempt;

    @Override
    public final void onPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
        // Response code 0 means OK; any other code or a null list ends the retry chain here.
        if (billingResult.getResponseCode() == 0 && purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                try {
                    Purchase purchase1 = new Purchase(purchase.getOriginalJson(), purchase.getSignature());
                    if (purchase1.getPurchaseState() == 1) {
                        MenuActivity menuActivity = this.activity;
                        int i = this.attempt;
                        // The retry task raises the count by one each time, so if a listener with
                        // attempt 2 fails, the next query carries 3 and nothing is acknowledged.
                        if (i < 3) {
                            String purchaseToken = purchase1.getPurchaseToken();
                            BillingClientImpl billingManager = menuActivity.billingManager;
                            if (purchaseToken == null) {
                                // This exception is not a JSONException, so the catch below does
                                // not stop it and it leaves the loop.
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams consumeParams = new ConsumeParams();
                            consumeParams.purchaseToken = purchaseToken;
                            billingManager.acknowledgePurchase(consumeParams, new ConsumePurchaseListener(menuActivity, purchase1, i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public PurchaseHistoryQueryListener(MenuActivity menuActivity, int i10) {
        this.activity = menuActivity;
        this.attempt = i10;
    }
}
