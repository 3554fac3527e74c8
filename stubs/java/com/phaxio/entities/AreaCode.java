package com.phaxio.entities;

import com.google.gson.JsonObject;
import com.phaxio.RestClient;

/** Stand-in for the fax provider's Java client (phaxio-java): one area code entry. */
public class AreaCode {
    public String countryCode;
    public String areaCode;
    public String city;
    public String state;
    public String country;
    public boolean tollFree;

    public static AreaCode fromJson(JsonObject json) {
        AreaCode code = new AreaCode();
        code.countryCode = RestClient.string(json, "country_code");
        code.areaCode = RestClient.string(json, "area_code");
        code.city = RestClient.string(json, "city");
        code.state = RestClient.string(json, "state");
        code.country = RestClient.string(json, "country");
        code.tollFree = RestClient.bool(json, "toll_free");
        return code;
    }
}
