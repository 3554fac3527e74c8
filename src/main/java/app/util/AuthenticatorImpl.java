package app.util;

import app.auth.BaseAuthenticator;

/**
 * BaseAuthenticator with no overrides, used by buildClient.
 */
public final class AuthenticatorImpl extends BaseAuthenticator {
}
