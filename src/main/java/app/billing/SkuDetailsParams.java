/*
 * Mutable holder of a SKU type and list, filled through its Builder.
 */
package app.billing;

import java.util.ArrayList;
import java.util.List;

/** Which SKUs of which type ("inapp" or "subs") to get details for. */
public final class SkuDetailsParams {
    public String skuType;
    public List<String> skuList;

    public static final class Builder {
        /**
         * A public field set directly with no setter; build copies whatever it holds, null
         * included.
         */
        public String type;
        private List<String> skuList;

        public Builder setSkuList(List<String> skuList) {
            // Copied, so later changes to the caller's list do not reach the params; a null list
            // throws here.
            this.skuList = new ArrayList<>(skuList);
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = type;
            params.skuList = skuList;
            return params;
        }
    }
}
