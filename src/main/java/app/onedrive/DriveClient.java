package app.onedrive;

import app.net.CloudServer;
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
        // All requests built from this client resolve against the drive root of the server setting.
        super(CloudServer.baseUrl() + "/v1.0/drive", provider);
    }
}
