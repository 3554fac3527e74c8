/*
 * Discards each JSON response: handle does nothing with the serializer or the object passed in.
 */
package app.onedrive;

import app.model.JsonHttpClient;

import com.google.gson.JsonObject;

import app.net.json.JsonResponseHandler;

public final class EmptyJsonHandler implements JsonResponseHandler {

    @Override
    public void handle(final JsonHttpClient serializer,
                          final JsonObject json) {
    }
}
