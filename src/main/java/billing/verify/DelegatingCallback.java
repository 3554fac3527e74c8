/*
 * Wraps another VerifyCallback and forwards every call to it unchanged. The subscription handler
 * uses it so that each per-purchase request reports straight to the caller's callback.
 */
package billing.verify;

import java.util.List;

public final class DelegatingCallback implements VerifyCallback {
    public final VerifyCallback delegate;

    public DelegatingCallback(VerifyCallback verifyCallback) {
        this.delegate = verifyCallback;
    }

    @Override public final void onResults(List<VerifiedOrder> orders) {
        this.delegate.onResults(orders);
    }

    @Override public final void onResult(VerifiedOrder order) {
        this.delegate.onResult(order);
    }

    @Override public final void onError(String error) {
        this.delegate.onError(error);
    }
}
