package com.phaxio.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.phaxio.RestClient;
import com.phaxio.entities.Recipient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for the fax provider's Java client (phaxio-java): a fax as the server reports it. */
public class Fax {
    public int id;
    /** queued, inprogress, success or failure. */
    public String status;
    public String direction;
    public int numPages;
    public String callerId;
    public Date createdAt;
    public Date completedAt;
    public List<Recipient> recipients = new ArrayList<>();

    private RestClient client;

    public static Fax fromJson(RestClient client, JsonObject json) {
        Fax fax = new Fax();
        fax.client = client;
        fax.id = RestClient.integer(json, "id");
        fax.status = RestClient.string(json, "status");
        fax.direction = RestClient.string(json, "direction");
        fax.numPages = RestClient.integer(json, "num_pages");
        fax.callerId = RestClient.string(json, "caller_id");
        fax.createdAt = RestClient.date(json, "created_at");
        fax.completedAt = RestClient.date(json, "completed_at");
        JsonElement list = json.get("recipients");
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    fax.recipients.add(Recipient.fromJson(item.getAsJsonObject()));
                }
            }
        }
        return fax;
    }

    /** The fax's document: GET /v2/faxes/{id}/file. */
    public FaxFile file() {
        return new FaxFile(client, id, null);
    }
}
