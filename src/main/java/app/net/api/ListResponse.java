/*
 * Abstract base holding a read-only list of items; handle ignores the raw JSON.
 */
package app.net.api;

import app.model.JsonHttpClient;
import app.net.json.JsonResponseHandler;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

public abstract class ListResponse<T1, T2> implements JsonResponseHandler {
    public final List<T1> items;

    @Override
    public final void handle(JsonHttpClient client, JsonObject raw) {
    }

    public ListResponse(List items) {
        // unmodifiableList wraps rather than copies, so later changes to the passed list still
        // show through items.
        this.items = Collections.<T1>unmodifiableList(items);
    }
}
