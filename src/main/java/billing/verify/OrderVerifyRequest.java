/*
 * An AsyncTask that posts one JSON verification body to the order-verify endpoint and reports the
 * server's answer through a VerifyCallback. doInBackground makes the blocking OkHttp call and
 * returns either the raw response text or the sentinel "error". onPostExecute then runs on the
 * main thread and hands that text to handleResponse, which parses it and picks the callback
 * method.
 */
package billing.verify;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import app.util.AppUtils;

public final class OrderVerifyRequest extends AsyncTask {
    public String url;
    public VerifyCallback callback;
    public String body;

    public OrderVerifyRequest(String body, VerifyCallback callback) {
        url = AppUtils.getServerUrl(null) + "/google/order-verify-v2.php";
        this.body = body;
        this.callback = callback;
    }

    /**
     * A blank result or "error" gives onError("Network error"). Code 1 with data gives onResult,
     * code 11 gives onResults with an empty list, and any other code gives onError. Code 1 without
     * data, or a reply with no code field, returns without calling the callback.
     */
    public final void handleResponse(Object result) {
        JSONObject json;
        if (result == null || result.toString().trim().equals("")) {
            callback.onError("Network error");
            return;
        }
        try {
            if (result.equals("error")) {
                callback.onError("Network error");
                return;
            }

            json = new JSONObject(result.toString());
            if (json.has("code")) {
                if (json.getInt("code") == 1) {
                    if (json.has("data")) {
                        JSONObject jSONObject = json.getJSONObject("data");
                        VerifiedOrder verifiedOrder = new GsonBuilder().serializeNulls().create().fromJson(jSONObject.toString(), VerifiedOrder.class);
                        if (verifiedOrder != null) {
                            callback.onResult(verifiedOrder);
                            return;
                        } else {
                            callback.onError("Json error");
                            return;
                        }
                    }
                } else if (json.getInt("code") == 11) {
                    callback.onResults(new ArrayList<>());
                    return;
                } else {
                    callback.onError("Network error");
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            // Covers malformed JSON and a code that is not an integer, and reports both as a
            // connection problem.
            e.printStackTrace();
            callback.onError("Poor network connection");
            return;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Response response;
        String result = "error";
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody withJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        Request request = new Request.Builder().url(url).post(withJson).build();
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }
        // A failed call and a non-200 status both collapse into the "error" sentinel that
        // handleResponse checks for.
        if (response == null || response.code() != 200) {
            return "error";
        }
        try {
            // If reading the body fails, result keeps the value "error".
            result = response.body().string();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            handleResponse((String) result);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            callback.onError("Poor network connection");
        }

    }
}
