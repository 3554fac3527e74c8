/*
 * Delivers SERVICE_TIMEOUT to the listener its kind names: 1 for consume, and any other value for
 * history, which also gets a null record list. The constructor must match the kind, since the
 * other listener field stays null.
 */
package app.billing;


/** Tells a history (0) or consume (1) listener that the service did not answer in time. */
public final class TimeoutRunnable implements Runnable {
    private final int kind;
    private PurchaseHistoryListener historyListener;
    private ConsumeResponseListener consumeListener;

    public TimeoutRunnable(BillingClientImpl client, PurchaseHistoryListener listener, int kind) {
        this.historyListener = listener;
        this.kind = kind;
    }

    public TimeoutRunnable(BillingClientImpl client, ConsumeResponseListener listener, int kind) {
        this.consumeListener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            consumeListener.onConsumeResponse(BillingResults.SERVICE_TIMEOUT);
        } else {
            historyListener.onPurchaseHistoryResponse(BillingResults.SERVICE_TIMEOUT, null);
        }
    }
}
