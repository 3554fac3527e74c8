/*
 * Sells fax credits and weekly or yearly subscriptions through Google Play Billing, and keeps the
 * signed-in user's credit balance, ban flag and subscription state in step between a local SQLite
 * database, shared preferences and the cloud tables reached through AwDbUtils. onCreate loads the
 * cached state, starts reconcileCredits on a worker thread and connects billing. Clicks pick a
 * plan in selectedPlan and launch a purchase, or run Google sign-in first when no account is
 * stored. After sign-in, SignInSyncTask creates or refreshes the cloud user, then either
 * CopyDataToAwsDb or a credit runnable follows, and launchPlanPurchase resumes the plan saved in
 * pendingPlan. Background work mostly reaches the UI through uiHandler message codes, and
 * SignInSyncTask and CopyDataToAwsDb share one single-thread executor, so they run one after
 * another.
 */
package com.example.faxtest.subscribe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DatasetMetadata;
import com.amazonaws.mobileconnectors.cognito.Record;
import app.billing.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AsyncTask.CopyDataToAwsDb;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUpdateDeviceToken;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.MyApplication;
import com.example.faxtest.view.SubMenuView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.listeners.ConsumePurchaseListener;
import app.listeners.CopyDataSyncCallback2;
import app.listeners.CreditRefreshRunnable;
import app.listeners.NewCreditSkuListListener;
import app.listeners.NewCreditSkuListener;

import app.util.AppUtils;
import app.util.PageSizeListener;

import app.identity.CloudIdentityManager;

import app.billing.BillingClientImpl;
import app.billing.BillingFlowParams;
import app.billing.BillingSetupListener;
import app.billing.ConsumeParams;
import app.billing.PurchaseListener;
import app.billing.SkuDetailsParams;

import app.db.FaxDao;
import app.db.FaxDatabaseHelper;

