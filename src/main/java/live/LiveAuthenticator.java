/*
 * Wraps the Live sign-in client. init must run once with an activity to create the client and load
 * the saved user id from private preferences. After that, loginSilent and getAccountSession turn
 * the client's current session into an AuthSession.
 */
package live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.logging.Logger;
import app.util.OneDriveAuth;
import auth.live.AuthSession;
import auth.live.LiveAuthSession;

import com.microsoft.services.msa.LiveAuthClient;
import com.microsoft.services.msa.LiveConnectSession;

/**
 * Signs in to a Microsoft account through the Live sign-in client and keeps the account.
 */
public class LiveAuthenticator {
    public boolean initialized;
    public Logger logger;
    public Activity activity;
    public LiveAuthClient authClient;
    public final AtomicReference<String> userId = new AtomicReference<>();

    public synchronized void init(Activity activity, Logger logger) {
        // Later calls stop here, so an activity or logger passed to a second init is ignored.
        if (initialized) {
            return;
        }
        this.activity = activity;
        this.logger = logger;
        this.authClient = new LiveAuthClient(activity, Arrays.asList(OneDriveAuth.SCOPES));
        userId.set(getPreferences().getString("userId", null));
        initialized = true;
    }

    /**
     * Uses the activity set by init, so calling this before init fails on a null activity.
     */
    public SharedPreferences getPreferences() {
        return activity.getSharedPreferences("MSAAuthenticatorPrefs", Context.MODE_PRIVATE);
    }

    /** The session of an account that signed in before, or null when a sign-in is needed. */
    public AuthSession loginSilent() {
        if (!initialized) {
            throw new IllegalStateException("init must be called");
        }
        // No saved user id means there was no earlier sign-in, so the client is not asked.
        return userId.get() == null ? null : getAccountSession();
    }

    public AuthSession getAccountSession() {
        // Before init authClient is null, and this returns null instead of throwing.
        LiveConnectSession session = authClient == null ? null : authClient.getSession();
        return session == null ? null : new LiveAuthSession(this, session, logger);
    }
}
