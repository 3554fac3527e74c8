/*
 * Bundles the collaborators a cloud client needs as public fields that callers fill in. validate()
 * then checks that all five are set before use. getAuthSession asks the authenticator for the
 * current account, and getClient hands back the HTTP layer.
 */
package base;

import app.logging.Logger;
import app.model.JsonHttpClient;
import app.net.api.ApiClient;
import auth.live.AuthSession;
import executors.ClientHolder;
import live.LiveAuthenticator;

/**
 * The parts a OneDrive client works with: sign-in, threads, HTTP, logging and JSON.
 */
public abstract class AbstractClientProvider {
    public LiveAuthenticator authenticator;
    public ClientHolder executors;
    public ApiClient httpProvider;
    public Logger logger;
    public JsonHttpClient serializer;

    /**
     * Throws if any part is unset, so every field must be assigned before this call.
     */
    public void validate() {
        if (authenticator == null || executors == null || httpProvider == null || logger == null
                || serializer == null) {
            throw new NullPointerException("The client is missing a part");
        }
    }

    public AuthSession getAuthSession() {
        return authenticator.getAccountSession();
    }

    public ApiClient getClient() {
        return httpProvider;
    }
}
