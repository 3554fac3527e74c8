/*
 * Runs the plan purchase as a chain of callbacks. onCreate picks the page and the SKU list from
 * the from extra, then connects billing. Message 4 (sent by SkuDetailsHandler, per the handler
 * field) makes showPrices hand skuDetailsList to the page. The page calls back through the
 * listener methods (onResult, onError, onDone, onFileReady), which lead to buySelectedPlan or
 * restorePurchases, through Google sign-in when needed. The store answers in onPurchasesUpdated,
 * and handlePurchase acknowledges and stores the plan, then either ends the screen or hands off to
 * applyFaxNumber on the single-thread executor.
 */
package com.example.faxtest.subscribe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.MyApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.phaxio.repositories.PhoneNumberRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
import app.listeners.ReceiveSubscribeFragment;
import app.listeners.SkuDetailsHandler;
import app.listeners.SubscribeSendFragment;
import app.util.AppUtils;
import app.util.ScanListener;
import app.util.UploadListener;
import container.AppContainer;

/**
 * The plans screen: hosts the plan pages, SubscribeSendFragment (the send plans, extra "from" 0)
 * or ReceiveSubscribeFragment (the plans of an own fax number with its country and area code,
 * from 1). Prices come from the billing client and go to the page. The page's Continue buys the
 * chosen plan and Restore looks the purchase history up, after a Google sign-in when there is no
 * account yet. A bought plan is acknowledged and stored (prefs and the User row); a send plan ends
 * the screen with result 713, a receive plan gets its number at the fax provider and ends it with
 * result 900 and extra fax_number. Callers open it with request 711 (or 712) and extras
 * enter_page, from, has_credits, from_caller_id.
 */
public class SubscribeActivity extends StatusBarActivity implements PurchaseListener, ScanListener, UploadListener {
    /**
     * Set only in handlePurchase, after a send plan was acknowledged and stored.
     */
    public static final int RESULT_SUBSCRIBED = 713;
    /**
     * Set only in applyFaxNumber, once a number was obtained; the number goes back in extra
     * fax_number.
     */
    public static final int RESULT_NUMBER = 900;

