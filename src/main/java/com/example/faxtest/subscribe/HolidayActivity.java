package com.example.faxtest.subscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appxy.tinyfax.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.StatusBarActivity;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingClientImpl;
import app.billing.BillingFlowParams;
import app.billing.ConsumeParams;
import app.billing.PurchaseListener;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.listeners.HolidayHistoryListener;
import app.listeners.HolidaySetupListener;
import app.util.AppUtils;

/**
 * The holiday sale's plans screen: the sale's weekly, monthly and yearly send subscriptions
 * (R.array.iab_sub_christmas). Opened from the home screen's holiday button and the send screen's
 * page-limit prompt (request 712, extra enter_page). Prices come from the billing client
 * (HolidaySetupListener, HolidaySkuListener); Continue buys the chosen plan; Restore looks the
 * history up (HolidayHistoryListener). An acknowledged plan is stored as the send subscription and
 * ends the screen with result 713.
 */
public class HolidayActivity extends StatusBarActivity implements PurchaseListener {
    public SharedPreferences prefs;
    public SQLiteDatabase db;
    public BillingClientImpl billingClient;
    public List<String> skuList;
    public List<SkuDetails> skuDetailsList = new ArrayList<>();
    public int enterPage;
    public TextView stateText;
    public RadioButton[] planButtons;
    /** 0: the plans' details arrived (HolidaySkuListener). */
    public Handler uiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        db = new FaxDatabaseHelper(this).getWritableDatabase();
        enterPage = getIntent().getIntExtra("enter_page", 0);
        skuList = Arrays.asList(getResources().getStringArray(R.array.iab_sub_christmas));

        ((TextView) findViewById(R.id.sub_title_tv)).setText(R.string.holiday_title);
        stateText = findViewById(R.id.state_tv);
        stateText.setText(R.string.billing_unavailable);
        planButtons = new RadioButton[]{findViewById(R.id.plan_weekly), findViewById(R.id.plan_monthly), findViewById(R.id.plan_yearly)};
        findViewById(R.id.cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.continue_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySelectedPlan();
            }
        });
        findViewById(R.id.restore_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateText.setText(R.string.restore_nothing);
                billingClient.queryPurchasesAsync(new HolidayHistoryListener(HolidayActivity.this, 1));
            }
        });

        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    showPrices();
                }
            }
        };

        billingClient = new BillingClientImpl(this, this);
        billingClient.startConnection(new HolidaySetupListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingClient.endConnection();
    }

    /** Shows each plan's price next to its name. */
    public void showPrices() {
        int[] names = {R.string.plan_weekly, R.string.plan_monthly, R.string.plan_yearly};
        for (SkuDetails details : skuDetailsList) {
            int index = skuList.indexOf(details.getSku());
            if (index >= 0 && index < planButtons.length) {
                planButtons[index].setText(getString(names[index]) + "  " + details.getPrice());
            }
        }
        stateText.setText("");
    }

    /** Launches the purchase of the chosen plan; without its details (no billing) nothing is bought. */
    public void buySelectedPlan() {
        int checked = ((RadioGroup) findViewById(R.id.plan_group)).getCheckedRadioButtonId();
        int plan = planButtons.length - 1;
        for (int i = 0; i < planButtons.length; i++) {
            if (planButtons[i].getId() == checked) {
                plan = i;
            }
        }
        SkuDetails chosen = null;
        for (SkuDetails details : skuDetailsList) {
            if (skuList.get(plan).equals(details.getSku())) {
                chosen = details;
            }
        }
        if (chosen == null) {
            stateText.setText(R.string.billing_unavailable);
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        billingClient.launchBillingFlow(this, new BillingFlowParams.Builder().setSkuDetails(chosen).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase, 0);
                }
            }
        } else {
            stateText.setText(R.string.purchase_not_completed);
        }
    }

    /**
     * A bought sale plan: acknowledged with the store, then stored as the send subscription
     * (has_subscribed, my_subscription, sku) and in the User row; the screen ends with 713.
     */
    public void acknowledgePurchase(final Purchase purchase, int requestCode) {
        if (purchase.getSkus().isEmpty() || !skuList.contains(purchase.getSkus().get(0))) {
            return;
        }
        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = purchase.getPurchaseToken();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() != 0) {
                    stateText.setText(R.string.purchase_not_completed);
                    return;
                }
                prefs.edit().putBoolean("has_subscribed", true)
                        .putBoolean("show_expire_pop", true)
                        .putString("my_subscription", purchase.getOriginalJson())
                        .putString("sku", purchase.getSkus().get(0))
                        .putInt("sum_suc_pages", 0)
                        .commit();
                String userId = prefs.getString("IdentityId", "");
                if (!TextUtils.isEmpty(userId)) {
                    FaxDao.updateUserPurchase(db, purchase, AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis()), userId);
                }
                setResult(SubscribeActivity.RESULT_SUBSCRIBED);
                finish();
            }
        });
    }
}
