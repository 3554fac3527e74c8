/*
 * Scans NewCreditActivity's purchase history and passes each purchased record that is not yet
 * acknowledged to the static NewCreditActivity.acknowledgePurchase, together with this listener's
 * requestCode unchanged.
 */
package app.listeners;

import app.billing.PurchaseHistoryListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.example.faxtest.subscribe.NewCreditActivity;

import java.util.List;

import org.json.JSONException;

public final class NewCreditHistoryListener implements PurchaseHistoryListener {
    public final NewCreditActivity activity;
    public final int requestCode;

    @Override
    public final void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> list) {
        // A result other than OK, or a null list, ends the callback with nothing acknowledged.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                try {
                    // Each record is rebuilt from its original JSON and signature to read its
                    // state and acknowledged flag; a parse failure is logged, and only that record
                    // is skipped.
                    Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                    if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                        NewCreditActivity.acknowledgePurchase(activity, purchase, requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public NewCreditHistoryListener(final NewCreditActivity activity, final int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
