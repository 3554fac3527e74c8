package com.phaxio.repositories;

import com.google.gson.JsonObject;
import com.phaxio.RestClient;
import com.phaxio.resources.PhoneNumber;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the fax provider's Java client (phaxio-java): the account's receive numbers. */
public class PhoneNumberRepository {
    private final RestClient client;

    public PhoneNumberRepository(RestClient client) {
        this.client = client;
    }

    /** Provisions a number: POST /v2/phone_numbers (country_code, area_code, callback_url). */
    public PhoneNumber create(String countryCode, String areaCode, String callbackUrl) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("country_code", countryCode);
        fields.put("area_code", areaCode);
        if (callbackUrl != null) {
            fields.put("callback_url", callbackUrl);
        }
        return PhoneNumber.fromJson(data(client.postForm("/v2/phone_numbers", fields)));
    }

    /** Looks a number up: GET /v2/phone_numbers/{number}; NotFoundException when not held. */
    public PhoneNumber retrieve(String number) {
        return PhoneNumber.fromJson(data(client.get("/v2/phone_numbers/" + number, null)));
    }

    /** Releases a number: DELETE /v2/phone_numbers/{number}, params as query parameters. */
    public void releasePhoneNumber(String number, Map<String, Object> params) {
        client.delete("/v2/phone_numbers/" + number, params);
    }

    /** Deletes a forwarding rule of a number: DELETE /v2/phone_numbers/rules/{ruleId}. */
    public void deleteRule(String ruleId) {
        client.delete("/v2/phone_numbers/rules/" + ruleId, null);
    }

    private static JsonObject data(JsonObject reply) {
        return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
    }
}
