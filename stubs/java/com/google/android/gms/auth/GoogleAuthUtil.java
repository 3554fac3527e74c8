/*
 * Stand-in for Google Play services auth (GoogleAuthUtil), with the calls of the app and of the
 * served google-api-client-android (GoogleAccountCredential). No Google token service is reached:
 * a token is made here for a Google account of this device (see GoogleSignIn for the setting),
 * kept per account and scope until cleared, and sent as is to the local stand-in servers.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final String PREFS = "google_auth_standin";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        // There is no main-thread check here, unlike GoogleAuthUtil, which throws
        // IllegalStateException when getToken is called on the main thread.
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("scope is empty");
        }
        if (!GoogleSignIn.isAccountOnDevice(context, accountName)) {
            throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
        }
        SharedPreferences prefs = prefs(context);
        String key = accountName.toLowerCase(java.util.Locale.ROOT) + " " + scope;
        synchronized (GoogleAuthUtil.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = "local-" + UUID.randomUUID();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    /** Forgets the token, so that the next getToken makes a new one. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        SharedPreferences prefs = prefs(context);
        synchronized (GoogleAuthUtil.class) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(token)) {
                    editor.remove(entry.getKey());
                }
            }
            editor.commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
