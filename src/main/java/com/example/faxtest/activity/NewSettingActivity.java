/*
 * Settings screen for the account, credits, send and receive subscriptions, caller id, drive
 * entries, and the theme, notification and passcode switches; it also runs sign-in and the sync
 * that follows. Google sign-in returns to onActivityResult, which starts UserSyncTask. Its result
 * either uploads local data through CopyDataToAwsDb and copyDataListener or goes straight to
 * credit syncing, and SubscriptionSyncTask then refreshes the subscription flags. Background tasks
 * share the single-thread executor, so they run one at a time in submission order. They report
 * through messageHandler, and prefs plus the database opened in onCreate hold the shared state.
 */
package com.example.faxtest.activity;

import com.example.faxtest.fragment.TrashActivity;
import com.example.faxtest.subscribe.SubscribeActivity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DatasetMetadata;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AsyncTask.CopyDataToAwsDb;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeviceTable;
import com.example.faxtest.AwTools.AwSetBlackList;
import com.example.faxtest.AwTools.AwUpdateDeviceToken;
import com.example.faxtest.AwTools.AwUpdateDueDate;
import com.example.faxtest.AwTools.AwUpdateReceiveDueDate;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.AwTools.SyncUtils;
import com.example.faxtest.Activity_Faq;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.help.HelpActivity;
import com.example.faxtest.view.SettingItemView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.SubscriptionPagerAdapter;
import app.base.AwsSyncLogCallback;
import app.base.BiometricAuthCallback;
import app.base.ShareCallerIdListener2;
import app.base.StatusBarActivity;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import compat.ContextExecutors;
import app.identity.CloudIdentityManager;
import app.theme.NightModeUtils;
import app.util.AppUtils;
import app.util.CheckChangeListener;
import app.util.PageSizeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both plain clicks and switch changes. onClick handles the tappable items and
 * onCheckChange handles the theme, passcode and notification switches, each told apart by view id.
 */
public class NewSettingActivity extends StatusBarActivity implements View.OnClickListener, CheckChangeListener {

    public static final int DEFAULT_FLAG = 0;
    public TextView driveTitle;
    public TextView accountTitle;
    public TextView supportTitle;
    public TextView otherTitle;
    public LinearLayout driveBlock;
    public SettingItemView accountItem;
    public SettingItemView sendSubItem;
    public SettingItemView receiveSubItem;
    public SettingItemView creditItem;
    public SettingItemView callerIdItem;
    public SettingItemView historyItem;
    public SettingItemView helpItem;
    public SettingItemView feedbackItem;
    public SettingItemView trashItem;
    public SettingItemView privacyItem;
    public SettingItemView passcodeItem;
    public SettingItemView themeItem;
    public SettingItemView manageSubItem;
    public TextView deleteAccountView;
    public SettingItemView notifiItem;
    public SettingItemView faqItem;
    public SettingItemView notifiEmailItem;

    public String account;
    /**
     * Set to 1 only when onCreate loaded the night layout, which happens below API 29 with
     * "app_theme" 1. It selects the night dialog layouts and is handed to the pager adapter.
     */
    public int themeMode = 0;
    public ProgressDialog progressDialog;
    /**
     * Mirrors the "app_theme" preference, with 1 for night and 0 otherwise; onCheckChange rewrites
     * it.
     */
    public int appTheme;


    /**
     * Number last built by the caller-id item, in the form "+1 " followed by US formatting. It
     * stays on the activity that ShareCallerIdListener2 receives.
     */
    public String callerId;

    public SettingItemView driveBoxItem;
    public SettingItemView dropboxItem;
    public SettingItemView googleDriveItem;
    public SettingItemView oneDriveItem;

    /**
     * Separate preferences file that holds the "notifi" flag behind the notification switch.
     */
    public SharedPreferences notifiPrefs;
    public SharedPreferences prefs;
    public String identityId;
    /**
     * Working passcode while the passcode dialog is open. When it is null or empty, the next four
     * digits are a first entry; otherwise they are compared against it. The dialog's dismiss
     * listener resets it to null.
     */
    public String pdfPasscode;
    /**
     * Entry field of the passcode dialog shown most recently; each showPasscodeDialog call
     * replaces it, and PasscodeTextWatcher and ConfirmHintRunnable write into it.
     */
    public EditText passcodeEditText;
    /**
     * Counts part-copies that copyDataListener has heard succeed. It is reset to 0 before each
     * copy run and again after all parts finish.
     */
    public int pendingCopyCount = 0;
    /**
     * One worker thread, so every task started with executeOnExecutor(executor, ...) waits for
     * those queued before it and never runs alongside them.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Opened once in onCreate and shared by the UI code, the background tasks and banUser.
     */
    public SQLiteDatabase database;
    public FirebaseAnalytics analytics;
    public View pointView1, pointView2;
    public LinearLayout pointLayout;
    /**
     * True while "pdf_passcode" holds a value. onCheckChange reacts to the passcode switch only
     * when the switch disagrees with this.
     */
    public boolean passcodeEnabled = false;

    /**
     * Message codes: 1 closes progressDialog, 2 closes it and shows a failure toast, and 1001
     * finishes account deletion. SettingHandler ignores any other code.
     */
    public SettingHandler messageHandler = new SettingHandler(this);
    public BiometricPrompt.PromptInfo promptInfo;
    public BiometricPrompt biometricPrompt;
    public Switch biometricSwitch;
    /**
     * Closed by message 1001 in SettingHandler before the app restarts.
     */
    public ProgressDialog deleteProgressDialog ;

