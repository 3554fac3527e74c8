package com.phaxio.resources;

import com.google.gson.JsonObject;
import com.phaxio.RestClient;

/** Stand-in for the fax provider's Java client (phaxio-java): a receive number of the account. */
public class PhoneNumber {
    /** E.164, e.g. +12245550123. */
    public String number;
    public String city;
    public String state;
    public String country;
    public String callbackUrl;

    public static PhoneNumber fromJson(JsonObject json) {
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.number = RestClient.string(json, "phone_number");
        phoneNumber.city = RestClient.string(json, "city");
        phoneNumber.state = RestClient.string(json, "state");
        phoneNumber.country = RestClient.string(json, "country");
        phoneNumber.callbackUrl = RestClient.string(json, "callback_url");
        return phoneNumber;
    }
}
