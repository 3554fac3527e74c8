/*
 * Before a request goes out, looks up the current account session and adds an Authorization header
 * carrying its access token.
 */
package intercept;

import app.logging.Logger;
import app.net.api.HttpRequest;
import auth.live.AuthSession;
import i4.HeaderEntry;
import live.LiveAuthenticator;

/**
 * Adds the signed-in account's bearer token to each request.
 */
public final class AuthInterceptor {
    public final LiveAuthenticator authenticator;
    public final Logger logger;

    public AuthInterceptor(LiveAuthenticator authenticator, Logger logger) {
        this.authenticator = authenticator;
        this.logger = logger;
    }

    public void intercept(HttpRequest request) {
        // Looked up on every call, so a session gained or lost since the last request takes effect
        // at once.
        AuthSession session = authenticator.getAccountSession();
        if (session == null) {
            logger.debug("No account signed in; request sent without a token");
            // With no session the request is left unchanged rather than failing.
            return;
        }
        request.headers.add(new HeaderEntry("Authorization", "bearer " + session.getAccessToken()));
    }
}
