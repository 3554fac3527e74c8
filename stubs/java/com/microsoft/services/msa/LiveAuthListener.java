// Stand-in for the Microsoft account (MSA/Live) sign-in library: told how a sign-in ended.
package com.microsoft.services.msa;

public interface LiveAuthListener {
    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
