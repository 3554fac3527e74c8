/*
 * Holds a request's base address, client, options and converters, and builds the final URL by
 * appending each option as a query parameter in list order.
 */
package http;

import android.net.Uri;

import app.net.api.HttpRequest;
import app.onedrive.ClientProvider;
import convert.JsonConverter;
import options.Option;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One OneDrive request: its address with the options as query parameters, and the converters
 * that turn its answer into objects.
 */
public class BaseRequest extends HttpRequest {
    public final String requestUrl;
    public final ClientProvider client;
    /**
     * Kept as passed, so later changes to the caller's list show up in getUrl.
     */
    public final List<Option> options;
    public final List<JsonConverter> converters = new ArrayList<>();

    public BaseRequest(String requestUrl, ClientProvider client, List<Option> options) {
        this.requestUrl = requestUrl;
        this.client = client;
        this.options = options;
    }

    @Override
    public URL getUrl() {
        Uri.Builder uri = Uri.parse(requestUrl).buildUpon();
        for (Option option : options) {
            // Uri.Builder encodes the name and value; an option name given twice is appended
            // twice, not replaced.
            uri.appendQueryParameter(option.name, option.value);
        }
        try {
            return new URL(uri.build().toString());
        } catch (MalformedURLException e) {
            // Rethrown unchecked so getUrl needs no throws clause.
            throw new IllegalArgumentException("Bad address: " + requestUrl, e);
        }
    }
}
