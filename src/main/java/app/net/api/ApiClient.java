/*
 * Executes a request in one pass. The auth interceptor decorates it, a JsonHttpClient opens the
 * connection, and an error status becomes a ClientException. A successful body goes to a
 * ResponseParser or is decoded as JSON, and the connection is disconnected whenever execute leaves
 * the try block.
 */
package app.net.api;

import app.logging.Logger;
import app.model.JsonHttpClient;
import app.resultreceiver.ResponseParser;
import convert.JsonConverter;
import executors.ClientHolder;
import http.BaseRequest;
import intercept.AuthInterceptor;

import com.onedrive.sdk.core.ClientException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends OneDrive requests over HTTP and turns the answers into objects.
 */
public final class ApiClient {
    public final JsonHttpClient serializer;
    public final AuthInterceptor interceptor;
    public final ClientHolder holder;
    public final Logger logger;

    public ApiClient(JsonHttpClient serializer, AuthInterceptor interceptor, ClientHolder holder, Logger logger) {
        this.serializer = serializer;
        this.interceptor = interceptor;
        this.holder = holder;
        this.logger = logger;
    }

    /**
     * Sends the request (no body is sent for now) and returns its answer: read by the parser when
     * one is given, otherwise by the request's converters (or the serializer) as responseType.
     */
    public static Object execute(ApiClient client, ApiRequest request, Class responseType, Object body,
                                 ResponseParser parser) throws ClientException {
        // The request must be an HttpRequest; the cast and interception happen before the try, so
        // their exceptions reach the caller unwrapped.
        client.interceptor.intercept((HttpRequest) request);
        JsonHttpClient connection = new JsonHttpClient(request);
        try {
            int code = connection.responseCode();
            InputStream in = connection.getResponseStream();
            // Any status of 400 or more fails, with the error body in the message, e.g. "HTTP 404:
            // ...", or nothing after the colon when there is no stream.
            if (code >= 400) {
                throw new ClientException("HTTP " + code + ": " + (in == null ? "" : read(in)), null);
            }
            if (parser != null) {
                // The parser gets the raw stream and must read everything it needs before
                // returning, since the finally block disconnects right after.
                return parser.parse(in);
            }
            String json = read(in);
            Object result = null;
            // Converters run in list order and each overwrites result, so only the last
            // converter's value is returned. With no converters, or a request that is not a
            // BaseRequest, the serializer decodes the JSON directly.
            if (request instanceof BaseRequest && !((BaseRequest) request).converters.isEmpty()) {
                for (JsonConverter converter : ((BaseRequest) request).converters) {
                    result = converter.convert(client.serializer, json, responseType);
                }
            } else {
                result = client.serializer.deserialize(json, responseType);
            }
            return result;
        } catch (IOException | RuntimeException e) {
            throw new ClientException("Error during the request: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream into memory in 8 KB chunks, then closes it. Bytes are decoded as
     * UTF-8 only at the end, so a character split across two chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
