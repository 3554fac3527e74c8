/*
 * Serves one of several unrelated roles, chosen by the constructor: a Gson serializer with a
 * logger, an HttpURLConnection built from an ApiRequest, a billing result paired with its list, or
 * a pair of empty lists. The two untyped fields payload and holder change meaning with that
 * choice, and each method casts them to the type its own role expects, so calling a method meant
 * for another role throws ClassCastException. The connection role opens its connection in the
 * constructor and fills holder with a header map only on the first getResponseHeaders call.
 * Checked exceptions from connection calls are rethrown unchecked through sneakyThrow.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.net.api.ApiRequest;
import app.net.api.HttpRequest;
import app.logging.LogcatLogger;
import app.logging.Logger;
import i4.HeaderEntry;
import j4.CalendarDeserializer;
import j4.CalendarSerializer;
import app.net.json.JsonResponseHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonHttpClient {

    /**
     * Created lazily by getInstance in the list-backed form, so the Gson and connection methods
     * cannot be used on it.
     */
    public static JsonHttpClient instance;

    public Object payload;
    public Object holder;


    /**
     * serialize and deserialize cast holder to LogcatLogger, so the Logger passed here must be a
     * LogcatLogger at runtime.
     */
    public JsonHttpClient(Logger sLog) {
        this.holder = sLog;
        CalendarSerializer calendarSerializer = new CalendarSerializer(sLog);
        CalendarDeserializer calendarDeserializer = new CalendarDeserializer(sLog);
        // Both Calendar adapters receive the same logger as the client.
        this.payload = new GsonBuilder()
                .registerTypeAdapter(Calendar.class, calendarSerializer)
                .registerTypeAdapter(Calendar.class, calendarDeserializer)
                .create();
    }

    /**
     * Both fields start as empty lists, and setPayload can later replace the first.
     */
    public JsonHttpClient() {
        this.payload = new ArrayList<>();
        this.holder = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized JsonHttpClient getInstance() {
        if ( instance == null ) {
            instance = new JsonHttpClient();
        }
        return instance;
    }

    /**
     * Parses the text once into the requested class. When the result is a JsonResponseHandler, the
     * same text is parsed a second time into a JsonObject tree, and that tree is passed to handle
     * together with this client. A null or empty input reaches Gson unchanged.
     */
    public Object deserialize(String jsonResponse, Class responseClass) {
        Object response = ((Gson) payload).fromJson(jsonResponse, responseClass);
        if ( response instanceof JsonResponseHandler) {
            ((LogcatLogger) this.holder).debug(new StringBuilder("Deserializing type ")
                    .append(responseClass.getSimpleName()).toString());
            JsonObject jsonDom = ((Gson) payload).fromJson(jsonResponse, JsonObject.class);
            ((JsonResponseHandler)response).handle(this, jsonDom);
        } else {
            ((LogcatLogger) this.holder).debug(new StringBuilder("Deserializing a non-IJsonBackedObject type ")
                    .append(responseClass.getSimpleName()).toString());
        }
        return response;
    }

    /**
     * Reads headers by index from zero and stops at the first index where both the key and the
     * value are null. By HttpURLConnection convention index 0 is often the status line with a null
     * key, so the map can hold a null key. A repeated header name keeps only its last value. The
     * map is stored in holder, so later calls return it without reading the connection again.
     */
    public Map getResponseHeaders() {
        if (this.holder == null) {
            final HttpURLConnection con = (HttpURLConnection) this.payload;
            final Map<String, String> map = new HashMap<>();
            for (int i = 0; ; i++) {
                String headerName = con.getHeaderFieldKey(i);
                String headerValue = con.getHeaderField(i);
                if (headerName == null && headerValue == null) {
                    break;
                }
                map.put(headerName, headerValue);
            }
            this.holder = map;
        }
        return (Map) this.holder;
    }

    public InputStream getResponseStream() {
        try {
            // Codes of 400 and above return the error stream and all others the normal input
            // stream; asking for the response code makes the connection send the request if it has
            // not yet done so.
            if (((HttpURLConnection) this.payload).getResponseCode() >= 400) {
                return ((HttpURLConnection) this.payload).getErrorStream();
            } else  {
                return  ((HttpURLConnection) this.payload).getInputStream();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A null object fails at getClass before any conversion happens.
     */
    public String serialize(Object object) {
        ((LogcatLogger) this.holder).debug(new StringBuilder("Serializing type ")
                .append(object.getClass().getSimpleName()).toString());
        return ((Gson) this.payload).toJson(object);
    }

    /**
     * The request must be an HttpRequest. Its headers are added before the method is set, and
     * holder stays null so that getResponseHeaders can fill it later.
     */
    public JsonHttpClient(ApiRequest request) {
        try {
            HttpRequest httpRequest = (HttpRequest) request;
            this.payload = (HttpURLConnection) httpRequest.getUrl().openConnection();
            Iterator iterator = httpRequest.headers.iterator();

            while (iterator.hasNext()) {
                HeaderEntry header = (HeaderEntry) iterator.next();
                ((HttpURLConnection) this.payload).addRequestProperty(header.name, header.value);
            }

            try {
                ((HttpURLConnection) this.payload).setRequestMethod(httpRequest.method());
            } catch (ProtocolException e) {
                // Methods unsupported by HttpURLConnection are tunnelled through POST
                ((HttpURLConnection) this.payload).setRequestMethod("POST");
                ((HttpURLConnection) this.payload).addRequestProperty("X-HTTP-Method-Override", httpRequest.method());
                ((HttpURLConnection) this.payload).addRequestProperty("X-HTTP-Method", httpRequest.method());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }



    public void disconnect() {
        ((HttpURLConnection)this.payload).disconnect();
    }

    public int responseCode() {
        try {
            return ((HttpURLConnection) this.payload).getResponseCode();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * In the billing role payload keeps the list and holder keeps the BillingResult.
     */
    public JsonHttpClient(com.android.billingclient.api.BillingResult result, List payload) {
        this.payload = payload;
        this.holder = result;
    }

    /**
     * Replaces payload whatever role it held before.
     */
    public void setPayload(ArrayList payload) {
        this.payload = payload;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