    /**
     * When true, an already-copied UserSyncTask result runs CreditsSyncTask on the executor
     * instead of CreditSyncRunnable, and the flag is cleared.
     */
    public Boolean resyncFlag = false;
    public ViewPager viewPager;
    public SubscriptionPagerAdapter pagerAdapter;
    /**
     * Size codes: 0 means the copy failed, 1 means one part finished and flag is the number of
     * parts expected, and 2 means finished with nothing more to do.
     */
    public PageSizeListener copyDataListener = new PageSizeListener() {
        @Override
        public void onSizeChanged(int size, int flag) {
            // hasCopyData is set to false to record that the copy did not finish, and message 2
            // closes the dialog with a failure toast.
            if (size == 0) {
                //copy failed
                prefs.edit().putBoolean("hasCopyData", false).commit();
                messageHandler.sendEmptyMessage(2);
            } else if (size == 1) {
                pendingCopyCount++;
                // For example, with flag 3 the first two size-1 calls only count, and the third
                // one completes the run.
                if (pendingCopyCount >=flag) {
                    prefs.edit().putBoolean("hasCopyData", true).commit();
                    String account = prefs.getString("account","");
                    String identityId = prefs.getString("IdentityId","");
                    // The balance is recomputed from the sender rows now in the local database,
                    // but only when both an account and an identity id are stored.
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(identityId)){
                        int allCredits = FaxDao.sumSenderPhones(database,account);
                        prefs.edit().putLong("credits",allCredits).commit();
                    }
                    pendingCopyCount = 0;
                    messageHandler.sendEmptyMessage(1);
                    // Queued behind any task already on the executor, so it starts only after
                    // those finish.
                    CreditsSyncTask creditsSyncTask = new CreditsSyncTask();
                    creditsSyncTask.executeOnExecutor(executor, new String[0]);
                    // The dataset update runs on its own thread, outside the executor, so it does
                    // not wait behind queued tasks.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CloudIdentityManager identityManager = new CloudIdentityManager();
                                identityManager.initialize(NewSettingActivity.this);
                                CognitoSyncManager client = identityManager.getSyncManager();
                                // Dataset metadata is refreshed from the sync service before
                                // listing, so the list includes datasets that exist only remotely.
                                client.refreshDatasetMetadata();
                                List<DatasetMetadata> myDatasets = client.listDatasets();
                                for (DatasetMetadata datasetMetadata : myDatasets) {
                                    Dataset dataset = client.openOrCreateDataset(datasetMetadata.getDatasetName());
                                    List<Record> recordList = dataset.getAllRecords();
                                    // Only datasets holding fewer than 1024 records get the
                                    // "CopyDataToAWSDb" record set to "0" and synchronized; larger
                                    // ones are left unchanged.
                                    if (recordList.size() < 1024) {
                                        dataset.put("CopyDataToAWSDb", "0");
                                        dataset.synchronize(new AwsSyncLogCallback());
                                    }

                                }

                            } catch (Exception e) {
                                // An exception on any dataset ends the whole loop and is only
                                // printed.
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }else if(size == 2){
                // Size 2 only closes the dialog; it does not touch hasCopyData or start a credit
                // sync.
                messageHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Builds the screen from stored state only: preferences and the local database decide which
     * items show and what they say, and no network call happens here.
     */
    @Override
    @SuppressLint("Range")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MODE_MULTI_PROCESS makes Android reload this file if another process changed it, so the
        // reads below see the latest stored sign-in and subscription values.
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int app_theme = prefs.getInt("app_theme", 0);
        appTheme = app_theme;
        // Below API 29 the night look is a separate style and layout chosen here. From API 29 the
        // day layout is always loaded and night mode comes from AppCompatDelegate, as set in
        // onCheckChange.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.Q){
            if (app_theme == 1) {
                themeMode = 1;
                // setTheme must come before setContentView so the night style applies to the
                // inflated views.
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.activity_setting_night);
            } else {
                themeMode = 0;
                setContentView(R.layout.activity_setting);
            }
        }else{
            themeMode = 0;
            setContentView(R.layout.activity_setting);
        }

        analytics = FirebaseAnalytics.getInstance(this);
        // One database for the life of the activity, used here, by every task and by banUser.
        FaxDatabaseHelper dbHelper = new FaxDatabaseHelper(this);
        database = dbHelper.getReadableDatabase();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pointView1 = findViewById(R.id.point_1);
        pointView2 = findViewById(R.id.point_2);
        pointLayout = findViewById(R.id.point_ll);
        accountTitle = findViewById(R.id.account_title);
        driveTitle = findViewById(R.id.drive_title);
        supportTitle = findViewById(R.id.support_title);
        otherTitle = findViewById(R.id.other_title);
        driveBlock = findViewById(R.id.drive_block);
        accountItem = findViewById(R.id.item_account);
        creditItem = findViewById(R.id.item_credit);
        sendSubItem = findViewById(R.id.item_sendSub);
        receiveSubItem = findViewById(R.id.item_receiveSub);
        callerIdItem = findViewById(R.id.item_callerID);
        historyItem = findViewById(R.id.item_history);
        helpItem = findViewById(R.id.item_help);
        feedbackItem = findViewById(R.id.item_feedback);
        passcodeItem = findViewById(R.id.item_passcode);
        themeItem = findViewById(R.id.item_theme);
        trashItem = findViewById(R.id.item_trash);
        privacyItem = findViewById(R.id.item_privacy);
        manageSubItem = findViewById(R.id.item_manage_sub);
        deleteAccountView = findViewById(R.id.item_delete_ac);
        notifiItem = findViewById(R.id.item_notifi);
        faqItem = findViewById(R.id.item_faq);
        notifiEmailItem = findViewById(R.id.item_notifi_email);
        driveBoxItem = findViewById(R.id.item_drive_box);
        dropboxItem = findViewById(R.id.item_drive_dropbox);
        googleDriveItem = findViewById(R.id.item_drive_googledrive);
        oneDriveItem = findViewById(R.id.item_drive_onedrive);


        // The four section titles get the medium font bundled in the app's assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        accountTitle.setTypeface(typeface);
        driveTitle.setTypeface(typeface);
        supportTitle.setTypeface(typeface);
        otherTitle.setTypeface(typeface);

        accountItem.setOnClickListener(this);
        creditItem.setOnClickListener(this);
        callerIdItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        trashItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        deleteAccountView.setOnClickListener(this);
        manageSubItem.setOnClickListener(this);
        notifiEmailItem.setOnClickListener(this);
        faqItem.setOnClickListener(this);

        // The theme item's state is set before its listener is attached, so this initial value
        // cannot reach onCheckChange and restart the screen.
        themeItem.setChecked(appTheme == 1);
        themeItem.setOnCheckChangeListener(this);
        notifiItem.setOnCheckChangeListener(this);
        passcodeItem.setOnCheckChangeListener(this);

        account = prefs.getString("account", "");
        pdfPasscode = prefs.getString("pdf_passcode", null);
        // passcodeEnabled is assigned before setChecked. If the item reports this change to its
        // already attached listener, onCheckChange finds no difference and opens no dialog.
        if (TextUtils.isEmpty(pdfPasscode)) {
            passcodeEnabled = false;
            passcodeItem.setChecked(false);
        } else {
            passcodeEnabled = true;
            passcodeItem.setChecked(true);
        }

        // These flags hold the outcome of the last sync: SubscriptionSyncTask writes the first two
        // and CreditsSyncTask writes "has_credits".
        boolean hasSent = prefs.getBoolean("has_subscribed", false);
        boolean hasReceived = prefs.getBoolean("rec_subscribed", false);
        boolean hasCredits = prefs.getBoolean("has_credits",false);

        // The manage-subscriptions item is shown only when at least one subscription flag is set.
        if (!hasSent && !hasReceived){
            manageSubItem.setVisibility(View.GONE);
        }
        // With either subscription active the page dots are hidden; with both active the whole
        // pager is hidden further down.
        if (hasSent || hasReceived){
            pointLayout.setVisibility(View.INVISIBLE);
        }

        viewPager = findViewById(R.id.viewPager);
        // The night flag is given to the adapter before it is attached, so the pages are built in
        // the matching look.
        pagerAdapter = new SubscriptionPagerAdapter(this);
        pagerAdapter.nightMode = themeMode;
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Highlight the indicator dot of the visible page
                if (position == 0) {
                    // Only two dots exist, so any position other than 0 lights the second one.
                    pointView1.setBackgroundResource(R.drawable.green_point);
                    pointView2.setBackgroundResource(R.drawable.gray_point);
                } else {
                    pointView1.setBackgroundResource(R.drawable.gray_point);
                    pointView2.setBackgroundResource(R.drawable.green_point);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Plan 0 logs the send-plan events, and any other value logs the receive-plan events; both
        // then open the same screen.
        pagerAdapter.listener = new SubscriptionPagerAdapter.PlanSelectionListener() {
            @Override
            public void onPlanClicked(int plan) {
                // The bundle tags the enter events with "from" set to "setting".
                Bundle bundle = new Bundle(); bundle.putString("from","setting");
                analytics.logEvent("sub_setting",null);
                HashMap<String, String> params = new HashMap<>();
                params.put("from","setting");
                if (plan == 0) {
                    analytics.logEvent("tap_setting_unlimitedplan_learnmore",null);
                    analytics.logEvent("enter_sendsub",bundle);
                } else {
                    analytics.logEvent("tap_setting_receivefax_learnmore",null);
                    analytics.logEvent("enter_receivesub",bundle);
                }
                // SubscribeActivity receives enter_page 4, the plan index as "from", and
                // has_credits false. This screen then finishes, leaving it off the back stack.
                Intent intent = new Intent(NewSettingActivity.this, SubscribeActivity.class);
                intent.putExtra("enter_page",4);
                intent.putExtra("from",plan);
                intent.putExtra("has_credits",false);
                startActivity(intent);
                finish();
            }
        };




        // Account items are filled in only when signed in; the two else branches at the end hide
        // them instead.
        if (!TextUtils.isEmpty(account)) {
            identityId = prefs.getString("IdentityId", "");
            int credits = FaxDao.sumSenderPhones(database, account);

            // The plural form is used only above 1: 0 and 1 give "0 credit" and "1 credit", while
            // 5 gives "5 credits".
            if (credits > 1) {
                creditItem.setTitle(credits + " " + getResources().getString(R.string.credits));
            } else {
                creditItem.setTitle(credits + " " + getResources().getString(R.string.credit));
            }
            if (!TextUtils.isEmpty(identityId)) {

                // Each user-info row rewrites the subtitles and visibility below. With no row,
                // these items keep their layout defaults.
                Cursor cursor = FaxDao.queryUserInfo(database, identityId);
                while (cursor.moveToNext()) {
                    long sendDue = cursor.getLong(cursor.getColumnIndex("dueDate"));
                    String sendId = cursor.getString(cursor.getColumnIndex("subscriptionId"));
                    long receiveDue = cursor.getLong(cursor.getColumnIndex("rec_dueDate"));
                    String receiveId = cursor.getString(cursor.getColumnIndex("rec_subscriptionId"));
                    int callerIdStatus = cursor.getInt(cursor.getColumnIndex("caller_id"));
                    // The real receive number is shown only when a fax number is cached and
                    // "rec_subscribed" is set; otherwise the fixed number written here is shown,
                    // already in the formatted shape.
                    if (!TextUtils.isEmpty(MyApplication.faxNumber) && hasReceived) {
                        String number = "+1 "+ PhoneNumberUtils.formatNumber(MyApplication.faxNumber.replace("+1", ""), "US");
                        callerIdItem.setSubtitle(number);
                    } else {
                        callerIdItem.setSubtitle("+1 (201) 555-0100");
                    }
                    // Device time decides expired versus active here, while SubscriptionSyncTask
                    // uses network time.
                    long receiveDate = System.currentTimeMillis();
                    // A due date of 0 means none, and the subtitle is left unchanged. A past date
                    // gets the "expired on" text and a future one gets "expire on".
                    if (sendDue>0){
                        String dateServer = sendDue<receiveDate?getResources().getString(R.string.expired_on) + " " + AppUtils.formatMonthDayYearTime(sendDue):getResources().getString(R.string.expire_on) + " " + AppUtils.formatMonthDayYearTime(sendDue);
                        if (themeMode == 1){
                            SpannableString spannableString = new SpannableString(dateServer);
                            spannableString.setSpan(null,0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sendSubItem.setSubtitle(spannableString);
                        }else {
                            sendSubItem.setSubtitle(dateServer);
                        }
                    }

                    if (receiveDue >0){
                        String  dateReceive = receiveDue<receiveDate?getResources().getString(R.string.expired_on) + " " + AppUtils.formatMonthDayYearTime(receiveDue):getResources().getString(R.string.expire_on) + " " + AppUtils.formatMonthDayYearTime(receiveDue);
                        if (themeMode == 1){
                            SpannableString spannableString = new SpannableString(dateReceive);
                            spannableString.setSpan(null,0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            receiveSubItem.setSubtitle(spannableString);
                        }else {
                            receiveSubItem.setSubtitle(dateReceive);
                        }
                    }
                    // Visibility depends on three things: whether a send subscription id exists,
                    // whether it is still active, and whether any paid credits exist.
                    if (!TextUtils.isEmpty(sendId)) {
                        // When the subscription is expired (due date set and already past) or
                        // "has_subscribed" is false, the credit item is hidden and the
                        // notification item is kept only with has_credits.
                        if ((sendDue> 0 && sendDue<receiveDate) || !hasSent) {
                            creditItem.setVisibility(View.GONE);
                            if (!hasCredits){
                                notifiItem.setVisibility(View.GONE);
                            }
                        } else {
                            // When the subscription is active, the notification item is always
                            // hidden and the credit item is kept only with has_credits.
                            notifiItem.setVisibility(View.GONE);
                            if (!hasCredits){
                                creditItem.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Without a send subscription id, the subscription and credit items are
                        // hidden, and the notification item stays only with has_credits.
                        if (!hasCredits){
                            notifiItem.setVisibility(View.GONE);
                        }
                        sendSubItem.setVisibility(View.GONE);
                        creditItem.setVisibility(View.GONE);
                    }
                    // The receive item appears only when a receive subscription id is stored.
                    if (TextUtils.isEmpty(receiveId)) {
                        receiveSubItem.setVisibility(View.GONE);
                    }

                }
            } else {
                // Signed in but without an identity id yet: the subscription, credit and
                // notification items are all hidden.
                sendSubItem.setVisibility(View.GONE);
                creditItem.setVisibility(View.GONE);
                receiveSubItem.setVisibility(View.GONE);
                notifiItem.setVisibility(View.GONE);
            }
        } else {
            // Not signed in: the same items are hidden, and so is delete-account.
            sendSubItem.setVisibility(View.GONE);
            creditItem.setVisibility(View.GONE);
            receiveSubItem.setVisibility(View.GONE);
            notifiItem.setVisibility(View.GONE);
            deleteAccountView.setVisibility(View.GONE);
        }
        if (!hasSent && themeMode == 1){
            String summary = getResources().getString(R.string.reward_summary);
            SpannableString spannableString = new SpannableString(summary);
            spannableString.setSpan(null,0,summary.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notifiItem.setSubtitle(spannableString);
        }

        // With both subscriptions active there is no plan left to offer, so the pager is hidden
        // completely.
        if (hasSent && hasReceived){
            viewPager.setVisibility(View.GONE);
        }

        // Once signed in, the title is cleared and the email takes the subtitle line.
        if (!TextUtils.isEmpty(account)){
            accountItem.setTitle(null);
            if (themeMode == 1){
                SpannableString spannableString = new SpannableString(account);
                spannableString.setSpan(null,0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                accountItem.setSubtitle(spannableString);
            }else {
                accountItem.setSubtitle(account);
            }
        }


        // packageName + "_preferences" is the same file that
        // PreferenceManager.getDefaultSharedPreferences uses.
        notifiPrefs = getSharedPreferences(getPackageName() + "_preferences",
                Context.MODE_PRIVATE);

        // Counts the connected drives: it starts at 4 and loses one for each provider flag that is
        // false. For example, with only "dropbox" true it ends at 1 and the block shows that
        // single row.
        int isInstall = 4;

        if (prefs.getBoolean("box", false)) {

        } else {
            driveBoxItem.setVisibility(View.GONE);
            isInstall--;
        }

        if (prefs.getBoolean("dropbox", false)) {

        } else {
            dropboxItem.setVisibility(View.GONE);
            isInstall--;
        }

        if (prefs.getBoolean("googledrive", false)) {

        } else {
            googleDriveItem.setVisibility(View.GONE);
            isInstall--;
        }

        if (prefs.getBoolean("onedrive", false)) {

        } else {
            oneDriveItem.setVisibility(View.GONE);
            isInstall--;
        }

        // With no provider connected, the whole drive block is hidden.
        if (isInstall == 0) {
            driveBlock.setVisibility(View.GONE);
        }

        // The notification switch defaults to off when the flag was never stored.
        Boolean notifi = notifiPrefs.getBoolean("notifi",false);
        notifiItem.setChecked(notifi);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The switches do not arrive here; they report through
        // onCheckChange.
        switch (v.getId()) {
            case R.id.item_account:
                // When no account is stored, a tap starts sign-in; once signed in, the tap does
                // nothing.
                if (TextUtils.isEmpty(account)) {
                    signIn();
                }
                break;
            case R.id.item_credit:
                // Each tap flips whether the credit item shows its notice.
                if (creditItem.getShowNotice()) {
                    creditItem.setShowNotice(false);
                } else {
                    creditItem.setShowNotice(true);
                }
                break;
            case R.id.item_history:
                Intent intent = new Intent();
                intent.setClass(this, CreditHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.item_callerID:
                // The caller-id dialog needs a signed-in account; without one the tap starts
                // sign-in.
                if (TextUtils.isEmpty(account)) {
                    signIn();
                } else {
                    analytics.logEvent("tap_setting_callerid",null);
                    // The real fax number is used only when a number is cached and the receive
                    // subscription flag is set.
                    int userReceive = prefs.getBoolean("rec_subscribed", false)?1:0;
                    if (!TextUtils.isEmpty(MyApplication.faxNumber) && userReceive == 1) {
                        callerId = MyApplication.faxNumber;

                    } else {
                        callerId = "+12015550100";
                    }
                    // Worked example: "+12015550100" loses "+1" to become "2015550100", US
                    // formatting gives "(201) 555-0100", and the result is "+1 (201) 555-0100".
                    callerId = "+1 "+PhoneNumberUtils.formatNumber(callerId.replace("+1",""),"US");
                    // The "XXX" placeholder in the message resource is replaced by the formatted
                    // number.
                    String shareMsg = getResources().getString(R.string.shear_caller_id_msg).replace("XXX",callerId);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.caller_id);
                    builder.setMessage(shareMsg);
                    // ShareCallerIdListener2 receives the activity, whose callerId field now holds
                    // the number.
                    builder.setPositiveButton(R.string.share, new ShareCallerIdListener2(NewSettingActivity.this));
                    builder.setNegativeButton(R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
                break;
            case R.id.item_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.item_faq:
                startActivity(new Intent(this, Activity_Faq.class));
                break;
            case R.id.item_notifi_email:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.item_feedback:
                // Feedback needs sign-in too, checked here against the stored "account"
                // preference.
                if (prefs.getString("account","").equals("")){
                    signIn();
                }else {
                    analytics.logEvent("tap_select_sendfeedback",null);
                    try {
                        // The device details from buildFeedbackInfo become the mail body.
                        String deviceInfos = buildFeedbackInfo();
                        final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                        intent2.setType("plain/text");
                        final String[] receiver = new String[]{
                                "feedback@support.example"};
                        List<Intent> emailIntentList = new ArrayList<Intent>();
                        // Lists the apps that accept ACTION_SEND for this type; only these can
                        // become choices.
                        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent2,
                                0);
                        if (!resInfo.isEmpty()) {
                            for (ResolveInfo info : resInfo) {
                                // An app is kept when its package or activity name contains
                                // "mail", its package contains "inbox", or its package matches the
                                // single named one.
                                if (info.activityInfo.packageName.toLowerCase()
                                        .contains("mail")
                                        || info.activityInfo.name.toLowerCase().contains("mail")
                                        || info.activityInfo.packageName.toLowerCase()
                                        .contains("inbox")
                                        || info.activityInfo.packageName.toLowerCase()
                                        .contains("com.fsck.k9")
                                ) {
                                    // Each kept app gets its own ACTION_SEND_MULTIPLE intent,
                                    // pinned with setPackage and carrying the recipient, subject
                                    // and device details.
                                    final Intent emailitent = new Intent(
                                            Intent.ACTION_SEND_MULTIPLE);
                                    emailitent.setType("plain/text");
                                    emailitent.putExtra(Intent.EXTRA_SUBJECT, "TinyFax");
                                    emailitent.putExtra(Intent.EXTRA_EMAIL, receiver);

                                    emailitent.putExtra(Intent.EXTRA_SUBJECT, "TinyFax Feedback");
                                    //有内容分享
                                    emailitent.putExtra(Intent.EXTRA_TEXT, deviceInfos);
                                    emailitent.setPackage(info.activityInfo.packageName);
                                    emailIntentList.add(emailitent);
                                }
                            }
                            if (emailIntentList.size() > 0) {
                                // The first intent becomes the chooser's target and the rest go in
                                // EXTRA_INITIAL_INTENTS, so the chooser offers only the filtered
                                // apps. For example, three matches give one target plus two
                                // initial intents.
                                Intent chooserIntent = Intent.createChooser(emailIntentList.remove(0),
                                        getString(R.string.sendfeedback));
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                        emailIntentList.toArray(new Parcelable[] {}));
                                // Request code 3 is not handled in onActivityResult, so nothing
                                // follows when the chooser returns.
                                startActivityForResult(chooserIntent, 3);
                            } else {
                                // This toast appears only when some ACTION_SEND handler exists but
                                // none matches the filter; with no handler at all, nothing is
                                // shown.
                                Toast.makeText(this, getResources().getString(R.string.no_mail_app), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while building the mail intents is only printed; no
                        // message is shown.
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.item_trash:
                Intent trashIntent = new Intent(this, TrashActivity.class);
                startActivity(trashIntent);
                break;

            case R.id.item_privacy:
                // Opens the privacy policy page through ACTION_VIEW in whatever app handles the
                // link.
                Intent dataIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://www.iubenda.com/privacy-policy/87110180"));
                startActivity(dataIntent);
                break;
            case R.id.item_manage_sub:
                // Subscriptions are managed on the store's own page; nothing is handled in the
                // app.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(webIntent);
                break;
            case R.id.item_delete_ac:
                analytics.logEvent("tap_setting_deleteaccount",null);
                // Delete is confirmed in a dialog whose Delete button gets a
                // DeleteAccountClickListener for this activity; Cancel just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_delete_account,null);
                builder.setTitle(R.string.delete_account);
                builder.setView(view1);
                builder.setPositiveButton(R.string.delete,new DeleteAccountClickListener(NewSettingActivity.this));
                builder.setNegativeButton(R.string.cancel,null);
                AlertDialog dialog = builder.create();
                dialog.show();

                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public final void signIn() {
        // The email scope is requested because onActivityResult stores the returned email as the
        // account.
        Intent signInIntent = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder
                (GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).getSignInIntent();
        // Request code 4001 is the only one onActivityResult acts on.
        startActivityForResult(signInIntent, 4001);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("setting res", requestCode + "  " + resultCode);
        // Only the sign-in result is handled; the feedback chooser's code 3 falls through.
        switch (requestCode) {
            case 4001:
                if (resultCode == RESULT_OK) {
                    // getResult throws ApiException when sign-in failed. It is caught below, and
                    // nothing is stored and no message is shown.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        String email = account.getEmail();
                        String accountID = account.getId();
                        // The email, the account id and sign_way 1 are committed first;
                        // UserSyncTask falls back on these when it has to create a new remote
                        // user.
                        prefs.edit().putString("account", email).commit();
                        this.account = email;
                        prefs.edit().putString("accountID", accountID).commit();
                        prefs.edit().putInt("sign_way", 1).commit();
                        if (!TextUtils.isEmpty(email)){
                            accountItem.setTitle(null);
                            if (themeMode ==1){
                                SpannableString accountString = new SpannableString(email);
                                accountString.setSpan(null,0,accountString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                accountItem.setSubtitle(accountString);
                            }else {
                                accountItem.setSubtitle(email);
                            }

                        }

                        // At most one progress dialog is opened. It stays until message 1 or 2
                        // arrives, or until UserSyncTask returns -1.
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = ProgressDialog.show(NewSettingActivity.this, null, "Synchronizing...");
                        }
                        // Queued on the shared executor, so it runs after any task already waiting
                        // there.
                        UserSyncTask userSyncTask = new UserSyncTask();
                        userSyncTask.executeOnExecutor(executor, new String[0]);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Looks up the signed-in user in the remote user table and brings the local and remote records
     * in line. It returns a map whose "result" is "-1" on failure and otherwise the user's
     * moveData ("0" for a user created here), plus "userID".
     */
    public final class UserSyncTask extends AsyncTask {
        public final NewSettingActivity activity = NewSettingActivity.this;

        @Override
        @SuppressLint("Range")
        public final Object doInBackground(Object[] objects) {
            Map<String, String> resultMap = new HashMap<>();
            // The first initialization's exceptions are only printed, because the identity id may
            // already be stored.
            try {
                CloudIdentityManager identityManager = new CloudIdentityManager();
                identityManager.initialize(NewSettingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String identityId = prefs.getString("IdentityId", "");
            // With no stored id, initialization runs once more and prefs are read again. An
            // exception or a still-empty id returns "-1".
            if (TextUtils.isEmpty(identityId)) {
                try {
                    CloudIdentityManager identityManager = new CloudIdentityManager();
                    identityManager.initialize(NewSettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultMap.put("result", "-1");
                    return resultMap;
                }
                identityId = prefs.getString("IdentityId", "");
                if (TextUtils.isEmpty(identityId)) {
                    resultMap.put("result", "-1");
                    return resultMap;
                }
            }

            if (!TextUtils.isEmpty(identityId)) {
                try {
                    // getUserData yields null when there is no remote user. A user with
                    // deleteAccount 1 is handled the same way and recreated in the else branch.
                    AwUserTable awUserTable = AwDbUtils.getUserData(identityId);
                    Log.e("setting log in", awUserTable + " ");
                    if (awUserTable != null && awUserTable.getDeleteAccount() != 1) {
                        String createAt = awUserTable.getCreateAt();
                        // createAt falls back to updateAt when it is empty.
                        if (TextUtils.isEmpty(createAt)){
                            createAt = awUserTable.getUpdateAt();
                        }
                        AppUtils.isOlderThanCutoff(createAt);
                        String faxNumber = MyApplication.faxNumber;
                        long timestamp = AppUtils.getNetworkTimeMillis();
                        // The remote ban state is copied into the global flag that banUser checks.
                        MyApplication.isBanned = awUserTable.getIsBanned();

                        // The cached fax number is replaced only when the remote record has one,
                        // and "has_number" is then set.
                        if (!TextUtils.isEmpty(awUserTable.getFaxNumber())) {
                            MyApplication.faxNumber = awUserTable.getFaxNumber();
                            prefs.edit().putBoolean("has_number", true).commit();
                        }
                        boolean isHasSend = TextUtils.isEmpty(awUserTable.getRec_subscriptionId());
                        // The local row is updated when one exists for this identity; otherwise it
                        // is inserted from the remote record.
                        Cursor queryUser = FaxDao.queryUserRecord(database, identityId);
                        if (queryUser.getCount() > 0) {
                            FaxDao.updateAllUserData(database, awUserTable, timestamp, NewSettingActivity.this);
                        } else {
                            FaxDao.insertUser(database, awUserTable);
                        }
                        // The purchase order id is kept under "my_subscription" only when present.
                        String orderId = awUserTable.getPurchaseOrderId();
                        if (!TextUtils.isEmpty(orderId)) {
                            prefs.edit().putString("my_subscription", orderId).commit();
                        }
                        queryUser.close();
                        String pushEndpoint = prefs.getString("fcm_endpoint", null);
                        String pushToken = prefs.getString("fcm_token", null);
                        // When this device has a push token or endpoint, the stored device-token
                        // JSON is parsed, using an empty object if it is missing or invalid. The
                        // token-to-endpoint entry is then added or replaced and uploaded. For
                        // example, {"a":"x"} with token "b" and endpoint "y" becomes
                        // {"a":"x","b":"y"}.
                        if (!TextUtils.isEmpty(pushEndpoint) || !TextUtils.isEmpty(pushToken)) {

                            JSONObject jsonObject;
                            String deviceToken = awUserTable.getDeviceToken();
                            if (!TextUtils.isEmpty(deviceToken)) {
                                try {
                                    jsonObject = new JSONObject(deviceToken);
                                } catch (JSONException e) {
                                    jsonObject = new JSONObject();
                                }

                            } else {
                                jsonObject = new JSONObject();
                            }

                            jsonObject.put(pushToken, pushEndpoint);

                            try {
                                AwUpdateDeviceToken updateDeviceToken = new AwUpdateDeviceToken();
                                updateDeviceToken.setUserID(awUserTable.getUserID());
                                updateDeviceToken.setUpdateAt(AppUtils.formatUtcTimestamp(timestamp));
                                updateDeviceToken.setDeviceToken(jsonObject.toString());
                                AwDbUtils.updateDeviceToken(updateDeviceToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // On the first sign-in of this install, the user is marked old in memory
                        // and in prefs, and the device id is registered remotely once.
                        if (!MyApplication.isOldUser) {
                            MyApplication.isOldUser = true;
                            prefs.edit().putBoolean("is_old", true).commit();
                            String device = AppUtils.getAndroidId(NewSettingActivity.this);
                            AwDeviceTable awDeviceTable = new AwDeviceTable();
                            awDeviceTable.setDeviceID(device);
                            AwDbUtils.insertDeviceID(awDeviceTable);
                        }
                        // The remote moveData becomes the result; 0 makes onPostExecute copy local
                        // data up.
                        int moveData = awUserTable.getMoveData();
                        resultMap.put("result", "" + moveData);
                        resultMap.put("userID", awUserTable.getUserID());
                    } else {
                        // No usable remote user: a new remote record is built from the local user
                        // row if one exists, and otherwise from the sign-in values in prefs,
                        // inserting the local row as well.
                        Cursor localUser = FaxDao.queryUserRecord(database, identityId);
                        int accountType;
                        String accountID;
                        String account;
                        int isBanned = 0;
                        String updateAt;
                        String createAt;
                        if (localUser.getCount() > 0) {
                            localUser.moveToFirst();
                            account = localUser.getString(localUser.getColumnIndex("email"));
                            accountID = localUser.getString(localUser.getColumnIndex("accountID"));
                            updateAt = localUser.getString(localUser.getColumnIndex("updateAt"));
                            createAt = localUser.getString(localUser.getColumnIndex("createAt"));
                            if (TextUtils.isEmpty(createAt)){
                                createAt = updateAt;
                            }
                            accountType = localUser.getInt(localUser.getColumnIndex("accountType"));
                            isBanned = localUser.getInt(localUser.getColumnIndex("isBanned"));
                        } else {
                            // sign_way reads -1 if sign-in never stored it.
                            accountType = prefs.getInt("sign_way", -1);
                            account = prefs.getString("account", "");
                            accountID = prefs.getString("accountID", "");
                            updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                            createAt = updateAt;
                            FaxDao.insertUserRecord(database, identityId, account, accountID, accountType, updateAt);
                        }
                        localUser.close();
                        AwUserTable tempUser = new AwUserTable();
                        tempUser.setUserID(identityId);
                        tempUser.setAccountID(accountID);
                        tempUser.setEmail(account);
                        tempUser.setAccountType(accountType);
                        tempUser.setUpdateAt(updateAt);
                        tempUser.setCreateAt(createAt);
                        tempUser.setIsBanned(isBanned);
                        // moveData 0 with result "0" makes onPostExecute start copying local data
                        // to the server.
                        tempUser.setMoveData(0);
                        // Push settings for the new user come from SyncUtils.setPushData.
                        String push = SyncUtils.setPushData(1, 0, null);
                        tempUser.setPush(push);
                        String pushEndpoint = prefs.getString("fcm_endpoint", null);
                        String pushToken = prefs.getString("fcm_token", null);

                        // The new user's device token holds only this device's token-to-endpoint
                        // entry.
                        if (!TextUtils.isEmpty(pushEndpoint) || !TextUtils.isEmpty(pushToken)) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(pushToken, pushEndpoint);
                                String deviceToken = jsonObject.toString();
                                tempUser.setDeviceToken(deviceToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // If the remote insert throws, the outer catch turns the result into "-1".
                        AwDbUtils.insertUser(tempUser);
                        AppUtils.isOlderThanCutoff(createAt);
                        String faxNumber = MyApplication.faxNumber;
                        resultMap.put("result", "0");
                        resultMap.put("userID", identityId);

                    }
                } catch (Exception e) {
                    // Any failure in the lookup, the local writes or the uploads gives "-1", so
                    // the user is told sign-in failed.
                    e.printStackTrace();
                    resultMap.put("result", "-1");
                }
            }
            return resultMap;
        }

        @Override
        public final void onPostExecute(Object o) {
            // "result" always holds a number string. For example, "3" parses to 3 and takes the
            // already-copied branch.
            Map<String, String> result = (Map<String, String>) o;
            super.onPostExecute(result);
            if (!result.isEmpty()) {
                int moveData = Integer.parseInt(result.get("result"));
                // On "-1" the dialog is closed (unless the activity is finishing) and a failure
                // toast is shown.
                if (moveData == -1) {
                    if (progressDialog != null && progressDialog.isShowing()
                            && !NewSettingActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(NewSettingActivity.this, "Sign in failed! Please try again.", 1).show();
                } else {
                    String id = result.get("userID");
                    // Only moveData 0 uploads local data; every other non-negative value means the
                    // server already holds it.
                    if (moveData == 0) {
                        // The counter is reset so counts left from an earlier run cannot finish
                        // this copy early.
                        pendingCopyCount = 0;
                        // CopyDataToAwsDb gets the account and user id and reports to
                        // copyDataListener, which later closes the dialog.
                        CopyDataToAwsDb copyDataToAwsDb = new CopyDataToAwsDb(NewSettingActivity.this, copyDataListener);
                        copyDataToAwsDb.executeOnExecutor(executor, account, id);
                    } else {
                        // Data is already on the server, so the copy is marked done without
                        // running it.
                        prefs.edit().putBoolean("hasCopyData", true).commit();
                        // resyncFlag picks CreditsSyncTask on the executor and is cleared;
                        // otherwise CreditSyncRunnable runs on a new thread.
                        if (resyncFlag) {
                            CreditsSyncTask creditsSyncTask = new CreditsSyncTask();
                            creditsSyncTask.executeOnExecutor(executor, new String[0]);
                            resyncFlag = false;
                        } else {
                            Thread thread = new Thread(new CreditSyncRunnable(this));
                            thread.start();
                        }
                    }
                    // Queued last; on the single-thread executor it waits for the copy or credit
                    // task queued above.
                    SubscriptionSyncTask syncTask = new SubscriptionSyncTask();
                    syncTask.executeOnExecutor(executor, new String[0]);
                }
            }


        }
    }

    /**
     * Pulls the user's credit records from the remote table, stores each one locally as a sender
     * row, and recomputes the balance into "credits". It bans the user when a record's id or
     * amount breaks the rules below.
     */
    public final class CreditsSyncTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            // Without both an account and an identity id, nothing is fetched and no message is
            // sent.
            String account = prefs.getString("account", "");
            String identityId = prefs.getString("IdentityId","");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(identityId)) {
                try {
                    ArrayList<AwCreditsTable> creditsTables = AwDbUtils.getCreditsByUser(identityId, "0");
                    // hasPaid stays true until the first nonzero credit, so "has_credits" is
                    // written at most once per run.
                    Boolean hasPaid = true;
                    int minusCount = 0;
                    for (AwCreditsTable credits : creditsTables) {
                        int orderCredit = credits.getCredit();
                        String orderId = credits.getUuid();
                        // Records without a uuid are skipped: they are neither stored nor checked.
                        if (TextUtils.isEmpty(orderId)) continue;
                        if (hasPaid && orderCredit != 0) {
                            hasPaid = false;
                            prefs.edit().putBoolean("has_credits", true).commit();
                        }

                        // Each record is stored before the checks below run, so it enters the
                        // local sum whatever they decide.
                        FaxDao.insertSender(database, orderId, orderCredit + "", account, 1);
                        // Records with unexpected amounts or malformed ids get the user banned
                        String[] creditAction = orderId.split(";");
                        String id = creditAction[0];
                        if (id != null) {
                            String timeLong;
                            String timeStr;
                            // The suffix checks are case-sensitive and exclusive, tried in the
                            // order "ADD", "Add", "Reduce"; ids with any other suffix are not
                            // checked.
                            if (id.endsWith("ADD")) {
                                // An "ADD" record with an amount outside the listed set has its
                                // prefix parsed. A value above the fixed limit bans the user, and
                                // an unparsable prefix counts toward minusCount.
                                if (orderCredit != 50 && orderCredit != 100 && orderCredit != 250 && orderCredit != 600 && orderCredit != 2000 && orderCredit != 15) {
                                    timeStr = id.replace("ADD", "");
                                    try {
                                        timeLong = timeStr;
                                        long timeData = Long.parseLong(timeLong);
                                        if (timeData > 20190101000000000L) {
                                            banUser(identityId);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        minusCount += 1;
                                    }

                                }
                            } else if (id.endsWith("Add")) {
                                // For "Add", an unparsable prefix counts toward minusCount, and an
                                // amount that is not a multiple of 10 or 15 bans the user. For
                                // example, 30 and 45 pass while 25 bans.
                                timeLong = id.replace("Add", "");
                                try {
                                    long time = Long.parseLong(timeLong);
                                } catch (NumberFormatException e) {
                                    minusCount += 1;
                                }
                                try {
                                    if (orderCredit % 10 != 0 && orderCredit % 15 != 0) {
                                        banUser(identityId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (id.endsWith("Reduce")) {
                                // For "Reduce", any positive amount bans the user, and a negative
                                // one must be a multiple of 10 or 15. Java's % keeps the sign, so
                                // -20 passes while -7 gives -7 and -7 and bans.
                                timeLong = id.replace("Reduce", "");
                                try {
                                    long time = Long.parseLong(timeLong);
                                } catch (NumberFormatException e) {
                                    minusCount += 1;
                                }
                                try {
                                    if (orderCredit > 0) {
                                        banUser(identityId);
                                    } else if (orderCredit % 10 != 0 && orderCredit % 15 != 0) {
                                        banUser(identityId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    // After the loop, the balance is the sum of all local sender rows; it is
                    // stored and message 1 closes the dialog.
                    int senderPhones = FaxDao.sumSenderPhones(database, account);
                    prefs.edit().putLong("credits", senderPhones).commit();
                    messageHandler.sendEmptyMessage(1);
                    // Ten or more unparsable prefixes across all records ban the user as well.
                    if (minusCount >= 10) {
                        banUser(identityId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure during fetch or storage closes the dialog with the failure
                    // toast.
                    messageHandler.sendEmptyMessage(2);
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Bans at most once per process: it does nothing while MyApplication.isBanned is nonzero, so
     * repeated calls from the credit loop after the first have no effect.
     */
    public final void banUser(String identityId) {
        if (MyApplication.isBanned == 0) {
            long timestamp = AppUtils.getNetworkTimeMillis();
            String banTime = AppUtils.formatUtcTimestamp(timestamp);
            // The flag is set before any write, so later calls skip even if the upload below
            // fails.
            MyApplication.isBanned = 1;
            // The local ban is written first, using network time. If the remote blacklist call
            // throws, the local ban stays but the row is not marked uploaded.
            FaxDao.banUser(database, identityId, banTime);
            AwSetBlackList updateUser = new AwSetBlackList();
            updateUser.setIsBanned(1);
            updateUser.setUserID(identityId);
            updateUser.setUpdateAt(banTime);
            try {
                AwDbUtils.setUserBlackList(identityId, 1, banTime);
                FaxDao.markUserUploaded(database, banTime, identityId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Refreshes "has_subscribed" and "rec_subscribed" from the local subscription row. For a
     * subscription whose due date has passed, it asks the purchase server for the current expiry
     * and pushes that to the local and remote tables.
     */
    @SuppressLint("Range")
    public final class SubscriptionSyncTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            boolean hasCaptureOrder = false;
            // With no identity id, only message 3 is sent.
            String identityId = prefs.getString("IdentityId", "");
            if (!TextUtils.isEmpty(identityId)) {
                Cursor subInfo = FaxDao.queryUserInfo(database, identityId);
                if (subInfo.getCount() > 0) {
                    subInfo.moveToFirst();
                    String subscriptionId = subInfo.getString(subInfo.getColumnIndex("subscriptionId"));
                    String purchaseToken = subInfo.getString(subInfo.getColumnIndex("purchaseToken"));
                    long dueDate = subInfo.getLong(subInfo.getColumnIndex("dueDate"));
                    String recId = subInfo.getString(subInfo.getColumnIndex("rec_subscriptionId"));
                    String recToken = subInfo.getString(subInfo.getColumnIndex("rec_purchaseToken"));
                    long recDue = subInfo.getLong(subInfo.getColumnIndex("rec_dueDate"));
                    // Due dates are compared with network time, not the device clock.
                    long timestamp = AppUtils.getNetworkTimeMillis();

                    // No send subscription id means not subscribed, with no network call.
                    if (TextUtils.isEmpty(subscriptionId)) {
                        prefs.edit().putBoolean("has_subscribed", false).commit();
                    } else {
                        // A due date still ahead counts as subscribed, without asking the server.
                        if (dueDate > timestamp) {
                            prefs.edit().putBoolean("has_subscribed", true).commit();
                        } else {
                            URL requestUrl = null;
                            try {
                                // A locally expired subscription is checked by a POST to the URL
                                // from AppUtils.buildPurchaseUrl, with 5-second connect and read
                                // timeouts.
                                requestUrl = new URL(AppUtils.buildPurchaseUrl(NewSettingActivity.this, subscriptionId, purchaseToken));
                                HttpURLConnection connection = null;
                                BufferedReader reader = null;
                                try {
                                    connection = (HttpURLConnection) requestUrl.openConnection();
                                    connection.setRequestMethod("POST");
                                    connection.setConnectTimeout(5000);
                                    connection.setReadTimeout(5000);
                                    InputStream input = connection.getInputStream();
                                    reader = new BufferedReader(new InputStreamReader(input));
                                    StringBuilder response = new StringBuilder();
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        response.append(line);
                                    }
                                    // The body is joined line by line, without line breaks, and
                                    // parsed as one JSON object.
                                    JSONObject allResult = new JSONObject(response.toString());
                                    // Without "expirytime" nothing changes. "autoRenewing" must
                                    // also be present, or getBoolean throws and the catch below
                                    // leaves everything as it was.
                                    if (allResult.has("expirytime")) {
                                        long expirytime = allResult.getLong("expirytime");
                                        Boolean autoRenewing = allResult.getBoolean("autoRenewing");
                                        long currentTime = AppUtils.getNetworkTimeMillis();
                                        boolean isExpired = currentTime > expirytime ? true : false;
                                        // The subscription counts unless it is both expired and
                                        // not renewing; for example, a past expiry with
                                        // autoRenewing true still stores true.
                                        if (isExpired && !autoRenewing) {
                                            hasCaptureOrder = false;
                                            prefs.edit().putBoolean("has_subscribed", hasCaptureOrder).commit();
                                        } else {
                                            hasCaptureOrder = true;
                                            prefs.edit().putBoolean("has_subscribed", hasCaptureOrder).commit();
                                        }
                                        String createTime = AppUtils.formatUtcTimestamp(currentTime);
                                        // The new due date is saved locally, pushed remotely with
                                        // the renewal flag, and then the row is marked uploaded.
                                        FaxDao.updateSubscriptionDue(database, expirytime, identityId, createTime);
                                        AwUpdateDueDate updateDue = new AwUpdateDueDate();
                                        updateDue.setUserID(identityId);
                                        updateDue.setDueDate(expirytime);
                                        updateDue.setUpdateAt(createTime);
                                        updateDue.setIsRenewing(autoRenewing ? 1 : 0);
                                        AwDbUtils.updateDueDate(updateDue);
                                        FaxDao.markUserUploaded(database, createTime, identityId);
                                    }

                                } catch (Exception e) {
                                    // Any network or parse failure leaves the flag and due date
                                    // unchanged.
                                    e.printStackTrace();
                                } finally {
                                    // The reader and connection are closed whether or not the
                                    // request succeeded.
                                    try {
                                        if (reader != null) {
                                            reader.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // The receive subscription goes through the same steps with its own id, token,
                    // due date and preference key.
                    if (TextUtils.isEmpty(recId)) {
                        prefs.edit().putBoolean("rec_subscribed", false).commit();
                    } else {
                        if (recDue > timestamp) {
                            prefs.edit().putBoolean("rec_subscribed", true).commit();
                            Log.e("test rec sub", ">>>>>>>>>>>>>>>>>9");
                        } else {

                            URL requestUrl = null;
                            try {
                                requestUrl = new URL(AppUtils.buildPurchaseUrl(NewSettingActivity.this, recId, recToken));
                                HttpURLConnection connection = null;
                                BufferedReader reader = null;
                                try {
                                    connection = (HttpURLConnection) requestUrl.openConnection();
                                    connection.setRequestMethod("POST");
                                    connection.setConnectTimeout(5000);
                                    connection.setReadTimeout(5000);
                                    InputStream input = connection.getInputStream();
                                    reader = new BufferedReader(new InputStreamReader(input));
                                    StringBuilder response = new StringBuilder();
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        response.append(line);
                                    }
                                    JSONObject allResult = new JSONObject(response.toString());
                                    if (allResult.has("expirytime")) {

                                        long expirytime = allResult.getLong("expirytime");
                                        Boolean autoRenewing = allResult.getBoolean("autoRenewing");
                                        long currentTime = AppUtils.getNetworkTimeMillis();
                                        boolean isExpired = currentTime > expirytime ? true : false;
                                        if (isExpired && !autoRenewing) {
                                            hasCaptureOrder = false;
                                            prefs.edit().putBoolean("rec_subscribed", hasCaptureOrder).commit();
                                        } else {
                                            hasCaptureOrder = true;
                                            prefs.edit().putBoolean("rec_subscribed", hasCaptureOrder).commit();
                                        }
                                        String createTime = AppUtils.formatUtcTimestamp(currentTime);
                                        FaxDao.updateRecSubscription(database, expirytime, 0, identityId, createTime);
                                        AwUpdateReceiveDueDate updateDue = new AwUpdateReceiveDueDate();
                                        updateDue.setUserID(identityId);
                                        updateDue.setRec_dueDate(expirytime);
                                        updateDue.setRec_isRenewing(autoRenewing ? 1 : 0);
                                        updateDue.setUpdateAt(createTime);
                                        AwDbUtils.updateRecDueDate(updateDue);
                                        FaxDao.markUserUploaded(database, createTime, identityId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (reader != null) {
                                            reader.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
                subInfo.close();
            }


            // Message 3 is sent in every case, but SettingHandler has no case for it.
            messageHandler.sendEmptyMessage(3);


            return null;
        }


        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute((String) o);


        }


    }

    /**
     * Four lines of device details for feedback mail: identity id and account id joined by "--",
     * device model, Android release, and app version name, with no newline after the last.
     */
    public final String buildFeedbackInfo() {
        String info = "";
        info += "IdentityID :" + prefs.getString("IdentityId", "") + "--" + prefs.getString("accountID", "") + "\n";
        info += "Model : " + Build.MODEL + "\n";
        info += "Release : " + Build.VERSION.RELEASE + "\n";
        info += "App : " + AppUtils.getAppVersionName(this);
        return info;
    }

    /**
     * Called for the theme, passcode and notification switches, told apart by view id.
     */
    @Override
    public void onCheckChange(int viewId, boolean isChecked) {
        switch (viewId) {
            case R.id.item_theme:
                // A checked switch means night (1); unchecked means day (0).
                if (isChecked) {
                    appTheme = 1;
                } else {
                    appTheme = 0;
                }
                // "has_set_theme" records that the theme was chosen by hand.
                prefs.edit().putInt("app_theme", appTheme).commit();
                prefs.edit().putBoolean("has_set_theme",true).commit();
                // From API 29 the theme is the app-wide night mode, as Activity_Start applies it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NightModeUtils.setNightMode(appTheme == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                }
                // MenuActivity is started with is_theme and this screen finishes. Below API 29 the
                // new value takes effect when screens read "app_theme" again in onCreate.
                Intent themeIntent = new Intent(this, MenuActivity.class);
                themeIntent.putExtra("is_theme", true);
                startActivity(themeIntent);
                finish();
                break;

            case R.id.item_passcode:
                // Only a real disagreement with passcodeEnabled counts, so programmatic setChecked
                // calls that echo the stored state do nothing.
                if (isChecked != passcodeEnabled) {
                    // With biometric unlock on, turning the passcode off asks for the biometric.
                    if (!isChecked && prefs.getBoolean("biometric", false)) {
                        biometricPrompt = new BiometricPrompt(this, ContextExecutors.getMainExecutor(this),
                                new BiometricAuthCallback(this));
                        authenticateBiometric();
                    } else {
                        // isChecked becomes turnOn: true sets a new passcode, false asks for the
                        // stored one.
                        showPasscodeDialog(isChecked);
                    }
                }
                break;

            case R.id.item_notifi:
               // The flag goes to notifiPrefs, and AppUtils sets or clears the free-credits
               // reminder to match.
               if (isChecked) {
                   notifiPrefs.edit().putBoolean("notifi",true).commit();
               } else {
                   notifiPrefs.edit().putBoolean("notifi",false).commit();
               }
               AppUtils.setFreeCreditsReminder(this, isChecked);
                break;
        }
    }




    /** Asks for the biometric through biometricPrompt, which holds the callback. */
    private void authenticateBiometric() {
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle("Biometric login for my app");
        promptInfoBuilder.setSubtitle("Log in using your biometric credential");
        // BiometricPrompt needs negative button text when device credential is not among the
        // allowed authenticators, and none are set here.
        promptInfoBuilder.setNegativeButtonText("Use account password");
        promptInfo = promptInfoBuilder.build();
        // Callers must assign biometricPrompt first; both callers create it just before calling.
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Shows the four-digit passcode dialog; turnOn true sets a passcode, false removes the stored
     * one. Entry checking is done by PasscodeTextWatcher, and on dismissal the passcode switch is
     * resynced to what is stored.
     */
    public final void showPasscodeDialog(boolean turnOn){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = null;
        if (themeMode == 1){
            view = LayoutInflater.from(this).inflate(R.layout.dialog_passcode_night,null);
        }else{
            view = LayoutInflater.from(this).inflate(R.layout.dialog_passcode,null);
        }

        builder.setView(view);
        // Back presses and outside taps cannot close it; only Cancel, Done, the watcher or a
        // biometric success dismisses it.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);

        LinearLayout contentLayout = view.findViewById(R.id.content_ll);
        TextView titleView = view.findViewById(R.id.title_tv);
        RelativeLayout codeLayout = view.findViewById(R.id.code_ll);
        View point1 = view.findViewById(R.id.point_1);
        View point2 = view.findViewById(R.id.point_2);
        View point3 = view.findViewById(R.id.point_3);
        View point4 = view.findViewById(R.id.point_4);
        passcodeEditText = view.findViewById(R.id.psw_et);
        RelativeLayout biometricLayout = view.findViewById(R.id.biom_rl);
        biometricSwitch = view.findViewById(R.id.biom_sw);

        // Tapping the content area brings the keyboard back for the entry field.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showKeyboardDelayed(passcodeEditText);
            }
        });

        // The stored biometric flag is read now and applied to the switch before its listener is
        // attached.
        boolean useBiometric = prefs.getBoolean("biometric",false);
        Log.e("open biom",">>>>>>>>>>>>>" + turnOn);
        if (turnOn){
            BiometricManager biometricManager = BiometricManager.from(this);
            int canAuthenticate ;
            // API 29 and below ask for weak biometrics only; newer versions also accept the device
            // credential.
            if (android.os.Build.VERSION.SDK_INT <= 29 ){
                canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            }else {
                canAuthenticate = biometricManager.canAuthenticate(
                        BiometricManager.Authenticators.BIOMETRIC_WEAK|BiometricManager.Authenticators.DEVICE_CREDENTIAL);
            }

            switch (canAuthenticate) {
                // Only when authentication is possible are the biometric row and a Done button
                // shown; Done has no listener and just closes the dialog.
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                    biometricLayout.setVisibility(View.VISIBLE);
                    builder.setPositiveButton(R.string.done,null);
                    break;

                // The other outcomes are only logged, and the biometric row keeps its layout
                // visibility.
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    break;

                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    break;

                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.e("MY_APP_TAG", "Biometric NONE_ENROLLED");
                    break;
            }
        }else {
            // When turning the passcode off, the biometric row is not offered.
            biometricLayout.setVisibility(View.GONE);
        }

        if (!turnOn) {
            // The stored passcode is preloaded so the first four digits are compared against it
            // directly.
            pdfPasscode = prefs.getString("pdf_passcode", null);
            titleView.setText(getResources().getString(R.string.turn_off_passcode));
        }

        Dialog passcodeDialog = builder.create();
        passcodeDialog.show();
        // ADJUST_RESIZE lets the dialog window resize for the keyboard.
        Window window = passcodeDialog.getWindow();
        if (window!=null){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        AppUtils.showKeyboardDelayed(passcodeEditText);
        // Every dismissal, including Cancel, clears the working passcode and resets the switch and
        // passcodeEnabled from "pdf_passcode", which undoes an unconfirmed toggle.
        passcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pdfPasscode = null;
                String pdfPassword = prefs.getString("pdf_passcode",null);
                if (TextUtils.isEmpty(pdfPassword)) {
                    passcodeEnabled = false;
                    passcodeItem.setChecked(false);
                }else{
                    passcodeEnabled = true;
                    passcodeItem.setChecked(true);
                }
            }
        });
        // The watcher gets the dots, title, dialog and rows so it can repaint, shake or dismiss.
        passcodeEditText.addTextChangedListener(new PasscodeTextWatcher(NewSettingActivity.this,point1,point2,point3,point4,titleView,turnOn,passcodeDialog,biometricLayout,codeLayout));
        // Set before the listener is attached, so restoring the stored state does not start a
        // prompt.
        biometricSwitch.setChecked(useBiometric);
        biometricSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Biometric unlock needs a confirmed passcode first (passcodeEnabled is set by
                    // the watcher). Without one the code row shakes and the switch flips back.
                    if (!passcodeEnabled) {
                        Animation animation = AnimationUtils.loadAnimation(NewSettingActivity.this, R.anim.psw_shake);
                        codeLayout.startAnimation(animation);
                        biometricSwitch.setChecked(false);
                        return;
                    }
                    Executor executor = ContextExecutors.getMainExecutor(NewSettingActivity.this);
                    // A new prompt with its own callback replaces biometricPrompt each time the
                    // switch is turned on.
                    biometricPrompt = new BiometricPrompt(NewSettingActivity.this,
                            executor, new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            // Any error turns the switch back off. Error code 13 only brings the
                            // keyboard back to the entry field instead of showing a toast.
                            if (errorCode == 13) {
                                //改用密码
                                AppUtils.showKeyboardDelayed(passcodeEditText);
                            } else {
                                Toast.makeText(NewSettingActivity.this, "Authentication error: " + errString, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            biometricSwitch.setChecked(false);

                        }

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            // Success stores the biometric flag and closes the dialog, whose
                            // dismiss listener then resyncs the passcode switch.
                            boolean biometric = true;
                            prefs.edit().putBoolean("biometric", biometric).commit();
                            Toast.makeText(NewSettingActivity.this, "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                            passcodeDialog.dismiss();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // A failed attempt only shows a toast; the switch is unchanged while
                            // the prompt stays open.
                            Toast.makeText(NewSettingActivity.this, "Authentication failed", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                    authenticateBiometric();
                } else {
                    // Turning the switch off clears the biometric flag at once, without asking for
                    // confirmation.
                    prefs.edit().putBoolean("biometric", false).commit();
                }
            }
        });

    }
}
