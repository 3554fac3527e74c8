/*
 * Runs the app's home screen. onCreate opens the database, a single-thread executor and the
 * billing connection, wires each tile to its list or store screen, and starts the cloud sync loop.
 * onResume queues a fresh read of counts and cards on the executor, and the results go to the main
 * thread through runOnUiThread. Static helpers take the activity as an argument, so the sync loop
 * and the billing and dialog listeners can read and change its shared fields and preferences. Plan
 * state lives in the has_subscribed and rec_subscribed preferences; acknowledgements and the
 * remote expiry check write them, and updateSubscriptionBanner reads them to show or rotate the
 * subscribe bars.
 */
package com.example.faxtest.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeleteFax;
import com.example.faxtest.Activity_Welcome;
import com.example.faxtest.MyApplication;
import com.example.faxtest.document.DocumentActivity;
import com.example.faxtest.fragment.DraftActivity;
import com.example.faxtest.fragment.FaxActivity;
import com.example.faxtest.fragment.SentActivity;
import com.example.faxtest.fragment.TrashActivity;
import com.example.faxtest.subscribe.BuyCreditsActivity;
import com.example.faxtest.subscribe.HolidayActivity;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phaxio.resources.Fax;

import container.AppContainer;

import app.adapter.SendingAdapter;
import app.base.ConsentUpdateListener;
import app.base.FeedbackEmailClickListener;
import app.base.MenuCloseClickListener;
import app.base.MenuFadeAnimationListener;
import app.base.OpenFaxClickListener;
import app.base.MenuDismissClickListener;
import app.base.RateAppClickListener;
import app.base.RateDismissListener;
import app.base.ReceiveClickListener;
import app.base.BillingSkuListener;
import app.base.StatusBarActivity;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingClientImpl;
import app.billing.ConsumeParams;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;
import billing.verify.NoOpPurchaseUpdateListener;
import billing.verify.OrderVerifier;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen: the credit balance, counts of received, failed, draft, sent and scanned items,
 * the cards of faxes still to look at (sending, or sent/received and not yet cleared), and a way
 * to each list and settings screen. Counts and cards are read from the local database off the
 * main thread and shown on it.
 */
public class MenuActivity extends StatusBarActivity {

    /** Request code of the receive screen (see app/base/ReceiveClickListener). */
    public static final int REQUEST_RECEIVE = 711;
    /** Request code of the credit store (it answers 702 on back, 713 when a plan was bought there). */
    public static final int REQUEST_CREDITS = 702;
    /** Request code of the send screen. */
    public static final int REQUEST_SEND = 801;

    /**
     * The TinyFax preferences file. The theme, identity and plan flags are read from it in
     * onCreate, the theme before the layout is set.
     */
    public SharedPreferences prefs;
    /** The same database under the two names the helper classes use. */
    public SQLiteDatabase database;
    public SQLiteDatabase db;
    /**
     * A single worker, so the count refreshes and card loads queued from onResume and FaxListTask
     * run one after another, never at the same time. onDestroy shuts it down, and after that
     * FaxListTask stops queuing work on it.
     */
    public ExecutorService executor;
    public FirebaseAnalytics analytics;
    /** The app's data folder (AppUtils.getFileDataPath). */
    public String appDir;
    /** True from onCreate until onDestroy; background loops run while it is set. */
    public volatile boolean activeFlag = false;

    /** 1 when the night theme is applied. */
    public int themeMode = 0;
    public int screenWidth;
    public Typeface boldTypeface;

    /**
     * Filled by refreshCounts on the executor thread and shown by showCounts on the main thread.
     * The tile click handlers pass the last values read to the list screens as the count extra.
     */
    public long credits = 0;
    public int receivedCount = 0;
    public int pendingCount = 0;
    public int failedCount = 0;
    public int draftCount = 0;
    public int sentCount = 0;
    public int scannerCount = 0;

    public TextView pointText;
    public TextView receivedCountText;
    public TextView failedCountText;
    public TextView draftCountText;
    public TextView sentCountText;
    public TextView scanCountText;

    public RecyclerView recyclerView;
    public SendingAdapter adapter;
    /**
     * loadFaxList swaps in a new list rather than editing this one. FaxListTask walks a copy of
     * whatever list is here when it starts.
     */
    public ArrayList<Map<String, Object>> faxList = new ArrayList<>();

