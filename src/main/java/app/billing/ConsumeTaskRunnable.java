/*
 * Runs one blocking call on the billing service on a worker thread and posts its result to the
 * main thread through the client's handler. The kind given at construction picks the branch: 1
 * consumes the purchase in params, and any other value pages through the purchase history of
 * productType. Each constructor fills only the fields its branch reads, so the kind must match the
 * constructor used. Any exception from the service becomes SERVICE_DISCONNECTED, and call always
 * returns null because the result travels only through the listener.
 */
package app.billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A call on the store's billing service, run on the client's pool: 0 gets the purchase history of
 * a type (all pages), 1 consumes a purchase by its token.
 */
public final class ConsumeTaskRunnable implements Callable<Object> {
    private final BillingClientImpl client;
    /**
     * Selects the branch in call: 1 consumes, and every other value reads history.
     */
    private final int kind;
    private String productType;
    private PurchaseHistoryListener historyListener;
    private ConsumeParams params;
    private ConsumeResponseListener consumeListener;

    public ConsumeTaskRunnable(BillingClientImpl client, String productType, PurchaseHistoryListener listener, int kind) {
        this.client = client;
        this.productType = productType;
        this.historyListener = listener;
        this.kind = kind;
    }

    public ConsumeTaskRunnable(BillingClientImpl client, ConsumeParams params, ConsumeResponseListener listener, int kind) {
        this.client = client;
        this.params = params;
        this.consumeListener = listener;
        this.kind = kind;
    }

    @Override
    public Object call() {
        // Read once at the start; a null service throws inside the try blocks below and is
        // reported as SERVICE_DISCONNECTED.
        IInAppBillingService service = client.billingService;
        String packageName = client.context.getPackageName();
        if (kind == 1) {
            BillingResult result;
            try {
                Bundle extra = new Bundle();
                extra.putString("playBillingLibraryVersion", client.billingVersion);
                Bundle reply = service.consumePurchaseExtraParams(9, packageName, params.purchaseToken, extra);
                result = BillingResults.of(BillingResults.responseCode(reply, "BillingClient"), BillingResults.debugMessage(reply, "BillingClient"));
            } catch (Exception e) {
                Log.w("BillingClient", "Error consuming purchase!", e);
                result = BillingResults.SERVICE_DISCONNECTED;
            }
            // Copied into a final local so the anonymous Runnable can capture it; the listener
            // then runs on the main thread, not on the pool.
            final BillingResult outcome = result;
            client.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    consumeListener.onConsumeResponse(outcome);
                }
            });
            return null;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        BillingResult result = BillingResults.OK;
        // Null for the first page; each reply's INAPP_CONTINUATION_TOKEN asks for the next page,
        // and a null or empty token ends the loop.
        String continuation = null;
        try {
            do {
                Bundle extra = new Bundle();
                extra.putString("playBillingLibraryVersion", client.billingVersion);
                Bundle reply = service.getPurchaseHistory(6, packageName, productType, continuation, extra);
                int code = BillingResults.responseCode(reply, "BillingClient");
                // A non-zero code on any page throws away the pages already gathered, so the
                // listener gets the error and a null list, never a partial history.
                if (code != 0) {
                    result = BillingResults.of(code, BillingResults.debugMessage(reply, "BillingClient"));
                    records = null;
                    break;
                }
                ArrayList<String> data = reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // A page without a data list adds nothing; a signature missing at index i becomes
                // "", so two entries with one signature give records signed s0 and "".
                for (int i = 0; data != null && i < data.size(); i++) {
                    records.add(new PurchaseHistoryRecord(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : ""));
                }
                continuation = reply.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null && !continuation.isEmpty());
        } catch (Exception e) {
            Log.w("BillingClient", "Got exception trying to get purchase history; try to reconnect", e);
            result = BillingResults.SERVICE_DISCONNECTED;
            records = null;
        }
        final BillingResult outcome = result;
        // The full list on success (possibly empty), null on any error.
        final List<PurchaseHistoryRecord> history = records;
        client.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(outcome, history);
            }
        });
        return null;
    }
}
