/*
 * Implements the Play billing AIDL service inside the test, so the billing client works with data
 * the test controls. install registers a resolution for the billing BIND action under the store
 * package and makes Robolectric return this object on bind. own and sell fill the in-app and
 * subscription maps, which purchase queries, consumes and acknowledgements then read and change.
 * getBuyIntent records the SKU that purchaseResult later turns into an owned subscription, so the
 * two must be called in that order.
 */
package com.example.faxtest.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test's own Play Store billing service: the owned purchases are what the test puts in, and it
 * sells only the subscriptions the test puts on sale (sell). install() makes it the service the
 * billing client binds to.
 */
public final class FakePlayStore extends IInAppBillingService.Stub {
    /** Owned purchase JSON by token, per type. */
    final Map<String, String> ownedInapp = new LinkedHashMap<>();
    /**
     * Holds tokens in the order they were consumed. Each successful consume first removes the
     * token from ownedInapp, so a second consume of the same token fails unless own adds it again.
     */
    final List<String> consumed = new ArrayList<>();
    /** Subscriptions on sale: price by SKU; bought ones: purchase JSON by token. */
    final Map<String, String> onSale = new LinkedHashMap<>();
    final Map<String, String> ownedSubs = new LinkedHashMap<>();
    /**
     * Set by install. getBuyIntent needs it to build its PendingIntent, so install must run first.
     */
    private Application app;
    /**
     * The last SKU that getBuyIntent accepted. It is read and written only inside synchronized
     * methods.
     */
    private String buying;

    public void install(Application app) {
        this.app = app;
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "FakeBillingService";
        // This ResolveInfo makes the bind intent resolve to a service in the store package. Its
        // component name must match the one registered on the next line.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "FakeBillingService"), this);
    }

    /**
     * Stores the purchase as unacknowledged JSON keyed by token. Owning the same token again
     * replaces the earlier entry; new tokens keep insertion order for queries.
     */
    void own(String sku, String token, String orderId) {
        ownedInapp.put(token, "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":0,\"purchaseTime\":1700000000000,\"acknowledged\":false}");
    }

    public void sell(String sku, String price) {
        onSale.put(sku, price);
    }

    /**
     * What the store's purchase screen answers when the buyer confirms the SKU asked for last
     * (ProxyBillingActivity's request 100): the subscription is then owned.
     */
    public synchronized Intent purchaseResult() {
        // getBuyIntent must have accepted a SKU first; otherwise buying is null and the JSON names
        // a null product. The order number comes from how many subscriptions are already owned, so
        // the first gets suffix 0 and the next gets 1. Buying the same SKU again overwrites its
        // entry under the same token.
        String token = "tok-" + buying;
        String json = "{\"orderId\":\"GPA.5555-" + ownedSubs.size() + "\",\"productId\":\"" + buying + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":0,\"purchaseTime\":1700000000000,\"autoRenewing\":true,\"acknowledged\":false}";
        ownedSubs.put(token, json);
        // Response code 0, with one-element data and signature lists at matching positions.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(json)))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("sig")));
    }

    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every API version and type is reported as supported.
        return 0;
    }

    @Override
    public Bundle getSkuDetailsExtraParams(int apiVersion, String packageName, String type, Bundle skusBundle, Bundle extraParams) {
        Bundle reply = ok();
        ArrayList<String> details = new ArrayList<>();
        // Only SKUs on sale get details; any other SKU is dropped silently, so asking only for
        // unsold SKUs gives an empty DETAILS_LIST with a success code. The price comes from sell,
        // the currency is always USD and the title is the SKU itself.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (onSale.containsKey(sku)) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + onSale.get(sku)
                        + "\",\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\"}");
            }
        }
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // An accepted SKU is stored for purchaseResult and answered with a PendingIntent for the
        // purchase action. Any other SKU gets a nonzero response code and no BUY_INTENT.
        if (onSale.containsKey(sku)) {
            buying = sku;
            Bundle reply = ok();
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                    new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 3);
        return reply;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        Bundle reply = ok();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Only the in-app type lists purchases; a subs query returns empty lists even when
        // ownedSubs has entries. The two lists stay index-aligned, with one "sig" per purchase, in
        // insertion order.
        if ("inapp".equals(type)) {
            for (String json : ownedInapp.values()) {
                data.add(json);
                signatures.add("sig");
            }
        }
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // History is the current in-app ownership, so consumed purchases no longer appear in it.
        return getPurchasesExtraParams(apiVersion, packageName, type, continuationToken, extraParams);
    }

    @Override
    public synchronized Bundle consumePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        // Removing the token first makes consuming single-use. A second call for the same token
        // finds nothing, gets a nonzero code and leaves consumed unchanged.
        if (ownedInapp.remove(purchaseToken) == null) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 8);
            return reply;
        }
        consumed.add(purchaseToken);
        return ok();
    }

    @Override
    public synchronized Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        // Subscription tokens are acknowledged without any change. Any other token takes the
        // consume path, so acknowledging an owned in-app purchase also removes it and records it
        // in consumed.
        if (ownedSubs.containsKey(purchaseToken)) {
            return ok();
        }
        return consumePurchaseExtraParams(apiVersion, packageName, purchaseToken, extraParams);
    }
}