    // State read and written by the sync, purchase and dialog helpers (app/base, app/listeners).
    public String identityId;
    public String userId;
    public String callerId;
    public String pendingSku;
    public String oldPrice;
    public String newPrice;
    /**
     * Uuid of the card fax that FaxListTask last found failed. It is set just before message 12 is
     * sent.
     */
    public long lastFaxUuid;
    public List<String> subscriptionSkus = new ArrayList<>();
    public List<String> iabSkus = new ArrayList<>();
    public List<String> receiveSkus = new ArrayList<>();
    /** The billing client: plan prices, owned purchases still to consume or acknowledge. */
    public BillingClientImpl billingManager;
    public AppsFlyerLib appsFlyer;
    /** Price and credits of the last credit pack verified (analytics, app/base/OrderVerifyListener). */
    public float purchaseRevenue;
    public int purchaseCredits;
    public boolean recSubscribed = false;
    /**
     * Guards the bar rotation: animHandler ignores message 1 while this is false, and
     * stopAnimations clears it together with every queued message.
     */
    public boolean isAnimating = false;
    public SkuDetails skuDetails;
    public Handler animHandler;
    /** Messages of the sync loop (SyncRunnable) to this screen. */
    public Handler messageHandler;
    public Dialog holidayDialog;
    public Dialog rateDialog;
    public Dialog oopsDialog;
    public AlertDialog pendingDialog;
    public AlertDialog dmaDialog;
    public View topSubLayout;
    public View buyCreditLayout;
    public View thanksgivingButton;
    public View sendSubBar;
    public View receiveSubBar;
    public View recArchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);

        // A themeMode of 1 selects night. Below Android 10 (Q) the night style is applied by hand
        // here, and it must come before setContentView to reach the inflated views. nightMode is
        // then passed to the card adapter so the cards match.
        themeMode = prefs.getInt("app_theme", 0);
        int nightMode = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && themeMode == 1) {
            setTheme(R.style.AppTheme_night);
            nightMode = 1;
        }
        setContentView(R.layout.activity_menu);

        // One writable database is shared by everything on this screen and by the static helpers.
        // It is opened here on the main thread, before any background work can use it.
        database = new FaxDatabaseHelper(this).getWritableDatabase();
        db = database;
        executor = Executors.newSingleThreadExecutor();
        appDir = AppUtils.getFileDataPath(this);
        // Set before the sync thread is started further down, because that loop only runs while
        // this flag is true.
        activeFlag = true;
        analytics = FirebaseAnalytics.getInstance(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        boldTypeface = Typeface.DEFAULT_BOLD;
        identityId = prefs.getString("IdentityId", "");
        recSubscribed = prefs.getBoolean("rec_subscribed", false);
        // Arrays.asList gives fixed-size lists. The SKU lists are only searched with contains and
        // cannot be added to.
        subscriptionSkus = Arrays.asList(getResources().getStringArray(R.array.iab_sub_sku));
        receiveSkus = Arrays.asList(getResources().getStringArray(R.array.receive_skus));
        iabSkus = Arrays.asList(getResources().getStringArray(R.array.iab_suks));
        appsFlyer = AppsFlyerLib.getInstance();

        pointText = (TextView) findViewById(R.id.point_tv);
        receivedCountText = (TextView) findViewById(R.id.received_count_tv);
        failedCountText = (TextView) findViewById(R.id.failed_count_tv);
        draftCountText = (TextView) findViewById(R.id.draft_count_tv);
        sentCountText = (TextView) findViewById(R.id.sent_count_tv);
        scanCountText = (TextView) findViewById(R.id.scan_count_tv);

        recyclerView = (RecyclerView) findViewById(R.id.fax_list_rv);
        // The cards scroll sideways. The adapter gets the night flag and the screen width before
        // it is attached, and its callback is a MenuActivityTask bound to this screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SendingAdapter(this, nightMode);
        adapter.width = screenWidth;
        adapter.callback = new MenuActivityTask(this);
        recyclerView.setAdapter(adapter);

        // The subscribe bars open the plans screen (send plans, or receive plans for a fax number).
        topSubLayout = findViewById(R.id.top_sub_ll);
        sendSubBar = findViewById(R.id.send_sub_bar);
        receiveSubBar = findViewById(R.id.receive_sub_bar);
        buyCreditLayout = findViewById(R.id.buy_credit_ll);
        thanksgivingButton = findViewById(R.id.thanksgiving_bt);
        sendSubBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, SubscribeActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("enter_page", 0);
                // Both subscribe bars and the holiday button return under REQUEST_RECEIVE.
                // onActivityResult therefore re-reads the plan flags after any of them, whatever
                // the result code.
                startActivityForResult(intent, REQUEST_RECEIVE);
            }
        });
        receiveSubBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, SubscribeActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, REQUEST_RECEIVE);
            }
        });
        // The credit store, the holiday sale's plans (shown while a sale runs), settings and a new fax.
        buyCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MenuActivity.this, BuyCreditsActivity.class), REQUEST_CREDITS);
            }
        });
        // A holidayDay of -1 hides the button; 0 or more shows it. The value is read only once,
        // when the screen is created.
        thanksgivingButton.setVisibility(MyApplication.holidayDay > -1 ? View.VISIBLE : View.GONE);
        thanksgivingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, HolidayActivity.class);
                intent.putExtra("enter_page", 0);
                startActivityForResult(intent, REQUEST_RECEIVE);
            }
        });
        findViewById(R.id.settings_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, NewSettingActivity.class));
            }
        });
        // Free credits: the rewarded-video screen (three a day).
        findViewById(R.id.free_credits_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, ShowRewardAdActivity.class));
            }
        });
        findViewById(R.id.new_fax_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MenuActivity.this, SendFaxActivity.class), REQUEST_SEND);
            }
        });
        // The daily free-credits notice, while its reminder is on in Settings (pref notifi).
        if (getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE).getBoolean("notifi", false)) {
            AppUtils.setFreeCreditsReminder(this, true);
        }

        // Created before message 15 is queued just below and before the sync thread starts. The
        // static purchase helpers also post through it.
        messageHandler = new UiHandler(this);
        // Opened from the notice that the fax number's plan expired (FcmReceiver): offer the plans.
        if (getIntent().hasExtra("notice_sku")) {
            messageHandler.sendEmptyMessage(15);
        }
        // Message 1: while neither plan is held, the subscribe bars take turns, each faded in: the
        // receive bar for ten seconds, then the send bar (MenuFadeAnimationListener hides the
        // receive bar once it is in and comes back here ten seconds later).
        animHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message that arrives after stopAnimations does nothing, so buying a plan in
                // the middle of a rotation leaves the bars as updateSubscriptionBanner set them.
                if (!isAnimating) {
                    return;
                }
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(500);
                // If the send bar is shown and the receive bar hidden, the bars swap to receive
                // and the handler comes back in ten seconds. Any other state takes the else branch
                // and fades the send bar back in; that includes the first run, when both bars are
                // visible.
                if (sendSubBar.getVisibility() == View.VISIBLE && receiveSubBar.getVisibility() != View.VISIBLE) {
                    sendSubBar.setVisibility(View.GONE);
                    receiveSubBar.setVisibility(View.VISIBLE);
                    receiveSubBar.startAnimation(fadeIn);
                    sendEmptyMessageDelayed(1, 10000);
                } else {
                    sendSubBar.setVisibility(View.VISIBLE);
                    fadeIn.setAnimationListener(new MenuFadeAnimationListener(MenuActivity.this));
                    sendSubBar.startAnimation(fadeIn);
                }
            }
        };
        // Must run after animHandler exists, because with neither plan held it starts the rotation
        // at once.
        updateSubscriptionBanner();
        // The cloud sync loop runs while this screen exists (it stops when activeFlag is cleared).
        new Thread(new SyncRunnable(this)).start();

        // Billing: once connected, the plans' prices are read and owned purchases that are still
        // pending (credit packs) or unacknowledged (subscriptions) are completed.
        billingManager = new BillingClientImpl(this, new NoOpPurchaseUpdateListener());
        // The connection opened here is closed by endConnection in onDestroy.
        billingManager.startConnection(new BillingSkuListener(this));

        // Receiving is for subscribers only: the listener opens the plans screen otherwise.
        findViewById(R.id.received_ll).setOnClickListener(new ReceiveClickListener(this));
        findViewById(R.id.failed_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, FaxActivity.class);
                intent.putExtra("count", failedCount);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.draft_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, DraftActivity.class);
                intent.putExtra("count", draftCount);
                startActivity(intent);
            }
        });
        findViewById(R.id.sent_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, SentActivity.class);
                intent.putExtra("count", sentCount);
                startActivity(intent);
            }
        });
        findViewById(R.id.scan_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, DocumentActivity.class);
                intent.putExtra("count", scannerCount);
                startActivity(intent);
            }
        });
        findViewById(R.id.trash_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, TrashActivity.class));
            }
        });

        // The rating prompt (shown by UiHandler message 11) and the DMA consent dialog.
        View rateView = LayoutInflater.from(this).inflate(R.layout.rate_app_dialog, null);
        // Both dialogs are built once, here, and only shown later through UiHandler messages.
        // Their listeners stay bound to this activity for as long as it lives.
        rateDialog = new Dialog(this);
        rateDialog.setContentView(rateView);
        rateView.findViewById(R.id.rate_tv).setOnClickListener(new RateAppClickListener(this));
        rateView.findViewById(R.id.cancel_iv).setOnClickListener(new MenuDismissClickListener(this));
        rateDialog.setOnDismissListener(new RateDismissListener(this));
        // A fax on the cards that failed (UiHandler message 12): reopen it to send again, write
        // to support, or close.
        View oopsView = LayoutInflater.from(this).inflate(R.layout.oops_dialog, null);
        oopsDialog = new Dialog(this);
        oopsDialog.setOwnerActivity(this);
        oopsDialog.setContentView(oopsView);
        oopsView.findViewById(R.id.resend_tv).setOnClickListener(new OpenFaxClickListener(this));
        oopsView.findViewById(R.id.feedback_tv).setOnClickListener(new FeedbackEmailClickListener(this));
        oopsView.findViewById(R.id.cancel_iv).setOnClickListener(new MenuCloseClickListener(this));
        // Asks the consent SDK for the current consent status of the publisher id. The answer goes
        // to ConsentUpdateListener along with this screen and the same ConsentInformation
        // instance.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[]{Activity_Welcome.CONSENT_PUBLISHER_ID},
                new ConsentUpdateListener(this, consentInformation));
    }

    /** The DMA dialog, shared with the welcome screen. */
    public void showDmaDialog() {
        // The previous dialog is passed in, and whatever comes back replaces it in dmaDialog.
        dmaDialog = Activity_Welcome.showDmaDialog(this, prefs, dmaDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and cards are read again whenever the screen comes back, since the other screens
        // change them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Counts come before cards because the rating check below reads sentCount, which
                // refreshCounts has just set on this same thread.
                refreshCounts();
                loadFaxList(MenuActivity.this);
                // Once a fax has been sent, the rating prompt is offered until rated or dismissed twice.
                if (sentCount > 0 && prefs.getBoolean("canrate", true)) {
                    messageHandler.sendEmptyMessage(11);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing activeFlag ends the sync loop at its next check. shutdown still lets an already
        // queued refresh finish, but it makes FaxListTask skip any further reloads.
        activeFlag = false;
        executor.shutdown();
        billingManager.endConnection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the plan and credit screens can change the plan flags, so only their returns
        // refresh the bars. REQUEST_SEND results need nothing here, because onResume reloads
        // counts and cards anyway.
        if (requestCode == REQUEST_RECEIVE || requestCode == REQUEST_CREDITS) {
            updateSubscriptionBanner();
        }
    }

    /** The key of a new credit ledger row: the local time as 17 digits (yyyyMMddHHmmssSSS). */
    public String getUserKey() {
        // Every field is zero-padded to a fixed width, so keys made this way sort in time order
        // when compared as strings.
        return AppUtils.formatTimestampCompact(AppUtils.getCurrentTime());
    }

    /**
     * Acknowledges an owned subscription that is not acknowledged yet (at most 3 tries, 500 ms
     * apart); isLast marks the last purchase of the list.
     */
    public void consumePurchase(Purchase purchase, int attempt, boolean isLast) {
        // attempt counts from 0: calls with 0, 1 and 2 go out, and a call with 3 stops. A purchase
        // without a token is never sent.
        if (attempt >= 3 || purchase.getPurchaseToken() == null) {
            return;
        }
        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = purchase.getPurchaseToken();
        billingManager.acknowledgePurchase(params, new PurchaseVerifier(this, purchase, isLast, attempt));
    }

    /**
     * The outcome of acknowledging an owned subscription: on success it is stored as the send
     * (has_subscribed) or receive (rec_subscribed) plan and its receipt is verified; otherwise the
     * acknowledgement is tried again.
     */
    public static final class PurchaseVerifier implements AcknowledgePurchaseResponseListener {
        public final MenuActivity menu;
        public final Purchase purchase;
        public final boolean purchaseFlag;
        public final int attempt;

        public PurchaseVerifier(MenuActivity menu, Purchase purchase, boolean purchaseFlag, int attempt) {
            this.menu = menu;
            this.purchase = purchase;
            this.purchaseFlag = purchaseFlag;
            this.attempt = attempt;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Any response code other than 0 (OK in the billing library) schedules
            // PurchaseUpdateRunnable with this verifier and attempt + 1 after 500 ms.
            // consumePurchase stops the chain once the count reaches 3.
            if (billingResult.getResponseCode() != 0) {
                menu.messageHandler.postDelayed(new PurchaseUpdateRunnable(this, attempt + 1), 500L);
                return;
            }
            // Only the first SKU decides the plan. An empty SKU list gives "", which no receive
            // list holds, so that purchase is stored as a send plan.
            String sku = purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0);
            SharedPreferences.Editor editor = menu.prefs.edit();
            // A receive plan keeps its id, token and time as separate keys, because
            // syncReceiveSubscription reads rec_subscriptionId and rec_purchaseToken. The send
            // plan keeps the whole purchase JSON, which syncSendSubscription parses back into a
            // Purchase.
            if (menu.receiveSkus.contains(sku)) {
                editor.putBoolean("rec_subscribed", true)
                        .putString("rec_subscriptionId", sku)
                        .putString("rec_purchaseToken", purchase.getPurchaseToken())
                        .putLong("rec_subscribeAt", purchase.getPurchaseTime());
            } else {
                editor.putBoolean("has_subscribed", true)
                        .putString("my_subscription", purchase.getOriginalJson())
                        .putString("sku", sku);
            }
            // commit writes synchronously, so the flags are stored before message 0 is sent and
            // before the history query starts.
            editor.commit();
            // Without a signed-in identity the purchase is kept only in preferences and the
            // database row is not updated.
            if (!TextUtils.isEmpty(menu.identityId)) {
                FaxDao.updateUserPurchase(menu.database, purchase, AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis()), menu.identityId);
            }
            menu.messageHandler.sendEmptyMessage(0);
            // The history query gets this verifier and the SKU that was pending on this screen.
            OrderVerifier.getInstance(menu).startSubsQuery(new HistoryQueryListener(this, menu.pendingSku));
        }
    }

    /** Analytics of a verified subscription; fromPlans marks one bought on the plans screen. */
    public static void logPurchaseEvent(MenuActivity menu, String sku, boolean fromPlans) {
        Bundle bundle = new Bundle();
        bundle.putString("sku", sku);
        bundle.putString("type", menu.receiveSkus.contains(sku) ? "receive" : "send");
        // The event name is subscribe_success for a purchase made on the plans screen and
        // subscribe_renew otherwise. The type is receive when the SKU is in the receive list,
        // otherwise send.
        menu.analytics.logEvent(fromPlans ? "subscribe_success" : "subscribe_renew", bundle);
    }

    /**
     * The send plan's state from the subscription check: the given purchase, else the stored one
     * (my_subscription). has_subscribed stays set only while the check's expiry time is ahead.
     * Runs off the main thread.
     */
    public static void syncSendSubscription(MenuActivity menu, Purchase purchase, String identityId) {
        String sku = null;
        String token = null;
        if (purchase != null) {
            sku = purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
            token = purchase.getPurchaseToken();
        } else {
            String stored = menu.prefs.getString("my_subscription", null);
            if (stored != null) {
                try {
                    // The stored JSON becomes a Purchase again with an empty signature. If parsing
                    // fails, sku and token stay null and the flag is cleared below.
                    Purchase storedPurchase = new Purchase(stored, "");
                    sku = storedPurchase.getSkus().isEmpty() ? null : storedPurchase.getSkus().get(0);
                    token = storedPurchase.getPurchaseToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Without both a SKU and a token nothing can be checked, so the send plan counts as not
        // held.
        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(token)) {
            menu.prefs.edit().putBoolean("has_subscribed", false).commit();
            return;
        }
        long expiry = checkSubscription(menu, sku, token);
        // checkSubscription returns 0 on any failure, so a network error or a refused check also
        // clears has_subscribed until a later check succeeds.
        menu.prefs.edit().putBoolean("has_subscribed", expiry > AppUtils.getNetworkTimeMillis()).commit();
    }

    /**
     * The receive plan's state from the subscription check (rec_subscriptionId/rec_purchaseToken,
     * or the given purchase); rec_subscribed stays set only while the expiry time is ahead. With
     * notify, message 17 tells the days left of sku. Runs off the main thread.
     */
    public static void syncReceiveSubscription(MenuActivity menu, Purchase purchase, String identityId, boolean notify, String sku, long now) {
        // The stored receive plan comes first. A given purchase that has a SKU replaces both the
        // id and the token.
        String subscriptionId = menu.prefs.getString("rec_subscriptionId", null);
        String token = menu.prefs.getString("rec_purchaseToken", null);
        if (purchase != null && !purchase.getSkus().isEmpty()) {
            subscriptionId = purchase.getSkus().get(0);
            token = purchase.getPurchaseToken();
        }
        if (TextUtils.isEmpty(subscriptionId) || TextUtils.isEmpty(token)) {
            menu.prefs.edit().putBoolean("rec_subscribed", false).commit();
            return;
        }
        long expiry = checkSubscription(menu, subscriptionId, token);
        // A positive now is used as given, which keeps the flag and the day count on the caller's
        // clock. Zero or less fetches the network time instead.
        long current = now > 0 ? now : AppUtils.getNetworkTimeMillis();
        menu.prefs.edit().putBoolean("rec_subscribed", expiry > current).commit();
        if (notify && expiry > current) {
            // Whole days left, rounded down. For example, an expiry 216,000,000 ms ahead (2.5
            // days) gives arg1 = 2. The sku travels as the message's obj.
            Message message = menu.messageHandler.obtainMessage(17, (int) ((expiry - current) / 86400000L), 0, sku);
            menu.messageHandler.sendMessage(message);
        }
    }

    /** The subscription check (POST): the plan's expiry time in ms, 0 when unknown or refused. */
    public static long checkSubscription(Context context, String subscriptionId, String token) {
        HttpURLConnection conn = null;
        try {
            // The plan id and token travel in the URL that AppUtils builds. The POST body is
            // empty, and closing the output stream at once sends the request.
            conn = (HttpURLConnection) new URL(AppUtils.buildPurchaseUrl(context, subscriptionId, token)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.getOutputStream().close();
            // Any status other than 200 returns 0, which both sync methods treat as an expired
            // plan.
            if (conn.getResponseCode() != 200) {
                return 0;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            // A reply without expirytime also gives 0. A body that is not JSON throws, lands in
            // the catch and returns 0 as well.
            return new JSONObject(body.toString()).optLong("expirytime", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // disconnect runs on every path, including both early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Accessors used by the background helpers of this screen (activity/SyncRunnable).

    public static boolean getActiveFlag(MenuActivity activity) {
        return activity.activeFlag;
    }

    public static SharedPreferences getPrefs(MenuActivity activity) {
        return activity.prefs;
    }

    public static SQLiteDatabase getDatabase(MenuActivity activity) {
        return activity.database;
    }

    public static ExecutorService getExecutor(MenuActivity activity) {
        return activity.executor;
    }

    public static String getAppDir(MenuActivity activity) {
        return activity.appDir;
    }

    public static long getCredits(MenuActivity activity) {
        return activity.credits;
    }

    /**
     * Only holds until the next refreshCounts, which recomputes credits from the database or the
     * preferences.
     */
    public static void setCredits(MenuActivity activity, long credits) {
        activity.credits = credits;
    }

    public static List<String> getSubscriptionSkus(MenuActivity activity) {
        return activity.subscriptionSkus;
    }

    /**
     * Credits kept on this device before signing in (Sender rows without an email) become the
     * account's; they are uploaded as the identity's credits by the sync loop.
     */
    public static void transferCredits(MenuActivity activity, String account, String identityId) {
        // The where clause matches both empty and null emails, so rows written either way are
        // moved. upload 0 marks each moved row for the sync loop's next upload.
        ContentValues values = new ContentValues();
        values.put("email", account);
        values.put("upload", 0);
        activity.database.update("Sender", values, "email = '' or email is null", null);
    }

    /** The account was deleted on another device: this device's data and settings go too. */
    public static void deleteAccount(MenuActivity activity, long deleteAt) {
        // Tables are cleared first, then every preference, including the identity and the plan
        // flags. Finally the fax number held in MyApplication is dropped.
        FaxDao.clearAllTables(activity.database);
        activity.prefs.edit().clear().commit();
        MyApplication.faxNumber = null;
    }

    /** Marks the user banned, locally and in the cloud user record (once per process). */
    public static void blockUserById(MenuActivity activity, String identityId) {
        // An isBanned of 0 lets the first call through. It is set to 1 before any write, so later
        // calls in the same process do nothing, whatever became of the cloud write.
        if (MyApplication.isBanned == 0) {
            String banTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
            MyApplication.isBanned = 1;
            FaxDao.banUser(activity.database, identityId, banTime);
            try {
                AwDbUtils.setUserBlackList(identityId, 1, banTime);
                // The local row is marked uploaded only after the cloud write returns. If that
                // write throws, the mark is skipped.
                FaxDao.markUserUploaded(activity.database, banTime, identityId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A folder deleted here but live in the cloud: the local delete is written to the cloud. */
    public static void copyFolderToDb(MenuActivity activity, String folderId, String identityId) {
        // One timestamp serves both the cloud record and the local upload mark, so both carry the
        // same updateAt.
        String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
        AwDeleteFax folder = new AwDeleteFax();
        folder.setFaxID(folderId);
        folder.setUserID(identityId);
        folder.setIsDelete(1);
        folder.setToTrash(0);
        folder.setUpdateAt(updateAt);
        AwDbUtils.deleteFax(folder);
        FaxDao.markFolderUploadedById(activity.database, folderId, updateAt);
    }

    /** A fax deleted here (the cursor's row) but live in the cloud: the delete is written there. */
    public static void copyFaxFromCursor(MenuActivity activity, Cursor cursor, String identityId) {
        // faxid is looked up by column name, so the cursor must include that column. The cursor's
        // position is used as it is and never moved here.
        String faxId = cursor.getString(cursor.getColumnIndex("faxid"));
        String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
        AwDeleteFax fax = new AwDeleteFax();
        fax.setFaxID(faxId);
        fax.setUserID(identityId);
        fax.setIsDelete(1);
        fax.setToTrash(0);
        fax.setUpdateAt(updateAt);
        AwDbUtils.deleteFax(fax);
        FaxDao.markFaxUploadedByFaxId(activity.database, faxId, updateAt);
    }

    /**
     * The subscribe bars show while the send or receive plan is not subscribed; with neither, they
     * take turns (startBannerAnimation).
     */
    public void updateSubscriptionBanner() {
        boolean subscribed = prefs.getBoolean("has_subscribed", false);
        recSubscribed = prefs.getBoolean("rec_subscribed", false);
        if (!subscribed && !recSubscribed) {
            // A rotation already running is left alone, so a second call doesn't queue a second
            // message 1 and double the pace.
            if (!isAnimating) {
                startBannerAnimation();
            }
            return;
        }
        // With at least one plan held, the rotation stops and each bar shows only while its own
        // plan is missing. For example, with send held and receive not, the send bar is gone and
        // the receive bar is shown.
        stopAnimations();
        sendSubBar.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        receiveSubBar.setVisibility(recSubscribed ? View.GONE : View.VISIBLE);
    }

    public void stopAnimations() {
        isAnimating = false;
        sendSubBar.clearAnimation();
        receiveSubBar.clearAnimation();
        // Passing null removes every pending message and callback, including a queued ten-second
        // message 1.
        animHandler.removeCallbacksAndMessages(null);
    }

    public void startBannerAnimation() {
        isAnimating = true;
        animHandler.sendEmptyMessage(1);
    }

    /**
     * Looks up the cards' faxes that are still being sent (status 1) at the fax provider; a
     * completed one becomes sent (4, with its delivery time) or failed (2, with the error), to be
     * uploaded by the sync loop. The cards are reloaded when one changed.
     */
    public final class FaxListTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean changed = false;
            // Walks a copy, because loadFaxList may replace faxList from the executor while the
            // network calls below are running.
            for (Map<String, Object> fax : new ArrayList<>(faxList)) {
                int faxId = 0;
                try {
                    // faxid is stored as text. A null value becomes the string "null" and a
                    // non-numeric one fails to parse; both leave faxId at 0, and the card is
                    // skipped.
                    faxId = Integer.parseInt(fax.get("faxid") + "");
                } catch (NumberFormatException e) {
                    // not sent yet
                }
                // Only cards in status 1 that have a provider id are looked up. Received and sent
                // cards are passed over.
                if (((Integer) fax.get("status")) != 1 || faxId <= 0) {
                    continue;
                }
                try {
                    // One blocking provider lookup for each sending fax, made on the AsyncTask's
                    // background thread.
                    Fax sent = AppContainer.get(MenuActivity.this).fax.retrieve(faxId);
                    // Any other provider status means the fax is still in progress, so its row
                    // stays at status 1 and is checked again on a later run.
                    if (!"success".equals(sent.status) && !"failure".equals(sent.status)) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    if ("success".equals(sent.status)) {
                        values.put("status", 4);
                        // A missing completedAt stores 0 as the delivery time.
                        values.put("deliveredAt", sent.completedAt == null ? 0 : sent.completedAt.getTime());
                    } else {
                        values.put("status", 2);
                        // The error message comes from the first recipient only, and is empty when
                        // there are no recipients.
                        values.put("error", sent.recipients.isEmpty() ? "" : sent.recipients.get(0).errorMessage);
                        // the oops dialog offers this fax
                        lastFaxUuid = (Long) fax.get("uuid");
                        // The message goes through the handler, so the dialog is shown on the main
                        // thread. If several faxes fail in one run, lastFaxUuid may already hold a
                        // later one by the time a message is handled.
                        messageHandler.sendEmptyMessage(12);
                    }
                    values.put("updateAt", AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis()));
                    // A fresh updateAt together with upload 0 queues the change for the sync loop.
                    values.put("upload", 0);
                    // Exceptions are caught for each fax, so one failed lookup or update doesn't
                    // stop the others, and that row is not counted as changed.
                    database.update("Faxinfo", values, "uuid = ?", new String[]{fax.get("uuid") + ""});
                    changed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // Reloads only when a row changed, and never after onDestroy has shut down the
            // executor, which would reject the task.
            if (changed && !executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshCounts();
                        loadFaxList(MenuActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Reads the credit balance and the item counts, then shows them on the main thread. Runs off
     * the main thread.
     */
    public void refreshCounts() {
        String account = prefs.getString("account", "");
        // When signed in, credits are the sum over the account's Sender rows; when signed out,
        // they are the balance kept in preferences.
        if (!TextUtils.isEmpty(account)) {
            credits = FaxDao.sumSenderPhones(database, account);
        } else {
            credits = prefs.getLong("credits", 0);
        }
        receivedCount = FaxDao.countFaxesByStatus(database, 0);
        failedCount = FaxDao.countFaxesByStatus(database, 2);
        draftCount = FaxDao.countFaxesByStatus(database, 3);
        sentCount = FaxDao.countFaxesByStatus(database, 4);
        scannerCount = countScannedDocuments(new File(appDir + "/scanner"));
        // Views may only be touched on the main thread, so display is handed over there.
        // showCounts shows whatever the fields hold when it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCounts();
            }
        });
    }

    /**
     * A count of zero hides its badge.
     */
    public void showCounts() {
        // The credit balance is always shown, even at 0; only the badges below hide when empty.
        pointText.setText(credits + "");
        showCount(receivedCountText, receivedCount);
        showCount(failedCountText, failedCount);
        showCount(draftCountText, draftCount);
        showCount(sentCountText, sentCount);
        showCount(scanCountText, scannerCount);
    }

    private static void showCount(TextView view, int count) {
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(count + "");
        } else {
            view.setVisibility(View.GONE);
            view.setText("");
        }
    }

    /**
     * Scanned documents under the scanner root (DocumentActivity's layout): each directory is a
     * document, except "_FOLDER" directories, whose documents are counted inside them.
     */
    public static int countScannedDocuments(File dir) {
        int count = 0;
        // listFiles returns null when the folder is missing or unreadable, which gives 0. Plain
        // files are never counted. For example, a root holding A, B_FOLDER (with C and D inside)
        // and one file counts 3.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (child.getName().endsWith("_FOLDER")) {
                        count += countScannedDocuments(child);
                    } else {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Loads the cards: faxes being sent, and received or sent faxes that are not cleared yet,
     * newest first. Runs off the main thread; the adapter is updated on it.
     */
    public static void loadFaxList(final MenuActivity activity) {
        final ArrayList<Map<String, Object>> list = new ArrayList<>();
        // A card is a fax in status 1, or a fax in status 0 or 4 whose isClear is null or 0. Rows
        // that are deleted or in the trash are left out, and "is not 1" also keeps rows where
        // those columns are null.
        Cursor cursor = activity.database.rawQuery("select uuid, date, pages, recipient, status, path, number, tittle, faxid, phone, thumbnail from Faxinfo"
                + " where (status = 1 or ((status = 0 or status = 4) and (isClear is null or isClear = 0)))"
                + " and isDelete is not 1 and toTrash is not 1 order by date desc", null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<>();
            map.put("uuid", cursor.getLong(0));
            map.put("date", cursor.getString(1));
            map.put("pages", cursor.getInt(2));
            map.put("recipient", cursor.getString(3));
            map.put("status", cursor.getInt(4));
            map.put("path", cursor.getString(5));
            map.put("number", cursor.getString(6));
            // The tittle column reaches the adapter under the key areaCode, and the phone column
            // under fromNumber.
            map.put("areaCode", cursor.getString(7));
            map.put("faxid", cursor.getString(8));
            map.put("fromNumber", cursor.getString(9));
            map.put("thumbnail", cursor.getString(10));
            list.add(map);
        }
        cursor.close();
        // Assigned before the adapter is updated, so FaxListTask sees the new cards at once. The
        // adapter receives this same list object.
        activity.faxList = list;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adapter.setItems(list);
                activity.adapter.notifyDataSetChanged();
                // The card strip is hidden whenever no fax qualifies.
                activity.recyclerView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
