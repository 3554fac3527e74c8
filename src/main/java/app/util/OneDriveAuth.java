/*
 * Holds the OneDrive client session and sign-in scopes, and builds the SDK component provider with
 * an AuthenticatorImpl and debug logging.
 */
package app.util;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import app.logging.LogcatLogger;
import app.onedrive.ClientProvider;
import app.sdk.AbstractSdkComponents;
import app.sdk.ComponentProvider;
import app.sdk.SdkComponents;

public final class OneDriveAuth {

    /**
     * Atomic, so a session set from a callback thread is visible to other threads.
     */
    public final AtomicReference<ClientProvider> currentSession = new AtomicReference<>();

    public static OneDriveAuth instance;

    public static final String[] SCOPES = {
            "wl.signin",
            "wl.basic",
            "wl.offline_access",
            "wl.skydrive_update",
            "wl.contacts_create",
    };

    public final ComponentProvider buildClient() {
        AuthenticatorImpl auth = new AuthenticatorImpl();
        AbstractSdkComponents provider = new SdkComponents();
        // Both casts below need the provider's logger to be a LogcatLogger, or they throw
        // ClassCastException.
        provider.auth = auth;
        ((LogcatLogger) provider.getLogger()).debug("Using provided authenticator");
        LogcatLogger logger = (LogcatLogger) provider.getLogger();
        Log.i(logger.callerTag(),
                "Setting logging level to Debug");
        logger.loggingLevel = 2;
        return provider;
    }
}
