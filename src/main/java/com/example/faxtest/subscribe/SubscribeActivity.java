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
import app.billing.BillingClient;
import app.billing.BillingClientImpl;
import app.billing.BillingFlowParams;
import app.billing.BillingSetupListener;
import app.billing.ConsumeParams;
import app.billing.PurchaseListener;
import app.billing.SkuDetailsParams;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.listeners.PurchaseHistoryHandler;
import app.listeners.SkuDetailsHandler;
import app.util.AppUtils;

/**
 * The plans screen: the weekly, monthly and yearly subscriptions for sending (extra "from" 0) or
 * for an own fax number (from 1). Prices come from the billing client; Continue buys the chosen
 * plan; Restore looks the purchase history up. A purchase that completes is acknowledged, stored
 * (prefs and the User row) and ends the screen with result 713. Callers open it with request 711
 * (or 712) and extras enter_page, from, has_credits, from_caller_id.
 */
public class SubscribeActivity extends StatusBarActivity implements PurchaseListener {
    public static final int RESULT_SUBSCRIBED = 713;

    public SharedPreferences prefs;
    public SQLiteDatabase db;
    public BillingClientImpl billingClient;
    public List<String> skuIds;
    public List<SkuDetails> skuDetailsList = new ArrayList<>();
    public int from;
    public int enterPage;
    public boolean hasCredits;
    public boolean fromCallerId;
    public TextView stateText;
    public RadioButton[] planButtons;
    /** 4: the plans' details arrived (SkuDetailsHandler). */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        db = new FaxDatabaseHelper(this).getWritableDatabase();
        from = getIntent().getIntExtra("from", 0);
        enterPage = getIntent().getIntExtra("enter_page", 0);
        hasCredits = getIntent().getBooleanExtra("has_credits", false);
        fromCallerId = getIntent().getBooleanExtra("from_caller_id", false);
        skuIds = planSkus();

        ((TextView) findViewById(R.id.sub_title_tv)).setText(from == 1 ? R.string.subscribe_receive_title : R.string.subscribe_send_title);
        stateText = findViewById(R.id.state_tv);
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
                restorePurchases();
            }
        });

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    showPrices();
                }
            }
        };

        billingClient = new BillingClientImpl(this, this);
        connectBilling();
    }

    /** The plans' SKUs: the receive plans for from 1, else the send plans. */
    protected List<String> planSkus() {
        return Arrays.asList(getResources().getStringArray(from == 1 ? R.array.receive_skus : R.array.iab_sub_sku));
    }

    /** Connects to the store; once it is set up, the plans' details are asked for (SkuDetailsHandler). */
    protected void connectBilling() {
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams params = new SkuDetailsParams();
                    params.skuType = BillingClient.SkuType.SUBS;
                    params.skuList = new ArrayList<>(skuIds);
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsHandler(SubscribeActivity.this));
                } else {
                    stateText.setText(R.string.billing_unavailable);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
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
            int index = skuIds.indexOf(details.getSku());
            if (index >= 0 && index < planButtons.length) {
                planButtons[index].setText(getString(names[index]) + "  " + details.getPrice());
            }
        }
        stateText.setText("");
    }

    public int selectedPlan() {
        int checked = ((RadioGroup) findViewById(R.id.plan_group)).getCheckedRadioButtonId();
        for (int i = 0; i < planButtons.length; i++) {
            if (planButtons[i].getId() == checked) {
                return i;
            }
        }
        return planButtons.length - 1;
    }

    /** Launches the purchase of the chosen plan; without its details (no billing) nothing is bought. */
    public void buySelectedPlan() {
        String sku = skuIds.get(selectedPlan());
        SkuDetails chosen = null;
        for (SkuDetails details : skuDetailsList) {
            if (sku.equals(details.getSku())) {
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

    /** Looks up the subscription history; a bought, unacknowledged plan is handled as a new purchase. */
    public void restorePurchases() {
        stateText.setText(R.string.restore_nothing);
        billingClient.queryPurchasesAsync(new PurchaseHistoryHandler(this, 1));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, 0);
            }
        } else {
            stateText.setText(R.string.purchase_not_completed);
        }
    }

    /**
     * A bought plan of this screen's list: acknowledged with the store, then stored as the send
     * (has_subscribed, my_subscription, sku) or receive (rec_*) subscription and in the User row.
     */
    public void handlePurchase(final Purchase purchase, int requestId) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getSkus().isEmpty()
                || !skuIds.contains(purchase.getSkus().get(0))) {
            return;
        }
        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = purchase.getPurchaseToken();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    stateText.setText(R.string.purchase_not_completed);
                    return;
                }
                String sku = purchase.getSkus().get(0);
                SharedPreferences.Editor editor = prefs.edit();
                if (from == 1) {
                    editor.putBoolean("rec_subscribed", true)
                            .putString("rec_subscriptionId", sku)
                            .putString("rec_purchaseToken", purchase.getPurchaseToken())
                            .putLong("rec_subscribeAt", purchase.getPurchaseTime())
                            .putString("rec_subscription", purchase.getOriginalJson());
                } else {
                    editor.putBoolean("has_subscribed", true)
                            .putBoolean("show_expire_pop", true)
                            .putString("my_subscription", purchase.getOriginalJson())
                            .putString("sku", sku)
                            .putInt("sum_suc_pages", 0);
                }
                editor.commit();
                String userId = prefs.getString("IdentityId", "");
                if (!TextUtils.isEmpty(userId)) {
                    FaxDao.updateUserPurchase(db, purchase, AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis()), userId);
                }
                setResult(RESULT_SUBSCRIBED);
                finish();
            }
        });
    }
}
