/*
 * Callback for response types that read extra fields from the raw JSON object.
 */
package app.net.json;

import com.google.gson.JsonObject;

import app.model.JsonHttpClient;

/**
 * A response type that also gets the raw JSON tree after Gson has filled it.
 */
public interface JsonResponseHandler {
    void handle(JsonHttpClient client, JsonObject raw);
}
