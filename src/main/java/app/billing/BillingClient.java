/*
 * Holds constant values only: response codes 0 (OK) and 1 (user cancelled), and the product type
 * strings for one-time items and subscriptions. The private constructors block instantiation.
 */
package app.billing;

/** Constants of the billing client: response codes and SKU types. */
public final class BillingClient {
    private BillingClient() {
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
