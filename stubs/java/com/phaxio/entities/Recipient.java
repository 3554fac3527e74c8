package com.phaxio.entities;

import com.google.gson.JsonObject;
import com.phaxio.RestClient;

import java.util.Date;

/** Stand-in for the fax provider's Java client (phaxio-java): one recipient of a fax. */
public class Recipient {
    public String phoneNumber;
    public String status;
    public String errorType;
    public String errorMessage;
    public Date completedAt;

    public static Recipient fromJson(JsonObject json) {
        Recipient recipient = new Recipient();
        recipient.phoneNumber = RestClient.string(json, "phone_number");
        recipient.status = RestClient.string(json, "status");
        recipient.errorType = RestClient.string(json, "error_type");
        recipient.errorMessage = RestClient.string(json, "error_message");
        recipient.completedAt = RestClient.date(json, "completed_at");
        return recipient;
    }
}
