/*
 * Runs on a worker thread, splits the SKU list into batches of at most 20, asks the service for
 * each batch and posts one combined result to the main thread. The first non-zero response code or
 * any exception stops the loop and drops what earlier batches returned. The listener therefore
 * sees either all details with OK or null with the error. An empty list makes no service call and
 * reports OK with an empty list.
 */
package app.billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Gets the details of SKUs of one type from the store's billing service, 20 at a time. */
public final class SkuDetailsTaskRunnable implements Callable<Object> {
    private final BillingClientImpl client;
    private final String skuType;
    private final List<String> skuList;
    private final SkuDetailsListener listener;

    public SkuDetailsTaskRunnable(BillingClientImpl client, String skuType, List<String> skuList, SkuDetailsListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skuList = skuList;
        this.listener = listener;
    }

    @Override
    public Object call() {
        IInAppBillingService service = client.billingService;
        List<SkuDetails> details = new ArrayList<>();
        BillingResult result = BillingResults.OK;
        try {
            // With 45 SKUs the batches are 0-19, 20-39 and 40-44, because Math.min cuts the last
            // end to the list size.
            for (int start = 0; start < skuList.size(); start += 20) {
                // subList is only a view, so it is copied into the ArrayList that
                // putStringArrayList needs.
                ArrayList<String> batch = new ArrayList<>(skuList.subList(start, Math.min(start + 20, skuList.size())));
                Bundle skus = new Bundle();
                skus.putStringArrayList("ITEM_ID_LIST", batch);
                Bundle extra = new Bundle();
                extra.putString("playBillingLibraryVersion", client.billingVersion);
                Bundle reply = service.getSkuDetailsExtraParams(9, client.context.getPackageName(), skuType, skus, extra);
                int code = BillingResults.responseCode(reply, "BillingClient");
                if (code != 0) {
                    result = BillingResults.of(code, BillingResults.debugMessage(reply, "BillingClient"));
                    details = null;
                    break;
                }
                ArrayList<String> list = reply.getStringArrayList("DETAILS_LIST");
                // A reply without DETAILS_LIST adds nothing. Each entry is parsed as SkuDetails
                // JSON, and a parse failure lands in the catch as a disconnect.
                for (int i = 0; list != null && i < list.size(); i++) {
                    details.add(new SkuDetails(list.get(i)));
                }
            }
        } catch (Exception e) {
            Log.w("BillingClient", "querySkuDetailsAsync got a remote exception (try to reconnect).", e);
            result = BillingResults.SERVICE_DISCONNECTED;
            details = null;
        }
        final BillingResult outcome = result;
        final List<SkuDetails> found = details;
        // The listener runs on the main thread, once per task.
        client.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(outcome, found);
            }
        });
        return null;
    }
}
