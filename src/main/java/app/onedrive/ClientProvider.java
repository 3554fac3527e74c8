package app.onedrive;

import app.sdk.ComponentsAccessor;

/**
 * Supplies the shared SDK components and creates drive clients bound to them.
 */
public interface ClientProvider extends
        ComponentsAccessor {

    /**
     * Creates a new client
     *
     * @return new instance of a client
     */
    DriveClient createClient();
}
