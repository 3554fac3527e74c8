/*
 * Lazily builds and caches a default executor dispatcher, logger and serializer, each created at
 * most once per instance on first access. getExecutors and getSerializer call getLogger first, so
 * the logger field is set before their debug calls; the fields are checked and set without
 * locking.
 */
package app.sdk;

import app.logging.LogcatLogger;
import app.logging.Logger;
import app.model.JsonHttpClient;
import app.net.api.ApiClient;
import executors.ClientHolder;
import executors.ResultDispatcher;
import intercept.AuthInterceptor;
import live.LiveAuthenticator;

public abstract class AbstractSdkComponents implements ComponentProvider {
    public ResultDispatcher executors;
    public LogcatLogger logger;
    /**
     * cache, callbacks and auth are never assigned in this class and stay null unless a subclass
     * sets them.
     */
    public AuthInterceptor cache;
    public JsonHttpClient serializer;
    public ApiClient callbacks;
    public LiveAuthenticator auth;

    public final ClientHolder getExecutors() {
        if (this.executors == null) {
            this.executors = new ResultDispatcher(getLogger());
            // The field is used directly; it is non-null because getLogger() ran while building
            // the argument above.
            logger.debug("Created DefaultExecutors");
        }
        return this.executors;
    }

    public final Logger getLogger() {
        if (this.logger == null) {
            this.logger = new LogcatLogger();
            logger.debug("Created DefaultLogger");
        }
        return this.logger;
    }

    public final JsonHttpClient getSerializer() {
        if (this.serializer == null) {
            this.serializer = new JsonHttpClient(getLogger());
            logger.debug("Created DefaultSerializer");
        }
        return this.serializer;
    }
}
