package com.phaxio.repositories;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.phaxio.RestClient;
import com.phaxio.entities.AreaCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the fax provider's Java client (phaxio-java): area codes numbers can be had in. */
public class AreaCodeRepository {
    private static final int PER_PAGE = 1000;
    private final RestClient client;

    public AreaCodeRepository(RestClient client) {
        this.client = client;
    }

    /**
     * GET /v2/public/area_codes with the filters as query parameters (e.g. toll_free,
     * country_code), reading every page ("paging": total, per_page, page).
     */
    public List<AreaCode> list(Map<String, Object> filters) {
        List<AreaCode> result = new ArrayList<>();
        int page = 1;
        while (true) {
            Map<String, Object> query = new HashMap<>();
            if (filters != null) {
                query.putAll(filters);
            }
            query.put("page", page);
            query.put("per_page", PER_PAGE);
            JsonObject reply = client.get("/v2/public/area_codes", query);
            JsonElement data = reply.get("data");
            int received = 0;
            if (data != null && data.isJsonArray()) {
                JsonArray items = data.getAsJsonArray();
                for (JsonElement item : items) {
                    if (item.isJsonObject()) {
                        result.add(AreaCode.fromJson(item.getAsJsonObject()));
                    }
                }
                received = items.size();
            }
            JsonObject paging = reply.has("paging") && reply.get("paging").isJsonObject()
                    ? reply.getAsJsonObject("paging") : null;
            int total = paging == null ? result.size() : RestClient.integer(paging, "total");
            if (received == 0 || result.size() >= total) {
                return result;
            }
            page++;
        }
    }
}
