/*
 * Base for requests carrying an editable header list and a one-based method code, which defaults
 * to GET.
 */
package app.net.api;

import java.util.ArrayList;
import java.util.List;

import i4.HeaderEntry;

/**
 * A request with headers and a method; httpMethod counts from 1: GET, POST, PATCH, DELETE, PUT.
 */
public abstract class HttpRequest implements ApiRequest {
    public static final String[] METHODS = {"GET", "POST", "PATCH", "DELETE", "PUT"};

    public final List<HeaderEntry> headers = new ArrayList<>();

    public int httpMethod = 1;

    public final String method() {
        // The index is shifted by one: httpMethod 3 gives "PATCH", while 0 or anything above 5
        // throws ArrayIndexOutOfBoundsException.
        return METHODS[httpMethod - 1];
    }
}
