/*
 * Discards each JSON response: handle ignores its arguments, and the public no-argument
 * constructor lets callers create one directly.
 */
package app.onedrive;

import app.model.JsonHttpClient;

import com.google.gson.JsonObject;

import app.net.json.JsonResponseHandler;

public final class EmptyJsonListener implements JsonResponseHandler {

    /**
     * Constructs an empty listener.
     */
    public EmptyJsonListener() {
    }

    @Override
    public void handle(final JsonHttpClient serializer,
                          final JsonObject json) {
    }
}
