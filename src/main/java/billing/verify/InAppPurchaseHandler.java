/*
 * Acts as the billing setup listener for one-time products. Once the client connects with an OK
 * result, it queries inapp purchases. For each purchase it builds a JSON body holding the optional
 * uid, the optional anonymous id from DocumentConverter.getDrmId, the package name and the
 * receipt, then sends that body in its own OrderVerifyRequest. Each request reports on its own, so
 * the caller's callback gets at most one onResult or onError per purchase, in completion order.
 * onResults reaches the caller only when there are no purchases.
 */
package billing.verify;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingSetupListener;
import app.convert.DocumentConverter;
import app.billing.BillingClientBase;
import app.billing.BillingClientImpl;
import app.billing.ProductDetailsResponseListener;

public final class InAppPurchaseHandler implements BillingSetupListener {
    public final OrderVerifier verifier;
    public final BillingClientBase billingClient;
    public final String userId;
    public final VerifyCallback callback;

    public InAppPurchaseHandler(final OrderVerifier orderVerifier, BillingClientBase billingClient, VerifyCallback callback) {
        super();
        verifier = orderVerifier;
        this.billingClient = billingClient;
        // userId is always null here, so the uid field is never added to requests.
        userId = null;
        this.callback = callback;
    }

    @Override public final void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // 0 is the billing library's OK code; any other setup result ends here with no callback.
        if (responseCode == 0) {
            BillingClientBase client = this.billingClient;
            ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
                @Override public final void onPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
                    JSONObject request;
                    try {
                        // Having no purchases is reported as an empty result list, not as an
                        // error.
                        if (purchases == null || purchases.size() <= 0) {
                            InAppPurchaseHandler.this.callback.onResults(new ArrayList<>());
                            return;
                        }
                        for (Purchase purchase : purchases) {
                            request = new JSONObject();
                            if (!TextUtils.isEmpty(InAppPurchaseHandler.this.userId)) {
                                request.put("uid", InAppPurchaseHandler.this.userId);
                            }
                            String drmId = DocumentConverter.getDrmId(InAppPurchaseHandler.this.verifier.context);
                            if (!TextUtils.isEmpty(drmId)) {
                                request.put("anonymousUid", drmId);
                            }
                            request.put("appid", InAppPurchaseHandler.this.verifier.context.getApplicationInfo().packageName);
                            request.put("receipt", purchase.getOriginalJson());
                            // Requests run independently and are not awaited, so this loop
                            // finishes before any result arrives.
                            new OrderVerifyRequest(request.toString(), new VerifyCallback() {
                                // Left empty, so a code 11 reply for a single purchase does not
                                // reach the caller.
                                @Override
                                public final void onResults(List<VerifiedOrder> orders) {
                                }

                                @Override
                                public final void onResult(VerifiedOrder order) {
                                    InAppPurchaseHandler.this.callback.onResult(order);
                                }

                                @Override
                                public final void onError(String error) {
                                    InAppPurchaseHandler.this.callback.onError(error);
                                }
                            }).execute();
                        }
                    } catch (JSONException e) {
                        // A JSON failure stops the loop, but requests already started still
                        // report.
                        e.printStackTrace();
                        InAppPurchaseHandler.this.callback.onError("Poor network connection");
                    }
                }
            };
            ((BillingClientImpl) client).queryProductDetailsAsync("inapp", listener);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // A dropped connection is reported as an error; nothing here reconnects.
        this.callback.onError("Poor network connection");
    }
}
