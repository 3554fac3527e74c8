package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.b_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzs;

/**
 * The connection to the store's billing service: once bound, it asks which billing features the
 * service supports, marks the client connected (state 2) and tells the setup listener on the
 * main thread; an unusable service or a lost connection is reported too.
 */
public final class BillingServiceConnection implements ServiceConnection {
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
        zzb.zzj("BillingClient", "Billing service connected.");
        final zzs service = zzs.asInterface(binder);
        if (service == null) {
            client.connectionState = 0;
            report(b_2.c);
            return;
        }
        client.billingService = service;
        client.postTaskWithTimeout(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                String packageName = client.context.getPackageName();
                try {
                    int inapp = service.isBillingSupported(3, packageName, "inapp");
                    if (inapp != 0) {
                        client.connectionState = 0;
                        client.billingService = null;
                        report(b_2.a(inapp, "Billing is not supported."));
                        return null;
                    }
                    client.subscriptionsSupported = service.isBillingSupported(3, packageName, "subs") == 0;
                    boolean extraParams = service.isBillingSupported(9, packageName, "inapp") == 0;
                    client.consumeSupported = extraParams;
                    client.additionalParamsSupported = extraParams;
                    client.subscriptionUpdateSupported = client.subscriptionsSupported && extraParams;
                    client.connectionState = 2;
                    report(b_2.k);
                } catch (Exception e) {
                    zzb.zzl("BillingClient", "Exception while checking if billing is supported; try to reconnect", e);
                    client.connectionState = 0;
                    client.billingService = null;
                    report(b_2.l);
                }
                return null;
            }
        }, 30000L, new Runnable() {
            @Override
            public void run() {
                client.connectionState = 0;
                client.billingService = null;
                report(b_2.m);
            }
        }, client.mainThreadHandler);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        zzb.zzk("BillingClient", "Billing service disconnected.");
        client.billingService = null;
        client.connectionState = 0;
        final BillingSetupListener listener;
        synchronized (lock) {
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
