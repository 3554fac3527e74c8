package com.example.faxtest.subscribe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appxy.tinyfax.R;

import java.util.Arrays;
import java.util.List;

import app.listeners.HolidayHistoryListener;
import app.listeners.HolidaySetupListener;

/**
 * The holiday sale's plans screen: the plans screen's send page with the sale's weekly, monthly
 * and yearly subscriptions (R.array.iab_sub_christmas). Opened from the home screen's holiday
 * button and the send screen's page-limit prompt (request 712, extra enter_page). Prices come from
 * the billing client (HolidaySetupListener, HolidaySkuListener); Continue buys the chosen plan;
 * Restore looks the history up (HolidayHistoryListener). An acknowledged plan is stored as the
 * send subscription and ends the screen with result 713.
 */
public class HolidayActivity extends SubscribeActivity {
    public List<String> skuList;
    /** 0: the plans' details arrived (HolidaySkuListener). */
    public Handler uiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    showPrices();
                }
            }
        };
    }

    @Override
    protected List<String> planSkus() {
        skuList = Arrays.asList(getResources().getStringArray(R.array.iab_sub_christmas));
        return skuList;
    }

    @Override
    protected void connectBilling() {
        billingClient.startConnection(new HolidaySetupListener(this));
    }

    @Override
    public void restorePurchases() {
        Toast.makeText(this, R.string.restore_nothing, Toast.LENGTH_SHORT).show();
        billingClient.queryPurchasesAsync(new HolidayHistoryListener(this, 1));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase, 0);
                }
            }
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
        }
    }

    /** A bought sale plan: acknowledged and stored as the send subscription (handlePurchase). */
    public void acknowledgePurchase(Purchase purchase, int requestCode) {
        handlePurchase(purchase, requestCode);
    }
}