import app.base.StatusBarActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NewCreditActivity extends StatusBarActivity implements View.OnClickListener {
    public ImageView cancelImageView;
    public SubMenuView creditPlanMenu, yearlyPlanMenu, weeklyPlanMenu;
    public TextView creditText, restoreButton, privacyText, continueButton, noticeText,
            titleText,
            subNoticeText, creditNoticeText;
    /**
     * Balance shown in creditText. It is filled from the "credits" preference, recomputed as the
     * sum of the local sender table after a copy or a reconciliation, and then written back to
     * that preference.
     */
    public long credits = 0;
    public SharedPreferences prefs;

    public FirebaseAnalytics firebaseAnalytics;
    public AppsFlyerLib appsFlyerLib;
    public Drawable payPerPageIcon, unlimitedIcon;

    public SQLiteDatabase database;

    /**
     * Subscription product ids from a resource array. Order matters: reportSubscription maps index
     * 0 to the weekly events and index 1 to the yearly events, and purchaseListener acknowledges
     * any purchase whose product is in this list.
     */
    public List<String> subSkuIds;
    /**
     * Holds the single in-app credit product id. purchaseListener compares each product against
     * element 0 and consumes matching purchases, so the same product can be bought again.
     */
    public ArrayList creditSkuIds;
    /**
     * Product details stay null until the billing queries fill them. Each purchase path checks for
     * null and reconnects billing instead of launching a flow.
     */
    public SkuDetails creditSku;
    public SkuDetails weeklySku;
    public SkuDetails yearlySku;

    public BillingClientImpl billingClient;
    public String account, identityId;
    /**
     * True when onCreate chose the holiday subscription list. reportSubscription then logs the
     * holiday yearly event name and price.
     */
    public boolean isHoliday = false;
    /**
     * Shared "Synchronizing..." dialog, shown before a sign-in sync or a restore. Message 3 or
     * SignInSyncTask.onPostExecute dismisses it, and callers check isShowing so a second one is
     * not stacked.
     */
    public ProgressDialog progressDialog;
    /**
     * Number of per-item success callbacks received from CopyDataToAwsDb. It is reset to 0 before
     * each copy and again once the copy completes.
     */
    public int copyCount = 0;

    /**
     * Created on the thread that constructs the activity, so messages sent from worker threads run
     * on that looper. message.what picks the action: 0 to 2 render prices, 3 dismisses the dialog,
     * 4 returns result 713 and finishes, 5 refreshes the credit label, 7 shows a thanks toast.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public final void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0: {
                    // A price message that arrives before the product details exist is dropped,
                    // and nothing in this handler sends it again.
                    if (NewCreditActivity.this.creditSku == null) {
                        return;
                    }
                    String price = creditSku.getPrice();
                    String currency = creditSku.getPriceCurrencyCode();
                    if ("USD".equals(currency)) {
                        // Only for USD is the currency code text replaced by "$". Other currencies
                        // keep whatever the formatted price already contains.
                        price = price.replace(currency, "$");
                    }
                    creditPlanMenu.setPrices(price, getResources().getString(R.string.credits));
                    break;
                }
                case 1: {
                    if (NewCreditActivity.this.weeklySku == null) {
                        return;
                    }
                    String price = weeklySku.getPrice();
                    String currency = weeklySku.getPriceCurrencyCode();
                    if ("USD".equals(currency)) {
                        price = price.replace(currency, "$");
                    }
                    // Both the main line and the per-week line show the same price, since this
                    // plan already bills weekly.
                    weeklyPlanMenu.setPrices(price, price + "/Week");
                    break;
                }
                case 2: {
                    if (NewCreditActivity.this.yearlySku == null) {
                        return;
                    }
                    String price = yearlySku.getPrice();
                    String currency = yearlySku.getPriceCurrencyCode();
                    // The normalized text feeds only the per-week math; the raw price is kept for
                    // display.
                    String currentPrice = AppUtils.normalizePrice(price);
                    if ("USD".equals(currency)) {
                        price = price.replace(currency, "$");
                        // currency becomes "$" so the computed weekly line uses the symbol. For
                        // other currencies the raw code is put in front of the number.
                        currency = "$";
                    }

                    // Takes the first run of digits, any single character, then more digits, so a
                    // decimal or thousands separator stays inside the match. When nothing matches,
                    // the whole normalized text is kept.
                    Pattern p = Pattern.compile("[0-9]+.[0-9]+");
                    Matcher m = p.matcher(currentPrice);
                    if (m.find()) {
                        currentPrice = m.group();
                    }
                    if (!TextUtils.isEmpty(currentPrice)) {
                        // A comma decimal separator becomes a dot before BigDecimal parsing, e.g.
                        // "39,99" becomes "39.99". Text that BigDecimal cannot parse throws here,
                        // inside the handler.
                        String sort_price = currentPrice.replace(",", ".");
                        BigDecimal bigDecimal = new BigDecimal(sort_price);
                        // Yearly price per day at 10 decimals, then times 7. For example, 39.99 /
                        // 365 = 0.1095616438, times 7 = 0.7669315066, shown at 2 decimals as 0.77,
                        // which gives "$0.77/Week".
                        BigDecimal divide = bigDecimal.divide(new BigDecimal(365), 10,
                                BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(7));
                        String weekPrice = currency + divide.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
                                + "/Week";

                        yearlyPlanMenu.setPrices(price, weekPrice);
                    }
                    break;
                }
                case 3: {
                    // Message 3 is sent when reconciliation ends, whether it succeeded or failed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                }
                case 4: {
                    // Result code 713 goes back to the calling activity. copyDataListener sends
                    // message 4 in each of its three outcomes.
                    NewCreditActivity.this.setResult(713);
                    finish();
                    break;
                }
                case 5: {
                    Log.e("add credit", credits + "<<<<<<<<<<");
                    creditText.setText(credits + " " + getResources().getString(R.string.credits));
                    break;
                }
                case 7: {
                    Toast.makeText(NewCreditActivity.this, getResources().getString(R.string.thanks_purchas),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * Receives purchase updates from the billing client for every flow launched from this
     * activity. Response code 0 means success. Each product id in each purchase is matched first
     * against the credit id, then against the subscription list.
     */
    public PurchaseListener purchaseListener = (result, purchases) -> {
        int responseCode = result.getResponseCode();
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                ArrayList<String> skus = purchase.getSkus();
                for (String sku : skus) {
                    if (((String) creditSkuIds.get(0)).equals(sku)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // A purchased credit product is consumed starting at try count 0.
                            // consumePurchase stops doing anything once the count reaches 3.
                            NewCreditActivity.consumePurchase(NewCreditActivity.this, purchase, 0);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            String purchaseToken = purchase.getPurchaseToken();
                            // A pending credit purchase is only remembered by its token under
                            // "pending_purchase". This class never reads that key back.
                            prefs.edit().putString("pending_purchase", purchaseToken).commit();
                        }
                    } else if (NewCreditActivity.this.subSkuIds.contains(sku)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Subscriptions are acknowledged rather than consumed, and only once:
                            // purchases that are already acknowledged are skipped, so replayed
                            // updates do no work.
                            if (!purchase.isAcknowledged()) {
                                NewCreditActivity.acknowledgePurchase(NewCreditActivity.this,
                                        purchase, 0);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Log.e("IAB", "Purchase pending,need to check");
                        }
                    }
                }
            }
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel stays silent. Every other failure shows the billing response code and
            // its debug message.
            Toast.makeText(NewCreditActivity.this, "error code: " + result.getResponseCode()
                    + ". " + result.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Plan to start after sign-in or syncing: 0 credits, 1 weekly, 2 yearly, 3 restore via
     * CreditRefreshRunnable, -1 none. It is set only when a flow is launched from onClick or
     * restore is tapped, and launchPlanPurchase does nothing for -1.
     */
    public int pendingPlan = -1;
    /**
     * Plan highlighted in the UI: 0 credits (the default), 1 weekly, 2 yearly. The continue button
     * launches this plan.
     */
    public int selectedPlan = 0;
    /**
     * Single-thread executor, so SignInSyncTask and CopyDataToAwsDb never overlap and run in the
     * order they were submitted.
     */
    public ExecutorService executor;

    /**
     * Callback for CopyDataToAwsDb. Code 0 marks the copy as not done and finishes. Code 1 counts
     * one finished item and, once size items have finished, completes the move. Code 2 only
     * finishes. Each outcome sends message 4, so the activity closes with result 713.
     */
    public PageSizeListener copyDataListener = new PageSizeListener() {
        @Override
        public void onSizeChanged(int code, int size) {
            if (code == 0) {
                prefs.edit().putBoolean("hasCopyData", false).commit();
                uiHandler.sendEmptyMessage(4);

            } else if (code == 1) {
                copyCount++;
                // size is the total item count reported with each callback. For example, with size
                // 3 only the third code-1 call runs this block, and copyCount is reset to 0 for
                // the next copy.
                if (copyCount >= size) {
                    prefs.edit().putBoolean("hasCopyData", true).commit();
                    String account = prefs.getString("account", "");
                    String userID = prefs.getString("IdentityId", "");
                    // Credits are recomputed from the local table only when both the account and
                    // the identity id are stored; otherwise the previous credits value stays.
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(userID)) {
                        credits = FaxDao.sumSenderPhones(database, account);
                        prefs.edit().putLong("credits", credits).commit();
                    }
                    copyCount = 0;
                    uiHandler.sendEmptyMessage(4);

                    // Called right after message 4 is queued. The finish runs later, when the
                    // handler processes that message.
                    launchPlanPurchase(pendingPlan);

                    //校准1024
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the calling thread because the Cognito sync calls go to the
                            // network. For each dataset of the identity with fewer than 1024
                            // records, it writes "CopyDataToAWSDb" = "0" and synchronizes. Any
                            // failure stops the loop and is only printed.
                            try {
                                CloudIdentityManager identityManager = new CloudIdentityManager();
                                identityManager.initialize(NewCreditActivity.this);
                                CognitoSyncManager syncClient = identityManager.getSyncManager();
                                syncClient.refreshDatasetMetadata();
                                List<DatasetMetadata> allDataSet = syncClient.listDatasets();
                                for (final DatasetMetadata metaDataSet : allDataSet) {
                                    Dataset dataset = syncClient.openOrCreateDataset(metaDataSet.getDatasetName());
                                    List<Record> allRecords = dataset.getAllRecords();
                                    // Datasets at or above 1024 records are left untouched.
                                    if (allRecords.size() < 1024) {
                                        dataset.put("CopyDataToAWSDb", "0");
                                        dataset.synchronize(new CopyDataSyncCallback2());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if (code == 2) {
                uiHandler.sendEmptyMessage(4);
            }
        }
    };
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_credit);
        // Every read and write of preferences in this class uses this same file.
        prefs = getSharedPreferences("TinyFax", 0x0004);
        firebaseAnalytics = FirebaseAnalytics.getInstance(NewCreditActivity.this);
        appsFlyerLib = AppsFlyerLib.getInstance();
        FaxDatabaseHelper dbHelper = new FaxDatabaseHelper(NewCreditActivity.this);
        // One writable handle is kept for the activity's lifetime and shared by FaxDao calls from
        // worker threads and from main-thread code.
        database = dbHelper.getWritableDatabase();
        executor = Executors.newSingleThreadExecutor();

        String sub = prefs.getString("my_subscription", null);

        // The holiday product list is used only while the app-wide holiday flag is above -1 and no
        // subscription order id has been stored. syncSubscription stores that id, so a subscriber
        // sees the regular list on later launches.
        if (MyApplication.holidayFlag > -1 && sub == null) {
            subSkuIds = Arrays.asList(getResources().getStringArray(R.array.credit_sub_holiday));
            isHoliday = true;
        } else {
            subSkuIds = Arrays.asList(getResources().getStringArray(R.array.credit_sub));
        }

        creditSkuIds = new ArrayList();
        creditSkuIds.add("credits.lvl1");

        cancelImageView = (ImageView) findViewById(R.id.cancel_iv);
        creditPlanMenu = (SubMenuView) findViewById(R.id.plan_credit);
        weeklyPlanMenu = (SubMenuView) findViewById(R.id.plan_weekly);
        yearlyPlanMenu = (SubMenuView) findViewById(R.id.plan_yearly);

        creditText = (TextView) findViewById(R.id.credit_tv);
        restoreButton = (TextView) findViewById(R.id.restore_bt);
        privacyText = (TextView) findViewById(R.id.privacy_tv);
        continueButton = (TextView) findViewById(R.id.continue_bt);
        titleText = (TextView) findViewById(R.id.title_tv);
        noticeText = (TextView) findViewById(R.id.notice_tv);
        subNoticeText = findViewById(R.id.sub_notice_tv);
        creditNoticeText = findViewById(R.id.credit_notice_tv);

        creditPlanMenu.setTypeBackground(getResources().getDrawable(R.drawable.sub_menu_bg_org));
        weeklyPlanMenu.setTypeBackground(getResources().getDrawable(R.drawable.sub_menu_bg));
        yearlyPlanMenu.setTypeBackground(getResources().getDrawable(R.drawable.sub_menu_bg));

        // Pulses the continue button between 98% and 102% of its size around its centre, reversing
        // every 800 ms without end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.98f, 1.02f, 0.98f, 1.02f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(800);
        continueButton.setAnimation(scaleAnimation);
        scaleAnimation.start();

        payPerPageIcon = getResources().getDrawable(R.drawable.ic_sub_credit);
        // Bounds must be set because setCompoundDrawables, used in onClick, draws each drawable at
        // its bounds.
        payPerPageIcon.setBounds(0, 0, payPerPageIcon.getIntrinsicWidth(), payPerPageIcon.getIntrinsicHeight());

        unlimitedIcon = getResources().getDrawable(R.drawable.ic_sub_sub);
        unlimitedIcon.setBounds(0, 0, unlimitedIcon.getIntrinsicWidth(), unlimitedIcon.getIntrinsicHeight());

        account = prefs.getString("account", "");
        identityId = prefs.getString("IdentityId", "");

        // With no stored account nothing is started here; sign-in happens later through the
        // restore or continue buttons.
        if (!TextUtils.isEmpty(account)) {
            if (!TextUtils.isEmpty(identityId)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // reconcileCredits does network and database work, so it runs on a plain
                        // thread and reports back through uiHandler.
                        reconcileCredits(NewCreditActivity.this);
                    }
                }).start();
                // The cached balance is shown at once while reconciliation runs. A negative value
                // is shown as 0, and 0 or 1 uses the singular string.
                credits = prefs.getLong("credits", 0);
                if (credits < 0) {
                    credits = 0;
                }
                if (credits > 1) {
                    creditText.setText(credits + " " + getResources().getString(R.string.credits));
                } else {
                    creditText.setText(credits + " " + getResources().getString(R.string.credit));
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With an account but no identity id, only identity initialization
                            // runs here; reconciliation waits for a later start of the activity.
                            CloudIdentityManager identityManager = new CloudIdentityManager();
                            identityManager.initialize(NewCreditActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        // Billing connects on every create, whether or not an account is stored.
        initBilling();

        cancelImageView.setOnClickListener(this);
        creditPlanMenu.setOnClickListener(this);
        weeklyPlanMenu.setOnClickListener(this);
        yearlyPlanMenu.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        firebaseAnalytics.logEvent("sub_point", null);
    }

    /**
     * Handles every click from the views registered in onCreate. The three plan views only change
     * texts, checked state and selectedPlan. Restore and continue need a stored account and call
     * signIn when it is missing, which leaves pendingPlan unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_iv:
                finish();
                break;
            case R.id.plan_credit:
                noticeText.setText(getResources().getString(R.string.limited_fax));
                titleText.setText(getResources().getString(R.string.pay_per_page));
                titleText.setCompoundDrawables(payPerPageIcon, null, null, null);
                subNoticeText.setVisibility(View.GONE);
                creditNoticeText.setVisibility(View.VISIBLE);
                selectedPlan = 0;
                creditPlanMenu.setChecked(true);
                weeklyPlanMenu.setChecked(false);
                yearlyPlanMenu.setChecked(false);
                break;
            case R.id.plan_weekly:
                noticeText.setText(getResources().getString(R.string.unlimited_fax));
                titleText.setText(getResources().getString(R.string.send_unlimited_pages));
                titleText.setCompoundDrawables(unlimitedIcon, null, null, null);
                subNoticeText.setVisibility(View.VISIBLE);
                creditNoticeText.setVisibility(View.GONE);
                selectedPlan = 1;
                creditPlanMenu.setChecked(false);
                weeklyPlanMenu.setChecked(true);
                yearlyPlanMenu.setChecked(false);
                break;
            case R.id.plan_yearly:
                noticeText.setText(getResources().getString(R.string.unlimited_fax));
                titleText.setText(getResources().getString(R.string.send_unlimited_pages));
                titleText.setCompoundDrawables(unlimitedIcon, null, null, null);
                subNoticeText.setVisibility(View.VISIBLE);
                creditNoticeText.setVisibility(View.GONE);
                selectedPlan = 2;
                creditPlanMenu.setChecked(false);
                weeklyPlanMenu.setChecked(false);
                yearlyPlanMenu.setChecked(true);
                break;
            case R.id.restore_bt:
                if (prefs.getString("account", "").equals("")) {
                    signIn();
                } else {
                    // Plan 3 makes launchPlanPurchase rerun the credit refresh if a later sync
                    // path resumes it.
                    pendingPlan = 3;

                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(NewCreditActivity.this, null,
                                "Synchronizing...");
                    }
                    // The refresh runs on its own thread so the click returns at once.
                    new Thread(new CreditRefreshRunnable(NewCreditActivity.this)).start();
                }
                break;
            case R.id.privacy_tv:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://www.iubenda.com/privacy-policy/00000000")));
                break;
            case R.id.continue_bt:
                if (prefs.getString("account", "").equals("")) {
                    signIn();
                } else {
                    // pendingPlan is set just before each launch, so a later sync path that calls
                    // launchPlanPurchase resumes the same product. When the details are still
                    // null, billing is reconnected and a toast tells the user it failed.
                    switch (selectedPlan) {
                        case 0:
                            if (creditSku != null) {
                                pendingPlan = 0;
                                BillingFlowParams.Builder firstParamsBuilder = new BillingFlowParams.Builder();
                                firstParamsBuilder.setSkuDetails(creditSku);
                                BillingFlowParams firstFlowParams = firstParamsBuilder.build();
                                billingClient.launchBillingFlow(this, firstFlowParams);
                            } else {
                                initBilling();
                                Toast.makeText(NewCreditActivity.this,
                                        getResources().getString(R.string.failed_init_iab),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 1:
                            if (weeklySku != null) {
                                pendingPlan = 1;
                                BillingFlowParams.Builder firstParamsBuilder = new BillingFlowParams.Builder();
                                firstParamsBuilder.setSkuDetails(weeklySku);
                                BillingFlowParams firstFlowParams = firstParamsBuilder.build();
                                billingClient.launchBillingFlow(this, firstFlowParams);
                            } else {
                                initBilling();
                                Toast.makeText(NewCreditActivity.this,
                                        getResources().getString(R.string.failed_init_iab),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 2:
                            if (yearlySku != null) {
                                pendingPlan = 2;
                                BillingFlowParams.Builder firstParamsBuilder = new BillingFlowParams.Builder();
                                firstParamsBuilder.setSkuDetails(yearlySku);
                                BillingFlowParams firstFlowParams = firstParamsBuilder.build();
                                billingClient.launchBillingFlow(this, firstFlowParams);
                            } else {
                                initBilling();
                                Toast.makeText(NewCreditActivity.this,
                                        getResources().getString(R.string.failed_init_iab),
                                        Toast.LENGTH_LONG).show();
                            }

                            break;
                    }
                }
                break;
        }
    }

    /**
     * Logs a subscription purchase or renewal to Firebase Analytics and AppsFlyer. The product's
     * index in subSkuIds picks the events: index 0 is weekly, and index 1 is yearly with holiday
     * or regular names and a fixed USD price. A product outside the list leaves pos at -1 and both
     * event names as empty strings.
     */
    public static void reportSubscription(NewCreditActivity newCreditActivity, String productId,
                                          boolean isRenewal) {
        Bundle bundle = new Bundle();
        int pos = -1;
        String onceEvent = "";
        String thriceEvent = "";
        HashMap<String, Object> eventValues = new HashMap<>();

        if (newCreditActivity.subSkuIds.contains(productId)) {
            pos = newCreditActivity.subSkuIds.indexOf(productId);

            Bundle secondBundle = new Bundle();
            // type is the 1-based index; for example, the id at index 1 logs type "2".
            secondBundle.putString("type", "" + (pos + 1));
            newCreditActivity.firebaseAnalytics.logEvent("finish_sub_send", secondBundle);
            if (pos == 0) {
                newCreditActivity.firebaseAnalytics.logEvent("sub_point_success", secondBundle);
            } else {
                // For any product but the first, type is overwritten with "3" before the success
                // event is logged.
                secondBundle.putString("type", "3");
                newCreditActivity.firebaseAnalytics.logEvent("sub_point_success", secondBundle);
            }
        }

        // Renewals and first purchases share thriceEvent and the prices; only the Firebase event
        // name differs, e.g. renew_week versus success_week.
        if (isRenewal) {
            switch (pos) {
                case 0:
                    onceEvent = "renew_week";
                    eventValues.put("af_price", 4.99);
                    eventValues.put("af_revenue", 4.99);
                    thriceEvent = "success_week1";
                    break;
                case 1:
                    if (newCreditActivity.isHoliday) {
                        onceEvent = "renew_year_thanks";
                        eventValues.put("af_price", 89.99);
                        eventValues.put("af_revenue", 89.99);
                        thriceEvent = "success_year1";
                    } else {
                        onceEvent = "renew_year";
                        eventValues.put("af_price", 39.99);
                        eventValues.put("af_revenue", 39.99);
                        thriceEvent = "success_year4";
                    }
                    break;
            }
        } else {
            switch (pos) {
                case 0:
                    onceEvent = "success_week";
                    eventValues.put("af_price", 4.99);
                    eventValues.put("af_revenue", 4.99);
                    thriceEvent = "success_week1";
                    break;
                case 1:
                    if (newCreditActivity.isHoliday) {
                        onceEvent = "success_year_thanks";
                        eventValues.put("af_price", 89.99);
                        eventValues.put("af_revenue", 89.99);
                        thriceEvent = "success_year1";
                    } else {
                        onceEvent = "success_year";
                        eventValues.put("af_price", 39.99);
                        eventValues.put("af_revenue", 39.99);
                        thriceEvent = "success_year4";
                    }
                    break;
            }
        }

        // Both events always carry type "send", and the AppsFlyer map always names USD as the
        // currency.
        bundle.putString("type", "send");
        eventValues.put("type", "send");
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");

        newCreditActivity.firebaseAnalytics.logEvent(onceEvent, bundle);
        newCreditActivity.appsFlyerLib.logEvent(newCreditActivity, thriceEvent, eventValues);
    }

    /**
     * Handles only request 4001 from signIn. On success, the Google email and id are stored as the
     * account, and then either the first-time sync or the saved plan runs. On any other result
     * code, a dialog offers to retry sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4001) {
            if (resultCode == RESULT_OK) { ///登录成功
                GoogleSignInAccount signInAccount = null;
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException for a failed sign-in. That path only prints
                    // the trace and leaves prefs untouched.
                    signInAccount = task.getResult(ApiException.class);
                    String email = signInAccount.getEmail();
                    String googleId = signInAccount.getId();

                    prefs.edit().putString("account", email).commit();
                    prefs.edit().putString("accountID", googleId).commit();
                    Boolean isCopied = prefs.getBoolean("hasCopyData", false);

                    // sign_way 1 marks a Google sign-in. SignInSyncTask reads it as accountType
                    // when it has to create a new user.
                    prefs.edit().putInt("sign_way", 1).commit();
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(NewCreditActivity.this, null,
                                "Synchronizing...");
                    }

                    // hasCopyData stays false until a copy finishes, so a first sign-in always
                    // goes through SignInSyncTask, which resumes pendingPlan itself.
                    if (!isCopied) {
                        new SignInSyncTask().executeOnExecutor(executor, new String[0]);
                    } else {
                        launchPlanPurchase(pendingPlan);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.google_sign_failed_notice);
                builder.setNegativeButton(R.string.deny, null);
                builder.setPositiveButton(R.string.tryag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Acknowledges a subscription purchase through the billing client, keyed by its token. Only
     * the first product id is passed to PurchaseResultCallback, together with tryCount. A null
     * token throws IllegalArgumentException on the calling thread.
     */
    public static void acknowledgePurchase(NewCreditActivity newCreditActivity,
                                           Purchase purchase, int tryCount) {
        String sku = purchase.getSkus().get(0);
        String purchaseToken = purchase.getPurchaseToken();

        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = purchaseToken;
        PurchaseResultCallback callback = new PurchaseResultCallback(newCreditActivity,
                sku, purchase, tryCount);
        newCreditActivity.billingClient.acknowledgePurchase(params, callback::onPurchaseResult);
    }

    /**
     * Consumes a credit purchase so the same product can be bought again. A tryCount of 3 or more
     * returns without doing anything, which bounds repeated calls to counts 0, 1 and 2.
     * ConsumePurchaseListener receives the count the call was started with.
     */
    public static void consumePurchase(NewCreditActivity newCreditActivity,
                                       Purchase purchase, int tryCount) {

        if (tryCount < 3) {
            String purchaseToken = purchase.getPurchaseToken();
            BillingClientImpl client = newCreditActivity.billingClient;

            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            ConsumePurchaseListener listener = new ConsumePurchaseListener(newCreditActivity,
                    purchase, tryCount);
            client.consumeAsync(params, listener::onAcknowledgePurchaseResponse);
        }
    }

    /**
     * Runs on a worker thread and brings the local credit ledger in line with the cloud. If the
     * cloud user still needs its data moved, it starts CopyDataToAwsDb and stops. Otherwise it
     * downloads the credit records, inserts each one locally, checks each for amounts or ids
     * outside the expected shapes, recomputes the balance and dismisses the dialog with message 3.
     */
    public static void reconcileCredits(NewCreditActivity newCreditActivity) {
        String mAccount = newCreditActivity.prefs.getString("account", "");
        String mIdentityId = newCreditActivity.prefs.getString("IdentityId", "");
        Boolean hasCopyData = newCreditActivity.prefs.getBoolean("hasCopyData", false);
        // Uses the activity's account field read in onCreate, not mAccount. A signed-in user whose
        // data was never copied also gets SignInSyncTask queued on the executor.
        if (!TextUtils.isEmpty(newCreditActivity.account) && !hasCopyData) {
            newCreditActivity.new SignInSyncTask().executeOnExecutor(newCreditActivity.executor, new String[0]);
        }
        if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mIdentityId)) {
            try {
                AwUserTable user = AwDbUtils.getUserData(mIdentityId);
                if (user != null) {
                    // The cloud ban flag overwrites the app-wide one before the checks below, so
                    // cacheUserRecord acts only when the cloud value is 0.
                    MyApplication.isBanned = user.getIsBanned();
                    // moveData 0 means the cloud copy has not been made yet. Reconciliation is
                    // skipped, and copyDataListener handles the finish.
                    if (user.getMoveData() == 0) {
                        new CopyDataToAwsDb(newCreditActivity, newCreditActivity.copyDataListener)
                                .executeOnExecutor(newCreditActivity.executor, mAccount, user.getUserID());
                        return;
                    }
                }

                // 0,查询 云端数据.
                List<AwCreditsTable> allData =
                        AwDbUtils.getCreditsByUser(mIdentityId, "0");
                // count tallies records whose id number fails to parse; ten or more flag the
                // account after the loop.
                int count = 0;
                for (AwCreditsTable data : allData) {
                    int credit = data.getCredit();
                    String recordId = data.getUuid();
                    // Records without an id are neither stored nor checked.
                    if (TextUtils.isEmpty(recordId)) {
                        continue;
                    }

                    // 插入数据
                    FaxDao.insertSender(newCreditActivity.database, recordId,
                            credit + "", mAccount,
                            1);

                    // Only the part before the first ";" is checked. Its suffix, compared
                    // case-sensitively, names the record kind: "ADD", "Add" or "Reduce". Any other
                    // suffix is stored without checks.
                    String str = recordId.split(";")[0];
                    if (null != str) {
                        if (str.endsWith("ADD")) {
                            // 封禁账号
                            if (credit == 50 || credit == 100 || credit == 250 || credit == 600
                                    || credit == 2000 || credit == 15) {
                                // The listed amounts pass without further checks; the record was
                                // already inserted above.
                                continue;
                            } else {
                                String tmpInnerId = str.replace("ADD", "");
                                try {
                                    long tId = Long.parseLong(tmpInnerId);
                                    // An id number above this threshold flags the account; an id
                                    // that is not a number counts toward the limit instead.
                                    if (tId > 20190101000000000L) {
                                        newCreditActivity.cacheUserRecord(mIdentityId);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    count++;
                                }
                            }
                        } else if (str.endsWith("Add")) {
                            String tmp = str.replace("Add", "");
                            try {
                                Long.parseLong(tmp);
                            } catch (NumberFormatException e) {
                                count++;
                            }
                            try {
                                // An amount divisible by neither 10 nor 15 flags the account. For
                                // example, 30 passes (30 % 10 = 0), while 25 leaves remainders 5
                                // and 10 and is flagged.
                                if ((credit % 10) != 0 && (credit % 15) != 0) {
                                    newCreditActivity.cacheUserRecord(mIdentityId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (str.endsWith("Reduce")) {
                            String tmp = str.replace("Reduce", "");
                            try {
                                Long.parseLong(tmp);
                            } catch (NumberFormatException e) {
                                count++;
                            }
                            try {
                                // A Reduce record with a positive amount is always flagged. A
                                // non-positive amount passes only when divisible by 10 or 15: -20
                                // passes, but -7 is flagged, because Java's % keeps the sign and
                                // -7 % 10 is -7.
                                if (credit > 0) {
                                    newCreditActivity.cacheUserRecord(mIdentityId);
                                } else {
                                    if ((credit % 10) != 0 && (credit % 15) != 0) {
                                        newCreditActivity.cacheUserRecord(mIdentityId);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The balance is the sum over the local table, so the records inserted above count
                // at once. The result replaces the cached preference.
                newCreditActivity.credits = FaxDao.sumSenderPhones(newCreditActivity.database, mAccount);
                newCreditActivity.prefs.edit().putLong("credits", newCreditActivity.credits).commit();
                newCreditActivity.uiHandler.sendEmptyMessage(3);
                // 异常情况过多，需要封号。
                if (count >= 10) {
                    newCreditActivity.cacheUserRecord(mIdentityId);
                }
            } catch (Exception e) {
                // Any failure, including a failed cloud call, still dismisses the dialog through
                // message 3 and leaves credits as they were.
                e.printStackTrace();
                newCreditActivity.uiHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Asks a purchase-check URL, built from the user's subscription id and token, for the current
     * state. It then stores has_subscribed and writes the expiry and renewal flag locally and to
     * the cloud. Runs on the caller's thread and blocks on the network, up to 5 s to connect and 5
     * s per read.
     */
    public static void syncSubscription(NewCreditActivity newCreditActivity, AwUserTable user) {
        String subID = user.getSubscriptionId();
        String token = user.getPurchaseToken();
        String purchaseOrderId = user.getPurchaseOrderId();
        URL url;
        if (!TextUtils.isEmpty(purchaseOrderId)) {
            // A stored order id also makes onCreate use the regular subscription list on later
            // launches.
            newCreditActivity.prefs.edit().putString("my_subscription", purchaseOrderId).commit();
        }

        // Without both an id and a token, no request is sent and has_subscribed keeps its old
        // value.
        if (!TextUtils.isEmpty(subID) && !TextUtils.isEmpty(token)) {
            try {
                url = new URL(AppUtils.buildPurchaseUrl(newCreditActivity, subID, token));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }

            BufferedReader in = null;
            HttpURLConnection conn = null;
            String log = "";
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                InputStream ips = conn.getInputStream();
                in = new BufferedReader(new InputStreamReader(ips));
                StringBuilder input = new StringBuilder();
                String s;
                while ((s = in.readLine()) != null) {
                    input.append(s);
                }
                log = input.toString();
                JSONObject jsonObject = new JSONObject(log);
                // A response without expirytime changes nothing beyond the order id stored above.
                if (jsonObject.has("expirytime")) {
                    long dueDate = jsonObject.getLong("expirytime");
                    Boolean isRenewing = jsonObject.getBoolean("autoRenewing");
                    // Subscribed stays true unless the expiry is already past by network time and
                    // renewal is off. For example, a past expiry with autoRenewing true still
                    // counts as subscribed.
                    if (dueDate < AppUtils.getNetworkTimeMillis() && !isRenewing) {
                        newCreditActivity.prefs.edit().putBoolean("has_subscribed", false).commit();
                    } else {
                        newCreditActivity.prefs.edit().putBoolean("has_subscribed", true).commit();
                    }

                    String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                    AwUpdateSub sub = new AwUpdateSub();
                    sub.setUserID(user.getUserID());
                    sub.setPurchaseOrderId(user.getPurchaseOrderId());
                    sub.setSubscribeAt(user.getSubscribeAt());
                    sub.setPurchaseToken(user.getPurchaseToken());
                    sub.setSubscriptionId(user.getSubscriptionId());
                    sub.setDueDate(dueDate);
                    sub.setIsRenewing(isRenewing ? 1 : 0);
                    sub.setUpdateAt(updateAt);

                    // The local row is written first. The upload mark is set only after the cloud
                    // update returns without throwing.
                    FaxDao.updateSubscriptionFull(newCreditActivity.database, sub, updateAt);

                    try {
                        AwDbUtils.updateUserSub(sub);
                        FaxDao.markUserUploaded(newCreditActivity.database, updateAt,
                                user.getUserID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader and the connection are released on every path, including parse
                // failures.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Marks the user as banned. It acts only while MyApplication.isBanned is 0 and sets the flag
     * to 1 first, so later calls return at once until reconcileCredits or SignInSyncTask copy a
     * cloud value back into the flag. The local row is updated, then reread to build a cloud user
     * record with isBanned 1, and the upload mark is set only if the cloud insert succeeds.
     * Without a local user row, nothing is uploaded.
     */
    @SuppressLint("Range")
    public void cacheUserRecord(String mIdentityId) {
        if (MyApplication.isBanned == 0) {
            String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
            MyApplication.isBanned = 1;
            FaxDao.banUser(database, mIdentityId, updateAt);

            Cursor cursor = FaxDao.queryUserInfo(database, mIdentityId);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.getString(cursor.getColumnIndex("identityID"));
                String accountId = cursor.getString(cursor.getColumnIndex("accountID"));
                String createdAt = cursor.getString(cursor.getColumnIndex("createAt"));
                int accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
                int moveData = cursor.getInt(cursor.getColumnIndex("moveData"));

                AwUserTable table = new AwUserTable();
                table.setUserID(mIdentityId);
                table.setAccountID(accountId);
                table.setAccountType(accountType);
                table.setMoveData(moveData);
                table.setUpdateAt(updateAt);
                table.setCreateAt(createdAt);
                table.setIsBanned(1);
                try {
                    AwDbUtils.insertUser(table);
                    FaxDao.markUserUploaded(database, updateAt, mIdentityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the shared executor after a Google sign-in or when copied data is missing.
     * doInBackground makes sure the cloud identity exists, then refreshes or creates the cloud
     * user and returns a map with result and userID. onPostExecute, on the main thread, decides
     * whether data must be copied and resumes the pending plan.
     */
    public final class SignInSyncTask extends AsyncTask {
        public final NewCreditActivity activity = NewCreditActivity.this;

        @SuppressLint("Range")
        @Override
        protected Map doInBackground(Object[] objects) {
            Map<String, String> parames = new HashMap<>();

            try {
                // Initialization runs before the identity id is read, and its failures are only
                // printed here.
                CloudIdentityManager identityManager = new CloudIdentityManager();
                identityManager.initialize(NewCreditActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String taxId = "";
            String cloudId = prefs.getString("IdentityId", "");
            // A second attempt runs when no identity id is stored yet; if that attempt throws, the
            // task ends with result -1.
            if (TextUtils.isEmpty(cloudId)) {
                try {
                    CloudIdentityManager identityManager = new CloudIdentityManager();
                    identityManager.initialize(NewCreditActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    parames.put("result", "-1");
                    return parames;
                }
            }
            taxId = prefs.getString("IdentityId", "");

            // If the id is still empty, the map stays empty and onPostExecute only dismisses the
            // dialog.
            if (!TextUtils.isEmpty(taxId)) {
                long currentTime = AppUtils.getNetworkTimeMillis();

                try {
                    AwUserTable user = AwDbUtils.getUserData(taxId);

                    // For an existing cloud user that is not deleted, this branch copies the user
                    // into the local table, merges this device's push token, refreshes the
                    // subscription and reports the user's moveData as the result.
                    if (user != null && user.getDeleteAccount() != 1) {  //如果账号存在且未被删除
                        String createAt = user.getCreateAt();
                        AppUtils.isOlderThanCutoff(TextUtils.isEmpty(createAt) ? user.getUpdateAt() : createAt);
                        String faxNumberCopy = MyApplication.faxNumber;
                        MyApplication.isBanned = user.getIsBanned();

                        Cursor cursor2 = FaxDao.queryUserRecord(database, taxId);
                        // An existing local row is updated in full; otherwise the cloud user is
                        // inserted as a new row.
                        if (cursor2.getCount() > 0) { //需要更新db
                            FaxDao.updateAllUserData(database, user, currentTime, NewCreditActivity.this);
                        } else {
                            FaxDao.insertUser(database, user);
                        }

                        cursor2.close();

                        String fcm_endpoint = prefs.getString("fcm_endpoint", null);
                        String fcm_token = prefs.getString("fcm_token", null);
                        String deviceToken2 = user.getDeviceToken();
                        // The token map is merged, not replaced: keys already in the cloud JSON
                        // stay, and an unparsable value starts a fresh object. The entry maps
                        // fcm_token to fcm_endpoint, e.g. {"tokenA":"endpointA"} gains this
                        // device's pair.
                        if (!TextUtils.isEmpty(fcm_endpoint) || !TextUtils.isEmpty(fcm_token)) {
                            try {
                                JSONObject tokenJson = null;
                                if (!TextUtils.isEmpty(deviceToken2)) {
                                    try {
                                        tokenJson = new JSONObject(deviceToken2);
                                    } catch (Exception e) {
                                        tokenJson = new JSONObject();
                                    }
                                } else {
                                    tokenJson = new JSONObject();
                                }

                                tokenJson.put(fcm_token, fcm_endpoint);

                                AwUpdateDeviceToken token = new AwUpdateDeviceToken();
                                token.setUserID(user.getUserID());
                                token.setUpdateAt(AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis()));
                                token.setDeviceToken(tokenJson.toString());

                                AwDbUtils.updateDeviceToken(token);

                                user.setDeviceToken(tokenJson.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The blocking purchase check runs here, on this background thread.
                        syncSubscription(NewCreditActivity.this, user);
                        // moveData becomes the result, so 0 makes onPostExecute start the copy.
                        String copyData = user.getMoveData() + "";
                        parames.put("result", copyData);
                        parames.put("userID", user.getUserID());
                    } else { //如果账号不存在或已被删除，就要新建一个账号
                        // With no usable cloud user, the record is rebuilt from the local row when
                        // one exists, otherwise from the sign-in values in prefs. moveData is
                        // always 0, so the copy runs next.
                        String myAccount = "";

                        int sign_way = -1;

                        String accountID = "";
                        int moveData = 0;
                        int isBanned = 0;
                        String created = "";
                        String updated = "";
                        Cursor cursor =
                                FaxDao.queryUserRecord(database, taxId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            myAccount = cursor.getString(cursor.getColumnIndex("email"));
                            accountID = cursor.getString(cursor.getColumnIndex("accountID"));
                            updated = cursor.getString(cursor.getColumnIndex("updateAt"));
                            String create = cursor.getString(cursor.getColumnIndex("createAt"));
                            // createAt falls back to updateAt when it is empty.
                            created = TextUtils.isEmpty(create) ? updated : create;
                            sign_way = cursor.getInt(cursor.getColumnIndex("accountType"));
                            isBanned = cursor.getInt(cursor.getColumnIndex("isBanned"));
                        } else {
                            // Without a local row, one is inserted from prefs, and its update time
                            // doubles as the creation time.
                            sign_way = prefs.getInt("sign_way", -1);
                            myAccount = prefs.getString("account", "");
                            accountID = prefs.getString("accountID", "");
                            updated = AppUtils.formatUtcTimestamp(currentTime);
                            FaxDao.insertUserRecord(database, taxId, myAccount, accountID, sign_way, updated);
                            created = updated;
                        }
                        cursor.close();

                        AwUserTable table = new AwUserTable();
                        table.setUserID(taxId);
                        table.setAccountID(accountID);
                        table.setEmail(myAccount);
                        table.setAccountType(sign_way);
                        table.setUpdateAt(updated);
                        table.setCreateAt(created);
                        table.setIsBanned(isBanned);
                        table.setMoveData(moveData);

                        String fcm_endpoint = prefs.getString("fcm_endpoint", null);
                        String fcm_token = prefs.getString("fcm_token", null);
                        // A new user starts with a token map that holds only this device's pair.
                        if (!TextUtils.isEmpty(fcm_endpoint) || !TextUtils.isEmpty(fcm_token)) {
                            try {
                                JSONObject tokenJson = new JSONObject();
                                tokenJson.put(fcm_token, fcm_endpoint);
                                table.setDeviceToken(tokenJson.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed insert throws into the outer catch and yields result -1.
                        AwDbUtils.insertUser(table);

                        AppUtils.isOlderThanCutoff(created);

                        String faxNumberCopy = MyApplication.faxNumber;

                        parames.put("result", "0");
                        parames.put("userID", taxId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    parames.put("result", "-1");
                    return parames;
                }
            }

            return parames;
        }

        /**
         * Always dismisses the dialog first. Result -1 shows a toast. Result 0 starts
         * CopyDataToAwsDb with the signed-in account. Any other number counts as already copied
         * and starts CreditActivityRunnable. Every result other than -1 then resumes pendingPlan.
         */
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            Map<String, String> parames = (Map) object;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!parames.isEmpty()) {
                // The result is the moveData text parsed as an int; for example, "1" takes the
                // already-copied branch.
                int copyDataStatus = Integer.parseInt((String) parames.get("result"));
                if (copyDataStatus == -1) {
                    Toast.makeText(NewCreditActivity.this,
                            "Sign in failed! Please try again.",
                            Toast.LENGTH_LONG).show();
                } else {
                    String mIdentifyId = parames.get("userID");
                    if (copyDataStatus == 0) {
                        copyCount = 0;
                        new CopyDataToAwsDb(NewCreditActivity.this, copyDataListener)
                                .executeOnExecutor(executor, prefs.getString("account", ""), mIdentifyId);
                    } else {
                        prefs.edit().putBoolean("hasCopyData", true).commit();
                        new Thread(new CreditActivityRunnable(this)).start();
                    }
                    // In the copy branch, copyDataListener also calls launchPlanPurchase when all
                    // items finish, after this call.
                    launchPlanPurchase(pendingPlan);
                }
            }
        }
    }

    /**
     * Starts the purchase for a saved plan code: 0 credits, 1 weekly, 2 yearly. Each goes through
     * the billing client if its details are loaded; otherwise billing reconnects and a toast is
     * shown. Code 3 reruns the credit refresh on a new thread. Any other code, including the
     * initial -1, does nothing.
     */
    public void launchPlanPurchase(int planCode) {
        switch (planCode) {
            case 0:
                if (creditSku != null) {
                    BillingFlowParams.Builder firstParamsBuilder = new BillingFlowParams.Builder();
                    firstParamsBuilder.setSkuDetails(creditSku);
                    BillingFlowParams firstFlowParams = firstParamsBuilder.build();
                    billingClient.launchBillingFlow(this, firstFlowParams);
                } else {
                    initBilling();
                    Toast.makeText(NewCreditActivity.this,
                            getResources().getString(R.string.failed_init_iab),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (weeklySku != null) {
                    BillingFlowParams.Builder firstParamsBuilder = new BillingFlowParams.Builder();
                    firstParamsBuilder.setSkuDetails(weeklySku);
                    BillingFlowParams firstFlowParams = firstParamsBuilder.build();
                    billingClient.launchBillingFlow(this, firstFlowParams);
                } else {
                    initBilling();
                    Toast.makeText(NewCreditActivity.this,
                            getResources().getString(R.string.failed_init_iab),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (yearlySku != null) {
                    BillingFlowParams.Builder firstParamsBuilder = new BillingFlowParams.Builder();
                    firstParamsBuilder.setSkuDetails(yearlySku);
                    BillingFlowParams firstFlowParams = firstParamsBuilder.build();
                    billingClient.launchBillingFlow(this, firstFlowParams);
                } else {
                    initBilling();
                    Toast.makeText(NewCreditActivity.this,
                            getResources().getString(R.string.failed_init_iab),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                new Thread(new CreditRefreshRunnable(NewCreditActivity.this)).start();
                break;
        }
    }

    /**
     * Opens Google sign-in, asking for the email; the result comes back to onActivityResult under
     * request code 4001. Signing out of the cached account first makes the picker ask again
     * instead of reusing the last account.
     */
    public void signIn() {
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().build();
        GoogleSignInClient googleSignInClient =
                GoogleSignIn.getClient(NewCreditActivity.this, gso);

        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 4001);
    }

    /**
     * Creates a new billing client with purchaseListener and connects it; each call replaces the
     * previous client. On a successful setup, two asynchronous detail queries start: in-app for
     * the credit id and subscriptions for subSkuIds, each with a listener that receives this
     * activity. A failed setup or a later disconnect does nothing here and leaves the product
     * fields as they were, so the purchase paths call initBilling again.
     */
    public void initBilling() {
        if (purchaseListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        billingClient = purchaseListener != null
                ? new BillingClientImpl(this, purchaseListener)
                : new BillingClientImpl(this);
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NewCreditActivity newCreditActivity = NewCreditActivity.this;
                    SkuDetailsParams.Builder creditParamsBuilder = new SkuDetailsParams.Builder();
                    creditParamsBuilder.setSkuList(newCreditActivity.creditSkuIds);
                    creditParamsBuilder.type = BillingClient.SkuType.INAPP;
                    NewCreditSkuListener newCreditSkuListener = new NewCreditSkuListener(NewCreditActivity.this);
                    newCreditActivity.billingClient.querySkuDetailsAsync(creditParamsBuilder.build(), newCreditSkuListener);

                    SkuDetailsParams.Builder subParamsBuilder = new SkuDetailsParams.Builder();
                    subParamsBuilder.setSkuList(newCreditActivity.subSkuIds);
                    subParamsBuilder.type = BillingClient.SkuType.SUBS;
                    NewCreditSkuListListener newCreditSkuListListener = new NewCreditSkuListListener(NewCreditActivity.this);
                    newCreditActivity.billingClient.querySkuDetailsAsync(subParamsBuilder.build(), newCreditSkuListListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }

        });
    }
}
