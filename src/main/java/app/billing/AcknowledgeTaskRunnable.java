package app.billing;

import com.android.billingclient.api.b_2;

/** Tells an acknowledge listener that the service did not answer in time. */
public final class AcknowledgeTaskRunnable implements Runnable {
    private final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeTaskRunnable(BillingClientImpl client, AcknowledgePurchaseResponseListener listener, ConsumeParams params) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(b_2.m);
    }
}
