/*
 * Stand-in for Google Sign-In (play-services-auth, GoogleSignIn). There is no Google account
 * service here: the Google account of this device is a setting, the system property
 * "faxapp.google.account" (an e-mail address). Signing in picks that account; with none set,
 * sign-in fails with an ApiException. The account of the last sign-in is kept in the app's
 * preferences until signOut, as the real library keeps it.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The setting naming the device's Google account. */
    public static final String ACCOUNT_PROPERTY = "faxapp.google.account";

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String PREFS = "google_signin_standin";
    static final String KEY_SIGNED_IN = "signed_in_account";

    /** GoogleSignInStatusCodes.SIGN_IN_FAILED. */
    private static final int SIGN_IN_FAILED = 12500;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account of the last successful sign-in, or null when none or signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_SIGNED_IN, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /**
     * Reads the result of the sign-in intent: the account it carries, else the device's account
     * from the setting. The account becomes the last signed-in one.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A null intent, or one without the extra, falls back to the account of the setting here,
        // whereas GoogleSignIn fails the task with an ApiException when the intent carries no
        // sign-in result.
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            email = configuredAccount();
        }
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED,
                    "no Google account on this device (set system property " + ACCOUNT_PROPERTY + ")")));
        }
        Context context = applicationContext();
        if (context != null) {
            prefs(context).edit().putString(KEY_SIGNED_IN, email).commit();
        }
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    /** The device's Google account from the setting, or null. */
    public static String configuredAccount() {
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        return email.trim();
    }

    /**
     * Whether the named Google account is on this device: the account of the setting, the
     * signed-in one, or a "com.google" account of the AccountManager.
     */
    public static boolean isAccountOnDevice(Context context, String email) {
        if (email == null || email.isEmpty()) {
            return false;
        }
        if (email.equalsIgnoreCase(configuredAccount())
                || email.equalsIgnoreCase(prefs(context).getString(KEY_SIGNED_IN, null))) {
            return true;
        }
        for (Account account : AccountManager.get(context).getAccountsByType(GoogleSignInAccount.ACCOUNT_TYPE)) {
            if (email.equalsIgnoreCase(account.name)) {
                return true;
            }
        }
        return false;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The running application, for the calls that are given no context. */
    static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
