/*
 * Adapts a LiveConnectSession to AuthSession by passing access-token and expiry queries straight
 * to the wrapped session; the authenticator and logger are only held alongside it.
 */
package auth.live;

import app.logging.Logger;
import com.microsoft.services.msa.LiveConnectSession;
import live.LiveAuthenticator;

public final class LiveAuthSession implements AuthSession {
    public final LiveAuthenticator host;
    public LiveConnectSession session;
    public final Logger listener;

    public LiveAuthSession(LiveAuthenticator h, LiveConnectSession s, Logger l) {
        host = h;
        session = s;
        listener = l;
    }

    @Override
    public final String getAccessToken() {
        return session.getAccessToken();
    }

    @Override
    public final boolean isExpired() {
        return session.isExpired();
    }
}
