package app.onedrive;

import app.model.JsonHttpClient;

import com.google.gson.JsonObject;

import json.JsonResponseHandler;

/**
 * Ignores the JSON, for responses whose body needs no further handling.
 */
public final class EmptyJsonHandler implements JsonResponseHandler {

    @Override
    public void applyJson(final JsonHttpClient serializer,
                          final JsonObject json) {
    }
}
