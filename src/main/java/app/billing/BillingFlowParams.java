/*
 * Carries purchase parameters to launchBillingFlow. The Builder fills only skuDetailsList; every
 * other field keeps its default: empty lists, false flags, null ids and a non-null but empty
 * SubscriptionUpdateParams.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/** What launchBillingFlow is to buy: the SKU details, and no extra purchase options. */
public final class BillingFlowParams {
    public List<ProductInfo> productInfoList = new ArrayList<>();
    public List<SkuDetails> skuDetailsList = new ArrayList<>();
    public SubscriptionUpdateParams subscriptionUpdateParams = new SubscriptionUpdateParams();
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public boolean extraFlowRequested;
    public boolean offerPersonalized;

    /** A product given by ProductDetails; the app never builds one. */
    public static final class ProductInfo {
    }

    /** Options for replacing a subscription; all unset in this app. */
    public static final class SubscriptionUpdateParams {
        public String originalExternalTransactionId;
        public String oldPurchaseToken;
        public int prorationMode;
        public int replacementMode;
    }

    public static final class Builder {
        private final List<SkuDetails> skuDetailsList = new ArrayList<>();

        /**
         * Replaces any earlier SKU, so the flow always buys exactly the last one set.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            skuDetailsList.clear();
            skuDetailsList.add(skuDetails);
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            // Copies the builder's list, so later setSkuDetails calls don't change params already
            // built.
            params.skuDetailsList.addAll(skuDetailsList);
            return params;
        }
    }
}
