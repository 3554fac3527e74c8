/*
 * Builds Dropbox request configs whose HTTP traffic an OkHttp interceptor reroutes to the base URL
 * read from a system property. The interceptor reads the property on every request, so changing it
 * affects the next call made through an existing config.
 */
package app.net;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The address of the cloud drives' servers is a setting: the system property faxapp.server (the
 * same base as the app's other servers, default http://127.0.0.1:8765). The Dropbox client always
 * builds https://<api or content host>/2/...; its requests are sent to that base instead, paths
 * unchanged.
 */
public final class CloudServer {

    private CloudServer() {
    }

    public static String baseUrl() {
        // Read anew on each call; nothing is cached.
        return System.getProperty("faxapp.server", "http://127.0.0.1:8765");
    }

    /** A Dropbox request config whose calls go to the server of the setting. */
    public static DbxRequestConfig dropboxConfig(String clientIdentifier, String userLocale) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl base = HttpUrl.get(baseUrl());
                    // Only scheme, host and port come from the base; the request's path and query
                    // stay, so any path in the base URL is dropped. HttpUrl.get throws on a
                    // malformed base, which fails the request.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
        // OkHttp3Requestor sends every SDK call through the client above, so each call passes the
        // interceptor.
        return DbxRequestConfig.newBuilder(clientIdentifier)
                .withUserLocale(userLocale)
                .withHttpRequestor(new OkHttp3Requestor(client))
                .build();
    }
}
