/*
 * Runnable that performs one API call through ApiClient.execute. It passes the result, or a
 * ClientException, to the client's holder cast to ResultDispatcher, which hands it to the
 * callback.
 */
package app.net.api;

import app.resultreceiver.ResponseParser;
import app.callback.ClientCallback;
import executors.ResultDispatcher;

import com.onedrive.sdk.core.ClientException;

public final class ApiCallTask implements Runnable {

    public final ApiRequest request;

    public final Class responseType;

    public final Object body;

    public final ResponseParser parser;

    public final ClientCallback callback;

    public final ApiClient client;

    @Override
    public void run() {
        try {
            // Only ClientException is caught; any other exception escapes run. The body is always
            // null with this constructor.
            Object result = ApiClient.execute(this.client, request, responseType, body, parser);
            ((ResultDispatcher) this.client.holder).deliverResult(result, callback);
        } catch (ClientException exception) {
            ((ResultDispatcher) this.client.holder).deliverError(exception, callback);
        }
    }

    public ApiCallTask(ApiClient client, ApiRequest request, Class responseType, ResponseParser parser, ClientCallback callback) {
        this.client = client;
        this.request = request;
        this.responseType = responseType;
        this.body = null;
        this.parser = parser;
        this.callback = callback;
    }
}
