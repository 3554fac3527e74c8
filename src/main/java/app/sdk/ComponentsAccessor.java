package app.sdk;

import app.net.api.StorageClient;
import auth.live.SdkSettings;

/**
 * Gives access to the storage client and the SDK settings.
 */
public interface ComponentsAccessor {
    StorageClient getStorage();

    SdkSettings getSettings();
}
