/*
 * Account session contract exposing a bearer token and whether it has expired.
 */
package auth.live;

/**
 * A signed-in account: the bearer token its requests carry.
 */
public interface AuthSession {
    String getAccessToken();

    boolean isExpired();
}