    public SharedPreferences prefs;
    /**
     * Opened writable in onCreate and used both from the billing callback in handlePurchase and
     * from the executor thread in applyFaxNumber.
     */
    public SQLiteDatabase db;
    public BillingClientImpl billingClient;
    /**
     * handlePurchase drops every purchase whose first SKU is not in this list, so on this screen a
     * plan of the other family is never stored.
     */
    public List<String> skuIds;
    /**
     * Starts empty; buySelectedPlan looks the chosen SKU up here, so while it is empty every
     * purchase attempt ends in the billing_unavailable toast.
     */
    public List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * 0 (the default) selects the send plans and 1 the receive plans; any other value is treated
     * like 0 by every branch, since they all test from == 1.
     */
    public int from;
    public int enterPage;
    public boolean hasCredits;
    public boolean fromCallerId;
    /**
     * Only the fragment matching from is created and the other stays null, so every later branch
     * on from must pick the same one.
     */
    public SubscribeSendFragment sendFragment;
    public ReceiveSubscribeFragment receiveFragment;
    /** What the Google sign-in (request 4001) goes on with: 0 buys signInSku, 1 restores. */
    public int signInAction;
    public String signInSku;
    /**
     * A single thread, so calls to applyFaxNumber run one after another in call order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 4: the plans' details arrived (SkuDetailsHandler). */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        db = new FaxDatabaseHelper(this).getWritableDatabase();
        from = getIntent().getIntExtra("from", 0);
        enterPage = getIntent().getIntExtra("enter_page", 0);
        hasCredits = getIntent().getBooleanExtra("has_credits", false);
        fromCallerId = getIntent().getBooleanExtra("from_caller_id", false);
        // Must come after from is read, because planSkus branches on it.
        skuIds = planSkus();
        // Replacing android.R.id.content makes the page fragment the whole content of the screen.
        if (from == 1) {
            receiveFragment = new ReceiveSubscribeFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, receiveFragment).commit();
        } else {
            sendFragment = new SubscribeSendFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, sendFragment).commit();
        }

        // Bound to the main looper, so showPrices reaches the fragments on the UI thread whichever
        // thread sends message 4.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    showPrices();
                }
            }
        };

        // Created after the page and the handler exist, so billing callbacks that arrive later
        // find both.
        billingClient = new BillingClientImpl(this, this);
        connectBilling();
    }

    /** The plans' SKUs: the receive plans for from 1, else the send plans. */
    protected List<String> planSkus() {
        // For example, from 1 reads R.array.receive_skus, while from 0 or any other value reads
        // R.array.iab_sub_sku.
        return Arrays.asList(getResources().getStringArray(from == 1 ? R.array.receive_skus : R.array.iab_sub_sku));
    }

    /** Connects to the store; once it is set up, the plans' details are asked for (SkuDetailsHandler). */
    protected void connectBilling() {
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup asks for details; otherwise nothing is queried and
                // skuDetailsList stays empty.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams params = new SkuDetailsParams();
                    // Both plan families are queried as subscriptions.
                    params.skuType = BillingClient.SkuType.SUBS;
                    params.skuList = new ArrayList<>(skuIds);
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsHandler(SubscribeActivity.this));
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
        // Ends the store connection that connectBilling opened.
        billingClient.endConnection();
    }

    /** Hands the plans' prices to the page. */
    public void showPrices() {
        // Branches on from the same way onCreate did, so the fragment called is the one that was
        // created.
        if (from == 1) {
            receiveFragment.onSkuDetailsLoaded(skuDetailsList);
        } else {
            sendFragment.onSkuDetails(skuDetailsList);
        }
    }

    /** Launches the purchase of sku; without its details (no billing) nothing is bought. */
    public void buySelectedPlan(String sku) {
        // A linear scan that keeps the last match, so if the list held a SKU twice, the later
        // entry would be bought.
        SkuDetails chosen = null;
        for (SkuDetails details : skuDetailsList) {
            if (sku.equals(details.getSku())) {
                chosen = details;
            }
        }
        // Null when the SKU is not in the list, for example when billing setup failed and no
        // details were loaded.
        if (chosen == null) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // The outcome arrives asynchronously in onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(this, new BillingFlowParams.Builder().setSkuDetails(chosen).build());
    }

    /** Looks up the subscription history; a bought, unacknowledged plan is handled as a new purchase. */
    public void restorePurchases() {
        // The toast shows before the query runs, whatever the query then finds.
        Toast.makeText(this, R.string.restore_nothing, Toast.LENGTH_SHORT).show();
        billingClient.queryPurchasesAsync(new PurchaseHistoryHandler(this, 1));
    }

    /** The page's Continue or Restore without an account: Google sign-in first (request 4001). */
    @Override
    public void onResult(int action, String sku) {
        // Kept in fields because the sign-in result arrives later in onActivityResult, which reads
        // them to resume the buy or the restore.
        signInAction = action;
        signInSku = sku;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        // Clears the previously chosen account, so the sign-in intent asks the user to pick one
        // again.
        client.signOut();
        // 4001 is the request code onActivityResult matches.
        startActivityForResult(client.getSignInIntent(), 4001);
    }

    /** The page's Restore with an account. */
    @Override
    public void onDone() {
        restorePurchases();
    }

    /** The receive page's picked country and area code, and whether a held number is kept. */
    @Override
    public void onFileReady(String countryCode, String areaCode, boolean keep) {
        // commit writes synchronously, so applyFaxNumber, which reads these three keys, sees the
        // pick even when it runs right after.
        prefs.edit().putString("country_code", countryCode).putString("area_code", areaCode)
                .putBoolean("keepNumber", keep).commit();
    }

    /** The page's Continue with an account: buys the plan sku. */
    @Override
    public void onError(String sku) {
        buySelectedPlan(sku);
    }

    /**
     * The screen's start, and also the receive page's Continue while a number is still owed (pref
     * reapply above 0), called on the running screen: that applies for the number again without
     * buying.
     */
    @Override
    public void onStart() {
        // The lifecycle's own onStart call comes before the RESUMED state and goes to super; a
        // direct call on the resumed screen reapplies for the number and skips super.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            applyFaxNumber();
        } else {
            super.onStart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in or any other request code does nothing here, so the pending buy or
        // restore is dropped.
        if (requestCode == 4001 && resultCode == RESULT_OK) {
            try {
                // getResult throws ApiException when sign-in failed; then the account is not
                // stored and the action does not resume.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // Stored before resuming, so the account is in prefs by the time the purchase or
                // restore runs.
                prefs.edit().putString("account", account.getEmail()).putString("accountID", account.getId()).commit();
                // 0 comes from the page's Continue; any other value restores.
                if (signInAction == 0) {
                    buySelectedPlan(signInSku);
                } else {
                    restorePurchases();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Each purchase is handled on its own; an OK result with a null list takes the else branch
        // and also shows purchase_not_completed.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, 0);
            }
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A bought plan of this screen's list: acknowledged with the store, then stored as the send
     * (has_subscribed, my_subscription, sku) or receive (rec_*) subscription and in the User row;
     * a receive plan then gets its number.
     */
    public void handlePurchase(final Purchase purchase, int requestId) {
        // Silently ignores pending purchases, purchases without SKUs and purchases whose first SKU
        // is outside skuIds; only the first SKU is checked.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getSkus().isEmpty()
                || !skuIds.contains(purchase.getSkus().get(0))) {
            return;
        }
        // The token travels in a ConsumeParams, but the call below only acknowledges the purchase.
        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = purchase.getPurchaseToken();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // A failed acknowledgement stores nothing, so prefs and the User row change only
                // for acknowledged plans.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(SubscribeActivity.this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same first SKU that passed the check above.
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
                // A synchronous write, so prefs hold the plan before the User row is updated and
                // the screen ends.
                editor.commit();
                String userId = prefs.getString("IdentityId", "");
                // The User row is updated only when prefs hold an IdentityId; otherwise only prefs
                // record the plan.
                if (!TextUtils.isEmpty(userId)) {
                    FaxDao.updateUserPurchase(db, purchase, AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis()), userId);
                }
                // A receive plan does not end the screen here; applyFaxNumber ends it once a
                // number is obtained.
                if (from == 1) {
                    applyFaxNumber();
                    return;
                }
                setResult(RESULT_SUBSCRIBED);
                finish();
            }
        });
    }

    /**
     * Gets the number the receive plan pays for at the fax provider, off the main thread: the held
     * one when pref keepNumber is set, else a new one in the picked country and area code (prefs
     * country_code, area_code), the held one released. It is stored (has_number, the User row,
     * the cloud record), the page shows it and the screen ends with result 900 and extra
     * fax_number. When the provider gives none, the page stores reapply 1, so that Continue tries
     * again without buying.
     */
    public void applyFaxNumber() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String identityId = prefs.getString("IdentityId", "");
                // The number already held in the User row for this identity; empty when none is
                // held.
                String number = FaxDao.getFaxNumber(db, identityId);
                try {
                    // Trace: with no held number, or with keepNumber false, a new number is asked
                    // for; a held number with keepNumber true (also the value when the pref is
                    // unset) is reused without calling the provider.
                    if (TextUtils.isEmpty(number) || !prefs.getBoolean("keepNumber", true)) {
                        PhoneNumberRepository numbers = AppContainer.createClient(SubscribeActivity.this).phoneNumber;
                        if (!TextUtils.isEmpty(number)) {
                            // Only a held number is released; with none, create is called
                            // directly.
                            numbers.releasePhoneNumber(number, new HashMap<>());
                        }
                        // The literals are the values used when the page has stored no country or
                        // area code.
                        number = numbers.create(prefs.getString("country_code", "1"), prefs.getString("area_code", "224"),
                                "https://fax-callback.example/TinyFaxReceiverServlet").number;
                    }
                } catch (Exception e) {
                    // Any failure, in release or in create, stores nothing and leaves the screen
                    // open, and the page is told through onBillingError(1) on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            receiveFragment.onBillingError(1);
                        }
                    });
                    return;
                }
                String date = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
                MyApplication.faxNumber = number;
                FaxDao.setFaxNumber(db, identityId, number, date);
                // The number is written to the static field, the User row and prefs before the
                // cloud update, so those three hold it even if that update fails; reapply goes
                // back to 0.
                prefs.edit().putBoolean("has_number", true).putInt("reapply", 0).commit();
                // A failed cloud update is only logged; markUserUploaded runs only when
                // updateFaxNumber returned without throwing.
                try {
                    AwDbUtils.updateFaxNumber(identityId, number, prefs.getString("fcm_token", null), prefs.getString("fcm_endpoint", null), date);
                    FaxDao.markUserUploaded(db, date, identityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                receiveFragment.onPurchaseError(number);
                // A final copy for the inner Runnable, because number is reassigned above.
                final String faxNumber = number;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // finish runs on the UI thread, and the caller receives the number as
                        // extra fax_number.
                        setResult(RESULT_NUMBER, new Intent().putExtra("fax_number", faxNumber));
                        finish();
                    }
                });
            }
        });
    }
}
