/*
 * Runs one of three service calls, chosen by kind, as a Callable on the billing client's pool;
 * each constructor fills only the fields its kind uses. Kind 2 returns the service's buy-intent
 * bundle to the caller and lets exceptions propagate. Kind 0 and every other kind catch all
 * failures, build a BillingResult, post it to a listener on the main handler and return null.
 */
package app.billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A call on the store's billing service, run on the client's pool: 1 gets the owned purchases of
 * a type (all pages), 0 acknowledges a purchase, 2 asks for the buy intent of a SKU (the result
 * bundle is returned to the waiting caller).
 */
public final class BillingTaskRunnable implements Callable<Object> {
    private final BillingClientImpl client;
    private final int kind;
    private String productType;
    private String skuId;
    private ProductDetailsResponseListener purchasesListener;
    private ConsumeParams params;
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    public BillingTaskRunnable(BillingClientImpl client, String productType, ProductDetailsResponseListener listener, int kind) {
        this.client = client;
        this.productType = productType;
        this.purchasesListener = listener;
        this.kind = kind;
    }

    public BillingTaskRunnable(BillingClientImpl client, ConsumeParams params, AcknowledgePurchaseResponseListener listener, int kind) {
        this.client = client;
        this.params = params;
        this.acknowledgeListener = listener;
        this.kind = kind;
    }

    public BillingTaskRunnable(BillingClientImpl client, String skuId, String productType, int kind) {
        this.client = client;
        this.skuId = skuId;
        this.productType = productType;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        // The service is read once, so a disconnect during the call doesn't switch objects midway.
        // A null service in the acknowledge or purchases paths lands in their catch as
        // SERVICE_DISCONNECTED.
        IInAppBillingService service = client.billingService;
        String packageName = client.context.getPackageName();
        if (kind == 2) {
            return service.getBuyIntent(3, packageName, skuId, productType, null);
        }
        if (kind == 0) {
            BillingResult result;
            try {
                Bundle extra = new Bundle();
                extra.putString("playBillingLibraryVersion", client.billingVersion);
                Bundle reply = service.acknowledgePurchase(9, packageName, params.purchaseToken, extra);
                // A null reply becomes code 6, and a reply without RESPONSE_CODE becomes OK.
                result = BillingResults.of(BillingResults.responseCode(reply, "BillingClient"), BillingResults.debugMessage(reply, "BillingClient"));
            } catch (Exception e) {
                Log.w("BillingClient", "Error acknowledge purchase!", e);
                result = BillingResults.SERVICE_DISCONNECTED;
            }
            final BillingResult outcome = result;
            client.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    acknowledgeListener.onAcknowledgePurchaseResponse(outcome);
                }
            });
            return null;
        }
        // Any kind other than 0 and 2 lists the owned purchases of productType.
        final List<Purchase> purchases = new ArrayList<>();
        BillingResult result = BillingResults.OK;
        String continuation = null;
        try {
            // Pages through the owned purchases: each reply may carry INAPP_CONTINUATION_TOKEN,
            // which is passed back to fetch the next page until the token is null or empty.
            do {
                Bundle extra = new Bundle();
                extra.putString("playBillingLibraryVersion", client.billingVersion);
                Bundle reply = service.getPurchasesExtraParams(9, packageName, productType, continuation, extra);
                int code = BillingResults.responseCode(reply, "BillingClient");
                if (code != 0) {
                    result = BillingResults.of(code, BillingResults.debugMessage(reply, "BillingClient"));
                    // A failing page discards the earlier pages too, so the listener gets either
                    // every purchase with OK or an empty list with the failure.
                    purchases.clear();
                    break;
                }
                purchases.addAll(ReceiverManager.purchasesOf(reply));
                continuation = reply.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null && !continuation.isEmpty());
        } catch (Exception e) {
            Log.w("BillingClient", "Got exception trying to get purchases; try to reconnect", e);
            result = BillingResults.SERVICE_DISCONNECTED;
            purchases.clear();
        }
        final BillingResult outcome = result;
        client.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener receives the same list object built here; nothing in this method
                // touches it after the post.
                purchasesListener.onPurchasesResponse(outcome, purchases);
            }
        });
        return null;
    }
}
