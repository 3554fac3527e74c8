package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing): the activity that would
 * show the store's purchase screen and broadcast its outcome to the billing client. No store is
 * here, so it completes nothing: it broadcasts "user canceled" (RESPONSE_CODE 1, no purchases)
 * and ends at once with RESULT_CANCELED.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        result.setPackage(getApplicationContext().getPackageName());
        result.putExtra("RESPONSE_CODE", 1);
        result.putExtra("DEBUG_MESSAGE", "No purchase was made.");
        sendBroadcast(result);
        setResult(RESULT_CANCELED);
        finish();
    }
}
