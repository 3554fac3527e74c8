package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing): the activity that would
 * show the store's purchase screen. No store is here, so it completes nothing: it ends at once
 * with RESULT_CANCELED.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
