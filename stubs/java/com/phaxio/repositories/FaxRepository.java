package com.phaxio.repositories;

import com.google.gson.JsonObject;
import com.phaxio.RestClient;
import com.phaxio.resources.Fax;

import java.util.Map;

/** Stand-in for the fax provider's Java client (phaxio-java): sending and looking up faxes. */
public class FaxRepository {
    private final RestClient client;

    public FaxRepository(RestClient client) {
        this.client = client;
    }

    /**
     * Sends a fax: POST /v2/faxes as multipart. Keys are sent as given ("to[]", "file[]",
     * "caller_id", "tag[name]"); File values become file parts, lists one part per element.
     */
    public Fax create(Map<String, Object> options) {
        JsonObject reply = client.postMultipart("/v2/faxes", options);
        return Fax.fromJson(client, data(reply));
    }

    /** Looks a fax up: GET /v2/faxes/{id}. */
    public Fax retrieve(int id) {
        JsonObject reply = client.get("/v2/faxes/" + id, null);
        return Fax.fromJson(client, data(reply));
    }

    private static JsonObject data(JsonObject reply) {
        return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
    }
}
