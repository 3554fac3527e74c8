/*
 * Shows the credit store and turns paid purchases and watched rewarded ads into credits, kept in a
 * local sender ledger and mirrored to a remote user database. onCreate picks the SKU list and
 * builds the grid, opens the billing connection, and starts a background sync of the signed-in
 * user. Purchases flow from onPurchasesUpdated through consumePurchase, which adds credits, writes
 * a ledger row and starts UpdateCreditTask. Background threads never touch views: they post codes
 * 1 to 7 to uiHandler, which refreshes the menu title, the restore card, the grid and the progress
 * dialog. purchaseAction records what the user tapped, so handleRestoreAction can resume that
 * action once sign-in and the data copy finish.
 */
package com.example.faxtest.subscribe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DatasetMetadata;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AsyncTask.CopyDataToAwsDb;
import com.example.faxtest.AwTools.AsyncTask.UpdateCreditTask;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUpdateDeviceToken;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.MyApplication;
import com.example.faxtest.view.MyGridView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.StoreAdapter;
import app.adapter.SubscriptionPagerAdapter;
import app.base.StatusBarActivity;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingClientImpl;
import app.billing.BillingFlowParams;
import app.billing.ConsumeParams;
import app.billing.PurchaseListener;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.identity.CloudIdentityManager;
import app.listeners.BuyCreditsRefreshRunnable;
import app.listeners.BuyCreditsSetupListener;
import app.listeners.CopyDataSyncCallback;
import app.listeners.SetReminderClickListener;
import app.listeners.WatchAnotherClickListener;
import app.util.AppUtils;
import app.util.PageSizeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BuyCreditsActivity extends StatusBarActivity implements View.OnClickListener, PurchaseListener {
    /**
     * Created in the instance initializer on the thread that builds the activity, so messages from
     * background threads are handled there; syncUserData, consumePurchase and copyDataListener
     * rely on it for all view updates.
     */
    public Handler uiHandler;
    public List<String> skuMessages; //存储商品介绍的文本
    public List<String> skuIds; //存储每一个商品的id

    /**
     * One map per grid cell. Product cells have type "0" plus sku, image (the SKU's position in
     * skuIds), msg and bestPrice, and one trailing type "1" cell is the watch-ad tile. Cell 0 is
     * removed when the first pack has been bought, so positions shift by one.
     */
    public ArrayList<Map<String, String>> itemList;
    public StoreAdapter priceAdapter;
    public BillingClientImpl billingClient;
    public MyGridView gridView;
    public SQLiteDatabase database;
    public MenuItem creditMenuItem;
    public SharedPreferences prefs;
    /**
     * Running credit balance shown in the menu title. It is recomputed from the local ledger after
     * a sync or copy, and increased directly by purchases and ad rewards.
     */
    public long credits = 0L;
    public String accountEmail;
    public FirebaseAnalytics analytics;

    public CardView restoreCard;
    /**
     * Whether the restore card is shown. It is persisted as showRestore_1 and becomes false once
     * remote credits have been copied into the local ledger.
     */
    public Boolean showRestore = true;

    public List<String> skuList;
    public List<SkuDetails> skuDetailsList;
    /**
     * SKU of the last tapped product cell, kept so the purchase can be launched after a sign-in
     * round trip.
     */
    public String selectedSku = "";
    public ProgressDialog progressDialog;
    public PageSizeListener copyDataListener;
    public AppsFlyerLib appsFlyer;
    /**
     * Counts type-1 progress callbacks from CopyDataToAwsDb. It goes back to 0 when the copy
     * completes and before each new copy starts.
     */
    public int copyProgress = 0;

    /**
     * Shared by SignInSyncTask, CopyDataToAwsDb and UpdateCreditTask, so at most three of these
     * tasks run at once.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Set to false by launchPurchase and back to true only in onPurchasesUpdated, so taps made
     * while a billing flow is open are ignored.
     */
    public Boolean purchaseReady = true;

    /**
     * The pending user action: 0 buy selectedSku, 1 show a rewarded ad, 2 restore credits, and -1
     * for nothing tapped yet. handleRestoreAction replays it after sign-in or after the data copy.
     */
    public int purchaseAction = -1;
    public static final int DEFAULT_ARG = 0;

    public SubscriptionPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public View point1,point2;


    /**
     * Changes both the reward tier and the ad unit choice after the first three watches: when true
     * they follow watchCount modulo 3, otherwise dailyWatchCount modulo 3.
     */
    public Boolean has4Credit = false;
    public Boolean newIabUser = false;
    public Boolean add100Credit = false;
    public Boolean creditNewUser = false;
    public Boolean bought15Credits = false;
    public Boolean remove50Credits = false;
    public Boolean showWatchButton = true;
    public String watchHint = "";
    public int themeMode = 0;
    public RewardedAd rewardedAd;
    public RewardedAdLoadCallback adLoadCallback;
    public OnUserEarnedRewardListener rewardListener;
    /**
     * Lifetime and per-day counts of rewarded ads watched, persisted as watch_count and
     * daily_Watch. The daily count is capped at 3 and reset when watch_time falls on an earlier
     * day.
     */
    public int watchCount = 0;
    public int dailyWatchCount = 0;

    /**
     * Performs blocking network I/O, so it must run off the main thread;
     * SignInSyncTask.doInBackground calls it. It asks the purchase server for the subscription
     * state of userTable, stores has_subscribed, and writes the expiry and renewal flag to the
     * local user row and then to the remote one.
     */
    public static void syncSubscription(
            BuyCreditsActivity activity
            , AwUserTable userTable) {

        String subscriptionId = userTable.getSubscriptionId();
        String purchaseToken = userTable.getPurchaseToken();
        String purchaseOrderId =userTable.getPurchaseOrderId();

        // The order id is cached before the token check, so it is saved even when the subscription
        // id or token is missing and no request is made.
        if (!TextUtils.isEmpty(purchaseOrderId)) {
            activity.prefs.edit().putString("my_subscription", purchaseOrderId).commit();
        }

        if (TextUtils.isEmpty(subscriptionId) || TextUtils.isEmpty(purchaseToken)) return;

        try {
            String url = AppUtils.buildPurchaseUrl(
            activity,
            subscriptionId,
            purchaseToken
            );
            URL serverUrl = new URL(url);

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                connection = (HttpURLConnection) serverUrl.openConnection();
                connection.setRequestMethod("POST");
                // Each timeout is five seconds. A timeout or any other failure in this block is
                // only printed, which leaves has_subscribed and both databases unchanged.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.has("expirytime")) {
                    long expiryTime = jsonObject.getLong("expirytime");
                    Boolean autoRenew = jsonObject.getBoolean("autoRenewing");
                    long currentTime = AppUtils.getNetworkTimeMillis();
                    // A subscription counts as lapsed only when the expiry is before network time
                    // and it will not auto-renew. For example, an expiry one hour ago with
                    // autoRenewing false gives false, while the same expiry with autoRenewing true
                    // still gives true.
                    if (expiryTime < currentTime && !autoRenew) {
                        activity.prefs.edit().putBoolean("has_subscribed", false).commit();
                    }
                    else {
                        activity.prefs.edit().putBoolean("has_subscribed", true).commit();
                    }

                    String currentUtc = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());

                    AwUpdateSub updateUser = new AwUpdateSub();
                    updateUser.setUserID(userTable.getUserID());
                    updateUser.setPurchaseOrderId(userTable.getPurchaseOrderId());
                    updateUser.setSubscribeAt(userTable.getSubscribeAt());
                    updateUser.setPurchaseToken(userTable.getPurchaseToken());
                    updateUser.setSubscriptionId(userTable.getSubscriptionId());
                    updateUser.setDueDate(expiryTime);
                    updateUser.setIsRenewing(autoRenew ? 1 : 0);
                    updateUser.setUpdateAt(currentUtc);
                    // The local row is updated first. If the remote update throws, the catch below
                    // skips markUserUploaded, so the row is not marked as uploaded.
                    FaxDao.updateSubscriptionFull(activity.database, updateUser, currentUtc);
                    try {
                        AwDbUtils.updateUserSub(updateUser);

                        FaxDao.markUserUploaded(activity.database, currentUtc, userTable.getUserID());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a plain background thread from onCreate. If the signed-in user's remote data has not
     * been moved yet, it starts the copy. Otherwise it pulls the remote credit records into the
     * local ledger, screens their ids for anomalies, and recomputes the balance. It reports back
     * with uiHandler message 1 on success and 2 on any exception.
     */
    public static void syncUserData(BuyCreditsActivity activity) {

        String account = activity.prefs.getString("account", "");
        String identityId = activity.prefs.getString("IdentityId", "");
        Boolean hasCopyData = activity.prefs.getBoolean("hasCopyData", false);

        // The sign-in sync is started whenever an account is stored but hasCopyData is still
        // false, independently of the identity checks below.
        if (!TextUtils.isEmpty(activity.accountEmail) && !hasCopyData) {
            activity.new SignInSyncTask().executeOnExecutor(activity.executor);
        }

        // Without both a stored account and an identity id there is nothing to look up remotely,
        // so nothing below runs and no handler message is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(identityId)) {
            return;
        }

        try {
            AwUserTable user = AwDbUtils.getUserData(identityId);
            if (user != null) {
                MyApplication.isBanned = user.getIsBanned();

                // moveData 0 means this user's data has not been copied yet. The copy task reports
                // through copyDataListener, and the ledger scan below is skipped for this run.
                if (user.getMoveData() == 0) {
                    AsyncTask task = new CopyDataToAwsDb(activity
                            , activity.copyDataListener);
                    task.executeOnExecutor(activity.executor, account, user.getUserID());
                    return;
                }
            }

            List<AwCreditsTable> credits = AwDbUtils.getCreditsByUser(identityId, "0");
            int notNumberCount = 0;
            for (AwCreditsTable credit : credits) {
                int creditNum = credit.getCredit();
                String id = credit.getUuid();
                if (TextUtils.isEmpty(id)) continue;

                // Every record with a non-empty uuid is written locally before the checks below,
                // so the continue statements only skip screening and never skip storing.
                FaxDao.insertSender(activity.database, id, "" + creditNum, account, 1);

                // Ledger ids look like a timestamp plus a suffix, optionally followed by ";" and
                // an order id. A purchase id of 17 digits, "ADD;" and an order id yields its first
                // part ending in "ADD".
                String timeId = id.split(";")[0];
                if (timeId != null) {
                    // For "ADD" ids, amounts equal to one of the six purchasable packs (15, 50,
                    // 100, 250, 600, 2000) are accepted. Any other amount is flagged when its
                    // numeric prefix is above the fixed threshold, and a prefix that is not
                    // numeric adds to notNumberCount.
                    if (timeId.endsWith("ADD")) {
                        if (creditNum == 50 ||
                                creditNum == 100 ||
                                creditNum == 250 ||
                                creditNum == 600 ||
                                creditNum == 2000 || creditNum == 15) {

                            continue;
                        }

                        String dateId = timeId.replace("ADD", "");
                        try {
                            Long value = Long.parseLong(dateId);
                            if (value > 20190101000000000L) {
                                activity.insertUserIfMissing(identityId);
                            }

                        }
                        catch (NumberFormatException e) {
                            e.printStackTrace();
                            notNumberCount++;
                        }
                    }
                    else if (timeId.endsWith("Add")) {

                        // For "Add" ids the prefix is only checked for being numeric. Amounts
                        // divisible by 10 or 15 are accepted, so 30 passes while 4 calls
                        // insertUserIfMissing.
                        String dateId = timeId.replace("Add", "");

                        try {
                            Long.parseLong(dateId);
                        }
                        catch (NumberFormatException e) {
                            notNumberCount++;
                        }

                        try {
                            if (creditNum % 10 == 0 || creditNum % 15 == 0) {
                                continue;
                            }
                            activity.insertUserIfMissing(identityId);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (timeId.endsWith("Reduce")) {
                        // For "Reduce" ids any positive amount is flagged; for example 5 calls
                        // insertUserIfMissing. Other amounts pass only when divisible by 10 or 15,
                        // so -10 is accepted.
                        String dateId = timeId.replace("Reduce", "");
                        try {
                            Long.parseLong(dateId);
                        }
                        catch (NumberFormatException e) {
                            notNumberCount++;
                        }

                        try {
                            if (creditNum > 0) {

                                activity.insertUserIfMissing(identityId);

                                continue;
                            }

                            if (creditNum % 10 == 0 || creditNum % 15 == 0) {
                                continue;
                            }
                            activity.insertUserIfMissing(identityId);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //copy目的是将aws的points数量加入本地
            activity.credits = FaxDao.sumSenderPhones(activity.database, account);
            // The balance is the local ledger sum for this account, so credits inserted above are
            // included. The restore card is hidden because the remote credits are now local.
            activity.prefs.edit().putLong("credits", activity.credits).commit();
            activity.showRestore = false;
            activity.prefs.edit().putBoolean("showRestore_1", activity.showRestore).commit();
            activity.uiHandler.sendEmptyMessage(1);

            // At least ten ids with a non-numeric prefix flag the user even when no single record
            // was flagged.
            if (notNumberCount >= 10) {
                activity.insertUserIfMissing(identityId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Message 2 shows the restore card again and closes the progress dialog, so the user
            // can retry.
            activity.uiHandler.sendEmptyMessage(2);
        }
    }
    /**
     * Despite its name, it bans the user: when MyApplication.isBanned is 0, it sets the flag to 1,
     * records the ban locally, then rebuilds the local user row with isBanned 1 and inserts it
     * remotely. Because the flag is set first, later calls in the same process do nothing, so the
     * syncUserData loop flags a user at most once.
     */
    @SuppressLint("Range")
    public final void insertUserIfMissing(String identityId) {
        if (MyApplication.isBanned == 0) {
            String os_update_at = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
            MyApplication.isBanned = 1;
            FaxDao.banUser(database, identityId, os_update_at);

            Cursor cursor = FaxDao.queryUserInfo(database, identityId);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.getString(cursor.getColumnIndex("identityID"));
                String identityID = cursor.getString(cursor.getColumnIndex("accountID"));
                String createAt = cursor.getString(cursor.getColumnIndex("createAt"));

                int accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
                int moveData = cursor.getInt(cursor.getColumnIndex("moveData"));

                AwUserTable userTable = new AwUserTable();
                userTable.setUserID(identityId);
                userTable.setAccountID(identityID);
                userTable.setAccountType(accountType);
                userTable.setMoveData(moveData);
                userTable.setUpdateAt(os_update_at);
                userTable.setCreateAt(createAt);
                userTable.setIsBanned(1);

                try {
                    // The row is marked as uploaded only after the remote insert succeeds. A
                    // failure is printed and leaves the local ban in place.
                    AwDbUtils.insertUser(userTable);

                    FaxDao.markUserUploaded(database, os_update_at, identityId);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters: prefs must load before the theme and layout are chosen, skuIds and
     * skuMessages must exist before itemList is built from them, and the adapter must be attached
     * before items and the watch hint are set. Billing, the restore card and the background sync
     * come last because they depend on those fields.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("TinyFax", MODE_PRIVATE);
        int app_theme = prefs.getInt("app_theme", 0);
        // The night layout and theme are used only below API 29 with app_theme 1. themeMode passes
        // that choice to both adapters.
        if (Build.VERSION.SDK_INT < 29 && app_theme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.buy_credit_activity_night);
            themeMode = 1;
        }
        else {
            setContentView(R.layout.buy_credit_activity);
            themeMode = 0;
        }

        appsFlyer = AppsFlyerLib.getInstance();

        viewPager = findViewById(R.id.viewPager);
       point1 = findViewById(R.id.point_1);
        point2 = findViewById(R.id.point_2);
        LinearLayout point_ll = (LinearLayout) findViewById(R.id.point_ll);
        Boolean hasSub = prefs.getBoolean("has_subscribed", false);
        Boolean hasSub_rec = prefs.getBoolean("rec_subscribed", false);
        // Subscribed users, with either flag set, get no page indicator dots.
        if (hasSub || hasSub_rec) {
            point_ll.setVisibility(View.GONE);
        }

        pagerAdapter = new SubscriptionPagerAdapter(this);
        pagerAdapter.nightMode = themeMode;
        viewPager.setAdapter(pagerAdapter);
        // A plan tap opens SubscribeActivity with request 711. onActivityResult forwards result
        // 713 to this activity's caller and finishes on 900.
        pagerAdapter.listener = new SubscriptionPagerAdapter.PlanSelectionListener() {
            @Override
            public void onPlanClicked(int plan) {
                Intent intent = new Intent(BuyCreditsActivity.this, SubscribeActivity.class);
                intent.putExtra("has_credits", true);
                intent.putExtra("from", plan);
                intent.putExtra("enter_page", 6);
                startActivityForResult(intent, 711);

            }
        };
        // 滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Two dots are updated here, so this code handles only pages 0 and 1: page 0
                // lights point1, and every other page lights point2.
                if (position == 0) {
                    point1.setBackground(getResources().getDrawable(R.drawable.green_point));
                    point2.setBackground(getResources().getDrawable(R.drawable.gray_point));
                }
                else {
                    point2.setBackground(getResources().getDrawable(R.drawable.green_point));
                    point1.setBackground(getResources().getDrawable(R.drawable.gray_point));
                }

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // These persisted flags choose the SKU list below and the analytics event name in
        // logCreditPurchase; remove50Credits is checked first.
        newIabUser = prefs.getBoolean("new_iab_user", false);
        add100Credit = prefs.getBoolean("add_credit_100", false);
        creditNewUser = prefs.getBoolean("credit_new_user", false);
        bought15Credits = prefs.getBoolean("bought_15_credits", false);
        remove50Credits = prefs.getBoolean("remove_50_credits", false);

        //在商品详情界面显示的说明
        String[] skuMessageArray = getResources().getStringArray(R.array.iab_menu_msg);
        // skuMessages and skuIds are parallel arrays: the message for a SKU sits at that SKU's
        // position in skuIds, and consumePurchase maps the same positions to credit amounts.
        skuMessages = Arrays.asList(skuMessageArray);
        //获取商品的id
        String[] skuIdArray = getResources().getStringArray(R.array.iab_suks);
        skuIds = Arrays.asList(skuIdArray);

        database = new FaxDatabaseHelper(this).getReadableDatabase();
        analytics = FirebaseAnalytics.getInstance(this);

        accountEmail = prefs.getString("account", "");
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        skuDetailsList = new ArrayList<>();

        // If watch_time was never stored, the default is now, so the first visit counts as the
        // same day and the stored count is kept.
        long watchTime = prefs.getLong("watch_time", System.currentTimeMillis());
        Calendar calendar_today = Calendar.getInstance();
        Calendar calendar_time = Calendar.getInstance();
        calendar_time.setTimeInMillis(watchTime);
        boolean sameDay = calendar_today.get(Calendar.YEAR) == calendar_time.get(Calendar.YEAR)
                && calendar_today.get(Calendar.MONTH) == calendar_time.get(Calendar.MONTH)
                && calendar_today.get(Calendar.DAY_OF_MONTH) == calendar_time.get(Calendar.DAY_OF_MONTH);
        // On a new day the stored daily count is reset to 0. The read a few lines below then
        // returns that 0.
        if (!sameDay) {
            dailyWatchCount = 0;
            prefs.edit().putInt("daily_Watch", dailyWatchCount).commit();
        }
        watchCount = prefs.getInt("watch_count", 0);
        dailyWatchCount = prefs.getInt("daily_Watch", 0);
        gridView = findViewById(R.id.gridView);
        priceAdapter = new StoreAdapter(this, themeMode);
        //挂适配器
        gridView.setAdapter(priceAdapter);

        // All four special flags lead to iab_suk_2, or iab_suk_3 once the first pack has been
        // bought; no flag leads to iab_suk_1, or iab_suk_4. Each branch checks bought15Credits the
        // same way.
        if (remove50Credits) {
            if (!bought15Credits) {
                //the sku list you need
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_2); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
            else {
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_3); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
        }
        else if (creditNewUser) {
            if (!bought15Credits) {
                //the sku list you need
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_2); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
            else {
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_3); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }

        }
        else if (newIabUser) {
            if (!bought15Credits) {
                //the sku list you need
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_2); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
            else {
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_3); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }

        }
        else if (add100Credit) {
            if (!bought15Credits) {
                //the sku list you need
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_2); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
            else {
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_3); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }

        }
        else {
            if (!bought15Credits) {
                //the sku list you need
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_1); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
            else {
                String[] skuTempArray = getResources().getStringArray(R.array.iab_suk_4); //这是商品id
                skuList = Arrays.asList(skuTempArray);
            }
        }

        itemList = new ArrayList<Map<String, String>>();
        for (String sku : skuList) {
            Map<String, String> skuInfo = new HashMap<String, String>();
            skuInfo.put("type", "0");

            // The SKU's position in skuIds is used as the image key and the message index.
            int index = skuIds.indexOf(sku);
            skuInfo.put("sku", sku);
            skuInfo.put("image", "" + index);
            skuInfo.put("msg", skuMessages.get(index)); //这里存储每一个商品的说明。
            // Position 5 is the pack consumePurchase maps to 2000 credits, so it is the one marked
            // bestPrice.
            if (index == 5) {
                skuInfo.put("bestPrice", "1");
            }
            else {
                skuInfo.put("bestPrice", "0");
            }
            itemList.add(skuInfo);
        }

        //添加显示的内容的说明
        Map<String, String> skuInfo = new HashMap<String, String>();
        // The trailing type "1" cell carries no SKU. The click listener treats it as the watch-ad
        // tile.
        skuInfo.put("type", "1");
        itemList.add(skuInfo);

        priceAdapter.setItems(itemList);

        // The watch tile is disabled after three ads in a day. Otherwise the hint shows what is
        // left, for example daily count 1 gives "remaining 2" in the localized text.
        if (dailyWatchCount >= 3) {
            showWatchButton = false;
        }
        if (dailyWatchCount >= 3) {
            watchHint = getResources().getString(R.string.watch_tomorrow);
        }
        else {
            int remaining = 3 - dailyWatchCount;
            watchHint = getResources().getString(R.string.remaining) + " " + remaining;
        }
        priceAdapter.enabled = showWatchButton;
        priceAdapter.creditText = watchHint;
        priceAdapter.notifyDataSetChanged();
        //添加需要监听信息
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> item = itemList.get(position);
                // Both branches need a signed-in account. Without one, purchaseAction is stored
                // and signIn is started, and the action resumes through onActivityResult and
                // handleRestoreAction.
                if ("0".equals(item.get("type"))) {
                    selectedSku = item.get("sku");
                    purchaseAction = 0;

                    String account = prefs.getString("account", "");
                    if (account.equals("")) {
                        signIn();
                    }
                    else {
                        launchPurchase(selectedSku);
                    }
                }
                else {
                    purchaseAction = 1;

                    String account = prefs.getString("account", "");
                    if (account.equals("")) {
                        // sign_way 1 is stored before signing in here. onActivityResult also
                        // stores it after a successful sign-in.
                        prefs.edit().putInt("sign_way", 1).commit();
                        signIn();
                    }
                    else {
                        showRewardAd();
                    }
                }
            }
        });

        // The activity is both the context and the PurchaseListener, so billing results arrive in
        // onPurchasesUpdated. BuyCreditsSetupListener receives the connection result.
        billingClient = new BillingClientImpl(this, this);
        billingClient.startConnection(new BuyCreditsSetupListener(this));

        restoreCard = (CardView) findViewById(R.id.restore);
        showRestore = prefs.getBoolean("showRestore_1", true);
        restoreCard.setOnClickListener(this);

        // The cached balance is shown at once while syncUserData refreshes it in the background.
        // The refreshed value reaches the views through uiHandler.
        if (!TextUtils.isEmpty(accountEmail)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncUserData(BuyCreditsActivity.this);
                }
            }).start();

            credits = prefs.getLong("credits", 0);
            showRestore = prefs.getBoolean("showRestore_1", true);
            updateCreditDisplay();
        }
        else {
            restoreCard.setVisibility(View.VISIBLE);
        }
        // An ad is preloaded only while daily views remain, so showRewardAd can usually show one
        // straight away.
        if (dailyWatchCount < 3) {
            loadRewardAd(watchCount, dailyWatchCount);
        }
        analytics.logEvent("enter_buycredits", null);

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_price, menu);
        // The item is cached for updateCreditDisplay and handler message 5. It may still be null
        // when earlier updates run, which is why updateCreditDisplay checks it.
        creditMenuItem = menu.findItem(R.id.item_credit);
        updateCreditDisplay();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The billing connection opened in onCreate is closed here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Must run on the main thread because it changes views. Background code reaches it through
     * uiHandler. The title uses the singular word for 0 and 1 and the plural otherwise, for
     * example "1 credit" and "2 credits".
     */
    public final void updateCreditDisplay() {

        if (!showRestore) {
            restoreCard.setVisibility(View.GONE);
        }
        else {
            restoreCard.setVisibility(View.VISIBLE);
        }

        if (creditMenuItem != null) {
            if (credits == 1 || credits == 0) {
                creditMenuItem.setTitle(credits + " " + getResources().getString(R.string.credit));
            }
            else {
                creditMenuItem.setTitle(credits + " " + getResources().getString(R.string.credits));
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Result 702 tells the caller the user left the store without subscribing.
            setResult(702);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back also returns 702 before finishing. The event still goes to the superclass afterwards.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(702);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recomputes the daily state each time the screen returns, because ads can be watched and days
     * can change while the activity is in the background. It then pushes the watch hint and reward
     * tier to the grid adapter.
     */
    @Override
    public final void onResume() {
        super.onResume();

        dailyWatchCount = prefs.getInt("daily_Watch", 0);

        long watchTime = prefs.getLong("watch_time", System.currentTimeMillis());
        Calendar calendar_today = Calendar.getInstance();
        Calendar calendar_time = Calendar.getInstance();
        calendar_time.setTimeInMillis(watchTime);
        // Both calendars are truncated to midnight so the comparison tests the calendar day only.
        // A watch at 23:50 and a resume at 00:10 count as different days.
        calendar_today.set(Calendar.HOUR_OF_DAY, 0);
        calendar_today.set(Calendar.MINUTE, 0);
        calendar_today.set(Calendar.SECOND, 0);
        calendar_today.set(Calendar.MILLISECOND, 0);
        calendar_time.set(Calendar.HOUR_OF_DAY, 0);
        calendar_time.set(Calendar.MINUTE, 0);
        calendar_time.set(Calendar.SECOND, 0);
        calendar_time.set(Calendar.MILLISECOND, 0);
        boolean sameDay = calendar_today.getTimeInMillis() == calendar_time.getTimeInMillis();
        // A new day also clears the persisted has4Credit flag.
        if (!sameDay) {
            dailyWatchCount = 0;
            prefs.edit().putInt("daily_Watch", dailyWatchCount).commit();
            prefs.edit().putBoolean("has4Credit", false).commit();
        }
        if (dailyWatchCount >= 3) {
            showWatchButton = false;
        }
        else {
            showWatchButton = true;
        }
        if (dailyWatchCount >= 3) {
            watchHint = getResources().getString(R.string.watch_tomorrow);
        }
        else {
            int remaining = 3 - dailyWatchCount;
            watchHint = getResources().getString(R.string.remaining) + " " + remaining;
        }

        // The tier defaults to 3 and is 4 for the first three watches overall. After that it
        // cycles by dailyWatchCount modulo 3 (when has4Credit is false): remainder 0 gives 1,
        // remainder 1 gives 2, remainder 2 keeps 3. For example watchCount 5 with daily count 1
        // shows 2.
        int randNum = 3;
        if (watchCount < 3) {
            randNum = 4;
        }
        else {
            // has4Credit is set and persisted only when exactly three lifetime watches have
            // happened and daily views remain.
            if (watchCount == 3 && dailyWatchCount < 3) {
                has4Credit = true;
                prefs.edit().putBoolean("has4Credit", has4Credit).commit();
            }
            else {
                has4Credit = prefs.getBoolean("has4Credit", false);
                has4Credit = false;
            }
            if (has4Credit) {
                if (watchCount % 3 != 0) {
                    if (watchCount % 3 == 1) {
                        randNum = 2;
                    }
                }
                else {
                    randNum = 1;
                }
            }
            else {
                if (dailyWatchCount % 3 == 0) {
                    randNum = 1;
                }
                else {
                    if (dailyWatchCount % 3 == 1) {
                        randNum = 2;
                    }
                }
            }
        }
        priceAdapter.enabled = showWatchButton;
        priceAdapter.creditText = watchHint;
        priceAdapter.rewardNum = randNum;
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * Billing callback for every purchase flow. Response 0 is success and 1 is a user cancel,
     * which is ignored silently; every other code is shown in a toast and logged as
     * Buy_Credits_failed.
     */
    @Override
    public final void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Cleared first so another purchase can start whatever the outcome.
        purchaseReady = true;
        int code = billingResult.getResponseCode();
        // Completed purchases go to consumePurchase with attempt count 0. Pending ones only store
        // their token so the later consumption can clear it.
        if (code == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // 1: purchased, 2: pending
                if (purchase.getPurchaseState() == 1) {
                    consumePurchase(purchase, 0);
                }
                else if (purchase.getPurchaseState() == 2) {
                    String pending_data = purchase.getPurchaseToken();
                    prefs.edit().putString("pending_purchase", pending_data).commit();

                    // A pending purchase of the first pack is treated like a completed one for the
                    // grid: cell 0 is removed and bought_15_credits is set, so the next onCreate
                    // uses the lists without that pack.
                    if (skuIds.get(0).equals(purchase.getSkus().get(0))) {
                        prefs.edit().putBoolean("bought_15_credits", true).commit();
                        itemList.remove(0);
                        priceAdapter.setItems(itemList);
                        priceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if (code != 1) {

            // Handle any error codes other than a user cancel.
            Toast.makeText(this, "error code: " + billingResult.getResponseCode() + ". " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
            Bundle extra = new Bundle();
            extra.putString("error", billingResult.getDebugMessage());
            analytics.logEvent("Buy_Credits_failed", extra);
        }
    }

    /**
     * Acknowledges the purchase and, on success, credits the pack to the user. loopCount caps
     * attempts at three: from 3 on, nothing is done. On success it logs revenue, writes a local
     * ledger row, updates the balance and grid through uiHandler, and queues the remote credit
     * update.
     */
    public final void consumePurchase(final Purchase purchase, final int loopCount) {
        if (loopCount < 3) {
            String purchaseToken = purchase.getPurchaseToken();
            // A missing token is a hard error and is thrown, not reported.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams consumeParams = new ConsumeParams();
            consumeParams.purchaseToken = purchaseToken;
            // The callback carries loopCount as its requestCode. On failure it reschedules itself
            // through CreditsQueryRunnable.
            billingClient.acknowledgePurchase(consumeParams, new PurchaseQueryCallback(loopCount) {
                @Override
                public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

                    if (billingResult.getResponseCode() == 0) {

                        String id = createTimestamp();
                        String orderId = purchase.getOrderId();
                        String sku = purchase.getSkus().get(0);
                        int index = skuIds.indexOf(sku);
                        // Only order ids starting with "GPA." are credited. Other orders skip the
                        // credit but still clear the pending token below.
                        if (orderId.startsWith("GPA.")) {
                            int credit = 0;
                            float revenue = 0.0f;

                            try {
                                // The SKU's position in skuIds decides both credits and USD
                                // revenue, for example position 3 gives 250 credits and 9.99. A
                                // SKU not found in skuIds gives position -1, so 0 credits and 0
                                // revenue are logged.
                                switch (index) {
                                    case 0:
                                        revenue = 0.99f;
                                        analytics.logEvent("tap_buycredits_15", null);
                                        credit = 15;
                                        break;
                                    case 1:
                                        revenue = 2.99f;
                                        analytics.logEvent("tap_buycredits_50", null);
                                        credit = 50;
                                        break;
                                    case 2:
                                        revenue = 4.99f;
                                        analytics.logEvent("tap_buycredits_100", null);
                                        credit = 100;
                                        break;
                                    case 3:
                                        revenue = 9.99f;
                                        analytics.logEvent("tap_buycredits_250", null);
                                        credit = 250;
                                        break;
                                    case 4:
                                        revenue = 19.99f;
                                        analytics.logEvent("tap_buycredits_600", null);
                                        credit = 600;
                                        break;
                                    case 5:
                                        revenue = 49.99f;
                                        analytics.logEvent("tap_buycredits_2000", null);
                                        credit = 2000;
                                        break;
                                    default:
                                        break;
                                }

                                String af_revenue = "af_revenue";
                                String af_price = "af_price";
                                Map<String, Object> eventValue = new HashMap<String, Object>();

                                eventValue.put(af_revenue, revenue);
                                eventValue.put(af_price, revenue);
                                eventValue.put("af_currency", "USD");
                                appsFlyer.logEvent(
                                        BuyCreditsActivity.this,
                                        "credits" + credit,
                                        eventValue);

                                // The ledger id becomes the timestamp plus "ADD;" plus the order
                                // id. syncUserData later splits it at ";" and accepts "ADD" rows
                                // whose amount is a pack size.
                                credits += credit;
                                id += "ADD;" + orderId;
                                AppDataHelper.saveSender(BuyCreditsActivity.this, database, id, "" + credit);
                                uiHandler.sendEmptyMessage(5);
                                // Buying the first pack removes it from the grid through message
                                // 6, so it is offered once.
                                if (sku.equals(skuIds.get(0))) {
                                    prefs.edit().putBoolean("bought_15_credits", true).commit();
                                    uiHandler.sendEmptyMessage(6);
                                }

                                logCreditPurchase(credit);
                                // The remote credit update runs only with a signed-in account. It
                                // receives the same ledger id, the credit amount and the identity
                                // id.
                                if (!accountEmail.equals("")) {
                                    AsyncTask task = new UpdateCreditTask(BuyCreditsActivity.this);
                                    String identityId = prefs.getString("IdentityId", "");
                                    task.executeOnExecutor(executor, id, credit, identityId);
                                }
                                uiHandler.sendEmptyMessage(7);
                            }
                            catch (Exception e) {
                            }
                        }
                        // Clears the stored pending token once its purchase has been acknowledged,
                        // whichever branch ran above.
                        String purchase_data = prefs.getString("pending_purchase", null);
                        if (purchase.getPurchaseToken().equals(purchase_data)) {
                            prefs.edit().putString("pending_purchase", null).commit();
                        }
                    }
                    else {
                        Bundle extra = new Bundle();
                        extra.putString("error", "" + billingResult.getDebugMessage());
                        analytics.logEvent("ConsumePuchase_failed", extra);
                        // Retried after one second on the main thread, passing this callback so
                        // its requestCode goes along.
                        uiHandler.postDelayed(new CreditsQueryRunnable(this), 1000);
                    }
                }
            });
        }
    }

    /** The outcome of consuming a credit pack; a failure queries the owned packs again with requestCode. */
    public abstract class PurchaseQueryCallback implements AcknowledgePurchaseResponseListener {
        /**
         * Gives code that receives the callback access to the activity's fields.
         */
        public final BuyCreditsActivity outer = BuyCreditsActivity.this;
        public final int requestCode;

        public PurchaseQueryCallback(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Builds the analytics event name from the amount and the same flag order used to choose the
     * SKU list. For example 50 credits gives "C_credit_50_new_L" with remove50Credits, and
     * "C_credit_50_50_L" with no flag set.
     */
    public final void logCreditPurchase(long amount) {
        String selection = "";
        if (remove50Credits) {
            selection = "C_credit_" + amount + "_new_L";
        }
        else if (creditNewUser) {
            selection = "C_credit_" + amount + "_L";
        }
        else if (newIabUser) {
            selection = "C_credit_" + amount + "_L";
        }
        else if (add100Credit) {
            selection = "C_credit_" + amount + "_L";
        }
        else {
            selection = "C_credit_" + amount + "_50_L";
        }

        analytics.logEvent(selection, null);
    }

    /**
     * Handles two requests: 4001 is the Google sign-in started by signIn, and 711 is the
     * SubscribeActivity opened from the plan pager.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4001) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String email = account.getEmail();
                    String accountID = account.getId();
                    // The email becomes the account key for the ledger and the remote sync, and
                    // the Google account id is stored as accountID.
                    prefs.edit().putString("account", email).commit();
                    prefs.edit().putString("accountID", accountID).commit();

                    //從aws將點數copy到本地
                    Boolean hasCopyData = prefs.getBoolean("hasCopyData", false);
                    prefs.edit().putInt("sign_way", 1).commit();
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(this, null, "Synchronizing...");
                    }
                    // A first sign-in on this device goes through SignInSyncTask, which ends by
                    // replaying purchaseAction. Otherwise the action is replayed at once, and the
                    // dialog opened above stays until a handler message or the task closes it.
                    if (!hasCopyData) {
                        new SignInSyncTask().executeOnExecutor(executor);
                    }
                    else {
                        handleRestoreAction(purchaseAction);
                    }
                }
                catch (ApiException e) {
                    e.printStackTrace();
                }
            }
            else {
                // Any non-OK sign-in result offers a retry that calls signIn again.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.google_sign_failed_notice);
                builder.setNegativeButton(R.string.deny, null);
                builder.setPositiveButton(R.string.tryag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn();
                    }
                });
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();


            }

        }
        else if (requestCode == 711) {
            // 713 is passed on to this activity's caller before finishing; 900 finishes without
            // setting a result.
            if (resultCode == 713) {
                setResult(713);
                finish();
            }
            else if (resultCode == 900) {
                finish();
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.restore) {
            // A restore without an account first signs in and resumes with action 2. With an
            // account, the refresh runs on its own thread behind the progress dialog.
            purchaseAction = 2;
            String account = getSharedPreferences("TinyFax", MODE_PRIVATE).getString("account", "");
            if (account.equals("")) {
                signIn();
            }
            else {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(this, null, "Synchronizing...");
                }
                new Thread(new BuyCreditsRefreshRunnable(this)).start();
            }
        }
    }

    /**
     * Signs out of the cached Google client first, so every call shows the account chooser. The
     * result arrives in onActivityResult with request 4001.
     */
    public final void signIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 4001);
    }

    /**
     * Needs the SkuDetails for the SKU, loaded after the billing connection starts. If the list
     * holds no match, no flow is launched, yet purchaseReady stays false until the next
     * onPurchasesUpdated.
     */
    public final void launchPurchase(String sku) {
        if (purchaseReady) {
            purchaseReady = false;
            for (SkuDetails skuDetails : skuDetailsList) {
                if (sku.equals(skuDetails.getSku())) {
                    BillingFlowParams.Builder builder = new BillingFlowParams.Builder();
                    builder.setSkuDetails(skuDetails);
                    BillingFlowParams billingParams = builder.build();
                    billingClient.launchBillingFlow(this, billingParams);
                }
            }
        }

    }

    /**
     * Local time formatted as a 17-digit string with millisecond precision. It is used as the
     * prefix of ledger ids, which syncUserData parses back with Long.parseLong.
     */
    public final String createTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        String pattern = "yyyyMMddHHmmssSSS";
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);

        return df.format(ts);
    }

    @Override
    public final void onPause() {
        super.onPause();

    }

    /**
     * Replays the action stored in purchaseAction. -1, or any value other than 0, 1 or 2, does
     * nothing.
     */
    public final void handleRestoreAction(int action) {
        if (action == 0) {
            launchPurchase(selectedSku);
        }
        else if (action == 1) {
            showRewardAd();
        }
        else if (action == 2) {
            new Thread(new BuyCreditsRefreshRunnable(this)).start();

        }
    }

    /**
     * Re-reads both counters from prefs because rewardListener may have changed them. With no ad
     * loaded yet, it only starts a load, so the user must tap again once it arrives.
     */
    public final void showRewardAd() {

        dailyWatchCount = prefs.getInt("daily_Watch", 0);
        watchCount = prefs.getInt("watch_count", 0);
        if (dailyWatchCount < 3) {
            if (rewardedAd != null) {
                rewardedAd.show(BuyCreditsActivity.this, rewardListener);
            }
            else {
                loadRewardAd(watchCount, dailyWatchCount);
            }
        }
    }

    /**
     * Picks the ad unit with the same rules as the reward tier. The first three lifetime watches
     * use unit 1. After that, remainder 1 uses unit 2, remainder 2 uses unit 3 and remainder 0
     * uses unit 4, taken from watchCount when has4Credit is set and from dailyWatchCount
     * otherwise.
     */
    public final void loadRewardAd(int watchCount,
                              int dailyWatchCount) {

        String adUnitId = "";

        if (watchCount < 3) {
            adUnitId = "YOUR_AD_UNIT_ID_1";
        }
        else {
            if (has4Credit) {
                if (watchCount % 3 != 0) {
                    if (watchCount % 3 == 1) {
                        adUnitId = "YOUR_AD_UNIT_ID_2";
                    }
                    else {
                        adUnitId = "YOUR_AD_UNIT_ID_3";
                    }

                }
                else {
                    adUnitId = "YOUR_AD_UNIT_ID_4";
                }
            }
            else {
                if (dailyWatchCount % 3 != 0) {
                    if (dailyWatchCount % 3 == 1) {
                        adUnitId = "YOUR_AD_UNIT_ID_2";
                    }
                    else {
                        adUnitId = "YOUR_AD_UNIT_ID_3";
                    }
                }
                else {
                    adUnitId = "YOUR_AD_UNIT_ID_4";
                }
            }
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(BuyCreditsActivity.this, adUnitId,
                adRequest, adLoadCallback);

    }


    {
        // Runs during construction, before onCreate, so the ad callbacks, the handler and the copy
        // listener exist before anything can call them. A loaded ad is kept in rewardedAd for
        // showRewardAd, and a failed load leaves the previous value.
        adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                BuyCreditsActivity.this.rewardedAd = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };

        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                // Counters and watch time are persisted immediately, so onResume and showRewardAd,
                // which re-read prefs, see the new values.
                watchCount++;
                dailyWatchCount++;
                prefs.edit().putInt("watch_count", watchCount).commit();
                prefs.edit().putInt("daily_Watch", dailyWatchCount).commit();

                long watchTime = System.currentTimeMillis();
                prefs.edit().putLong("watch_time", watchTime).commit();

                if (dailyWatchCount >= 3) {
                    showWatchButton = false;
                }
                else {
                    showWatchButton = true;
                }
                if (dailyWatchCount >= 3) {
                    watchHint = getResources().getString(R.string.watch_tomorrow);
                }
                else {
                    int remaining = 3 - dailyWatchCount;
                    watchHint = getResources().getString(R.string.remaining) + " " + remaining;
                }
                // The same tier rules as onResume, applied to the updated counters. The result is
                // shown on the grid and put into the dialog text.
                int randNum = 3;
                if (watchCount < 3) {
                    randNum = 4;
                }
                else {
                    if (has4Credit) {
                        if (watchCount % 3 != 0) {
                            if (watchCount % 3 == 1) {
                                randNum = 2;
                            }
                        }
                        else {
                            randNum = 1;
                        }
                    }
                    else {
                        if (dailyWatchCount % 3 == 0) {
                            randNum = 1;
                        }
                        else {
                            if (dailyWatchCount % 3 == 1) {
                                randNum = 2;
                            }
                        }
                    }
                }
                priceAdapter.enabled = showWatchButton;
                priceAdapter.creditText = watchHint;
                priceAdapter.rewardNum = randNum;
                priceAdapter.notifyDataSetChanged();

                int coins = rewardItem.getAmount();

                analytics.logEvent("B_Credits_Rewarded_" + coins, null);

                // The suffix here is lowercase "add", unlike purchase ids. The reward is saved
                // locally, added to the persisted balance and sent remotely with the same id.
                String id = createTimestamp() + "add";
                AppDataHelper.saveSender(BuyCreditsActivity.this, database, id, "" + coins);
                credits += coins;
                prefs.edit().putLong("credits", credits).commit();
                String identityId = prefs.getString("IdentityId", "");
                new UpdateCreditTask(BuyCreditsActivity.this).executeOnExecutor(executor, id, coins, identityId);

                final View view = LayoutInflater.from(BuyCreditsActivity.this).inflate(R.layout.reward_dialog, null);

                TextView rewardTv = (TextView) view.findViewById(R.id.reward_tv);

                // While daily views remain, the dialog offers another ad and preloads the next
                // one. After the third view it offers a reminder instead, unless set_remind is
                // false.
                if (dailyWatchCount < 3) {
                    String msg = getResources().getString(R.string.reward_msg);
                    // The word is made singular by replacing the whole "xxx credits" phrase. For
                    // example 1 coin gives "1 credit", while 4 coins only replace "xxx", giving "4
                    // credits". "XXX" then becomes the next tier.
                    if (coins <= 1) {
                        msg = msg.replace("xxx credits", "" + coins + " credit");//single / plural
                    }
                    else {
                        msg = msg.replace("xxx", "" + coins);//single / plural
                    }
                    msg = msg.replace("XXX", "" + randNum);
                    loadRewardAd(watchCount, dailyWatchCount);
                    rewardTv.setText(msg);

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BuyCreditsActivity.this);
                    builder.setView(view);
                    builder.setMessage(null);

                    String initial = getResources().getString(R.string.thanks_watch);
                    builder.setTitle(initial);

                    String confirm = getResources().getString(R.string.watch_another);
                    builder.setPositiveButton(confirm, new WatchAnotherClickListener(BuyCreditsActivity.this));

                    String cancel = getResources().getString(R.string.cancel);
                    builder.setNegativeButton(cancel, null);

                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    String msg = getResources().getString(R.string.reward_msg_2);

                    if (coins <= 1) {
                        msg = msg.replace("xxx credits", "" + coins + " credit");//single / plural
                    }
                    else {
                        msg = msg.replace("xxx", "" + coins);//single / plural
                    }

                    rewardTv.setText(msg);
                    boolean set_remind = prefs.getBoolean("set_remind", true);

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BuyCreditsActivity.this);
                    builder.setView(view);

                    String initial = getResources().getString(R.string.thanks_watch);
                    builder.setTitle(initial);

                    String cancel = getResources().getString(R.string.cancel);
                    builder.setNegativeButton(cancel, null);
                    if (set_remind) {
                        String confirm = getResources().getString(R.string.set_remind);
                        builder.setPositiveButton(confirm, new SetReminderClickListener(BuyCreditsActivity.this));
                    }

                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }

                // Daily counts 0 to 2 trigger another load here, in addition to the one inside the
                // dialog branch above.
                if (dailyWatchCount <= 2) {
                    loadRewardAd(watchCount, dailyWatchCount);
                }
                // Per-count events are logged up to the tenth watch; later watches share one
                // event.
                if (watchCount <= 10) {
                    analytics.logEvent("V_Video_" + watchCount, null);
                }
                else {
                    analytics.logEvent("V_Video_10_pluse", null);
                }
            }

        };

        // Message codes: 1 sync finished, 2 sync failed, 3 refresh only, 4 refresh and close the
        // dialog, 5 update the menu title after a purchase, 6 remove the first pack cell, 7
        // thank-you toast. Cases 1 and 3 reload showRestore from prefs because the background code
        // wrote it there.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        showRestore = prefs.getBoolean("showRestore_1", true);
                        updateCreditDisplay();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // A failed sync forces the restore card back on and persists that, so the user
                    // can retry.
                    case 2:
                        showRestore = true;
                        prefs.edit().putBoolean("showRestore_1", showRestore).commit();
                        updateCreditDisplay();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 3:
                        showRestore = prefs.getBoolean("showRestore_1", true);
                        updateCreditDisplay();
                        break;
                    case 4:
                        updateCreditDisplay();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 5:
                        if (credits == 1 || credits == 0) {
                            creditMenuItem.setTitle(credits + " " + getResources().getString(R.string.credit));
                        }
                        else {
                            creditMenuItem.setTitle(credits + " " + getResources().getString(R.string.credits));
                        }
                        break;

                    // Assumes cell 0 is the first pack. It runs after a purchase of the SKU at
                    // position 0 of skuIds.
                    case 6:
                        itemList.remove(0);
                        priceAdapter.setItems(itemList);
                        priceAdapter.notifyDataSetChanged();

                        break;
                    case 7:
                        Toast.makeText(BuyCreditsActivity.this, getResources().getString(R.string.thanks_purchas), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        };

        // Receives progress from CopyDataToAwsDb: type 0 is failure, type 1 is one finished step
        // out of position total steps, type 2 refreshes the view only. Completion is counted here,
        // so copyProgress must be 0 when a copy starts.
        copyDataListener = new PageSizeListener() {
            @Override
            public void onSizeChanged(int type, int position) {
                if (type ==0) {
                    prefs.edit().putBoolean("hasCopyData", false).commit();
                    uiHandler.sendEmptyMessage(4);
                }
                else if (type == 1) {
                    copyProgress++;
                    // With position 3, the third type-1 call completes the copy: the data is
                    // marked as copied, the balance is recomputed from the local ledger and the
                    // stored action is replayed.
                    if (copyProgress >= position) {
                        prefs.edit().putBoolean("hasCopyData", true).commit();

                        showRestore = false;
                        prefs.edit().putBoolean("showRestore_1", showRestore).commit();

                        String account = prefs.getString("account", "");
                        String identityId = prefs.getString("IdentityId", "");
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(identityId)) {
                            credits = FaxDao.sumSenderPhones(database, account);
                            prefs.edit().putLong("credits", credits).commit();
                        }
                        copyProgress = 0;
                        uiHandler.sendEmptyMessage(4);

                        // The user's original tap resumes only after the copy, so a purchase or
                        // restore is based on the copied balance.
                        handleRestoreAction(purchaseAction);


                        // Each Cognito dataset with fewer than 1024 records gets CopyDataToAWSDb
                        // set to "0" and is synchronized. This runs on its own thread because the
                        // sync manager calls block, and errors are only printed.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CloudIdentityManager identityManager = new CloudIdentityManager();
                                    identityManager.initialize(BuyCreditsActivity.this);

                                    CognitoSyncManager syncManager = identityManager.getSyncManager();

                                    syncManager.refreshDatasetMetadata();
                                    List<DatasetMetadata> metadataList = syncManager.listDatasets();
                                    String name;
                                    for (final DatasetMetadata metadata : metadataList) {
                                        name = metadata.getDatasetName();
                                        final Dataset dataset = syncManager.openOrCreateDataset(name);
                                        if (dataset.getAllRecords().size() < 1024) {
                                            dataset.put("CopyDataToAWSDb", "0");
                                            dataset.synchronize(new CopyDataSyncCallback());
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                    }
                }
                else if (type == 2) {
                    uiHandler.sendEmptyMessage(4);
                }

            }
        };
    }

    /**
     * Runs after a first sign-in, or from syncUserData. It establishes the identity, then either
     * merges the existing remote user into the local database or creates the user remotely from
     * local data. The map returns result (moveData, 0 for a new user, -1 on failure) and userID,
     * and onPostExecute starts the copy or the credit reload accordingly.
     */
    public final class SignInSyncTask extends AsyncTask<String, Void, Map<String, String>> {
        public final BuyCreditsActivity outer = BuyCreditsActivity.this;
        @Override
        @SuppressLint("Range")
        protected Map<String, String> doInBackground(String... strings) {
            Map<String, String> resultMap = new HashMap<>();
            try {
                CloudIdentityManager identity = new CloudIdentityManager();
                identity.initialize(BuyCreditsActivity.this);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            // Initialization is tried a second time only if no identity id was stored. Failure
            // here ends the task with result -1.
            if (TextUtils.isEmpty(prefs.getString("IdentityId", ""))) {

                try {
                    CloudIdentityManager identity = new CloudIdentityManager();
                    identity.initialize(BuyCreditsActivity.this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    resultMap.put("result", "-1");
                    return resultMap;
                }
            }

            // If no identity id exists even now, the map stays empty, and onPostExecute only
            // closes the dialog.
            String identityId = prefs.getString("IdentityId", "");
            if (!TextUtils.isEmpty(identityId)) {
                long updateTime = AppUtils.getNetworkTimeMillis();
                try {
                    AwUserTable userTable = AwDbUtils.getUserData(identityId);
                    // A remote user flagged with deleteAccount 1 takes the same path as a missing
                    // one and is created again from local data.
                    if (userTable != null && userTable.getDeleteAccount() != 1) {
                        String os_create_at = userTable.getCreateAt();
                        if (TextUtils.isEmpty(os_create_at)) {
                            os_create_at = userTable.getUpdateAt();
                        }
                        AppUtils.isOlderThanCutoff(os_create_at);

                        String server_num = MyApplication.faxNumber;

                        MyApplication.isBanned = userTable.getIsBanned();

                        // The remote row overwrites an existing local one or is inserted fresh,
                        // and the cursor is closed either way.
                        Cursor cursor = FaxDao.queryUserRecord(database, identityId);
                        if (cursor.getCount() > 0) {
                            FaxDao.updateAllUserData(database, userTable, updateTime, BuyCreditsActivity.this);
                        }
                        else {
                            FaxDao.insertUser(database, userTable);
                        }
                        cursor.close();


                        String fcm_endpoint = prefs.getString("fcm_endpoint", null);
                        String fcm_token = prefs.getString("fcm_token", null);
                        String deviceToken = userTable.getDeviceToken();
                        if (!TextUtils.isEmpty(fcm_endpoint) || !TextUtils.isEmpty(fcm_token)) {

                            try {
                                JSONObject jsonObject = null;
                                // The device token is a JSON object keyed by fcm_token with
                                // fcm_endpoint as value. A stored token that does not parse is
                                // replaced by an empty object, so the merge never fails on bad
                                // data.
                                if (!TextUtils.isEmpty(deviceToken)) {
                                    try {
                                        jsonObject = new JSONObject(deviceToken);
                                    }
                                    catch (Exception e) {
                                        jsonObject = new JSONObject();
                                    }
                                }
                                else jsonObject = new JSONObject();
                                jsonObject.put(fcm_token, fcm_endpoint);
                                AwUpdateDeviceToken update = new AwUpdateDeviceToken();
                                update.setUserID(userTable.getUserID());
                                String currentUtc = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                update.setUpdateAt(currentUtc);
                                update.setDeviceToken(jsonObject.toString());
                                AwDbUtils.updateDeviceToken(update);
                                userTable.setDeviceToken(jsonObject.toString());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs the subscription request on this worker thread, after the local
                        // user row exists for it to update.
                        syncSubscription(BuyCreditsActivity.this, userTable);

                        resultMap.put("result", "" + userTable.getMoveData());
                        resultMap.put("userID", userTable.getUserID());

                    }
                    else {
                        // The new remote user is built from the local row when one exists,
                        // otherwise from the sign-in prefs; in that case a local row is inserted
                        // as well. moveData 0 makes onPostExecute start the copy.
                        String userID = identityId;
                        String identityID = "";
                        String os_update_at = "";
                        String os_create_at = "";
                        String email = "";
                        int accountType = 0;
                        int isBanned = 0;
                        Cursor cursor = FaxDao.queryUserRecord(database, identityId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            email = cursor.getString(cursor.getColumnIndex("email"));
                            identityID = cursor.getString(cursor.getColumnIndex("accountID"));
                            os_update_at = cursor.getString(cursor.getColumnIndex("updateAt"));
                            os_create_at = cursor.getString(cursor.getColumnIndex("createAt"));
                            if (TextUtils.isEmpty(os_create_at)) {
                                os_create_at = os_update_at;
                            }
                            accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
                            isBanned = cursor.getInt(cursor.getColumnIndex("isBanned"));

                        }
                        else {
                            // Without a stored sign_way, accountType falls back to -1.
                            accountType = prefs.getInt("sign_way", -1);
                            email = prefs.getString("account", "");
                            identityID = prefs.getString("accountID", "");
                            os_update_at = AppUtils.formatUtcTimestamp(updateTime);
                            os_create_at = os_update_at;

                            FaxDao.insertUserRecord(database, userID, email, identityID, accountType, os_update_at);

                        }
                        cursor.close();
                        userTable = new AwUserTable();
                        userTable.setUserID(userID);
                        userTable.setAccountID(identityID);
                        userTable.setEmail(email);
                        userTable.setAccountType(accountType);
                        userTable.setUpdateAt(os_update_at);
                        userTable.setCreateAt(os_create_at);
                        userTable.setIsBanned(isBanned);
                        userTable.setMoveData(0);


                        String fcm_endpoint = prefs.getString("fcm_endpoint", null);
                        String fcm_token = prefs.getString("fcm_token", null);
                        if (!TextUtils.isEmpty(fcm_endpoint) || !TextUtils.isEmpty(fcm_token)) {

                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(fcm_token, fcm_endpoint);
                                userTable.setDeviceToken(jsonObject.toString());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // A failure of this insert reaches the outer catch and turns the result
                        // into -1.
                        AwDbUtils.insertUser(userTable);

                        AppUtils.isOlderThanCutoff(os_create_at);

                        String server_num = MyApplication.faxNumber;

                        resultMap.put("result", "0");
                        resultMap.put("userID", userID);
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                    resultMap.put("result", "-1");
                }
            }
            return resultMap;
        }

        /**
         * Runs on the main thread: closes the progress dialog, then acts on the result. -1 shows a
         * toast and leaves purchaseAction unreplayed.
         */
        @Override
        protected void onPostExecute(Map<String, String> resultMap) {
            super.onPostExecute(resultMap);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!resultMap.isEmpty()) {
                int moveData = Integer.parseInt(resultMap.get("result"));
                if (moveData == -1) {
                    Toast.makeText(BuyCreditsActivity.this, "Sign in failed! Please try again.", Toast.LENGTH_LONG).show();
                }
                else {
                    String userID = resultMap.get("userID");

                    // Data not moved yet triggers the copy, with copyProgress reset because
                    // copyDataListener counts completion from it. Any other value marks the data
                    // as copied and reloads credits on a separate thread.
                    if (moveData == 0) {
                        copyProgress = 0;
                        AsyncTask task = new CopyDataToAwsDb(BuyCreditsActivity.this, copyDataListener);
                        task.executeOnExecutor(executor, prefs.getString("account", ""), userID);
                    }
                    else {
                        prefs.edit().putBoolean("hasCopyData", true).commit();
                        new Thread(new ReloadCreditsRunnable(this)).start();
                    }
                    // The action is replayed right away, even while the copy is still running;
                    // copyDataListener replays it again when the copy completes.
                    handleRestoreAction(purchaseAction);
                }
            }
        }
    }
}
