/*
 * Passes the JSON text and target class to the client's deserialize and returns its result.
 */
package convert;

import app.model.JsonHttpClient;

/**
 * Turns a JSON answer into an object of the expected type.
 */
public final class JsonConverter {
    public Object convert(JsonHttpClient serializer, String json, Class type) {
        return serializer.deserialize(json, type);
    }
}
