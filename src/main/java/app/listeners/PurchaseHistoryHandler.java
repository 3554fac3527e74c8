/*
 * Receives Play Billing purchase history, rebuilds each record as a Purchase from its JSON and
 * signature, and hands qualifying purchases to SubscribeActivity.handlePurchase along with the
 * request id fixed at construction.
 */
package app.listeners;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.example.faxtest.subscribe.SubscribeActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import app.billing.PurchaseHistoryListener;

public final class PurchaseHistoryHandler implements PurchaseHistoryListener {
    public final int requestId;
    public final SubscribeActivity activity;

    public PurchaseHistoryHandler(SubscribeActivity subscribeActivity, int requestId) {
        this.activity = subscribeActivity;
        this.requestId = requestId;
    }

    @Override
    public final void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult result, List<PurchaseHistoryRecord> records) {
        // Any response code other than 0 (BillingResponseCode.OK), or a null list, is ignored
        // without a log.
        if (result.getResponseCode() == 0 && records != null) {
            Iterator<PurchaseHistoryRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                try {
                    PurchaseHistoryRecord record = iterator.next();
                    Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                    // Only purchases whose state is 1 and that are not yet acknowledged are passed on, together
                    // with this handler's request id.
                    if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                        activity.handlePurchase(purchase, requestId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
