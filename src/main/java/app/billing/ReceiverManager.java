/*
 * Connects purchase broadcasts to the app's PurchaseListener. The constructor creates one receiver
 * per action and registers both at once when a listener is given, while a null listener leaves
 * both unregistered. Each broadcast becomes a BillingResult read from its extras and, for code 0,
 * the purchases decoded by purchasesOf, all handed to listener on the thread that runs the
 * receiver. The owner unregisters each receiver through its unregister method with a context.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the purchases-updated listener and the receivers of the purchase results that the
 * purchase screen broadcasts (a RESPONSE_CODE and the purchases' JSON and signatures).
 */
public final class ReceiverManager {
    /**
     * Both actions get identical handling by two receiver instances.
     */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    public static final String ACTION_LOCAL_PURCHASES_UPDATED = "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED";

    public final Context context;
    public final PurchaseListener listener;
    public final EventLogger eventLogger;
    public final PurchasesReceiver primaryReceiver;
    public final PurchasesReceiver secondaryReceiver;

    public ReceiverManager(Context context, PurchaseListener listener, EventLogger eventLogger) {
        this.context = context;
        this.listener = listener;
        this.eventLogger = eventLogger;
        this.primaryReceiver = new PurchasesReceiver(ACTION_PURCHASES_UPDATED);
        this.secondaryReceiver = new PurchasesReceiver(ACTION_LOCAL_PURCHASES_UPDATED);
        // onReceive calls listener without a null check, so receivers are registered only when one
        // exists.
        if (listener != null) {
            primaryReceiver.register(context);
            secondaryReceiver.register(context);
        }
    }

    /** The purchases of a result bundle (INAPP_PURCHASE_DATA_LIST with its signatures). */
    static List<Purchase> purchasesOf(Bundle extras) {
        List<Purchase> purchases = new ArrayList<>();
        // Null extras or a missing data list give an empty list, never null.
        if (extras == null) {
            return purchases;
        }
        ArrayList<String> data = extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = extras.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null) {
            return purchases;
        }
        // Entries pair with signatures by index, and a missing signature becomes "". An entry that
        // fails to parse is logged and skipped, so three entries with one bad one give a list of
        // two.
        for (int i = 0; i < data.size(); i++) {
            try {
                purchases.add(new Purchase(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : ""));
            } catch (Exception e) {
                Log.w("BillingClient", "Got an exception trying to decode the purchase!", e);
            }
        }
        return purchases;
    }

    public final class PurchasesReceiver extends BroadcastReceiver {
        private final String action;
        /**
         * Guards register and unregister, so repeated calls neither register twice nor unregister
         * a receiver that is not registered.
         */
        private boolean registered;

        PurchasesReceiver(String action) {
            this.action = action;
        }

        void register(Context context) {
            if (!registered) {
                // Context.RECEIVER_NOT_EXPORTED exists from API 33; older levels use the
                // two-argument form.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, new IntentFilter(action));
                }
                registered = true;
            }
        }

        public void unregister(Context context) {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Code and message are read with tag BillingBroadcastManager; purchases are decoded
            // only for code 0, and any other code passes null.
            int code = BillingResults.responseCode(extras, "BillingBroadcastManager");
            BillingResult result = BillingResult.newBuilder().setResponseCode(code)
                    .setDebugMessage(BillingResults.debugMessage(extras, "BillingBroadcastManager")).build();
            listener.onPurchasesUpdated(result, code == 0 ? purchasesOf(extras) : null);
        }
    }
}
