// Stand-in for the Microsoft account (MSA/Live) sign-in library: a signed-in session (its account
// and bearer token).
package com.microsoft.services.msa;

public class LiveConnectSession {
    private final String account;
    private final String accessToken;
    private final long expiresAt;

    LiveConnectSession(String account, String accessToken, long expiresAt) {
        this.account = account;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    public String getAccount() {
        return account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
