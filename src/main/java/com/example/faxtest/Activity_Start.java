/*
 * Runs once at app launch: it loads settings and device facts into the application's static
 * fields, works out whether a promotion window is open, checks the saved subscriptions, and then
 * opens either the welcome screen or the main menu and finishes itself. Slow work is handed off
 * rather than waited for. Subscription checks, receive-number sync, old-user detection and the
 * account upload go to a two-thread executor, while identity setup and trash cleaning run on their
 * own threads. These tasks share the activity's preferences, open database, SKU lists and
 * executor, so onCreate fills those fields before it queues any task. AccountSyncTask calls
 * updateSubscription again and, for a user new to the remote table, starts the data copy.
 */
package com.example.faxtest;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AsyncTask.CopyDataToAwsDb;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeviceTable;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.AwTools.SyncUtils;
import com.example.faxtest.activity.MenuActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.base.StatusBarActivity;
import app.callbacks.RecordSyncTask;
import app.callbacks.TrashCleaner;
import app.common.IntentFactory;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.identity.CloudIdentityManager;
import app.theme.NightModeUtils;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Activity_Start extends StatusBarActivity {

    /**
     * Private "TinyFax" preferences shared by the main thread and every background task. Each
     * write uses commit(), so it is finished before the next read on the same thread.
     */
    public SharedPreferences prefs;
    /**
     * Signed-in account read from preferences. When it is empty, onCreate skips the sender check,
     * the identity lookup, the subscription checks and AccountSyncTask.
     */
    public String account;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only when the launch intent has holiday_alarm and no from_notice extra. It is passed on
     * to whichever screen opens next.
     */
    public boolean holidayAlarm;

    /**
     * Opened once in onCreate. It is used both on the main thread and from the executor tasks and
     * AccountSyncTask.
     */
    public SQLiteDatabase database;

    public AppsFlyerLib appsFlyer;

    /**
     * Ordered SKU lists from resources. logPurchaseEvent reads positions 0, 1 and 2 as week, month
     * and year, so the order of the resource array decides which plan is reported.
     */
    public List<String> subSkus;
    public List<String> receiveSkus;

    /**
     * MIME type of the launch intent, copied onto the menu intent when the app is opened with
     * shared content.
     */
    public String intentType;

    /**
     * Set together when the launch intent has from_notice; the sku travels to the menu as
     * notice_sku.
     */
    public boolean fromNotice = false;
    public String noticeSku = null;
    public String deviceId;

    /**
     * Two-thread pool shared by the subscription checks, RecordSyncTask, the old-user check,
     * AccountSyncTask and CopyDataToAwsDb. At most two of these run at once and the rest wait in
     * queue order.
     */
    public ExecutorService executor;
    public String identityId;
    public long retryDelay = 60 * 1000;
    /**
     * Reference time in milliseconds that getRemainingDays counts from.
     */
    public long currentDate;

    // Days left of a seven-day period that began on the day of the given time
    public static int getRemainingDays(Activity_Start start, long time) {
        // The given time is cut to midnight of its own day before the difference is taken, and the
        // division drops partial days. Example: if currentDate is 2 days 5 hours after that
        // midnight, the quotient is 2 and the result is 5. After 8 days the result is -1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long dayStart = calendar.getTimeInMillis();
        return 7 - (int) ((start.currentDate - dayStart) / 86400000L);
    }

    @SuppressLint("Range")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appsFlyer = AppsFlyerLib.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);

        // Stored theme 1 selects night mode; any other value, including the default 0, forces day
        // mode. Below Q the stored choice is not applied here.
        int theme = prefs.getInt("app_theme", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (theme == 1) {
                NightModeUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                NightModeUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        // Ad initialization starts here, and its completion result is not used.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
        
        // 检查是否从通知栏启动
        Intent intent = getIntent();
        // Only one launch source is honoured. A notice extra wins over a holiday alarm, and the
        // intent MIME type is read only when neither extra is present and the platform is newer
        // than N.
        if (intent != null) {
            if (intent.hasExtra("from_notice")) {
                noticeSku = intent.getStringExtra("sku");
                fromNotice = true;
            } else if (intent.hasExtra("holiday_alarm")) {
                holidayAlarm = true;
            }else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                intentType = intent.getType();
            }
        }

        String[] subChristmas = getResources().getStringArray(R.array.iab_sub_christmas);
        List<String> christmasSkus = Arrays.asList(subChristmas);
        
        String[] subSku = getResources().getStringArray(R.array.iab_sub_sku);
        subSkus = Arrays.asList(subSku);
        String[] receiveSku = getResources().getStringArray(R.array.receive_skus);
        receiveSkus = Arrays.asList(receiveSku);

        // The readable database is kept in a field because the background tasks queued below query
        // and update it.
        FaxDatabaseHelper myOpenHelper = new FaxDatabaseHelper(this); //创建数据库辅助对象
        database = myOpenHelper.getReadableDatabase();
        deviceId = AppUtils.getFileDataPath(this);
        
        String faxNumber = MyApplication.faxNumber;

        // Created before any task is queued. updateSubscription, RecordSyncTask and
        // AccountSyncTask all rely on this field being set.
        executor = Executors.newFixedThreadPool(2);

        MyApplication myApp= (MyApplication) getApplicationContext();
        // A random id is generated on the first launch and stored. Later launches reuse it, so it
        // stays fixed per install.
        String uid = prefs.getString("uid", "");
        if(uid==null ||uid.equals("")){
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }

        // Masking screenLayout leaves only the size class. A value of LARGE or above marks the
        // device as a tablet in the ispad flag.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        myApp.setScreenSize(screenSize);
        myApp.setScrSizes(AppUtils.getScreenHeight(this), AppUtils.getScreenWidth(this));

        prefs.edit().putBoolean("ispad", ((screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE))).commit();
        
        MyApplication.screenWidth = AppUtils.getScreenWidth(this);
        MyApplication.screenHeight = AppUtils.getScreenHeight(this);

        account = prefs.getString("account", "");
        boolean isOldUser = prefs.getBoolean("is_old", false);
        MyApplication.isOldUser = isOldUser;
        Boolean hasCopyData = prefs.getBoolean("hasCopyData", false);
        int awDbUpdate = prefs.getInt("awDb_update", 0);

        boolean tinyScanner;
        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // next line means the scanner app is installed.
        try {
            getPackageManager().getPackageInfo("com.appxy.tinyscanner", 0);
            tinyScanner = true;
        } catch (PackageManager.NameNotFoundException e) {
            tinyScanner = false;
        }

        MyApplication.tinyScannerInstalled = tinyScanner;
        long currT = System.currentTimeMillis();
        // -1 means no promotion window is open; 0, 1 and 2 name the first, second and third
        // window.
        int promotionPhase = -1;
        // The three windows are built one after another on a single Calendar, lasting three, seven
        // and nine days. Each later start is set on that same calendar, so it keeps the year and
        // month reached after the previous add. Each range includes its start and excludes its
        // end.
        Calendar calendar = IntentFactory.createCalendar(Calendar.YEAR, 2023, Calendar.MONTH, 10);
        calendar.set(Calendar.DAY_OF_MONTH, 22);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long fromT = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 3);
        long toT = calendar.getTimeInMillis();
        if (currT >= fromT && currT < toT) {
            promotionPhase = 0;
        } else {
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 20);
            long fromT1 = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, 7);
            long toT1 = calendar.getTimeInMillis();
            if (currT >= fromT1 && currT < toT1) {
                promotionPhase = 1;
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, 28);
                long fromT2 = calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, 9);
                long toT2 = calendar.getTimeInMillis();
                if (currT >= fromT2 && currT < toT2) {
                    promotionPhase = 2;
                }
            }
        }
        // This value is provisional. The executor task queued below replaces it with
        // AppUtils.getPromotionPhase() when it runs.
        MyApplication.promotionPhase = promotionPhase;
        if (!TextUtils.isEmpty(account)) {

            // Looks for one saved sender with a phone number that belongs to this account or has
            // an empty e-mail. The account goes through escapeSqlQuote because it is concatenated
            // straight into the SQL.
            String senderSql = "select uuid from Sender where phone != 0 and (email = '" + AppUtils.escapeSqlQuote(account) + "' or email = '' or email = null) limit 0, 1";
            Cursor sendCursor = database.rawQuery(senderSql, null);
            Boolean hasCredit;
            if (sendCursor.getCount() > 0) {
                sendCursor.close();
                hasCredit = true;
            } else {
                sendCursor.close();
                hasCredit = false;
            }

            // has_credits is only ever set to true here. When no sender matches, the stored value
            // is left as it was.
            if (hasCredit) {
                prefs.edit().putBoolean("has_credits", true).commit();
            }

            identityId = prefs.getString("IdentityId", "");
            //如果有值就从数据库里直接拿
            if (!TextUtils.isEmpty(identityId)) {
                Cursor userCursor = FaxDao.queryUserInfo(database, identityId);
                if (userCursor.getCount() > 0) {
                    userCursor.moveToFirst();
                    String createTime =userCursor.getString(userCursor.getColumnIndex("createAt"));
                    String updateTime = userCursor.getString(userCursor.getColumnIndex("updateAt"));
                    // Rows without a creation time get their update time. The value is written
                    // back, so later reads and AccountSyncTask see a filled createAt.
                    if(TextUtils.isEmpty(createTime)){
                        createTime = updateTime;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("createAt",createTime);
                        database.update("User",contentValues,"userID = ?",new String[]{identityId});
                    }

                    long dueDate = userCursor.getLong(userCursor.getColumnIndex("dueDate"));
                    String subscriptionId = userCursor.getString(userCursor.getColumnIndex("subscriptionId"));
                    String purchaseToken = userCursor.getString(userCursor.getColumnIndex("purchaseToken"));
                    String purchaseOrderId = userCursor.getString(userCursor.getColumnIndex("purchaseOrderId"));
                    long subscribeAt = userCursor.getLong(userCursor.getColumnIndex("subscribeAt"));
                    int isRenewing = userCursor.getInt(userCursor.getColumnIndex("isRenewing"));
                    String faxNumber1 = userCursor.getString(userCursor.getColumnIndex("faxNumber"));
                    long rec_dueDate = userCursor.getLong(userCursor.getColumnIndex("rec_dueDate"));
                    int rec_isRelease = userCursor.getInt(userCursor.getColumnIndex("rec_isRelease"));
                    int rec_isRenewing = userCursor.getInt(userCursor.getColumnIndex("rec_isRenewing"));
                    String rec_subscriptionId = userCursor.getString(userCursor.getColumnIndex("rec_subscriptionId"));
                    String rec_purchaseToken = userCursor.getString(userCursor.getColumnIndex("rec_purchaseToken"));
                    String rec_purchaseOrderId = userCursor.getString(userCursor.getColumnIndex("rec_purchaseOrderId"));
                    long rec_subscribeAt = userCursor.getLong(userCursor.getColumnIndex("rec_subscribeAt"));
                    // The fax number from the local row replaces the value read earlier, even when
                    // the row's number is null.
                    MyApplication.faxNumber = faxNumber1;
                    
                    AppUtils.isOlderThanCutoff(createTime);

                    // Queues the send-subscription check on the executor, or clears has_subscribed
                    // at once when the id or token is missing.
                    updateSubscription(identityId,isRenewing, subscriptionId, purchaseToken, subscribeAt, purchaseOrderId,dueDate);

                    String finalIdentityId = identityId;
                    // A receive subscription counts only when both its id and token are present. A
                    // released one clears rec_subscribed without any sync, and in that case
                    // has_number is left untouched.
                    if (!TextUtils.isEmpty(rec_subscriptionId) && !TextUtils.isEmpty(rec_purchaseToken)) {
                        if (rec_isRelease == 1) {
                            prefs.edit().putBoolean("rec_subscribed", false).commit();
                        } else {
                            if(!TextUtils.isEmpty(faxNumber1)){
                                prefs.edit().putBoolean("has_number", true).commit();
                            }else {
                                prefs.edit().putBoolean("has_number", false).commit();
                            }
                            // The remaining receive-subscription work runs on the shared executor,
                            // so it queues behind the send-subscription check.
                            executor.execute(new RecordSyncTask(Activity_Start.this, rec_dueDate, rec_subscriptionId, rec_purchaseToken, rec_subscribeAt, rec_purchaseOrderId, finalIdentityId,rec_isRenewing));
                        }
                    }else {
                        prefs.edit().putBoolean("rec_subscribed", false).commit();
                        prefs.edit().putBoolean("has_number", false).commit();
                    }

                }
                userCursor.close();

            } else {

                // Without a cached identity, the identity setup runs on its own thread and nothing
                // waits for it. Its result is first used by later reads of the IdentityId
                // preference.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new CloudIdentityManager().initialize(Activity_Start.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // One retry, made only when the first attempt left no IdentityId in
                        // preferences, whether or not it threw.
                        if(TextUtils.isEmpty(prefs.getString("IdentityId", ""))){
                            try {
                                new CloudIdentityManager().initialize(Activity_Start.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            }
        }

        // Old-user status is decided once. After is_old is stored, later launches only refresh the
        // promotion phase.
        if (!isOldUser) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MyApplication.promotionPhase = AppUtils.getPromotionPhase();
                    String id = AppUtils.getAndroidId(Activity_Start.this);
                    // Devices without an Android id are all looked up and registered under the
                    // same "no_id" key.
                    if(TextUtils.isEmpty(id)){
                        id = "no_id";
                    }
                    try {
                        AwDeviceTable deviceTable = AwDbUtils.getDeviceID(id);
                        // A device already in the remote table marks the user as old both in
                        // memory and in preferences.
                        if (deviceTable != null) {
                            MyApplication.isOldUser = true;
                            prefs.edit().putBoolean("is_old", true).commit();
                        } else {
                            // A stored my_subscription also marks the user as old and registers
                            // this device remotely. Only the preference is written here, so
                            // MyApplication.isOldUser changes on the next launch through the
                            // is_old read at the top of onCreate.
                            String oldSubscription = prefs.getString("my_subscription", null);
                            if (!TextUtils.isEmpty(oldSubscription)) {
                                prefs.edit().putBoolean("is_old", true).commit();
                                AwDeviceTable insertTable = new AwDeviceTable();
                                insertTable.setDeviceID(id);
                                AwDbUtils.insertDeviceID(insertTable);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MyApplication.promotionPhase = AppUtils.getPromotionPhase();
                }
            });
        }

        // The account upload runs only for a signed-in user whose data has not been copied yet,
        // and only when awDb_update is 1. Setting hasCopyData in AccountSyncTask stops it from
        // repeating.
        if (!TextUtils.isEmpty(account) && !hasCopyData && awDbUpdate == 1) {
            new AccountSyncTask().executeOnExecutor(executor);
        }

        //清理登录后删除的数据

        Thread trashCleaner = new Thread(new TrashCleaner(this));
        // Trash cleaning gets its own thread so it does not wait behind the two executor threads.
        trashCleaner.start();

        boolean isLogin = prefs.getBoolean("islogin", false);
        Log.e("islogin", ">>>>>>>>>>"+isLogin);
        // A launch that is not logged in goes to the welcome screen, which receives only the
        // holiday-alarm extra. Notice and share data are not passed on.
        if (!isLogin) {
            firebaseAnalytics.logEvent("F_User_InitialLaunch", null);
            Intent intent2Welcome = new Intent(Activity_Start.this, Activity_Welcome.class);
            if (holidayAlarm) {
                intent2Welcome.putExtra("holiday_alarm", true);
            }
            startActivity(intent2Welcome);
            // finish() only schedules the close, so the FCM token check below still runs on this
            // launch.
            finish();
        } else {
            Intent intent2Menu = new Intent(Activity_Start.this, MenuActivity.class);
            if (fromNotice) {
                intent2Menu.putExtra("notice_sku", noticeSku);
                // fromNotice is only set when the launch intent was present, so intent is non-null
                // here.
                String expiry_time = intent.getStringExtra("expidertime");
                intent2Menu.putExtra("expidertime", expiry_time);
            } else if (holidayAlarm) {
                intent2Menu.putExtra("holiday_alarm", true);
            }else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if(!TextUtils.isEmpty(intentType)) {
                    intent2Menu.setType(intentType);
                }
            }
            startActivity(intent2Menu);
            finish();
        }

        try {
            String fcm_endpoint = prefs.getString("fcm_endpoint", null);
            String fcm_token = prefs.getString("fcm_token", null);
            // A new token is requested when either stored FCM value is missing. FcmTokenListener
            // gets the task result when it completes.
            if (TextUtils.isEmpty(fcm_endpoint) || TextUtils.isEmpty(fcm_token)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(Activity_Start.this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decides has_subscribed for the send subscription. A missing id or token clears the flag on
     * the calling thread. Otherwise the flag is set on the executor: from the stored due date when
     * it is still in the future, or else from the purchase server's answer, which is also saved
     * locally and remotely.
     */
    public final void updateSubscription(String userID, int youIsRenewing,
                                    String youSubscriptionId, String youPurchaseToken,
                                    long youSubscribeAt, String youPurchaseOrderId,long youDueDate) {
        if (!TextUtils.isEmpty(youSubscriptionId) && !TextUtils.isEmpty(youPurchaseToken)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Network time is used instead of the device clock, so a changed phone clock
                    // does not extend or end a subscription.
                    long currentNetTime = AppUtils.getNetworkTimeMillis();
                    // A due date still in the future is accepted without a server call, and
                    // nothing is written to either database.
                    if (youDueDate > currentNetTime) {
                        prefs.edit().putBoolean("has_subscribed", true).commit();
                        return;
                    }
                    String url = AppUtils.buildPurchaseUrl(Activity_Start.this, youSubscriptionId, youPurchaseToken);
                    try {
                        URL urlObject = new URL(url);
                        HttpURLConnection conn = null;
                        BufferedReader reader = null;
                        try {
                            conn = (HttpURLConnection) urlObject.openConnection();
                            // Both timeouts are 5 seconds. A slow or failed request throws into
                            // the catch below, which leaves has_subscribed as it was.
                            conn.setRequestMethod("POST");
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            InputStream in = conn.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }
                            // The whole body is read as one JSON object. A missing autoRenewing
                            // field throws here and skips every write below.
                            JSONObject json = new JSONObject(response.toString());
                            if (json.has("expirytime")) {
                                long expirytime = json.getLong("expirytime");
                                Boolean autoRenewing = json.getBoolean("autoRenewing");
                                // The subscription counts as ended only when it has expired and
                                // will not renew. An expired but renewing one stays subscribed.
                                if (expirytime < currentNetTime && !autoRenewing) {
                                    prefs.edit().putBoolean("has_subscribed", false).commit();
                                } else {
                                    prefs.edit().putBoolean("has_subscribed", true).commit();
                                    // A jump in expiry past the stored due date is counted as a
                                    // renewal. Example: due date D and expiry D plus 7 days gives
                                    // a gap of 604,800,000 ms, well over the 600,000 ms threshold,
                                    // so a purchase event is logged. A gap under ten minutes logs
                                    // nothing.
                                    if (youDueDate > 0 && expirytime > youDueDate) {
                                        long expiredDuration = expirytime - youDueDate;
                                        if (expiredDuration > 10 * 60 * 1000) {
                                            logPurchaseEvent(Activity_Start.this, youSubscriptionId);
                                        }
                                    }
                                }

                                // One network-time stamp is shared by the local write, the remote
                                // update and the uploaded mark, so all three agree.
                                String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());

                                AwUpdateSub updateSub = new AwUpdateSub();
                                updateSub.setUserID(userID);
                                updateSub.setPurchaseOrderId(youPurchaseOrderId);
                                updateSub.setSubscribeAt(youSubscribeAt);
                                updateSub.setPurchaseToken(youPurchaseToken);
                                updateSub.setSubscriptionId(youSubscriptionId);
                                updateSub.setDueDate(youDueDate);
                                updateSub.setIsRenewing(autoRenewing ? 1 : 0);
                                updateSub.setIsRenewing(youIsRenewing);
                                updateSub.setUpdateAt(updateAt);

                                // The local row is updated before the remote call. The row is
                                // marked as uploaded only when AwDbUtils.updateUserSub returns
                                // without throwing.
                                FaxDao.updateSubscriptionFull(database, updateSub,updateAt);
                                try {
                                    AwDbUtils.updateUserSub(updateSub);
                                    FaxDao.markUserUploaded(database, updateAt, userID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (conn != null) conn.disconnect();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            prefs.edit().putBoolean("has_subscribed", false).commit();
            return;
        }
    }
    
    /**
     * Reports a renewal to Firebase and AppsFlyer. The sku is looked up first in the send list and
     * then in the receive list, and its index picks the period and the fixed USD price. Example: a
     * sku at index 1 of receiveSkus gives "renew_month", "success_month2" and 24.99 with type
     * "receive".
     */
    public static void logPurchaseEvent(Activity_Start start, String sku) {
        Bundle bundle = new Bundle();
        Map<String, Object> params = new HashMap<>();
        int type = -1;
        int num = -1;
        // A sku found in the send list is never checked against the receive list, so a sku listed
        // in both is always reported as send.
        if (start.subSkus.contains(sku)) {
            type = 0;
            num = start.subSkus.indexOf(sku);
        } else {
            if (start.receiveSkus.contains(sku)) {
                type = 1;
                num = start.receiveSkus.indexOf(sku);
            }
        }
        String event = "";
        String afEventName = "";
        // A sku in neither list, or at an index above 2, leaves both event names empty and adds no
        // price.
        if (num == 0) {
            event = "renew_week";
            if (type == 0) {
                afEventName = "success_week1";
                params.put(AFInAppEventParameterName.PRICE, 4.99);
                params.put(AFInAppEventParameterName.REVENUE, 4.99);
            } else {
                afEventName = "success_week3";
                params.put(AFInAppEventParameterName.PRICE, 9.99);
                params.put(AFInAppEventParameterName.REVENUE, 9.99);
            }
        } else if (num == 1) {
            event = "renew_month";
            if (type == 0) {
                afEventName = "success_month3";
                params.put(AFInAppEventParameterName.PRICE, 14.99);
                params.put(AFInAppEventParameterName.REVENUE, 14.99);
            } else {
                afEventName = "success_month2";
                params.put(AFInAppEventParameterName.PRICE, 24.99);
                params.put(AFInAppEventParameterName.REVENUE, 24.99);
            }
        } else if (num == 2) {
            event = "renew_year";
            if (type == 0) {
                afEventName = "success_year4";
                params.put(AFInAppEventParameterName.PRICE, 39.99);
                params.put(AFInAppEventParameterName.REVENUE, 39.99);
            } else {
                afEventName = "success_year3";
                params.put(AFInAppEventParameterName.PRICE, 79.99);
                params.put(AFInAppEventParameterName.REVENUE, 79.99);
            }
        }
        
        // Every type other than 0 is reported as "receive", including the unknown type -1.
        if (type == 0) {
            bundle.putString("type", "send");
            params.put("type", "send");
        } else {
            bundle.putString("type", "receive");
            params.put("type", "receive");
        }
        
        params.put(AFInAppEventParameterName.CURRENCY, "USD");
        start.firebaseAnalytics.logEvent(event, bundle);
        start.appsFlyer.logEvent(start, afEventName, params);
    }

    /**
     * Makes sure the user exists in the remote user table and local data matches it.
     * doInBackground returns a map with result -1 on failure, 0 when the remote user was just
     * created, or the remote moveData value. The map is empty when no identity could be obtained.
     * onPostExecute turns that into the data copy or the hasCopyData flag.
     */
    public final class AccountSyncTask extends AsyncTask<Object,Object,Object>{
        @SuppressLint("Range")
        @Override
        public final Object doInBackground(Object... objects) {
            Map<String, String> map = new HashMap<>();
            try {
                // The first failure is ignored; only a second failure, in the retry below, returns
                // result -1.
                new CloudIdentityManager().initialize(Activity_Start.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String identityId = prefs.getString("IdentityId", "");
            if (TextUtils.isEmpty(identityId)) {
                try {
                    new CloudIdentityManager().initialize(Activity_Start.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("result", "-1");
                    return map;
                }
                identityId = prefs.getString("IdentityId", "");
            }
            // If both attempts finished without an exception but left no IdentityId, the map stays
            // empty and onPostExecute does nothing.
            if (!TextUtils.isEmpty(identityId)) {
                long currentNetTime = AppUtils.getNetworkTimeMillis();

                String fcm_endpoint = prefs.getString("fcm_endpoint", null);
                String fcm_token = prefs.getString("fcm_token", null);
                try {
                    AwUserTable awUserTable = AwDbUtils.getUserData(identityId);
                    // No remote user: its fields come from the local User row if one exists.
                    // Otherwise they come from preferences and a local row is inserted first, with
                    // creation time equal to the current network time and isBanned set to 0.
                    if (awUserTable == null) {

                        String account;
                        int signWay;
                        String accountID;
                        String upsTime;
                        String createTime;
                        int isBanned;

                        Cursor userCursor = FaxDao.queryUserById(database, identityId);
                        if (userCursor.getCount() > 0) {
                            userCursor.moveToFirst();
                            account = userCursor.getString(userCursor.getColumnIndex("email"));
                            accountID = userCursor.getString(userCursor.getColumnIndex("accountID"));
                            String updateAt = userCursor.getString(userCursor.getColumnIndex("updateAt"));
                            upsTime = updateAt;
                            String createAt = userCursor.getString(userCursor.getColumnIndex("createAt"));
                            // Same fallback as in onCreate: an empty creation time takes the
                            // update time.
                            if (TextUtils.isEmpty(createAt)) {
                                createAt = updateAt;
                            }
                            createTime = createAt;
                            signWay = userCursor.getInt(userCursor.getColumnIndex("accountType"));
                            isBanned = userCursor.getInt(userCursor.getColumnIndex("isBanned"));
                        } else {
                            signWay = prefs.getInt("sign_way", -1);
                            account = prefs.getString("account", "");
                            accountID = prefs.getString("accountID", "");
                            upsTime = AppUtils.formatUtcTimestamp(currentNetTime);
                            FaxDao.insertUserRecord(database, identityId, account, accountID, signWay, upsTime);
                            createTime = upsTime;
                            isBanned = 0;
                        }
                        userCursor.close();

                        AwUserTable insertUser = new AwUserTable();
                        insertUser.setUserID(identityId);
                        insertUser.setAccountID(accountID);
                        insertUser.setEmail(account);
                        insertUser.setAccountType(signWay);
                        insertUser.setUpdateAt(upsTime);
                        insertUser.setCreateAt(createTime);
                        insertUser.setIsBanned(isBanned);
                        insertUser.setMoveData(0);
                        // A new remote user starts with moveData 0, which is what makes
                        // onPostExecute start the data copy.
                        insertUser.setPush(SyncUtils.setPushData(1, 0, null));

                        // Device tokens are stored as a JSON object that maps each FCM token to
                        // its endpoint. A failure here only drops the token; the user is still
                        // inserted.
                        if(!TextUtils.isEmpty(fcm_endpoint) || !TextUtils.isEmpty(fcm_token)){
                            try {
                                JSONObject device_tokens = new JSONObject();
                                device_tokens.put(fcm_token,fcm_endpoint);
                                insertUser.setDeviceToken(device_tokens.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        AwDbUtils.insertUser(insertUser);
                        
                        AppUtils.isOlderThanCutoff(createTime);
                        String faxNumber = MyApplication.faxNumber;
                        // Result 0 asks onPostExecute to copy local data to the remote store under
                        // this userID.
                        map.put("result", "0");
                        map.put("userID", identityId);

                    } else {
                        // Existing remote user: the remote data is taken as the source. Its ban
                        // state goes to MyApplication, and its subscription is checked again
                        // below.
                        String createAt = awUserTable.getCreateAt();
                        if (TextUtils.isEmpty(createAt)) {
                            createAt = awUserTable.getUpdateAt();
                        }
                        AppUtils.isOlderThanCutoff(createAt);
                        String faxNumber = MyApplication.faxNumber;
                        MyApplication.isBanned = awUserTable.getIsBanned();
                        // This device's token is merged into the remote token map. An unreadable
                        // stored value is replaced by a fresh map, so other devices' tokens in
                        // that value are lost.
                        if (!TextUtils.isEmpty(fcm_endpoint) || !TextUtils.isEmpty(fcm_token)) {
                            String deviceToken1 = awUserTable.getDeviceToken();
                            JSONObject device_tokens = null;
                            if (!TextUtils.isEmpty(deviceToken1)) {
                                try {
                                    device_tokens = new JSONObject(deviceToken1);
                                } catch (Exception e) {
                                    device_tokens = new JSONObject();
                                }
                            } else {
                                device_tokens = new JSONObject();
                            }
                            device_tokens.put(fcm_token, fcm_endpoint);
                            awUserTable.setDeviceToken(device_tokens.toString());
                        }
                        // The local row is updated when it exists and inserted from the remote
                        // data when it does not, so both paths end with a local copy.
                        Cursor userCursor = FaxDao.queryUserById(database, identityId);
                        if (userCursor.getCount() > 0) {
                           FaxDao.updateAllUserData(database,awUserTable,currentNetTime,Activity_Start.this);
                        } else {
                            FaxDao.insertUser(database,awUserTable);
                        }
                        userCursor.close();

                        // Queues another subscription check on the shared executor, using the
                        // remote values instead of the local ones read in onCreate.
                        updateSubscription(identityId,awUserTable.getIsRenewing(),awUserTable.getSubscriptionId(),
                                awUserTable.getPurchaseToken(),awUserTable.getSubscribeAt(),awUserTable.getPurchaseOrderId(),
                                awUserTable.getDueDate());

                        // moveData is returned as text and parsed back to a number in
                        // onPostExecute.
                        map.put("result", awUserTable.getMoveData() + "");
                        map.put("userID", awUserTable.getUserID());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("result", "-1");
                    return map;
                }
            }
            return map;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            Map<String, String> map = (Map<String, String>) o;
            // An empty map means no identity was obtained; nothing is recorded, so the sync runs
            // again on the next launch.
            if (!map.isEmpty()) {
                String result = map.get("result");
                int rusult = Integer.parseInt(result);
                if(rusult==-1){
                    return;
                }
                String userID = map.get("userID");
                // Only result 0 starts CopyDataToAwsDb, on the same executor. Any other
                // non-negative value marks the copy as done, so onCreate stops queuing this task.
                if (rusult == 0) {

                    CopyDataToAwsDb copyDataToAwsDb = new CopyDataToAwsDb(Activity_Start.this, null);
                    copyDataToAwsDb.executeOnExecutor(executor, account, userID);
                } else {
                    prefs.edit().putBoolean("hasCopyData", true).commit();
                }
            }
        }
    }

}
