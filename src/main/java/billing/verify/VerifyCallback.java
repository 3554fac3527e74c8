/*
 * Reports verification outcomes as an order list, one order, or an error.
 */
package billing.verify;

import java.util.List;

public interface VerifyCallback {
    void onResults(List<VerifiedOrder> orders);

    void onResult(VerifiedOrder order);

    void onError(String error);
}
