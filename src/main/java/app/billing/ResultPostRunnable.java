/*
 * Small posted actions of the billing client, with one class and the kind fixed at construction.
 * Each constructor sets only the fields its kind reads, so the kind must match the constructor.
 * Kinds 0, 1 and 3 deliver a fixed result to a listener, and kind 2 is the deadline check for a
 * running task.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.Future;

/**
 * 0: tells an owned-purchases listener that the service timed out; 1: hands a launch result to the
 * purchases-updated listener; 2: cancels a task still running at its deadline and runs its timeout
 * runnable; 3: tells a SKU-details listener that the service timed out.
 */
public final class ResultPostRunnable implements Runnable {
    private final int kind;
    private BillingClientImpl client;
    private ProductDetailsResponseListener purchasesListener;
    private SkuDetailsListener skuDetailsListener;
    private BillingResult result;
    private Future<?> future;
    private Runnable onTimeout;

    public ResultPostRunnable(BillingClientImpl client, ProductDetailsResponseListener listener, int kind) {
        this.client = client;
        this.purchasesListener = listener;
        this.kind = kind;
    }

    public ResultPostRunnable(BillingClientImpl client, BillingResult result, int kind) {
        this.client = client;
        this.result = result;
        this.kind = kind;
    }

    public ResultPostRunnable(Future<?> future, Runnable onTimeout, int kind) {
        this.future = future;
        this.onTimeout = onTimeout;
        this.kind = kind;
    }

    public ResultPostRunnable(BillingClientImpl client, SkuDetailsListener listener, int kind) {
        this.client = client;
        this.skuDetailsListener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // ImmutableList.of() is empty and unmodifiable, so this listener gets a list
                // rather than null on timeout.
                purchasesListener.onPurchasesResponse(BillingResults.SERVICE_TIMEOUT, ImmutableList.of());
                break;
            case 1:
                // The listener is reached through the receiver manager, and a launch result never
                // carries purchases.
                client.receiverManager.listener.onPurchasesUpdated(result, null);
                break;
            case 2:
                // Only a task still running at the deadline is cancelled, so a task already done
                // keeps its own result. cancel(true) also interrupts the worker thread, and
                // onTimeout then reports the timeout.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
                break;
            // Any kind other than 0, 1 and 2 lands here as the SKU-details timeout, with a null
            // list.
            default:
                skuDetailsListener.onSkuDetailsResponse(BillingResults.SERVICE_TIMEOUT, null);
                break;
        }
    }
}
