// Stand-in for the OneDrive SDK (com.onedrive.sdk.authentication.ClientAuthenticatorException):
// a sign-in that ended without an account.
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.core.ClientException;

public class ClientAuthenticatorException extends ClientException {
    public ClientAuthenticatorException() {
        super("Unable to sign in", null);
    }
}
