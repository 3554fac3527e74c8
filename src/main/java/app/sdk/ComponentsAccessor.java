/*
 * Declares access to an ApiClient and an AuthSession.
 */
package app.sdk;

import app.net.api.ApiClient;
import auth.live.AuthSession;

public interface ComponentsAccessor {
    ApiClient getClient();

    AuthSession getAuthSession();
}
