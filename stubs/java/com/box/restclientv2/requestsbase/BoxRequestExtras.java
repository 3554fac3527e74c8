// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): query parameters added to a request.
package com.box.restclientv2.requestsbase;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoxRequestExtras {
    private final Map<String, String> queryParams = new LinkedHashMap<>();

    public void addQueryParam(String name, String value) {
        queryParams.put(name, value);
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
