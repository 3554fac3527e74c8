/*
 * Minimal request contract: anything that can report the URL to call.
 */
package app.net.api;

import java.net.URL;

/**
 * A request that the OneDrive plumbing can send.
 */
public interface ApiRequest {
    URL getUrl();
}
