/*
 * Acts as the billing setup listener for subscriptions. After an OK setup it queries subs
 * purchases through a SubsQueryListener, which calls verifyPurchases. On API 24 and above, that
 * method verifies every purchase in parallel on a thread pool, waits for all of them and reports
 * the collected orders in a single onResults call. On older devices it falls back to one
 * OrderVerifyRequest per purchase, and each reply reaches the caller separately through a
 * DelegatingCallback.
 */
package billing.verify;

import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingSetupListener;
import app.convert.DocumentConverter;
import app.billing.BillingClientBase;
import app.billing.BillingClientImpl;

public final class SubsPurchaseHandler implements BillingSetupListener {
    public final OrderVerifier verifier;
    public final BillingClientBase billingClient;
    public final String userId;
    public final VerifyCallback callback;

    /**
     * On the API 24 path this blocks the calling thread until every post finishes, because join
     * waits on all futures. A JSON failure while building requests reports onError("error").
     */
    public static void verifyPurchases(final SubsPurchaseHandler subsPurchaseHandler, String uid, VerifyCallback callback, List<com.android.billingclient.api.Purchase> purchases) {
        try {
            // CompletableFuture is only available from API level 24
            if (Build.VERSION.SDK_INT >= 24) {
                // A new pool is created on each call, so at most ten posts run at once.
                ExecutorService threadPool = Executors.newFixedThreadPool(10);

                if (purchases == null || purchases.size() <= 0) {
                    callback.onResults(new ArrayList<>());
                    return;
                }

                List<CompletableFuture<Object>> futures = new ArrayList<>();
                // Filled concurrently by the verification tasks
                List<VerifiedOrder> verifiedOrders = Collections.synchronizedList(new ArrayList<>());
                for (Purchase purchase : purchases) {
                    JSONObject request = new JSONObject();
                    if (!TextUtils.isEmpty(uid)) {
                        request.put("uid", uid);
                    }
                    String drmId = DocumentConverter.getDrmId(subsPurchaseHandler.verifier.context);
                    if (!TextUtils.isEmpty(drmId)) {
                        request.put("anonymousUid", drmId);
                    }
                    request.put("appid", subsPurchaseHandler.verifier.context.getApplicationInfo().packageName);
                    request.put("receipt", purchase.getOriginalJson());
                    // Each supplier's return value is not used; results are read from
                    // verifiedOrders after the join.
                    futures.add(CompletableFuture.supplyAsync(new VerifyPurchaseSupplier(subsPurchaseHandler, verifiedOrders, request), threadPool));
                }

                // Wait for all futures to complete
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();

                // Failed verifications are not reported one by one; they only make the list
                // shorter.
                if (verifiedOrders.size() > 0) {
                    callback.onResults(verifiedOrders);
                } else {
                    callback.onResults(new ArrayList<>());
                }
            } else if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(uid)) {
                        jsonObject.put("uid", uid);
                    }
                    String drmId = DocumentConverter.getDrmId(subsPurchaseHandler.verifier.context);
                    if (!TextUtils.isEmpty(drmId)) {
                        jsonObject.put("anonymousUid", drmId);
                    }
                    jsonObject.put("receipt", purchase.getOriginalJson());
                    // DelegatingCallback passes each reply's onResult, onResults or onError
                    // straight to the caller, so results arrive per purchase and are not gathered.
                    OrderVerifyRequest asyncTask = new OrderVerifyRequest(jsonObject.toString(), new DelegatingCallback(callback));
                    asyncTask.execute();
                }
            } else {
                // Covers null or empty purchases on older API levels and sends the same empty
                // result as the API 24 branch.
                callback.onResults(new ArrayList<>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("error");
        }
    }

    @Override public final void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // A setup result other than OK ends here without any callback.
        if (responseCode == 0) {
            BillingClientBase client = this.billingClient;
            SubsQueryListener listener = new SubsQueryListener(this, this.userId, this.callback);
            ((BillingClientImpl) client).queryProductDetailsAsync("subs", listener);
        }
    }

    public SubsPurchaseHandler(OrderVerifier orderVerifier, BillingClientBase billingClient, VerifyCallback callback) {
        super();
        verifier = orderVerifier;
        this.billingClient = billingClient;
        // userId is always null, so verifyPurchases never adds a uid field.
        userId = null;
        this.callback = callback;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // A disconnect is reported as an error; no reconnect is attempted.
        this.callback.onError("Billing Service Disconnected");
    }
}
