/*
 * Runs the setup handshake once the billing service binds. onServiceConnected stores the service
 * on the client; a pooled task then probes feature support and moves connectionState to 2 on
 * success, or back to 0 on any failure. Every setup outcome goes through report, which posts to
 * the client's main handler. onServiceDisconnected clears the client the same way and posts a
 * disconnect notice. Both paths read disconnected and setupListener under lock, so setting
 * disconnected to true silences later callbacks.
 */
package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.vending.billing.IInAppBillingService;

/**
 * The connection to the store's billing service: once bound, it asks which billing features the
 * service supports, marks the client connected (state 2) and tells the setup listener on the
 * main thread; an unusable service or a lost connection is reported too.
 */
public final class BillingServiceConnection implements ServiceConnection {
    /**
     * Guards the reads of disconnected and setupListener made on the main thread and in the binder
     * callback.
     */
    public final Object lock = new Object();
    public BillingSetupListener setupListener;
    public boolean disconnected = false;
    private final BillingClientImpl client;

    public BillingServiceConnection(BillingClientImpl client, BillingSetupListener setupListener) {
        this.client = client;
        this.setupListener = setupListener;
    }

    private void report(final BillingResult result) {
        client.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingSetupListener listener;
                synchronized (lock) {
                    // The listener is read when the post runs, not when report is called, so a
                    // disconnect flagged in between suppresses the result.
                    listener = disconnected ? null : setupListener;
                }
                if (listener != null) {
                    listener.onBillingSetupFinished(result);
                }
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.v("BillingClient", "Billing service connected.");
        final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
        if (service == null) {
            client.connectionState = 0;
            report(BillingResults.BILLING_UNAVAILABLE);
            return;
        }
        client.billingService = service;
        client.postTaskWithTimeout(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                String packageName = client.context.getPackageName();
                try {
                    // One-time purchases at API level 3 is the baseline. Any non-zero code, e.g.
                    // 3, ends setup with that code and the message Billing is not supported.
                    int inapp = service.isBillingSupported(3, packageName, "inapp");
                    if (inapp != 0) {
                        client.connectionState = 0;
                        client.billingService = null;
                        report(BillingResults.of(inapp, "Billing is not supported."));
                        return null;
                    }
                    client.subscriptionsSupported = service.isBillingSupported(3, packageName, "subs") == 0;
                    // Level 9 support for one-time purchases stands for both consume and
                    // extra-params support; subscription updates need it and subscription support
                    // together.
                    boolean extraParams = service.isBillingSupported(9, packageName, "inapp") == 0;
                    client.consumeSupported = extraParams;
                    client.additionalParamsSupported = extraParams;
                    client.subscriptionUpdateSupported = client.subscriptionsSupported && extraParams;
                    client.connectionState = 2;
                    report(BillingResults.OK);
                } catch (Exception e) {
                    Log.w("BillingClient", "Exception while checking if billing is supported; try to reconnect", e);
                    client.connectionState = 0;
                    client.billingService = null;
                    report(BillingResults.SERVICE_DISCONNECTED);
                }
                return null;
            }
        }, 30000L, new Runnable() {
            @Override
            public void run() {
                client.connectionState = 0;
                client.billingService = null;
                report(BillingResults.SERVICE_TIMEOUT);
            }
        }, client.mainThreadHandler);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingClient", "Billing service disconnected.");
        client.billingService = null;
        client.connectionState = 0;
        final BillingSetupListener listener;
        synchronized (lock) {
            // Unlike report, this captures the listener now, so a listener present at disconnect
            // is still told even if cleared before the post runs.
            listener = disconnected ? null : setupListener;
        }
        if (listener != null) {
            client.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingServiceDisconnected();
                }
            });
        }
    }
}
