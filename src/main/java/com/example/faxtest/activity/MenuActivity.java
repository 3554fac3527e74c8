package com.example.faxtest.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.appxy.tinyfax.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.SendingAdapter;
import app.base.StatusBarActivity;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import java.io.File;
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

    public SharedPreferences prefs;
    /** The same database under the two names the helper classes use. */
    public SQLiteDatabase database;
    public SQLiteDatabase db;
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
    public ArrayList<Map<String, Object>> faxList = new ArrayList<>();

    // State read and written by the sync, purchase and dialog helpers (app/base, app/listeners).
    public String identityId;
    public String userId;
    public String callerId;
    public String pendingSku;
    public String oldPrice;
    public String newPrice;
    public long lastFaxUuid;
    public List<String> subscriptionSkus = new ArrayList<>();
    public List<String> iabSkus = new ArrayList<>();
    public boolean recSubscribed = false;
    public boolean isAnimating = false;
    public SkuDetails skuDetails;
    public Handler animHandler;
    public Dialog holidayDialog;
    public Dialog rateDialog;
    public Dialog oopsDialog;
    public AlertDialog pendingDialog;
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

        themeMode = prefs.getInt("app_theme", 0);
        int nightMode = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && themeMode == 1) {
            setTheme(R.style.AppTheme_night);
            nightMode = 1;
        }
        setContentView(R.layout.activity_menu);

        database = new FaxDatabaseHelper(this).getWritableDatabase();
        db = database;
        executor = Executors.newSingleThreadExecutor();
        appDir = AppUtils.getFileDataPath(this);
        activeFlag = true;
        analytics = FirebaseAnalytics.getInstance(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        boldTypeface = Typeface.DEFAULT_BOLD;
        identityId = prefs.getString("IdentityId", "");
        recSubscribed = prefs.getBoolean("rec_subscribed", false);

        pointText = (TextView) findViewById(R.id.point_tv);
        receivedCountText = (TextView) findViewById(R.id.received_count_tv);
        failedCountText = (TextView) findViewById(R.id.failed_count_tv);
        draftCountText = (TextView) findViewById(R.id.draft_count_tv);
        sentCountText = (TextView) findViewById(R.id.sent_count_tv);
        scanCountText = (TextView) findViewById(R.id.scan_count_tv);

        recyclerView = (RecyclerView) findViewById(R.id.fax_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SendingAdapter(this, nightMode);
        adapter.width = screenWidth;
        adapter.callback = new MenuActivityTask(this);
        recyclerView.setAdapter(adapter);

        // The list, scanner and settings screens are joined to their entries (received_ll, failed_ll,
        // draft_ll, sent_ll, scan_ll, trash_ll, settings_ll) as each of them enters the build.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and cards are read again whenever the screen comes back, since the other screens
        // change them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshCounts();
                loadFaxList(MenuActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeFlag = false;
        executor.shutdown();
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

    public static void setCredits(MenuActivity activity, long credits) {
        activity.credits = credits;
    }

    public static List<String> getSubscriptionSkus(MenuActivity activity) {
        return activity.subscriptionSkus;
    }

    /**
     * Reads the credit balance and the item counts, then shows them on the main thread. Runs off
     * the main thread.
     */
    public void refreshCounts() {
        String account = prefs.getString("account", "");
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
            map.put("areaCode", cursor.getString(7));
            map.put("faxid", cursor.getString(8));
            map.put("fromNumber", cursor.getString(9));
            map.put("thumbnail", cursor.getString(10));
            list.add(map);
        }
        cursor.close();
        activity.faxList = list;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adapter.setItems(list);
                activity.adapter.notifyDataSetChanged();
                activity.recyclerView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
