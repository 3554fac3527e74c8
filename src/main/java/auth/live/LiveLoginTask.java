/*
 * Starts an interactive Microsoft account login, as a Runnable so it can be posted to run later,
 * using the owning authenticator's client and activity; the result goes to the supplied listener.
 */
package auth.live;

import android.app.Activity;

import com.microsoft.services.msa.LiveAuthClient;
import com.microsoft.services.msa.LiveAuthListener;
import live.LiveAuthenticator;

public final class LiveLoginTask implements Runnable {
    public final LiveAuthenticator owner;
    public final String loginHint;
    public final LiveAuthListener listener;

    public LiveLoginTask(LiveAuthenticator resendClickListener, LiveAuthListener liveAuthListener) {
        this.owner = resendClickListener;
        // The constructor always sets the login hint to null, so sign-in starts with no hint.
        this.loginHint = null;
        this.listener = liveAuthListener;
    }

    @Override
    public final void run() {
        LiveAuthClient liveAuthClient = this.owner.authClient;
        Activity activity = this.owner.activity;
        liveAuthClient.login(activity, null, null, this.loginHint, this.listener);
    }
}
