/*
 * A Supplier run on the subscription handler's thread pool. get blocks on
 * OrderVerifier.postOrderVerify, which appends a decoded order to the shared list and returns
 * either that order or the string "error".
 */
package billing.verify;

import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;

public final class VerifyPurchaseSupplier implements Supplier {
    public final List purchases;
    public final JSONObject payload;
    public final SubsPurchaseHandler owner;

    public @Override Object get() {
        return this.owner.verifier.postOrderVerify(purchases, payload);
    }

    public VerifyPurchaseSupplier(SubsPurchaseHandler handler, List list, JSONObject json) {
        super();
        owner = handler;
        purchases = list;
        payload = json;
    }
}
