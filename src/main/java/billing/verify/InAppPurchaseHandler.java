package billing.verify;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingSetupListener;
import app.convert.DocumentConverter;
import app.billing.e_2;
import app.billing.f;
import app.billing.l_2;

/**
 * In-app version of SubsPurchaseHandler. After setup succeeds, each purchase is verified by its
 * own OrderVerifyRequest and reported one by one.
 */
public final class InAppPurchaseHandler implements BillingSetupListener {
    public final OrderVerifier verifier;
    public final e_2 billingClient;
    public final String userId;
    public final VerifyCallback callback;

    public InAppPurchaseHandler(final OrderVerifier orderVerifier, e_2 billingClient, VerifyCallback callback) {
        super();
        verifier = orderVerifier;
        this.billingClient = billingClient;
        // userId is always null, so requests never carry a uid.
        userId = null;
        this.callback = callback;
    }

    @Override public final void onSetupFinished(com.android.billingclient.api.a billingResult) {
        int responseCode = billingResult.a_4;
        // A non-zero code returns without ever calling the callback.
        if (responseCode == 0) {
            e_2 client = this.billingClient;
            l_2 listener = new l_2() {
                @Override public final void a(com.android.billingclient.api.a billingResult, List<Purchase> purchases) {
                    JSONObject request;
                    try {
                        // This empty list is the only onResults this path sends the caller.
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
                            request.put("receipt", purchase.a);
                            // Each receipt is posted separately, so the caller may get several
                            // onResult or onError calls, in any order.
                            new OrderVerifyRequest(request.toString(), new VerifyCallback() {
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
                        // Requests already started keep running; later purchases are skipped.
                        e.printStackTrace();
                        InAppPurchaseHandler.this.callback.onError("Poor network connection");
                    }
                }
            };
            ((f) client).n("inapp", listener);
        }
    }

    @Override
    public final void onServiceDisconnected() {
        // A disconnect is reported with the same message used for JSON failures.
        this.callback.onError("Poor network connection");
    }
}
