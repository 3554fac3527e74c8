/*
 * Stand-in for Google Sign-In (GoogleSignInOptions): what a sign-in asks for (e-mail, scopes).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(
            Collections.singleton(new Scope("openid")), false);

    private final Set<Scope> scopes;
    private final boolean emailRequested;

    private GoogleSignInOptions(Set<Scope> scopes, boolean emailRequested) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            emailRequested = options.emailRequested;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, emailRequested);
        }
    }
}
