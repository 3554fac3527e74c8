/*
 * Takes the owned in-app purchases for NewCreditActivity, rebuilds each one from JSON and
 * signature, and sends every purchased one to NewCreditActivity.consumePurchase with requestCode +
 * 1. ConsumeRetryRunnable creates this listener with a failed consume's index, so a retry from
 * index 2 consumes with 3.
 */
package app.listeners;

import androidx.annotation.NonNull;

import app.billing.ProductDetailsResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.faxtest.subscribe.NewCreditActivity;

import java.util.List;

import org.json.JSONException;

public final class NewCreditPurchaseListener implements ProductDetailsResponseListener {
    public final NewCreditActivity activity;
    public final int requestCode;

    @Override
    public final void onPurchasesResponse(@NonNull final BillingResult billingResult, @NonNull final List<Purchase> list) {
        // Response code 0 is billing OK; any other code, or a null list, consumes nothing.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (final Purchase purchase : list) {
                try {
                    // A purchase whose JSON fails to parse is logged and skipped, and the rest
                    // still go through.
                    Purchase rePurchase =  new Purchase(purchase.getOriginalJson(), purchase.getSignature());
                    if (rePurchase.getPurchaseState() == 1) {
                        NewCreditActivity.consumePurchase(activity, rePurchase, requestCode + 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public NewCreditPurchaseListener(final NewCreditActivity activity, final int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
