/*
 * Restores purchases for SendFaxActivity from a purchase history response. Each record is rebuilt
 * as a Purchase from its JSON and signature. Those in state 1 (purchased) that are not yet
 * acknowledged are passed to handlePurchase with this listener's attempt count.
 */
package app.base;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.example.faxtest.activity.SendFaxActivity;

import java.util.List;

import org.json.JSONException;

import app.billing.PurchaseHistoryListener;

public final class PurchaseRestoreListener implements PurchaseHistoryListener {
    public final SendFaxActivity activity;
    public final int attempt;

    @Override
    public final void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
        if (billingResult.getResponseCode() != 0 || purchasesList == null) {
            return;
        }
        for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
            // Each record has its own try, so a record whose JSON cannot be parsed is skipped and
            // the rest are still handled.
            try {
                Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                    int i = SendFaxActivity.DEFAULT_STATE;
                    activity.handlePurchase(purchase, attempt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public PurchaseRestoreListener(SendFaxActivity sendFaxActivity, int i10) {
        this.activity = sendFaxActivity;
        this.attempt = i10;
    }
}
