/*
 * Supplies a sign-in listener that ignores both completion and error, for calls that need a
 * listener but act on neither outcome.
 */
package auth.live;

import com.microsoft.services.msa.LiveAuthException;
import com.microsoft.services.msa.LiveAuthListener;
import com.microsoft.services.msa.LiveConnectSession;
import com.microsoft.services.msa.LiveStatus;

public final class EmptyLiveAuthListener implements LiveAuthListener {
    @Override
    public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
    }

    @Override
    public void onAuthError(LiveAuthException exception, Object userState) {
    }
}
