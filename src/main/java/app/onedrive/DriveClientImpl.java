/*
 * Provides an authenticated drive client. ClientBuilder.configure copies the authenticator,
 * executors, HTTP provider, logger and serializer from an SDK configuration into a fresh instance.
 * login signs that instance in, and createClient then builds DriveClient objects backed by it.
 * configure has to run before login, because login reads the authenticator and logger that
 * configure sets. login first tries a silent sign-in; if that fails, it starts an interactive one
 * on the activity's UI thread and blocks the caller until the result arrives.
 */
package app.onedrive;

import android.app.Activity;

import base.AbstractClientProvider;
import intercept.AuthInterceptor;
import auth.live.AuthSession;
import live.LiveAuthenticator;
import auth.live.LiveLoginTask;
import app.logging.LogcatLogger;
import app.model.JsonHttpClient;
import app.net.api.ApiClient;
import app.sdk.AbstractSdkComponents;
import sdk.ClientConfig;

import com.onedrive.sdk.authentication.ClientAuthenticatorException;
import com.microsoft.services.msa.LiveAuthException;
import com.microsoft.services.msa.LiveAuthListener;
import com.microsoft.services.msa.LiveConnectSession;
import com.microsoft.services.msa.LiveStatus;
import com.onedrive.sdk.core.ClientException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class DriveClientImpl extends AbstractClientProvider implements ClientProvider {

    /**
     * Fails with NullPointerException when the authenticator holds no session, so login must
     * succeed before this is called.
     */
    @Override
    public DriveClient createClient() {
        // A signed-in session is required
        Objects.requireNonNull(authenticator.getAccountSession());
        return new DriveClient(this);
    }

    public final static class ClientBuilder {

        /**
         * The base client.
         */
        public final DriveClientImpl client = new DriveClientImpl();

        public static ClientProvider login(final ClientBuilder instance,
                                           final Activity activity)
                throws ClientException {

            instance.client.validate();

            instance.client.authenticator.init(activity, instance.client.logger);

            AuthSession session;
            try {
                session = instance.client.authenticator.loginSilent();
            } catch (Exception e) {
                // Not able to refresh session, we'll try an interactive refresh
                session = null;
            }
            if (session == null) {
                final LiveAuthenticator authentication = instance.client.authenticator;

                // Locking on the authenticator lets only one interactive sign-in per authenticator
                // run at a time.
                synchronized (authentication) {
                    if (!authentication.initialized) {
                        throw new IllegalStateException("init must be called");
                    }

                    ((LogcatLogger) authentication.logger).debug("Starting login");

                    // Use an atomic reference to store any error that occurs on the background thread
                    final AtomicReference<ClientException> atomicError = new AtomicReference<>();
                    // The done flag is checked in a loop under the monitor. This handles both a
                    // callback that finishes before wait starts and spurious wakeups.
                    final Object monitor = new Object();
                    final boolean[] done = new boolean[1];
                    // Records the outcome and wakes the waiting thread below.
                    final LiveAuthListener callback = new LiveAuthListener() {
                        @Override
                        public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                            // Any status other than CONNECTED becomes an error; finish still runs,
                            // so the waiting thread is released on every outcome.
                            if (status != LiveStatus.CONNECTED) {
                                atomicError.set(new ClientAuthenticatorException());
                            }
                            finish();
                        }

                        @Override
                        public void onAuthError(LiveAuthException exception, Object userState) {
                            atomicError.set(new ClientException("Unable to sign in: " + exception.getMessage(), exception));
                            finish();
                        }

                        private void finish() {
                            synchronized (monitor) {
                                done[0] = true;
                                monitor.notifyAll();
                            }
                        }
                    };
                    // The login task is posted to the activity's UI thread, and the calling thread
                    // then blocks until a callback calls finish.
                    authentication.activity.runOnUiThread(new LiveLoginTask(authentication,
                            callback));
                    ((LogcatLogger) authentication.logger).debug("Waiting for MSA callback");
                    synchronized (monitor) {
                        try {
                            // Wait for the callback to notify us of completion
                            while (!done[0]) {
                                monitor.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt surfaces as an unchecked RuntimeException rather than a
                            // ClientException.
                            throw new RuntimeException(e);
                        }
                    }

                    // Throw any error that occurred during authentication
                    final ClientException clientException = atomicError.get();
                    if (clientException != null) {
                        throw clientException;
                    }

                    // A fixed user id is set, then written to preferences together with a version
                    // code; apply writes asynchronously.
                    authentication.userId.set("@@defaultUser");

                    // Store the user id
                    authentication.getPreferences().edit()
                            .putString("userId", authentication.userId.get())
                            .putInt("versionCode", 10301)
                            .apply();
                    // The session is read again after the interactive sign-in; if it is still
                    // null, a ClientAuthenticatorException is thrown below.
                    session = authentication.getAccountSession();
                }

                if (session == null) {
                    throw new ClientAuthenticatorException();
                }
            }
            // The same builder-owned instance is returned on both the silent and the interactive
            // paths.
            return instance.client;
        }

        /**
         * Requires config to be an AbstractSdkComponents, or the cast throws ClassCastException.
         * When the config has no HTTP provider, a default ApiClient is built, and an
         * AuthInterceptor is created if none is set. Both are stored back into the configuration,
         * so later configure calls with the same config reuse them.
         */
        public ClientBuilder configure(final ClientConfig
                                               config) {

            // Set the configs
            final AbstractSdkComponents configs = (AbstractSdkComponents) config;

            client.authenticator = configs.auth;
            client.executors = configs.getExecutors();
            if (configs.callbacks == null) {
                // Create the default HttpProvider
                final JsonHttpClient serializer = configs.getSerializer();

                if (configs.cache == null) {
                    configs.cache = new AuthInterceptor(configs.auth,
                            configs.getLogger());
                }

                configs.callbacks = new ApiClient(serializer, configs.cache,
                        configs.getExecutors(), configs.getLogger());
                configs.logger.debug("Created DefaultHttpProvider");
            }

            client.httpProvider = configs.callbacks;
            client.logger = configs.getLogger();
            client.serializer = configs.getSerializer();

            return this;
        }
    }
}
