// Stand-in for the Microsoft account (MSA/Live) sign-in library: a plain local sign-in. The
// device's Microsoft account is the system property faxapp.microsoft.account; signing in gives a
// local bearer token for it (the stand-in server takes any). No account set: the sign-in fails.
package com.microsoft.services.msa;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class LiveAuthClient {
    /** Sessions live as long as the process, as the real library keeps them between screens. */
    private static LiveConnectSession current;

    private final Iterable<String> scopes;

    public LiveAuthClient(Context context, Iterable<String> scopes) {
        this.scopes = scopes;
    }

    public LiveConnectSession getSession() {
        synchronized (LiveAuthClient.class) {
            return current != null && !current.isExpired() ? current : null;
        }
    }

    public void login(Activity activity, Iterable<String> scopes, Object userState, String loginHint,
                      LiveAuthListener listener) {
        // No sign-in screen is shown, and scopes and loginHint are ignored, while the real login
        // asks the user to grant those scopes.
        String account = System.getProperty("faxapp.microsoft.account");
        if (account == null || account.isEmpty()) {
            listener.onAuthError(new LiveAuthException("No Microsoft account on this device"), userState);
            return;
        }
        LiveConnectSession session = new LiveConnectSession(account, "local-" + UUID.randomUUID(),
                System.currentTimeMillis() + 3600_000L);
        synchronized (LiveAuthClient.class) {
            current = session;
        }
        listener.onAuthComplete(LiveStatus.CONNECTED, session, userState);
    }
}
