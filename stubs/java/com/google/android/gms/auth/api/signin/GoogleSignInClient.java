/*
 * Stand-in for Google Sign-In (GoogleSignInClient). The sign-in intent names no screen of Google's:
 * it carries the device's account from the setting (see GoogleSignIn), and the caller's
 * onActivityResult hands it to GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    /**
     * options is ignored here, so its scopes and e-mail request change nothing, unlike Google's
     * client.
     */
    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        String email = GoogleSignIn.configuredAccount();
        if (email != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT, email);
        }
        return intent;
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.KEY_SIGNED_IN).commit();
        return Tasks.forResult(null);
    }
}
