/*
 * Named map of parameters with a count; the map starts as null.
 */
package app.model;

import java.util.Map;

public final class RequestParams {

    public String name;

    public Map<String, Object> params;
    public int count;

    public RequestParams() {}

}
