package app.onedrive;

import request.BaseRequestBuilder;

/**
 * OneDrive client for drive functions.
 */
public final class DriveClient extends BaseRequestBuilder {

    /**
     * Constructs entry point for drive resources
     *
     * @param provider the client parent
     */
    public DriveClient(final ClientProvider provider) {
        // All requests built from this client resolve against this fixed drive root URL.
        super("https://api.onedrive.com/v1.0/drive", provider);
    }
}
