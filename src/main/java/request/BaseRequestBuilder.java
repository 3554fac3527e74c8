/*
 * Immutable pair of a base URL and the ClientProvider that requests built from it are sent
 * through.
 */
package request;

import app.onedrive.ClientProvider;

/**
 * The address a client's requests start from, and the client they go through.
 */
public class BaseRequestBuilder {
    public final String baseUrl;
    public final ClientProvider client;

    public BaseRequestBuilder(String baseUrl, ClientProvider client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }
}
