/*
 * Entry point for verifying purchases with the app's server. startInAppQuery and startSubsQuery
 * each build a fresh billing client with a no-op update listener. Each then connects it with a
 * handler that queries inapp or subs purchases once setup succeeds and posts each receipt to the
 * order-verify endpoint. postOrderVerify is the blocking post that the subscription path's worker
 * threads use, while the in-app path uses OrderVerifyRequest instead. The stored context is shared
 * with the handlers, which use it to look up the package name and the DrmId.
 */
package billing.verify;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import app.billing.BillingClientBase;
import app.util.AppUtils;
import app.billing.BillingClientImpl;

public final class OrderVerifier {
    public Context context;
    public static OrderVerifier instance;

    public OrderVerifier(Context context) {
        super();
        this.context = context;
    }

    /**
     * Lazy singleton; any context passed after the first call is ignored.
     */
    public static OrderVerifier getInstance(Context context) {
        if (OrderVerifier.instance == null) {
            OrderVerifier.instance = new OrderVerifier(context);
        }
        return OrderVerifier.instance;
    }

    /**
     * Blocking: the HTTP call runs on the calling thread, so this must be called off the main
     * thread. It returns the decoded VerifiedOrder when the reply is HTTP 200 with code 1 and a
     * data object. Otherwise it returns the string "error", and any exception is also mapped to
     * "error".
     */
    public final Object postOrderVerify(final List<VerifiedOrder> verifiedOrders, JSONObject payload) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody withJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload.toString());
        Request request = new Request.Builder().url(AppUtils.getServerUrl(context) + "/google/order-verify-v2.php").post(withJson).build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.code() == 200) {
                String jsonResponse = response.body().string();
                JSONObject responseJson = new JSONObject(jsonResponse);
                if (responseJson.has("code") && responseJson.getInt("code") == 1 && responseJson.has("data")) {
                    JSONObject data = responseJson.getJSONObject("data");
                    VerifiedOrder verifiedOrder = new GsonBuilder().serializeNulls().create().fromJson(data.toString(), VerifiedOrder.class);
                    verifiedOrders.add(verifiedOrder);

                    if (verifiedOrder != null) {
                        return verifiedOrder;
                    }
                }
            }
            return "error";
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    public final void startInAppQuery(final VerifyCallback callback) {
        NoOpPurchaseUpdateListener listener = new NoOpPurchaseUpdateListener();
        if (this.context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClientBase billingClient = new BillingClientImpl(context, listener);
        // The handler's setup callback drives the rest of the flow; results arrive later through
        // the callback.
        billingClient.startConnection(new InAppPurchaseHandler(this, billingClient, callback));
    }

    public final void startSubsQuery(final VerifyCallback callback) {
        EmptyPurchaseListener listener = new EmptyPurchaseListener();
        if (this.context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClientBase billingClient = new BillingClientImpl(context, listener);
        billingClient.startConnection(new SubsPurchaseHandler(this, billingClient, callback));
    }
}
