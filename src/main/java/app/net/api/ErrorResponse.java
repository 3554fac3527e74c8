/*
 * Gson model of a response's error object; handle stores the raw JSON it is given.
 */
package app.net.api;

import app.model.JsonHttpClient;
import app.net.json.JsonResponseHandler;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ErrorResponse implements JsonResponseHandler {
    @SerializedName("error")
    public ErrorBody error;

    /**
     * Excluded from Gson in both directions when Expose annotations are honored; it is set only by
     * handle.
     */
    @Expose(deserialize = false, serialize = false)
    public JsonObject raw;

    public ErrorResponse() {
    }

    @Override
    public final void handle(JsonHttpClient client, JsonObject raw) {
        this.raw = raw;
    }
}
