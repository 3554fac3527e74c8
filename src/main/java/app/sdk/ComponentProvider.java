package app.sdk;

import sdk.ClientConfig;

/**
 * Supplies the parts a OneDrive client is built from.
 */
public interface ComponentProvider extends ClientConfig {
}
