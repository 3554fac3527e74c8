package app.util;

import live.LiveAuthenticator;

/**
 * LiveAuthenticator with no overrides, used by buildClient.
 */
public final class AuthenticatorImpl extends LiveAuthenticator {
}
