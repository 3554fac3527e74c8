/*
 * Connects the app to the store's in-app billing service, then turns each billing request into a
 * background task whose result reaches a caller's listener. Every public request first checks
 * isReady(), which needs connectionState 2 plus a bound service and a live service connection;
 * otherwise it logs a failure event and answers the listener directly. Accepted requests go
 * through postTaskWithTimeout, which runs them on a lazily created thread pool and schedules a
 * follow-up at 95% of the allowed time. launchBillingFlow builds an extras Bundle from the SKU
 * details and the feature flags, waits up to five seconds for the buy intent, and starts
 * ProxyBillingActivity with it. endConnection tears everything down and leaves the client in state
 * 3, which startConnection refuses, so a closed client can't be reused.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BillingClientImpl extends BillingClientBase {
    /**
     * Lifecycle state: 1 while a bind is in progress, 3 once endConnection has run, 0 after a
     * failed bind, and isReady() accepts only 2. It is volatile so the main thread and pool
     * threads see each other's writes.
     */
    public volatile int connectionState = 0;
    /**
     * Target for dispatchResult, for the launchBillingFlow buy task and its delayed follow-up, and
     * the fallback callback handler when the calling thread has no Looper.
     */
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Held together with serviceConnection; endConnection unbinds only when both are non-null,
     * then always clears this field.
     */
    public volatile IInAppBillingService billingService;
    public final String billingVersion;
    /**
     * Feature flags read by the request methods. consumeSupported gates consumeAsync, adds
     * enablePendingPurchases to buy extras, and picks billing type 9 over 6. The other flags gate
     * subscriptions, extra params, multi-item, product-details and offer-token purchases.
     */
    public boolean consumeSupported;
    public boolean alternativeBillingEnabled;
    public boolean subscriptionUpdateSupported;
    public boolean inAppMessagingSupported;
    public boolean offerIdTokenSupported;
    public boolean priceChangeSupported;
    public boolean additionalParamsSupported;
    public boolean subscriptionsSupported;
    public boolean productDetailsSupported;
    public int retryCount = 0;
    public boolean multiItemSupported;
    public boolean externalOfferSupported;
    public Context context;
    /**
     * Created on first use by postTaskWithTimeout and shut down and cleared by endConnection, so a
     * later request builds a fresh pool.
     */
    public ExecutorService executorService;
    /**
     * Its listener must be non-null for launchBillingFlow to proceed. endConnection unregisters
     * both of its receivers.
     */
    public volatile ReceiverManager receiverManager;
    public EventLogger eventLogger;
    /**
     * Replaced on each bind attempt in startConnection. endConnection marks it disconnected under
     * its lock and clears its setup listener.
     */
    public volatile BillingServiceConnection serviceConnection;

    /**
     * All three conditions must hold. A client in state 2 whose service or connection has been
     * nulled is treated as disconnected.
     */
    public final boolean isReady() {
        return connectionState == 2 && billingService != null && serviceConnection != null;
    }

    /**
     * Callbacks go to the calling thread's own Looper when it has one. Otherwise, for example on a
     * pool thread without a Looper, they go to the main thread.
     */
    public final Handler getCallbackHandler() {
        return Looper.myLooper() == null ? mainThreadHandler : new Handler(Looper.myLooper());
    }

    /**
     * Keeps the application context rather than the given one. A null purchase listener is allowed
     * but logged, and it makes launchBillingFlow return LISTENER_NOT_SET later.
     */
    public BillingClientImpl(Context context, PurchaseListener purchaseListener) {
        this.billingVersion = getVersionName();

        this.context = context.getApplicationContext();
        eventLogger = new EventLoggerImpl(this.context, billingVersion, this.context.getPackageName());
        if (purchaseListener == null) {
            Log.w("BillingClient", "Billing client should have a valid listener but the provided is null.");
        }
        this.receiverManager = new ReceiverManager(this.context, purchaseListener, this.eventLogger);
        this.alternativeBillingEnabled = false;
        this.context.getPackageName();
    }

    /**
     * Builds a client with no purchase listener, so the warning is always logged and
     * launchBillingFlow will always fail its listener check.
     */
    public BillingClientImpl(Context context) {
        this.billingVersion = getVersionName();

        this.context = context.getApplicationContext();
        eventLogger = new EventLoggerImpl(this.context, getVersionName(), this.context.getPackageName());
        Log.w("BillingClient", "Billing client should have a valid listener but the provided is null.");
        this.receiverManager = new ReceiverManager(this.context, null, this.eventLogger);
        this.context.getPackageName();
    }

    /**
     * Reads the static VERSION_NAME field by reflection. Any exception, such as a missing class or
     * field, yields the fixed fallback string. The result is sent as playBillingLibraryVersion in
     * the bind intent and in the buy extras.
     */
    @SuppressLint("PrivateApi")
    public static String getVersionName() {
        try {
            return (String) Class.forName("com.android.billingclient.ktx.BuildConfig").getField("VERSION_NAME").get(null);
        } catch (Exception exception) {
            return "6.2.1";
        }
    }

    /**
     * Resolves the store's billing service and binds to it. The early returns for the ready,
     * connecting and closed states each call the listener right away. A successful bindService
     * returns without calling the listener here; the listener was handed to the new
     * BillingServiceConnection instead.
     */
    @Override
    public final void startConnection(BillingSetupListener l) {
        Intent intent;
        String serviceName;
        // An already connected client reports BillingResults.OK at once without rebinding.
        if (isReady()) {
            Log.v("BillingClient", "Service connection is valid. No need to re-initialize.");
            EventLogger eventLogger = this.eventLogger;
            BillingLogEvent zzgl = BillingResponseFactory.successEvent(6);
            ((EventLoggerImpl) eventLogger).logSuccess(zzgl);
            l.onBillingSetupFinished(BillingResults.OK);
            return;
        }
        // A second call while state is 1 does not start another bind; it reports
        // ALREADY_CONNECTING.
        if (this.connectionState == 1) {
            Log.w("BillingClient", "Client is already in the process of connecting to billing service.");
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.ALREADY_CONNECTING;
            int responseCode = 6;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(37, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            l.onBillingSetupFinished(billingResult);
            return;
        }
        // State 3 is final: endConnection sets it in its finally block, and no code shown here
        // resets it.
        if (this.connectionState == 3) {
            Log.w("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 6;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(38, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            l.onBillingSetupFinished(billingResult);
            return;
        }
        // The state is set before binding, so overlapping calls hit the state-1 check above.
        this.connectionState = 1;
        Log.v("BillingClient", "Starting in-app billing setup.");
        this.serviceConnection = new BillingServiceConnection(this, l);
        // The bind intent is pinned to the store package, so queryIntentServices only returns that
        // package's handler for this action.
        Intent resolutionIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        resolutionIntent.setPackage("com.android.vending");
        PackageManager packageManager = this.context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(resolutionIntent, 0);
        int responseCode = 1;
        // Only the first resolved service is tried. An empty or null result logs reason 41. If
        // that first entry has no serviceInfo, the reason stays at its initial value 1.
        if (services != null && !services.isEmpty()) {
            ResolveInfo resolveInfo = services.get(0);
            if (resolveInfo.serviceInfo != null) {
                String packageName = resolveInfo.serviceInfo.packageName;
                serviceName = resolveInfo.serviceInfo.name;
                // The resolved service must still belong to the store package and have a class
                // name. Otherwise reason 40 is logged.
                if ("com.android.vending".equals(packageName) && serviceName != null) {
                    ComponentName component = new ComponentName(packageName, serviceName);
                    intent = new Intent(resolutionIntent);
                    intent.setComponent(component);
                    intent.putExtra("playBillingLibraryVersion", this.billingVersion);
                    // Flag 1 is Context.BIND_AUTO_CREATE. A false return means the system refused
                    // the bind, which logs reason 39.
                    if (this.context.bindService(intent, this.serviceConnection, 1)) {
                        Log.v("BillingClient", "Service was bonded successfully.");
                        return;
                    }
                    Log.w("BillingClient", "Connection to Billing service is blocked.");
                    responseCode = 39;
                } else {
                    Log.w("BillingClient", "The device doesn't have valid Play Store.");
                    responseCode = 40;
                }
            }
        } else {
            responseCode = 41;
        }
        // Every failure path ends here with state back to 0, so the caller may call
        // startConnection again. The chosen reason code goes into the failure event and the
        // listener receives BILLING_UNAVAILABLE.
        this.connectionState = 0;
        Log.v("BillingClient", "Billing service unavailable on device.");
        EventLogger eventLogger = this.eventLogger;
        BillingResult billingResult = BillingResults.BILLING_UNAVAILABLE;
        int responseCode2 = 6;
        BillingLogEvent zzgh = BillingResponseFactory.failureEvent(responseCode, responseCode2, billingResult);
        ((EventLoggerImpl) eventLogger).logFailure(zzgh);
        l.onBillingSetupFinished(billingResult);
    }

    /**
     * Safe to call in any state. Each step is null-guarded, and any exception is only logged; the
     * finally block still moves the client to state 3.
     */
    public final void endConnection() {
        EventLogger eventLogger = this.eventLogger;
        BillingLogEvent zzgl = BillingResponseFactory.successEvent(12);
        ((EventLoggerImpl) eventLogger).logSuccess(zzgl);
        try {
            // Both receivers are unregistered against the manager's own context.
            if (this.receiverManager != null) {
                ReceiverManager receiverManager = this.receiverManager;
                receiverManager.primaryReceiver.unregister(receiverManager.context);
                receiverManager.secondaryReceiver.unregister(receiverManager.context);
            }
            // Done under the connection's lock so that a concurrent service callback sees
            // disconnected set and has no setup listener to report to.
            if (this.serviceConnection != null) {
                BillingServiceConnection billingServiceConnection = this.serviceConnection;
                synchronized (billingServiceConnection.lock) {
                    billingServiceConnection.setupListener = null;
                    billingServiceConnection.disconnected = true;
                }
            }
            // Unbinding happens only when a service was actually bound. After a failed bind, the
            // connection object stays referenced but is never unbound.
            if (this.serviceConnection != null && this.billingService != null) {
                Log.v("BillingClient", "Unbinding from service.");
                this.context.unbindService(this.serviceConnection);
                this.serviceConnection = null;
            }
            this.billingService = null;
            // shutdownNow interrupts running tasks. A later postTaskWithTimeout call recreates the
            // pool because this field is cleared.
            if (this.executorService != null) {
                this.executorService.shutdownNow();
                this.executorService = null;
            }
        } catch (Exception exception) {
            Log.w("BillingClient", "There was an exception while ending connection!", exception);
        } finally {
            this.connectionState = 3;
        }
    }

    /**
     * Validation failures and a failed submit answer the listener at once with an empty
     * ImmutableList, never null. Accepted requests get a 30 s budget, with ResultPostRunnable mode
     * 0 as the timeout action.
     */
    public final void queryProductDetailsAsync(String productType, ProductDetailsResponseListener productDetailResponseListener) {
        if (!isReady()) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 9;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(2, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            productDetailResponseListener.onPurchasesResponse(billingResult, ImmutableList.of());
        } else if (TextUtils.isEmpty(productType)) {
            Log.w("BillingClient", "Please provide a valid product type.");
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.EMPTY_PRODUCT_TYPE;
            int responseCode = 9;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(50, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            productDetailResponseListener.onPurchasesResponse(billingResult, ImmutableList.of());
        } else {
            // A null future means submit threw, for example after the pool was shut down.
            // getServiceErrorResult then picks the error from the current state.
            if (postTaskWithTimeout(new BillingTaskRunnable(this, productType, productDetailResponseListener, 1), 30000L, new ResultPostRunnable(this, productDetailResponseListener, 0), getCallbackHandler()) == null) {
                BillingResult serviceErrorResult = getServiceErrorResult();
                EventLogger eventLogger = this.eventLogger;
                int responseCode = 9;
                BillingLogEvent zzgh = BillingResponseFactory.failureEvent(25, responseCode, serviceErrorResult);
                ((EventLoggerImpl) eventLogger).logFailure(zzgh);
                productDetailResponseListener.onPurchasesResponse(serviceErrorResult, ImmutableList.of());
            }
        }
    }

    /**
     * Checks run in a fixed order: connection first, then the token, then consumeSupported. So a
     * disconnected client reports SERVICE_DISCONNECTED even when the token is empty.
     */
    public final void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener onConsumeListener) {
        if (!isReady()) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 3;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(2, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            onConsumeListener.onConsumeResponse(billingResult);
        } else if (TextUtils.isEmpty(consumeParams.purchaseToken)) {
            Log.w("BillingClient", "Please provide a valid purchase token.");
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.INVALID_PURCHASE_TOKEN;
            int responseCode = 3;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(26, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            onConsumeListener.onConsumeResponse(billingResult);
        } else if (!consumeSupported) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.CONSUME_NOT_SUPPORTED;
            int responseCode = 3;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(27, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            onConsumeListener.onConsumeResponse(billingResult);
        } else if (postTaskWithTimeout(new ConsumeTaskRunnable(this, consumeParams, onConsumeListener, 1), 30000L, new TimeoutRunnable(this, onConsumeListener, 1), getCallbackHandler()) == null) {
            BillingResult billingResult = getServiceErrorResult();
            EventLogger eventLogger = this.eventLogger;
            int responseCode = 3;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(25, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            onConsumeListener.onConsumeResponse(billingResult);
        }
    }

    /**
     * Takes a ConsumeParams. Unlike consumeAsync, it does not check the purchase token here or
     * consult consumeSupported before posting the task.
     */
    public final void acknowledgePurchase(ConsumeParams acknowledgePurchaseParams, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        if (!isReady()) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 4;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(2, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            String purchaseToken = acknowledgePurchaseParams.purchaseToken;
            acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(billingResult);
        } else if (postTaskWithTimeout(new BillingTaskRunnable(this, acknowledgePurchaseParams, acknowledgePurchaseResponseListener, 0), 30000L, new AcknowledgeTaskRunnable(this, acknowledgePurchaseResponseListener, acknowledgePurchaseParams), getCallbackHandler()) == null) {
            BillingResult billingResult = getServiceErrorResult();
            EventLogger eventLogger = this.eventLogger;
            int responseCode = 4;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(25, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            String purchaseToken = acknowledgePurchaseParams.purchaseToken;
            acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(billingResult);
        }
    }

    /**
     * Every early failure passes a null list to the listener, not an empty one.
     */
    public final void querySkuDetailsAsync(SkuDetailsParams skuDetailsParams, SkuDetailsListener skuDetailsListener) {
        if (!isReady()) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 8;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(2, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            skuDetailsListener.onSkuDetailsResponse(billingResult, (List) null);
            return;
        }
        String productType = skuDetailsParams.skuType;
        List<String> productIdsList = skuDetailsParams.skuList;
        // An empty SKU type is reported before the list is examined. Failure code 49 is logged
        // with request type 8.
        if (TextUtils.isEmpty(productType)) {
            Log.w("BillingClient", "Please fix the input params. SKU type can't be empty.");
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.EMPTY_SKU_TYPE;
            int responseCode = 49;
            int type = 8;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(responseCode, type, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            skuDetailsListener.onSkuDetailsResponse(billingResult, null);
            return;
        } else if (productIdsList == null) {
            Log.w("BillingClient", "Please fix the input params. The list of SKUs can't be empty.");
            EventLogger eventLogger = this.eventLogger;
            int type = 8;
            int responseCode = 48;
            BillingResult billingResult = BillingResults.EMPTY_SKU_LIST;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(responseCode, type, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            skuDetailsListener.onSkuDetailsResponse(billingResult, null);
            return;
        } else if (postTaskWithTimeout(new SkuDetailsTaskRunnable(this, productType, productIdsList, skuDetailsListener), 30000L, new ResultPostRunnable(this, skuDetailsListener, 3), getCallbackHandler()) == null) {
            BillingResult billingResult = getServiceErrorResult();
            EventLogger eventLogger = this.eventLogger;
            int responseCode = 8;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(25, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            skuDetailsListener.onSkuDetailsResponse(billingResult, null);
        }
    }

    /**
     * Runs synchronously on the calling thread and returns the result, blocking up to five seconds
     * for the buy intent. Each failure is also sent through dispatchResult, which posts it to the
     * main thread unless the thread was interrupted.
     */
    public final BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        Future pendingIntentFuture;
        int billingType;
        // reason code logged when the buy intent request fails
        int failureReason;
        // The purchase listener is checked before the connection, so a client without a listener
        // reports LISTENER_NOT_SET even when disconnected.
        if (receiverManager == null || receiverManager.listener == null) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.LISTENER_NOT_SET;
            int responseCode = 12;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(responseCode, 2, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            return billingResult;
        } else if (!isReady()) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult l = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 2;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(responseCode, 2, l);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            dispatchResult(l);
            return l;
        } else {
            // skuDetailsList must be non-null because addAll would throw on null. productInfoList
            // is also dereferenced below, so it must be non-null as well.
            ArrayList productList = new ArrayList();
            List<BillingFlowParams.ProductInfo> productInfoList = billingFlowParams.productInfoList;
            productList.addAll(billingFlowParams.skuDetailsList);
            // The first SKU supplies the primary skuId and product type. Any further SKUs become
            // additionalSkus in the extras.
            SkuDetails skuDetails = (SkuDetails) Iterables.getFirst(productList, null);
            BillingFlowParams.ProductInfo productInfo = (BillingFlowParams.ProductInfo) Iterables.getFirst(productInfoList, null);
            if (skuDetails == null) {
                Objects.requireNonNull(productInfo);
                throw null;
            }
            String skuId = skuDetails.getSku();
            String productType = skuDetails.getType();
            // Only the first SKU's type is checked: a "subs" first item on a client without
            // subscription support fails with code 9.
            if (productType.equals("subs") && !subscriptionsSupported) {
                Log.w("BillingClient", "Current client doesn't support subscriptions.");
                EventLogger eventLogger = this.eventLogger;
                BillingResult n = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                int responseCode = 2;
                BillingLogEvent zzgh = BillingResponseFactory.failureEvent(9, responseCode, n);
                ((EventLoggerImpl) eventLogger).logFailure(zzgh);
                dispatchResult(n);
                return n;
            }
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = billingFlowParams.subscriptionUpdateParams;
            boolean areExtraParamsSupported = false;
            // Extra params count as requested when any of these is set: account id, profile id,
            // original external transaction id, a non-zero proration or replacement mode,
            // extraFlowRequested or offerPersonalized. subscriptionUpdateParams must be non-null
            // for this test.
            if (!(billingFlowParams.obfuscatedAccountId == null && billingFlowParams.obfuscatedProfileId == null && subscriptionUpdateParams.originalExternalTransactionId == null && subscriptionUpdateParams.prorationMode == 0 && subscriptionUpdateParams.replacementMode == 0 && !billingFlowParams.extraFlowRequested && !billingFlowParams.offerPersonalized)) {
                areExtraParamsSupported = true;
            }
            // Of the remaining capability checks, only the first failing one is reported: extra
            // params, then multiple SKUs, then product-details purchases.
            if (areExtraParamsSupported && !additionalParamsSupported) {
                Log.w("BillingClient", "Current client doesn't support extra params for buy intent.");
                EventLogger eventLogger = this.eventLogger;
                BillingResult h = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                int responseCode = 2;
                BillingLogEvent zzgh = BillingResponseFactory.failureEvent(18, responseCode, h);
                ((EventLoggerImpl) eventLogger).logFailure(zzgh);
                dispatchResult(h);
                return h;
            } else if (productList.size() > 1 && !multiItemSupported) {
                Log.w("BillingClient", "Current client doesn't support multi-item purchases.");
                EventLogger eventLogger = this.eventLogger;
                BillingResult billingResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                int responseCode = 2;
                BillingLogEvent zzgh = BillingResponseFactory.failureEvent(19, responseCode, billingResult);
                ((EventLoggerImpl) eventLogger).logFailure(zzgh);
                dispatchResult(billingResult);
                return billingResult;
            } else if (!productInfoList.isEmpty() && !productDetailsSupported) {
                Log.w("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                EventLogger eventLogger = this.eventLogger;
                BillingResult billingResult = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                int responseCode = 2;
                BillingLogEvent zzgh = BillingResponseFactory.failureEvent(20, responseCode, billingResult);
                ((EventLoggerImpl) eventLogger).logFailure(zzgh);
                dispatchResult(billingResult);
                return billingResult;
            } else {
                // With extra-params support, a full extras Bundle is built for a BuyTaskRunnable.
                // Without it, the bare skuId and type go to BillingTaskRunnable mode 2, and
                // failures log reason 80 instead of 78.
                if (additionalParamsSupported) {
                    boolean alternativeBillingEnabled = this.alternativeBillingEnabled;
                    Bundle bundle = new Bundle();
                    bundle.putString("playBillingLibraryVersion", this.billingVersion);
                    BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams2 = billingFlowParams.subscriptionUpdateParams;
                    int replacementMode = subscriptionUpdateParams2.replacementMode;
                    // Replacement mode wins over proration mode, and both use the "prorationMode"
                    // key. For example, replacementMode 3 with prorationMode 2 stores 3; with
                    // replacementMode 0, the 2 is stored; with both 0, the key is absent.
                    if (replacementMode != 0) {
                        bundle.putInt("prorationMode", replacementMode);
                    } else {
                        int prorationMode = subscriptionUpdateParams2.prorationMode;
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode);
                        }
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.obfuscatedAccountId)) {
                        bundle.putString("accountId", billingFlowParams.obfuscatedAccountId);
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.obfuscatedProfileId)) {
                        bundle.putString("obfuscatedProfileId", billingFlowParams.obfuscatedProfileId);
                    }
                    if (billingFlowParams.offerPersonalized) {
                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.subscriptionUpdateParams.oldPurchaseToken)) {
                        bundle.putString("oldSkuPurchaseToken", billingFlowParams.subscriptionUpdateParams.oldPurchaseToken);
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("oldSkuPurchaseId", null);
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.subscriptionUpdateParams.originalExternalTransactionId)) {
                        bundle.putString("originalExternalTransactionId", billingFlowParams.subscriptionUpdateParams.originalExternalTransactionId);
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("paymentsPurchaseParams", null);
                    }
                    // The flags are copied from the client's state, not from the params.
                    // alternativeBillingEnabled was read into a local at the start of this block.
                    if (consumeSupported) {
                        bundle.putBoolean("enablePendingPurchases", true);
                    }
                    if (alternativeBillingEnabled) {
                        bundle.putBoolean("enableAlternativeBilling", true);
                    }
                    // The next lists run in parallel, one entry per SKU in order, even when a
                    // value is empty, so that position i always refers to SKU i. skuDetailsTokens
                    // is the exception: it skips empty tokens, so it can be shorter.
                    if (!productList.isEmpty()) {
                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                        ArrayList<String> offerIdTokens = new ArrayList<>();
                        ArrayList<String> offerIds = new ArrayList<>();
                        ArrayList<Integer> offerTypes = new ArrayList<>();
                        ArrayList<String> serializedDocIds = new ArrayList<>();
                        boolean hasOfferIdToken = false;
                        boolean hasOfferId = false;
                        boolean hasOfferType = false;
                        boolean hasSerializedDocId = false;
                        // skuJson parses the original JSON afresh on every call. Missing keys read
                        // as "" through optString and as 0 through optInt.
                        for (SkuDetails skuDetails2 : (ArrayList<SkuDetails>) productList) {
                            if (!skuJson(skuDetails2).optString("skuDetailsToken").isEmpty()) {
                                skuDetailsTokens.add(skuJson(skuDetails2).optString("skuDetailsToken"));
                            }
                            // The camel-case key is tried first; the snake-case key is used only
                            // when the first is missing or empty.
                            String offerIdToken = skuJson(skuDetails2).optString("offerIdToken");
                            if (offerIdToken.isEmpty()) {
                                offerIdToken = skuJson(skuDetails2).optString("offer_id_token");
                            }
                            String offerId = skuJson(skuDetails2).optString("offer_id");
                            int offerType = skuJson(skuDetails2).optInt("offer_type");
                            String serializedDocId = skuJson(skuDetails2).optString("serializedDocid");
                            // Each has-flag turns true once any SKU has a non-empty value, so a
                            // list is sent only when at least one entry means something. For
                            // example, with two SKUs where only the second has offer_id "x",
                            // SKU_OFFER_ID_LIST is ["", "x"].
                            offerIdTokens.add(offerIdToken);
                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                            offerIds.add(offerId);
                            hasOfferId |= !TextUtils.isEmpty(offerId);
                            offerTypes.add(Integer.valueOf(offerType));
                            hasOfferType |= offerType != 0;
                            hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                            serializedDocIds.add(serializedDocId);
                        }
                        if (!skuDetailsTokens.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                        }
                        if (hasOfferIdToken) {
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                        }
                        if (hasOfferId) {
                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                        }
                        if (hasOfferType) {
                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                        }
                        if (hasSerializedDocId) {
                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                        }
                        // The SKUs from index 1 onward are listed, because the first travels
                        // separately as skuId. Three SKUs give two additionalSkus and two
                        // additionalSkuTypes, in matching order.
                        if (productList.size() > 1) {
                            ArrayList<String> additionalSkusList = new ArrayList<>(productList.size() - 1);
                            ArrayList<String> additionalSkuTypesList = new ArrayList<>(productList.size() - 1);
                            for (int index = 1; index < productList.size(); index++) {
                                additionalSkusList.add(((SkuDetails) productList.get(index)).getSku());
                                additionalSkuTypesList.add(((SkuDetails) productList.get(index)).getType());
                            }
                            bundle.putStringArrayList("additionalSkus", additionalSkusList);
                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypesList);
                        }
                    } else {
                        List additionalSkusList = new ArrayList(productInfoList.size() - 1);
                        List additionalSkuTypesList = new ArrayList(productInfoList.size() - 1);
                        List skuDetailsTokenList = new ArrayList();
                        List offerIdTokenList = new ArrayList();
                        List serializedDocIdList = new ArrayList();
                        if (productInfoList.size() > 0) {
                            Objects.requireNonNull((BillingFlowParams.ProductInfo) productInfoList.get(0));
                            throw null;
                        }
                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", (ArrayList) offerIdTokenList);
                        if (!((ArrayList) skuDetailsTokenList).isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", (ArrayList) skuDetailsTokenList);
                        }
                        if (!((ArrayList) serializedDocIdList).isEmpty()) {
                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", (ArrayList) serializedDocIdList);
                        }
                        if (!((ArrayList) additionalSkusList).isEmpty()) {
                            bundle.putStringArrayList("additionalSkus", (ArrayList) additionalSkusList);
                            bundle.putStringArrayList("additionalSkuTypes", (ArrayList) additionalSkuTypesList);
                        }
                    }
                    // A bundle carrying offer id tokens needs offerIdTokenSupported. Without it,
                    // the flow stops with OFFER_ID_TOKEN_NOT_SUPPORTED and failure code 21.
                    if (!bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") || offerIdTokenSupported) {
                        boolean hasSkuPackageName = true;
                        // The package name comes from the first SKU's JSON only. When it is found,
                        // hasSkuPackageName stays true, which makes billing type 15 possible
                        // below.
                        if (!TextUtils.isEmpty(skuJson(skuDetails).optString("packageName"))) {
                            bundle.putString("skuPackageName", skuJson(skuDetails).optString("packageName"));
                        } else {
                            if (productInfo != null) {
                                throw null;
                            }
                            hasSkuPackageName = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        // A null activity intent is only logged; the flow continues without proxy
                        // details.
                        Intent activityIntent = activity.getIntent();
                        if (activityIntent == null) {
                            Log.w("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                            String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", proxyPackage);
                            PackageManager packageManager = context.getPackageManager();
                            try {
                                bundle.putString("proxyPackageVersion", packageManager.getPackageInfo(proxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // The billing type is picked in priority order. For example, with
                        // productDetailsSupported false, priceChangeSupported true and a package
                        // name found, it is 15; with neither, it is 9 when consumeSupported is
                        // true and 6 otherwise.
                        if (productDetailsSupported && !productInfoList.isEmpty()) {
                            billingType = 17;
                        } else if (priceChangeSupported && hasSkuPackageName) {
                            billingType = 15;
                        } else {
                            billingType = consumeSupported ? 9 : 6;
                        }
                        failureReason = 78;
                        // No timeout runnable is given (null), and the follow-up is posted to the
                        // main thread. The Future's own get below enforces the five-second wait.
                        pendingIntentFuture = postTaskWithTimeout(new BuyTaskRunnable(this, billingType, skuId, productType, billingFlowParams, bundle), 5000, null, mainThreadHandler);
                    } else {
                        EventLogger eventLogger2 = this.eventLogger;
                        BillingResult billingResult2 = BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED;
                        int responseCode3 = 2;
                        BillingLogEvent zzgh2 = BillingResponseFactory.failureEvent(21, responseCode3, billingResult2);
                        ((EventLoggerImpl) eventLogger2).logFailure(zzgh2);
                        dispatchResult(billingResult2);
                        return billingResult2;
                    }
                } else {
                    failureReason = 80;
                    pendingIntentFuture = postTaskWithTimeout(new BillingTaskRunnable(this, skuId, productType, 2), 5000, null, mainThreadHandler);
                }
                try {
                    // A null future means the submit failed. This is reported as
                    // SERVICE_DISCONNECTED no matter what the connection state is.
                    if (pendingIntentFuture == null) {
                        EventLogger eventLogger3 = this.eventLogger;
                        BillingResult billingResult3 = BillingResults.SERVICE_DISCONNECTED;
                        int responseCode4 = 2;
                        BillingLogEvent zzgh3 = BillingResponseFactory.failureEvent(25, responseCode4, billingResult3);
                        ((EventLoggerImpl) eventLogger3).logFailure(zzgh3);
                        dispatchResult(billingResult3);
                        return billingResult3;
                    }
                    // Blocks the calling thread for at most 5000 ms waiting for the buy task's
                    // result Bundle.
                    Bundle buyIntentExtraParams = (Bundle) pendingIntentFuture.get(5000, TimeUnit.MILLISECONDS);
                    String key = "BillingClient";
                    int responseCode5 = BillingResults.responseCode(buyIntentExtraParams, key);
                    String debugMessage = BillingResults.debugMessage(buyIntentExtraParams, key);
                    // Any non-zero code aborts the flow, and the store's debug message is carried
                    // into the returned BillingResult.
                    if (responseCode5 != 0) {
                        Log.w(key, "Unable to buy item, Error response code: " + responseCode5);
                        BillingResult billingResult4 = BillingResults.of(responseCode5, debugMessage);
                        EventLogger eventLogger4 = this.eventLogger;
                        // Code 23 is logged when the store returned a Bundle. A null Bundle logs
                        // the path-specific reason instead: 78 for the extras path, 80 for the
                        // legacy path.
                        if (buyIntentExtraParams != null) {
                            int responseCode6 = 23;
                            BillingLogEvent zzgh4 = BillingResponseFactory.failureEvent(responseCode6, 2, billingResult4);
                            ((EventLoggerImpl) eventLogger4).logFailure(zzgh4);
                        } else {
                            int responseCode7 = failureReason;
                            BillingLogEvent zzgh4 = BillingResponseFactory.failureEvent(responseCode7, 2, billingResult4);
                            ((EventLoggerImpl) eventLogger4).logFailure(zzgh4);
                        }
                        dispatchResult(billingResult4);
                        return billingResult4;
                    }
                    // Launches ProxyBillingActivity from the caller's activity with the store's
                    // PendingIntent. OK is returned as soon as startActivity is called; the
                    // purchase outcome itself arrives elsewhere.
                    Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
                    proxyIntent.putExtra("BUY_INTENT", (PendingIntent) buyIntentExtraParams.getParcelable("BUY_INTENT"));
                    activity.startActivity(proxyIntent);
                    return BillingResults.OK;
                } catch (TimeoutException | CancellationException timeoutException) {
                    Log.w("BillingClient", "Time out while launching billing flow. Try to reconnect", timeoutException);
                    EventLogger eventLogger5 = this.eventLogger;
                    BillingResult billingResult5 = BillingResults.SERVICE_TIMEOUT;
                    int responseCode8 = 2;
                    BillingLogEvent zzgh5 = BillingResponseFactory.failureEvent(4, responseCode8, billingResult5);
                    ((EventLoggerImpl) eventLogger5).logFailure(zzgh5);
                    dispatchResult(billingResult5);
                    return billingResult5;
                } catch (Exception exception) {
                    Log.w("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                    EventLogger eventLogger6 = this.eventLogger;
                    BillingResult billingResult6 = BillingResults.SERVICE_DISCONNECTED;
                    int responseCode9 = 2;
                    BillingLogEvent zzgh6 = BillingResponseFactory.failureEvent(5, responseCode9, billingResult6);
                    ((EventLoggerImpl) eventLogger6).logFailure(zzgh6);
                    dispatchResult(billingResult6);
                    return billingResult6;
                }
            }
        }
    }

    /** The store's JSON of the SKU details (its offer tokens and package are read from it). */
    private static JSONObject skuJson(SkuDetails skuDetails) {
        // Malformed JSON gives an empty object, so callers read "" and 0 and leave the matching
        // extras out instead of failing.
        try {
            return new JSONObject(skuDetails.getOriginalJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Always queries the "subs" product type. Failures hand the listener a null list.
     */
    public final void queryPurchasesAsync(PurchaseHistoryListener purchaseHistoryListener) {
        if (!isReady()) {
            EventLogger eventLogger = this.eventLogger;
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            int responseCode = 11;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(2, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            purchaseHistoryListener.onPurchaseHistoryResponse(billingResult, null);
        } else if (postTaskWithTimeout(new ConsumeTaskRunnable(this, "subs", purchaseHistoryListener, 0), 30000L, new TimeoutRunnable(this, purchaseHistoryListener, 0), getCallbackHandler()) == null) {
            BillingResult billingResult = getServiceErrorResult();
            EventLogger eventLogger = this.eventLogger;
            int responseCode = 11;
            BillingLogEvent zzgh = BillingResponseFactory.failureEvent(25, responseCode, billingResult);
            ((EventLoggerImpl) eventLogger).logFailure(zzgh);
            purchaseHistoryListener.onPurchaseHistoryResponse(billingResult, null);
        }
    }

    /**
     * Returns its argument unchanged so callers can return and dispatch in one step. The posted
     * ResultPostRunnable mode 1 delivers it on the main thread.
     */
    public final BillingResult dispatchResult(BillingResult billingResult) {
        // Thread.interrupted also clears the flag. An interrupted caller gets the result back
        // without it being posted to the main thread.
        if (Thread.interrupted()) {
            return billingResult;
        }
        this.mainThreadHandler.post(new ResultPostRunnable(this, billingResult, 1));
        return billingResult;
    }

    /**
     * States 0 and 3 mean there is no connection, giving SERVICE_DISCONNECTED. States 1 and 2 mean
     * the failure happened despite an attempted or live connection, giving INTERNAL_ERROR.
     */
    public final BillingResult getServiceErrorResult() {
        return (this.connectionState == 0 || this.connectionState == 3) ? BillingResults.SERVICE_DISCONNECTED : BillingResults.INTERNAL_ERROR;
    }

    /**
     * Returns the submitted task's Future, or null if submission failed. Callers treat null as an
     * immediate failure and report it to their listener themselves.
     */
    public final Future postTaskWithTimeout(Callable callable, long timeoutMillis, Runnable runnable, Handler handler) {
        // The pool is sized to the available processors at creation time and reused until
        // endConnection shuts it down.
        if (this.executorService == null) {
            this.executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new BillingThreadFactory());
        }
        Future future;
        // submit throws, for example, once the pool has been shut down. That case is logged and
        // turned into a null return.
        try {
            future = this.executorService.submit(callable);
        } catch (Exception exception) {
            Log.w("BillingClient", "Async task throws exception!", exception);
            return null;
        }
        // The follow-up fires at 95% of the budget, giving the task's result a small margin. For
        // example, 30000 ms gives 28500 ms and 5000 ms gives 4750 ms. It is posted with the Future
        // and the timeout runnable, which may be null.
        handler.postDelayed(new ResultPostRunnable(future, runnable, 2), (long) ((double) timeoutMillis * 0.95));
        return future;
    }
}
