/*
 * Whenever run, hands the listener the fixed SERVICE_TIMEOUT result, code -3, on whatever thread
 * runs it.
 */
package app.billing;


/** Tells an acknowledge listener that the service did not answer in time. */
public final class AcknowledgeTaskRunnable implements Runnable {
    private final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeTaskRunnable(BillingClientImpl client, AcknowledgePurchaseResponseListener listener, ConsumeParams params) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_TIMEOUT);
    }
}
