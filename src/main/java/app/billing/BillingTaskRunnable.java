package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzs;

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
        zzs service = client.billingService;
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
                result = b_2.a(zzb.zzb(reply, "BillingClient"), zzb.zzg(reply, "BillingClient"));
            } catch (Exception e) {
                zzb.zzl("BillingClient", "Error acknowledge purchase!", e);
                result = b_2.l;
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
        final List<Purchase> purchases = new ArrayList<>();
        BillingResult result = b_2.k;
        String continuation = null;
        try {
            do {
                Bundle extra = new Bundle();
                extra.putString("playBillingLibraryVersion", client.billingVersion);
                Bundle reply = service.getPurchasesExtraParams(9, packageName, productType, continuation, extra);
                int code = zzb.zzb(reply, "BillingClient");
                if (code != 0) {
                    result = b_2.a(code, zzb.zzg(reply, "BillingClient"));
                    purchases.clear();
                    break;
                }
                purchases.addAll(ReceiverManager.purchasesOf(reply));
                continuation = reply.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null && !continuation.isEmpty());
        } catch (Exception e) {
            zzb.zzl("BillingClient", "Got exception trying to get purchases; try to reconnect", e);
            result = b_2.l;
            purchases.clear();
        }
        final BillingResult outcome = result;
        client.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesResponse(outcome, purchases);
            }
        });
        return null;
    }
}
