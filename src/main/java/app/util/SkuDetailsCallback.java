/*
 * Callback that receives a list of billing SKU details.
 */
package app.util;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsCallback{
    void onSkuDetails(List<SkuDetails> skuDetailsList);
}
