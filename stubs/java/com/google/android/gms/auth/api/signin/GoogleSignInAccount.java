/*
 * Stand-in for Google Sign-In (GoogleSignInAccount): the signed-in Google account. Its id is
 * derived from the e-mail address, so one address always has the same id.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {

    static final String ACCOUNT_TYPE = "com.google";

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Always the address here; Google's getEmail gives null unless the options called
     * requestEmail.
     */
    public String getEmail() {
        return email;
    }

    /** A 21-digit id, stable for the address. */
    public String getId() {
        long bits = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
        return "1" + String.format(Locale.ROOT, "%020d", bits);
    }

    public Account getAccount() {
        return new Account(email, ACCOUNT_TYPE);
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + "}";
    }
}
