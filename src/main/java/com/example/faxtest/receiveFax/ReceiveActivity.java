/*
 * Lists received faxes and their folders, and manages the receive fax number that the user's
 * subscription pays for. onCreate reads the stored subscription row and draws the number header
 * right away. It then queues loadFaxes and checkSubscription on a single worker thread, and both
 * report back through the main-thread handler. The items list is shared by the adapter, the
 * selection code and the menu actions, and every selection is a position in that list. Opening,
 * sharing or deleting an encoded fax first asks for the passcode or a biometric check, then runs
 * the action picked by a small type code.
 */
package com.example.faxtest.receiveFax;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricManager;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.CloseDialogListener;
import app.listener.DialogHintColorWatcher;
import app.listener.DismissDialogListener;
import app.listener.HintColorWatcher;
import app.listener.NumberSelectListener;
import app.listener.SaveFaxRecordTask;
import app.listener.SortContactClickListener;
import app.listener.SortOptionClickListener;
import app.listener.SubscriptionSyncTask;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxRuleTable;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.AwTools.AwUpdateRelease;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.fragment.FolderActivity;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phaxio.Phaxio;
import com.phaxio.exceptions.NotFoundException;

import app.adapter.FaxListAdapter;
import app.adapter.StringListAdapter;
import app.base.StatusBarActivity;
import container.AppContainer;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import compat.ContextExecutors;
import app.model.RequestParams;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends StatusBarActivity, whose setStatusBarColor is used in light mode so the status bar
 * matches the green toolbar.
 */
public class ReceiveActivity extends StatusBarActivity {

    /**
     * Shown only by the reapply type 1 path of the apply button; handler messages 3, 4 and 5
     * dismiss it when it is showing.
     */
    public ProgressDialog progressDialog;

    public TextView countTv;
    public RecyclerView recyclerView;
    public LinearLayout noDataLayout;
    public Toolbar toolbar;
    public FirebaseAnalytics analytics;
    public RelativeLayout numberLayout;
    public TextView applyNumberTv;
    public TextView numberTv;
    public TextView expireTv;
    public TextView weeklyExpiredTv;
    public TextView resubscribeTv;
    public TextView daysKeepTv;
    public TextView subTv;
    public TextView generatingTv;
    public RelativeLayout noSubLayout;
    public LinearLayout subHoldLayout;
    public ImageView titleIv;
    public ImageView shareIv;
    public RelativeLayout receiveLayout;
    public LinearLayout weeklyNoticeLayout;

    public static final int defaultValue = Menu.NONE;
    /**
     * Layout mode chosen in onCreate: 0 for the normal layout, 1 for the night layout. It is
     * passed to the adapters and picks the night or day dialog layouts. setSelectionMode has a
     * parameter of the same name that means something else.
     */
    public int mode = Menu.NONE;


    /**
     * Loose received faxes (count 1), in the newest-first order of the query in loadFaxes;
     * groupByDate reads this list.
     */
    public ArrayList<RequestParams> faxes;
    /**
     * Folder rows (count 0) built by loadFaxes; confirmDeleteSelected removes deleted folders from
     * here as well as from items.
     */
    public ArrayList<RequestParams> folders;
    /**
     * What the adapter shows: all folders first, then the grouped faxes with header rows (count
     * -1) between groups. Click, check and menu handlers all index this list by adapter position,
     * so count says what a row is: 0 folder, 1 fax, -1 header.
     */
    public ArrayList<RequestParams> items;
    public ArrayList<RequestParams> groupedItems;
    /**
     * Holds positions in items stored as Long, not database ids. Rebuilding items invalidates
     * them, which is why onActivityResult clears this list before it calls loadFaxes.
     */
    public ArrayList<Long> selectedIds;
    /**
     * Folder ids in the same order as folders, rebuilt on each loadFaxes.
     */
    public ArrayList<String> folderIds;
    /**
     * True while the toolbar shows the selection menu group; back and home exit selection instead
     * of leaving the screen.
     */
    public boolean selecting = false;

    public Menu optionsMenu;
    public MenuItem moveMenuItem;
    public MenuItem sortMenuItem;

    /**
     * Opened once in onCreate; used from the main thread and from executor tasks alike.
     */
    public SQLiteDatabase database;
    public FaxListAdapter adapter;

    /**
     * A single thread, so queued tasks run one at a time in submission order: loadFaxes finishes
     * before checkSubscription starts, and trash uploads queue behind them.
     */
    public ExecutorService executor;

    public String identityId;
    public String baseDir;
    /**
     * Folder rows get the path receivePath + "/" + folder name in loadFaxes.
     */
    public String receivePath;

    public Phaxio phaxio;

    /**
     * 86,400,000 ms. updateNumberViews divides time differences by it and truncates toward zero to
     * get whole days.
     */
    public long dayMillis = 24 * 60 * 60 * 1000L;
    /**
     * Renewal due time in epoch ms from the subscription row; stays 0 when the user has no row.
     */
    public long dueDate = 0;
    /**
     * 1 when the subscription renews automatically; the expiry warning in updateNumberViews only
     * shows when this is 0.
     */
    public int isRenewing = 0;
    public String subscriptionId;
    public String purchaseToken;
    /**
     * Stops repeated taps on the apply button from queueing more than one sync task; handler
     * messages 3, 4 and 5 set it back to false.
     */
    public boolean applying = false;
    public String faxNumber;
    /**
     * Device time in onCreate and after most subscribe results; checkSubscription replaces it with
     * network time before it redraws.
     */
    public long currentTime;
    /**
     * 1 means the number has been released; updateNumberViews then offers to get a number instead
     * of showing it.
     */
    public int isRelease = 0;
    /**
     * Starts as the "count" extra and is recomputed by loadFaxes as the faxes inside folders plus
     * the loose faxes; countTv shows it when it is above 0.
     */
    public int faxCount = 0;
    /**
     * Receive product ids from resources. Only the first entry matters here: updateNumberViews
     * compares it with subscriptionId to decide on the 14-day keep-number notice.
     */
    public List<String> skus;

    /**
     * 0 groups faxes by date, 1 by sender number; the value is kept in the "sort_receive"
     * preference.
     */
    public int sortType = 0;

    public Typeface typeface;

    /**
     * Span objects applied to the expiry notice texts in updateNumberViews: red colour, bold and a
     * 45 px absolute size.
     */
    public ForegroundColorSpan activeSpan;
    public StyleSpan boldSpan;
    public AbsoluteSizeSpan sizeSpan;

    public SharedPreferences prefs;
    /**
     * Value of the "app_theme" preference. 1 selects the night layout, but onCreate only does that
     * below API 29.
     */
    public int theme;

    /**
     * Set by loadFaxes; groupByDate leaves the year out of month headers for this year.
     */
    public int currentYear;

    /**
     * Builds the screen, loads the subscription row synchronously so the number header is right on
     * first draw, wires the adapter listeners, and queues the list load and subscription check on
     * the worker.
     */
    @SuppressLint("Range")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences file holds the flags this class reads throughout: "reapply",
        // "rec_subscribed", "rec_sub_hold", "has_number", "pdf_passcode", "biometric" and
        // "sort_receive".
        prefs = this.getSharedPreferences(
                "TinyFax", MODE_MULTI_PROCESS);
        theme = prefs.getInt("app_theme", 0);
        // The night layout and theme are chosen only below API 29 when the theme preference is 1;
        // on API 29 and above the normal layout is always used, with mode 0.
        if (Build.VERSION.SDK_INT < 29 && theme == 1) {
            this.setTheme(R.style.AppTheme_night);
            setContentView(R.layout.document_list_layout_night);
            mode = 1;
        } else {
            setContentView(R.layout.document_list_layout);
            mode = 0;
        }
        Intent intent = getIntent();
        // Count given by the opening screen, shown at once and replaced after loadFaxes counts the
        // rows itself.
        faxCount = intent.getIntExtra("count",0);
        analytics = FirebaseAnalytics.getInstance(this);
        // The writable database opened here is used for every later query, move, rename and delete
        // in this class.
        database = new FaxDatabaseHelper(ReceiveActivity.this).getWritableDatabase();
        items = new ArrayList<>();
        folders = new ArrayList<>();
        faxes = new ArrayList<>();
        groupedItems = new ArrayList<>();
        selectedIds = new ArrayList<>();
        folderIds = new ArrayList<>();
        // Read into a local that nothing below uses; the number shown comes from the subscription
        // row.
        String appFaxNumber = MyApplication.faxNumber;
        baseDir = AppUtils.getFileDataPath(ReceiveActivity.this);
        receivePath = baseDir + "/Receive";
        executor = Executors.newSingleThreadExecutor();

        // Client for the fax service. applyFaxNumber and releaseFaxNumber use it to delete the
        // routing rules of the user's number.
        phaxio = AppContainer.getPhaxio(ReceiveActivity.this);

        skus = Arrays.asList(
                getResources().getStringArray(R.array.receive_skus)
        );
        // Falls back to "" when the user has no identity; the subscription query and the remote
        // updates below all run with this value.
        identityId = prefs.getString("IdentityId", "");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.received);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // Only the light layout is recoloured here; the night theme carries its own colours.
        if (mode == 0) {
            toolbar.setOverflowIcon(getResources().getDrawable(2131231556));
            setStatusBarColor(getResources().getColor(R.color.actionbar_green));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.actionbar_green));
            toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_green));
        }

        countTv = findViewById(R.id.count_tv);
        numberLayout = findViewById(R.id.number_rl);
        applyNumberTv = findViewById(R.id.apply_number_tv);
        numberTv = findViewById(R.id.number_tv);
        shareIv = findViewById(R.id.share_iv);
        generatingTv = findViewById(R.id.generating_tv);
        receiveLayout = findViewById(R.id.receive_rl);
        weeklyNoticeLayout = findViewById(R.id.weekly_notice_rl);
        expireTv = findViewById(R.id.expire_tv);
        weeklyExpiredTv = findViewById(R.id.weekly_expired);
        resubscribeTv = findViewById(R.id.resubscribe_tv);
        daysKeepTv = findViewById(R.id.days_keep_tv);
        TextView daysKeepTv2 = findViewById(R.id.days_keep_tv_2);
        noSubLayout = findViewById(R.id.no_sub_ll);
        subTv = findViewById(R.id.sub_tv);
        subHoldLayout = findViewById(R.id.sub_hold_ll);
        titleIv = findViewById(R.id.title_iv);
        TextView noSubTitle = findViewById(R.id.no_sub_title);
        TextView holdTitle = findViewById(R.id.hold_title);

        typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/ROBOTO_MEDIUM.TTF");
        weeklyExpiredTv.setTypeface(typeface);
        noSubTitle.setTypeface(typeface);
        holdTitle.setTypeface(typeface);

        countTv.setTextColor(getResources().getColor(R.color.actionbar_green));
        countTv.setTypeface(typeface);
        // countTv stays in its layout state when the count is 0; handler message 0 hides it later
        // if the loaded count is still 0.
        if (faxCount > 0) {
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(faxCount + "");
        }

        activeSpan = new ForegroundColorSpan(getResources().getColor(R.color.actionbar_red));
        boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // AbsoluteSizeSpan(int) takes pixels, so the highlighted days in the keep-number text are
        // 45 px whatever the screen density.
        sizeSpan = new AbsoluteSizeSpan(45);

        // Only the first row is read. With no row, subscriptionId, faxNumber and purchaseToken
        // stay null and dueDate 0, so updateNumberViews takes its no-number branch and shows the
        // apply button.
        Cursor cursor = FaxDao.queryUserSubscription(database,
                identityId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            subscriptionId = cursor.getString(cursor.getColumnIndex("rec_subscriptionId"));
            faxNumber = cursor.getString(cursor.getColumnIndex("faxNumber"));
            dueDate = cursor.getLong(cursor.getColumnIndex("rec_dueDate"));
            isRenewing = cursor.getInt(cursor.getColumnIndex("rec_isRenewing"));
            purchaseToken = cursor.getString(cursor.getColumnIndex("rec_purchaseToken"));
            isRelease = cursor.getInt(cursor.getColumnIndex("rec_isRelease"));

        }

        cursor.close();
        // Device clock for the first draw; checkSubscription later redraws with network time.
        currentTime = System.currentTimeMillis();
        updateNumberViews(subscriptionId, faxNumber, currentTime, dueDate, isRenewing,
                isRelease);


        noDataLayout = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FaxListAdapter(ReceiveActivity.this,mode);
        recyclerView.setAdapter(adapter);

        // Called when a row's check box changes. It keeps selectedIds in step, switches the
        // adapter into edit mode and the toolbar into selection mode, then enables Move only when
        // every selected row is a fax.
        adapter.itemCheckListener = new FaxListAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(long id, boolean isChecked) {
                // The contains checks keep the list free of duplicates when the same row reports
                // the same state twice.
                if (isChecked && !selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
                if (!isChecked && selectedIds.contains(id)) {
                    // Long.valueOf makes this remove(Object); a plain long would widen to
                    // remove(int index) is not chosen only because of the boxing here, so keep the
                    // boxing.
                    selectedIds.remove(Long.valueOf(id));
                }
                adapter.setSelectedIds(selectedIds);
                adapter.editMode = true;
                adapter.notifyDataSetChanged();
                setSelectionMode(1);

                // A folder (count 0) in the selection disables Move, since folders cannot be moved
                // into folders. The icon is swapped together with the enabled state.
                boolean onlyFaxesSelected = true;
                for (long selectedId : selectedIds) {
                    RequestParams item;
                    item = items.get((int) selectedId);
                    if (item.count == 0) {
                        onlyFaxesSelected = false;
                        break;
                    }
                }
                if (onlyFaxesSelected) {
                    moveMenuItem.setIcon(getResources().getDrawable(2131230862));
                } else {
                    moveMenuItem.setIcon(getResources().getDrawable(2131230863));
                }
                moveMenuItem.setEnabled(onlyFaxesSelected);


            }
        };

        // Row taps: a folder opens FolderActivity for receive folders (type 3); a fax opens the
        // preview, after a passcode or biometric check when the fax is encoded and a passcode is
        // set. Header rows (count -1) fall through both branches and do nothing.
        adapter.itemClickListener = new FaxListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                RequestParams item = items.get(position);
                int count = item.count;
                Map<String, Object> params = item.params;
                if (count == 0) {
                    int faxCount_Cur = Integer.parseInt("" + params.get("faxCount"));
                    String folderName = "" + params.get("folderName");
                    String folderID = "" + params.get("folderID");
                    Intent folderIntent = new Intent();
                    folderIntent.putExtra("folderName",folderName);
                    folderIntent.putExtra("type",3);
                    folderIntent.putExtra("folderID",folderID);
                    folderIntent.putExtra("count",faxCount_Cur);
                    folderIntent.setClass(ReceiveActivity.this,FolderActivity.class);
                    startActivityForResult(folderIntent, FolderActivity.REQUEST_CODE);
                } else if (count == 1) {
                    // The map values are boxed objects, so they go through a string concatenation
                    // and parseInt; "isEncode", "pages", "uuid" and "faxid" must hold numeric text
                    // or this throws.
                    int isEncode = Integer.parseInt(""+params.get("isEncode"));
                    String passcode = prefs.getString(
                            "pdf_passcode", null);
                    // Without a stored passcode an encoded fax opens directly; the check only runs
                    // when both the fax is encoded and a passcode exists.
                    if (isEncode != 1 || TextUtils.isEmpty(passcode)) {

                        String path = "" + params.get("path");
                        int pages = Integer.parseInt(""+params.get("pages"));
                        int uuid = Integer.parseInt(""+params.get("uuid"));
                        int faxid = Integer.parseInt(""+params.get("faxid"));
                        String thumbnail = "" + params.get("thumbnail");
                        String phone = "" + params.get("phone");
                        String date = "" + params.get("date");

                        Intent intent = new Intent();
                        intent.putExtra("date",date);
                        intent.putExtra("path",path);
                        intent.putExtra("pages",pages);
                        intent.putExtra("uuid",uuid);
                        intent.putExtra("faxid",faxid);
                        intent.putExtra("thumbnail",thumbnail);
                        intent.putExtra("fromNumber",phone);
                        intent.putExtra("isEncode",isEncode);
                        intent.setClass(ReceiveActivity.this,ReceiveFaxPreviewActivity.class);
                        // Request 606 makes onActivityResult clear the selection and reload the
                        // list when the preview returns.
                        startActivityForResult(intent, 606);
                    } else {
                        if (prefs.getBoolean("biometric", false)){
                            // Type 0 tells the auth callbacks to open this position's preview once
                            // the user passes.
                            authenticateBiometric(position,passcode,0);
                        } else {
                            showPasscodeDialog(position,passcode,0);
                        }

                    }

                }
            }
        };

        // Row actions: type 0 deletes one fax and type 1 shares it. Encoded faxes pass through the
        // same passcode or biometric gate, with type -2 for delete and -1 for share.
        adapter.itemMoveListener = new FaxListAdapter.OnItemMoveListener() {
            @Override
            public void onItemMove(int position, int type) {
                RequestParams item = items.get(position);
                Map param = item.params;
                // Rows without a params map return here before any key is read.
                if (param == null) return;
                long uuid = Long.parseLong(param.get("uuid").toString());
                String path = param.get("path").toString();
                String thumbnail = "" + param.get("thumbnail");
                String faxId = "" + param.get("faxid");

                if (type == 0) {
                    analytics.logEvent("tap_received_delete", null);
                    int isEncode = Integer.parseInt(""+param.get("isEncode"));
                    String passcode = prefs.getString(
                            "pdf_passcode", null);
                    if (isEncode != 1 || TextUtils.isEmpty(passcode)) {
                        confirmDeleteItem(ReceiveActivity.this, position);
                    } else {
                        if (prefs.getBoolean("biometric", false)){
                            authenticateBiometric(position,passcode,-2);
                        } else {
                            showPasscodeDialog(position,passcode,-2);
                        }

                    }

                } else if (type == 1) {
                    int isEncode = Integer.parseInt(""+param.get("isEncode"));
                    String passcode = prefs.getString(
                            "pdf_passcode", null);
                    if (isEncode != 1 || TextUtils.isEmpty(passcode)) {
                        shareItem(ReceiveActivity.this, position);
                    } else {
                        if (prefs.getBoolean("biometric", false)){
                            authenticateBiometric(position,passcode,-1);
                        } else {
                            showPasscodeDialog(position,passcode,-1);
                        }

                    }

                }

            }
        };

        // Both subscribe buttons open SubscribeActivity with request 711; onActivityResult reads
        // its result code to decide what to redraw.
        resubscribeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReceiveActivity.this, SubscribeActivity.class);
                intent.putExtra("from",1);
                intent.putExtra("enter_page",2);
                startActivityForResult(intent, 711);
                analytics.logEvent("sub_received", null);
            }
        });

        subTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("tap_received_getfaxnumber_expire", null);
                analytics.logEvent("tap_received_getfaxnumber", null);
                analytics.logEvent("sub_received", null);
                Log.e("rec_sub click", ">>>>>>>>>>>>>>>>>");
                Intent intent = new Intent(ReceiveActivity.this, SubscribeActivity.class);
                intent.putExtra("enter_page",2);
                intent.putExtra("from",1);
                startActivityForResult(intent, 711);

            }
        });

        // The "reapply" preference picks the action: 1 runs a subscription sync task behind a
        // progress dialog, 2 retries applyFaxNumber with the purchase data saved in preferences,
        // and anything else (0 is the default) opens the subscribe screen.
        applyNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("tap_received_getfaxnumber_expire", null);
                analytics.logEvent("tap_received_getfaxnumber", null);
                int applyType = prefs.getInt("reapply", Menu.NONE);

                Log.e("applyType", applyType + "  ");
                if (applyType == 1) {
                    generatingTv.setVisibility(View.VISIBLE);
                    applyNumberTv.setVisibility(View.GONE);
                    // The applying flag keeps the progress dialog and sync task to one per attempt
                    // while the first is still running.
                    if (!applying) {
                        applying = true;
                        progressDialog = ProgressDialog.show(
                                ReceiveActivity.this, null, "Generating fax number...");
                        executor.execute(new SubscriptionSyncTask(ReceiveActivity.this));
                    }

                } else if (applyType == 2) {
                    generatingTv.setVisibility(View.VISIBLE);
                    applyNumberTv.setVisibility(View.GONE);
                    // applyFaxNumber makes blocking network calls, so it runs on the worker; it
                    // ends by posting handler message 4 on success.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String subscriptionId = prefs.getString(
                                    "rec_subscriptionId", null);
                            long subscribedAt = prefs.getLong(
                                    "rec_subscribeAt", 0);
                            String subscription = prefs.getString(
                                    "rec_subscription", null);
                            String purchaseToken = prefs.getString(
                                    "rec_purchaseToken", null);
                            // By position, the saved "rec_subscription" string becomes the orderId
                            // argument and "rec_subscriptionId" the product_id argument.
                            applyFaxNumber(
                                    currentTime, subscription, subscriptionId,
                                    purchaseToken, subscribedAt);
                        }
                    });
                } else {
                    Intent intent = new Intent(ReceiveActivity.this, SubscribeActivity.class);
                    intent.putExtra("enter_page",2);
                    intent.putExtra("from",1);
                    startActivityForResult(intent, 711);
                    analytics.logEvent("sub_received", null);
                }
            }
        });

        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the "has_number" flag is set and a number is loaded;
                // otherwise the tap does nothing.
                boolean has_num = prefs.getBoolean("has_number", false);
                if (has_num && !TextUtils.isEmpty(faxNumber)) {
                    String shareTxt = prefs.getString(
                            "share_text",
                            getResources().getString(R.string.share_text));
                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(
                            ReceiveActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View mView = inflater.inflate(R.layout.share_dialog, null);
                    dialog.setView(mView);
                    String title = getResources().getString(R.string.share_number_title);
                    dialog.setTitle(title);
                    EditText shareTv = mView.findViewById(R.id.share_tv);
                    shareTv.setText(shareTxt);
                    shareTv.setSelection(shareTxt.length());
                    TextView numberTv = mView.findViewById(R.id.num_tv);
                    if (theme == 1) {
                        shareTv.setTextColor(getResources().getColor(R.color.text_color_night));
                        numberTv.setTextColor(getResources().getColor(R.color.text_color_night));
                    } else {
                        shareTv.setTextColor(getResources().getColor(R.color.text_color));
                        numberTv.setTextColor(getResources().getColor(R.color.text_color));
                    }

                    // The number is shown as "+1 " followed by the number with every "+1" removed
                    // and formatted with US rules; the same formatting is used in the handler and
                    // in updateNumberViews.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("+1 ");
                    stringBuilder.append(PhoneNumberUtils.formatNumber(
                            faxNumber.replace("+1", ""),
                            "US"
                    ));
                    String tmp_num = stringBuilder.toString();
                    numberTv.setText(tmp_num);

                    dialog.setPositiveButton(
                            getResources().getString(R.string.share),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Editable editable = shareTv.getText();
                                    // A blank edit is not saved, so the stored share text keeps
                                    // its last non-blank value; the shared message still uses what
                                    // is in the box.
                                    if (editable != null && editable.toString().trim().length() > 0) {
                                        prefs.edit().putString(
                                                "share_text",
                                                editable.toString()).commit();
                                    }
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, editable + " " + tmp_num);
                                    startActivity(Intent.createChooser(shareIntent,
                                            getResources().getString(R.string.share)));
                                    analytics.logEvent("tap_received_faxshare", null);
                                }
                            });
                    dialog.setNegativeButton(
                            getResources().getString(R.string.cancel),
                            null);
                    dialog.create().show();

                }
            }
        });



        // The fax list and the network subscription check run off the main thread; both end by
        // posting to the handler, which redraws on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadFaxes();
                checkSubscription(ReceiveActivity.this);

            }
        });
        analytics.logEvent("enter_receive", null);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sent_job_2, menu);
        this.optionsMenu = menu;
        moveMenuItem = menu.findItem(R.id.move);
        sortMenuItem = menu.findItem(R.id.sort);

        if (items.size() > 0) {
            sortMenuItem.setVisible(true);
        } else {
            sortMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The parameter mode is the selection state (0 leave, 1 enter), not the layout mode field. It
     * returns at once if the menu has not been built yet, because it swaps menu groups.
     */
    public final void setSelectionMode(int mode) {
        if (optionsMenu == null) return;

        if (mode == 0) { // Exit selection mode
            selecting = false;
            optionsMenu.setGroupVisible(R.id.doc_job, false);
            optionsMenu.setGroupVisible(R.id.add_job, true);
            countTv.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.received);

            if (items.size() <= 0){
                sortMenuItem.setVisible(false);
            } else {
                sortMenuItem.setVisible(true);
            }
            // Leaving selection empties selectedIds and tells the adapter, so no check boxes stay
            // visible.
            if (adapter != null) {
                selectedIds.clear();
                adapter.editMode = false;
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
            }
        } else if (mode == 1) { // Enter selection mode
            selecting = true;
            optionsMenu.setGroupVisible(R.id.doc_job, true);
            optionsMenu.setGroupVisible(R.id.add_job, false);
            countTv.setVisibility(View.GONE);
            // The title shows the count, e.g. "2 " plus the select string with two rows checked.
            toolbar.setTitle(selectedIds.size() + " " + getResources().getString(R.string.select));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (selecting) {
                setSelectionMode(0); // Exit selection mode
                return false;
            } else {
                super.finish();
                this.finish();
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    /**
     * Handles the toolbar actions. Share, move and delete all work on selectedIds, and with
     * nothing selected they just leave selection mode.
     */
    @SuppressLint("Range")
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (selecting) {
                    setSelectionMode(0); // Exit selection mode
                } else {
                    onBackPressed();
                }

                break;
            // The create button goes through CreateFolderValidatedListener, and
            // DialogHintColorWatcher updates the create button as text is typed.
            case R.id.new_folder: {
                analytics.logEvent("tap_received_newfolder", null);
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(ReceiveActivity.this,
                        R.style.trans_dialog);
                LayoutInflater factory = null;
                View view2 = null;
                if (mode == 1) {
                    factory = LayoutInflater.from(ReceiveActivity.this);
                    view2 = factory.inflate(R.layout.dialog_new_folder_night,
                            null);

                } else {
                    factory = LayoutInflater.from(ReceiveActivity.this);
                    view2 = factory.inflate(R.layout.dialog_new_folder,
                            null);
                }
                EditText editText = view2.findViewById(R.id.name_et);
                TextView tipTv = view2.findViewById(R.id.title_tv);
                tipTv.setTypeface(typeface);
                TextView cancel_bt = view2.findViewById(R.id.cancel_bt);
                TextView create_bt = view2.findViewById(R.id.create_bt);
                dialog.setView(view2);
                androidx.appcompat.app.AlertDialog dialog2 = dialog.create();
                Dialog dialogInterface = dialog2;
                dialog2.show();
                // Looks up the platform title divider by name and makes it transparent when the
                // dialog has one; on dialogs without it the lookup gives null and nothing changes.
                View titleDivider = dialogInterface.findViewById(dialogInterface.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(getResources().getColor(R.color.trans));
                }
                editText.addTextChangedListener(new DialogHintColorWatcher(ReceiveActivity.this, create_bt));
                cancel_bt.setOnClickListener(new CloseDialogListener(dialog2));
                create_bt.setOnClickListener(new CreateFolderValidatedListener(ReceiveActivity.this, editText, dialog2));
                AppUtils.showKeyboardDelayed(editText);

                break;
            }

            // The current sort is read from preferences so the dialog ticks the right option:
            // sortType 0 ticks time, 1 ticks contact.
            case R.id.sort: {
                int sort = prefs.getInt("sort_receive",0);
                sortType = sort;
                androidx.appcompat.app.AlertDialog.Builder sortDialog = new androidx.appcompat.app.AlertDialog.Builder(
                        ReceiveActivity.this,
                        R.style.MyDialog);
                LayoutInflater factory5 = null;
                View view5 = null;
                if (mode == 1) {
                    factory5 = LayoutInflater.from(ReceiveActivity.this);
                    view5 = factory5.inflate(R.layout.dialog_sort_night,
                            null);

                } else {
                    factory5 = LayoutInflater.from(ReceiveActivity.this);
                    view5 = factory5.inflate(R.layout.dialog_sort,
                            null);
                }
                sortDialog.setView(view5);
                Dialog dialog_share = sortDialog.create();
                dialog_share.show();

                RelativeLayout time_rl = view5.findViewById(R.id.time_rl);
                RelativeLayout contact_rl = view5.findViewById(R.id.contact_rl);
                ImageView time_iv = view5.findViewById(R.id.check_time);
                ImageView contact_iv = view5.findViewById(R.id.check_contact);

                switch (sortType){
                    case 0:
                        time_iv.setVisibility(View.VISIBLE);
                        contact_iv.setVisibility(View.GONE);
                        break;
                    case 1:
                        time_iv.setVisibility(View.GONE);
                        contact_iv.setVisibility(View.VISIBLE);
                        break;
                }

                // The option listeners receive the activity, both tick images and the dialog.
                time_rl.setOnClickListener(new SortOptionClickListener(
                        ReceiveActivity.this,time_iv,contact_iv,dialog_share));
                contact_rl.setOnClickListener(new SortContactClickListener(
                        ReceiveActivity.this,time_iv,contact_iv,dialog_share));
                // Turns the dialog into a full-width sheet at the bottom of the screen with no
                // decor padding; this has to run after show(), once the window exists.
                Window window = dialog_share.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                if (mode == 1) {
                    window.setBackgroundDrawableResource(R.drawable.bottom_dialog_night);
                } else {
                    window.setBackgroundDrawableResource(R.drawable.bottom_dialog_bg);
                }

                break;
            }
            // Scans the selection for encoded content: a folder counts when it holds an encoded
            // fax, a fax when isEncode is 1. The scan stops at the first hit, and only a hit with
            // a stored passcode needs auth (type 1) before shareSelected.
            case R.id.share: {
                analytics.logEvent("tap_received_select_share", null);
                if (selectedIds.size() > 0) {
                    boolean hasEncode = false;
                    for (long selectedId : selectedIds) {
                        RequestParams requestParams = items.get((int) selectedId);
                        int count = requestParams.count;
                        Map<String, Object> params = requestParams.params;
                        if (count == 0) {
                            String folder_id = "" + params.get("folderID");
                            if (FaxDao.hasEncodedFaxInFolder(database, folder_id, 0)) {
                                hasEncode = true;
                                break;
                            }
                        } else {
                            int isEncode = Integer.parseInt(""+params.get("isEncode"));
                            if (isEncode == 1) {
                                hasEncode = true;
                                break;
                            }
                        }
                    }
                    String passcode = prefs.getString(
                            "pdf_passcode", null);
                    if (hasEncode && !TextUtils.isEmpty(passcode)) {
                        if (prefs.getBoolean("biometric", false)){
                            // Position 0 is a placeholder; types 1 and 2 act on selectedIds, not
                            // on a single row.
                            authenticateBiometric(0,passcode,1);
                        } else {
                            showPasscodeDialog(0,passcode,1);
                        }

                    } else {
                        shareSelected();
                    }

                } else {
                    setSelectionMode(0);
                }
                break;
            }
            // Move goes to an existing receive folder (type 3). With no such folder a
            // create-folder dialog opens instead, and nothing moves yet.
            case R.id.move: {
                analytics.logEvent("tap_received_select_move", null);
                if (selectedIds.size() > 0) {
                    ArrayList<String> sortTitlessList = new ArrayList<>();
                    ArrayList<String> folderIds = new ArrayList<>();
                    Cursor cursor = FaxDao.queryFoldersByType(
                            database, 3);
                    // The query returns the folder name in column 0 and the folder id in column 2,
                    // as loadFaxes also expects.
                    if (cursor.getCount() <= 0) {
                        androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(ReceiveActivity.this);
                        LayoutInflater factory2 = LayoutInflater.from(ReceiveActivity.this);
                        View view2 = factory2.inflate(R.layout.edit_dialog, null);
                        final EditText editText = view2.findViewById(R.id.et);
                        final TextView cancel_bt = view2.findViewById(R.id.cancel);
                        final TextView create_bt = view2.findViewById(R.id.create);
                        if (mode == 1){
                            editText.setTextColor(getResources().getColor(R.color.text_color_night));
                            editText.setHintTextColor(getResources().getColor(R.color.text_gray_night));
                        } else {
                            editText.setTextColor(getResources().getColor(R.color.text_color));
                            editText.setHintTextColor(getResources().getColor(R.color.hint_text_color));
                        }
                        editText.setHint(getResources().getString(R.string.folder_name));
                        builder2.setView(view2);
                        String title = getResources().getString(R.string.new_folder);
                        builder2.setTitle(title);
                        Dialog dialog_rename = builder2.create();
                        dialog_rename.show();
                        TextWatcher textWatcher = new HintColorWatcher(ReceiveActivity.this, create_bt);
                        editText.addTextChangedListener(textWatcher);
                        cancel_bt.setOnClickListener(new DismissDialogListener(dialog_rename));
                        create_bt.setOnClickListener(new CreateFolderClickListener(
                                ReceiveActivity.this, editText,dialog_rename));
                    } else {
                        // Builds names and ids in the same order, so a tapped list position in
                        // NumberSelectListener maps to the right id. This local folderIds hides
                        // the field of the same name.
                        cursor.moveToFirst();
                        do {
                            String foldername = cursor.getString(0);
                            String folderid = cursor.getString(2);
                            sortTitlessList.add(foldername);
                            folderIds.add(folderid);
                        } while (cursor.moveToNext());

                        androidx.appcompat.app.AlertDialog.Builder numberDialog = new androidx.appcompat.app.AlertDialog.Builder(
                                ReceiveActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(
                                ReceiveActivity.this);
                        View mView = inflater.inflate(R.layout.simple_list_dialog_layout, null);
                        String selectTitle = getResources().getString(R.string.select_folder);
                        numberDialog.setTitle(selectTitle);
                        numberDialog.setView(mView);
                        Dialog dialog5 = numberDialog.create();
                        StringListAdapter adapter5 = null;
                        ListView listView = mView.findViewById(R.id.listview);
                        listView.setDividerHeight(0);
                        adapter5 = new StringListAdapter(ReceiveActivity.this, sortTitlessList,mode);
                        listView.setAdapter(adapter5);
                        // The list grows 48 dp per folder up to six rows, then stays at 288 dp and
                        // scrolls; three folders give 144 dp.
                        LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        int listCount = sortTitlessList.size();
                        if (listCount <= 6){
                            linearParams3.height = AppUtils.dpToPx(
                                    ReceiveActivity.this,listCount*48);
                        } else {
                            linearParams3.height = AppUtils.dpToPx(
                                    ReceiveActivity.this,288.0F);
                        }
                        listView.setLayoutParams(linearParams3);
                        listView.setOnItemClickListener(new NumberSelectListener(
                                ReceiveActivity.this,folderIds,dialog5));
                        dialog5.show();
                    }
                    cursor.close();
                } else {
                    setSelectionMode(0);
                }
                break;
            }
            case R.id.setting: {
                Intent settingIntent = new Intent();
                settingIntent.setClass(ReceiveActivity.this, NewSettingActivity.class);
                startActivity(settingIntent);
                analytics.logEvent("tap_received_settings", null);
                break;
            }

            // Same encoded scan as share; type 2 sends the auth result to confirmDeleteSelected.
            case R.id.delete: {
                analytics.logEvent("tap_received_select_delete", null);
                if (selectedIds.size() > 0) {
                    boolean hasEncode = false;
                    for (long selectedId : selectedIds) {
                        RequestParams requestParams = items.get((int) selectedId);
                        int count = requestParams.count;
                        Map<String, Object> params = requestParams.params;
                        if (count == 0) {
                            String folder_id = "" + params.get("folderID");
                            if (FaxDao.hasEncodedFaxInFolder(database, folder_id, 0)) {
                                hasEncode = true;
                                break;
                            }
                        } else {
                            int isEncode = Integer.parseInt(""+params.get("isEncode"));
                            if (isEncode == 1) {
                                hasEncode = true;
                                break;
                            }
                        }
                    }
                    String passcode = prefs.getString(
                            "pdf_passcode", null);
                    if (hasEncode && !TextUtils.isEmpty(passcode)) {
                        if (prefs.getBoolean("biometric", false)){
                            authenticateBiometric(0,passcode,2);
                        } else {
                            showPasscodeDialog(0,passcode,2);
                        }

                    } else {
                        confirmDeleteSelected();
                    }

                } else {
                    setSelectionMode(0);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares one row's file or directory as PDFs. A directory contributes each file directly
     * inside it, and a missing path still opens the chooser with an empty list.
     */
    public static void shareItem(ReceiveActivity activity, int position) {
        ArrayList<Uri> uries = new ArrayList<>();
        RequestParams requestParams = activity.items.get(position);
        String filePath = requestParams.params.get("path").toString();
        File file = new File(filePath);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (file.exists()) {
            if (sdkVersion >= Build.VERSION_CODES.N) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File file1 : files) {
                            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file1);
                            uries.add(contentUri);

                        }
                    }

                } else {
                    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    uries.add(contentUri);
                }
            } else {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File file1 : files) {
                            uries.add(Uri.fromFile(file1));

                        }
                    }

                } else {
                    if (file.isFile()) {
                        uries.add(Uri.fromFile(file));
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);
            // temp permission for receiving app to read this file
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request 700 makes onActivityResult leave selection mode when the chooser returns.
            activity.startActivityForResult(
                    Intent.createChooser(shareIntent, "Share"), 700);
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);

            activity.startActivityForResult(
                    Intent.createChooser(shareIntent, "Share"), 700);
        }
        activity.analytics.logEvent("tap_received_share", null);
    }

    /**
     * Collects files for every selected row into one multi-file share. A folder expands to the
     * files of each fax it holds, looked up in the database; a fax adds its own file or the files
     * of its directory.
     */
    @SuppressLint("Range")
    public final void shareSelected() {

        ArrayList<Uri> uries = new ArrayList<>();
        for (long id : selectedIds) {
            RequestParams requestParams = items.get((int) id);
            int count = requestParams.count;
            Map<String, Object> params = requestParams.params;
            // Folder rows also carry a "path" (receivePath plus name), so this read works for both
            // kinds of row even though only the fax branch uses it.
            String filePath = params.get("path").toString();
            if (count == 0) {
                String folder_id = "" + params.get("folderID");
                if (!TextUtils.isEmpty(folder_id)) {
                    // Only rows with a non-empty folder id are expanded; each fax path found is
                    // handled like a single fax below.
                    Cursor cursor = FaxDao.queryFaxesInFolder(
                            database, folder_id);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(
                                cursor.getColumnIndex("path"));
                        File file = new File(path);

                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (file.exists()) {
                            if (sdkVersion >= Build.VERSION_CODES.N) {
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    for (File file1 : files) {
                                        Uri contentUri = FileProvider.getUriForFile(ReceiveActivity.this, ReceiveActivity.this.getPackageName() + ".fileprovider", file1);
                                        uries.add(contentUri);

                                    }

                                } else {
                                    Uri contentUri = FileProvider.getUriForFile(ReceiveActivity.this, ReceiveActivity.this.getPackageName() + ".fileprovider", file);
                                    uries.add(contentUri);
                                }
                            } else {
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    for (File file1 : files) {
                                        uries.add(Uri.fromFile(file1));

                                    }

                                } else {
                                    if (file.isFile()) {
                                        uries.add(Uri.fromFile(file));
                                    }
                                }
                            }
                        }

                    }
                    cursor.close();
                }
            } else {
                File file = new File(filePath);
                int sdkVersion = Build.VERSION.SDK_INT;
                if (file.exists()) {
                    if (sdkVersion >= Build.VERSION_CODES.N) {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files != null) {
                                for (File file1 : files) {
                                    Uri contentUri = FileProvider.getUriForFile(ReceiveActivity.this, ReceiveActivity.this.getPackageName() + ".fileprovider", file1);
                                    uries.add(contentUri);

                                }
                            }

                        } else {
                            Uri contentUri = FileProvider.getUriForFile(ReceiveActivity.this, ReceiveActivity.this.getPackageName() + ".fileprovider", file);
                            uries.add(contentUri);
                        }
                    } else {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files != null) {
                                for (File file1 : files) {
                                    uries.add(Uri.fromFile(file1));

                                }
                            }

                        } else {
                            if (file.isFile()) {
                                uries.add(Uri.fromFile(file));
                            }
                        }
                    }
                }

            }


        }
        // Both branches start the chooser with request 700; only the API 24 and later branch
        // grants the receiving app read and write access to the content URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);
            // temp permission for receiving app to read this file
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(
                    Intent.createChooser(shareIntent, "Share"), 700);
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);

            startActivityForResult(
                    Intent.createChooser(shareIntent, "Share"), 700);
        }

    }

    /**
     * Cancel is placed on the positive button and the confirming "sure" on the negative one;
     * DeleteFaxClickListener receives the position and does the delete.
     */
    public static void confirmDeleteItem(ReceiveActivity activity, int position) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
        String title = activity.getResources().getString(R.string.delete_doc_txt);
        dialog.setMessage(title);
        dialog.setPositiveButton(
                activity.getResources().getString(R.string.cancel),
                null
        );
        dialog.setNegativeButton(activity.getResources().getString(R.string.sure),
                new DeleteFaxClickListener(activity, position));
        androidx.appcompat.app.AlertDialog dialog3 = dialog.create();
        dialog3.show();
    }

    /**
     * Reads positions from selectedIds, so it must run before the selection is cleared or items is
     * rebuilt. Each fax is moved in the local database first, then its record is saved remotely on
     * its own new thread.
     */
    public static void moveSelectedToFolder(ReceiveActivity activity, String folderId, long updateTime) {
        for (long selectedId : activity.selectedIds) {
            Map params = activity.items.get((int) selectedId).params;
            long uuid = Long.parseLong(params.get("uuid").toString());
            FaxDao.moveFaxToFolder(activity.database, uuid, Boolean.TRUE, updateTime, folderId);
            String user_id = activity.prefs.getString("IdentityId", "");
            new Thread(new SaveFaxRecordTask(activity, params, user_id, folderId)).start();
        }
    }

    /**
     * Uploads one fax as a trashed record (isDelete 1, toTrash 1, type 0) built from a list row's
     * map, then marks the local fax as uploaded. Blocking network calls, so callers run it on the
     * worker.
     */
    public static void saveFaxToTrash(ReceiveActivity activity, Map map, String userId) {
        AwFaxTable newFax = new AwFaxTable();
        newFax.setFaxID("" + map.get("faxid"));
        newFax.setUserID(userId);
        newFax.setDate("" + map.get("date"));
        // Numeric fields are parsed from the map text, so a missing key becomes the text "null"
        // and throws here, before anything is uploaded.
        newFax.setPages(Integer.parseInt("" + map.get("pages")));
        newFax.setCost(Integer.parseInt("" + map.get("cost")));
        newFax.setToName("" + map.get("recipient"));
        newFax.setHasCover(Integer.parseInt("" + map.get("hasCover")));
        newFax.setStatus(Integer.parseInt("" + map.get("status")));
        newFax.setComment("" + map.get("commit"));
        newFax.setSubject("" + map.get("subject"));
        newFax.setPath("" + map.get("path"));
        newFax.setToNumber("" + map.get("number"));
        newFax.setAreaCode("" + map.get("areaCode"));
        newFax.setFromName("" + map.get("name"));
        newFax.setFromNumber("" + map.get("phone"));
        newFax.setEmail("" + map.get("email"));
        newFax.setIsInterfax(Integer.parseInt("" + map.get("isitfax")));
        newFax.setIsClear(Integer.parseInt("" + map.get("isClear")));
        newFax.setThumbnail("" + map.get("thumbnail"));
        newFax.setInFolder(Integer.parseInt("" + map.get("infolder")));
        newFax.setNotice("" + map.get("notice"));
        newFax.setError("" + map.get("error"));
        newFax.setIsDelete(1);
        newFax.setType(0);
        newFax.setToTrash(1);
        // The update time comes from network time and is formatted as UTC; the same string is sent
        // up and parsed back to a long for the local mark.
        String updateTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
        newFax.setUpdateAt(updateTime);
        try {
            AwDbUtils.insertFax(newFax);
            Log.e("delete fax", ">>>>>>>>>>>>>" + map.get("faxid"));
            // Long.parseLong needs the formatted time to be all digits; if parsing or the upload
            // throws, the exception is caught and the local fax stays unmarked.
            FaxDao.markFaxUploaded(activity.database, Long.parseLong("" + map.get("uuid")),
                    Long.parseLong(updateTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every selected row after confirmation. The list is updated right away; database
     * changes for faxes are made on the main thread, and the remote trash records are queued on
     * the worker.
     */
    public final void confirmDeleteSelected() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        String title = getResources().getString(R.string.delete_doc_txt);
        dialog.setMessage(title);
        dialog.setPositiveButton(
                getResources().getString(R.string.cancel),
                null
        );
        dialog.setNegativeButton(
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<RequestParams> selectedItems = new ArrayList<>();

                        // Positions are resolved to row objects before anything is removed,
                        // because removing from items would shift later positions onto the wrong
                        // rows.
                        for (long selectedId : selectedIds) {
                            String tag_id = selectedId + "";

                            RequestParams requestParams = items.get(Integer.parseInt(tag_id));
                            int count = requestParams.count;
                            if (count == 1) {
                                faxes.remove(requestParams);
                            } else if (count == 0) {
                                folders.remove(requestParams);

                            }

                            selectedItems.add(requestParams);

                        }

                        // Removing rows can leave a header with no faxes under it. A header
                        // directly followed by another header is dropped, and i-- checks the same
                        // index again. For example [folder, Today, fax1, 7 days, fax2] without
                        // fax1 becomes [folder, 7 days, fax2].
                        items.removeAll(selectedItems);
                        if (items.size() > 0) {
                            if (items.size() >= 2) {
                                for (int i = 0; i < items.size() - 1; i++) {
                                    RequestParams requestParams1 = items.get(i);
                                    RequestParams requestParams2 = items.get(i + 1);
                                    if (requestParams1.count == -1 && requestParams2.count == -1) {
                                        items.remove(requestParams1);
                                        i--;
                                    }

                                }
                            }
                            // A header left last in the list has no rows under it; after the pair
                            // loop at most one such header can remain.
                            RequestParams lastParams = items.get( items.size() - 1);
                            if (lastParams.count == -1){
                                items.remove(lastParams);
                            }
                        }
                        selectedIds.clear();
                        adapter.setSelectedIds(selectedIds);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                        // The empty view and the Sort item follow what is left in the list.
                        if (items.size() <= 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            sortMenuItem.setVisible(false);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            sortMenuItem.setVisible(true);
                        }


                        // Database and remote work runs after the list is redrawn, using the row
                        // maps kept in selectedItems.
                        for (RequestParams item : selectedItems) {
                            int count = item.count;
                            Map<String, Object> params = item.params;
                            String path = params.get("path").toString();
                            Log.e("rec delete", ">>>>>>>>>>>>>");
                            if (count == 1) {
                                long uuid = Long.parseLong(params.get("uuid").toString());
                                String thumbnail = params.get("thumbnail").toString();
                                // A fax is marked deleted locally with device time; saveFaxToTrash
                                // later stamps the remote record with network time.
                                String updateTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                                FaxDao.markFaxDeletedByUuid(database, uuid, updateTime);
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String user_id = prefs.getString("IdentityId", "");

                                        saveFaxToTrash(ReceiveActivity.this,params,user_id);
                                    }
                                });

                            } else {
                                String folderName = item.params.get("folderName").toString();
                                String folderId = item.params.get("folderID").toString();
                                String updateTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                                // The folder is renamed to a free name and marked deleted (the 0
                                // argument) locally. The returned list holds a map with the
                                // "faxid" of each fax inside it.
                                String pathName = FaxDao.makeUniqueFolderName(database, folderName);
                                ArrayList<Map<String,String>> faxList = FaxDao.renameFolder(
                                        database, folderId, pathName,0, updateTime);
                                // The remote updates need a user id and are skipped without one,
                                // so then only the local changes exist.
                                executor.execute(new Runnable() {
                                    @SuppressLint("Range")
                                    @Override
                                    public void run() {

                                        String user_id = prefs.getString("IdentityId", "");
                                        if (!TextUtils.isEmpty(user_id)) {
                                            Cursor cursor_folder = FaxDao.queryFolderById(database, folderId);
                                            if (cursor_folder.getCount() > 0) {
                                                cursor_folder.moveToFirst();
                                                long createTime = cursor_folder.getLong(cursor_folder.getColumnIndex("createTime"));
                                                int type = cursor_folder.getInt(cursor_folder.getColumnIndex("type"));
                                                // The folder goes up as a type 1 record flagged
                                                // deleted and trashed, carrying its type, create
                                                // time and new name.
                                                AwFaxTable newTag = new AwFaxTable();
                                                newTag.setFaxID(folderId);
                                                newTag.setFolderType(type);
                                                newTag.setDate(createTime + "");
                                                newTag.setIsDelete(1);
                                                newTag.setToTrash(1);
                                                newTag.setType(1);
                                                newTag.setUserID(user_id);
                                                newTag.setPath(pathName);
                                                String updateTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                                newTag.setUpdateAt(updateTime);
                                                try {
                                                    AwDbUtils.insertFax(newTag);
                                                    FaxDao.markFolderUploadedById(database, folderId, updateTime);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            cursor_folder.close();
                                            // Each fax from the renamed folder is read again from
                                            // the database and uploaded with toTrash 1, keeping
                                            // its own isDelete value.
                                            for (Map<String,String> stringObjectMap : faxList) {
                                                String faxId = stringObjectMap.get("faxid");
                                                Cursor cursor = FaxDao.queryFaxByFaxId(
                                                        database, faxId);
                                                String thumbnail_cur = "";
                                                if (cursor.getCount() > 0) {
                                                    cursor.moveToFirst();
                                                    // Columns are read by position, so this depends on
                                                    // the Faxinfo column order: 0 uuid, 1 date, 9 path,
                                                    // 12 fax id, 18 thumbnail, 19 infolder, 23 isDelete,
                                                    // 26 error, 27 folderID.
                                                    int uuid = cursor.getInt(0);
                                                    String date = cursor.getString(1);
                                                    int pages_cur = cursor.getInt(2);
                                                    int cost = cursor.getInt(3);
                                                    String recipient_cur = cursor.getString(4);
                                                    int hasCover_cur = cursor.getInt(5);
                                                    int status_cur = cursor.getInt(6);
                                                    String commit_cur = cursor.getString(7);
                                                    String subject_cur = cursor.getString(8);
                                                    String path_cur = cursor.getString(9);
                                                    String number = cursor.getString(10);
                                                    String areaCode = cursor.getString(11);
                                                    cursor.getString(12);

                                                    String name = cursor.getString(13);
                                                    String phone = cursor.getString(14);
                                                    String email = cursor.getString(15);
                                                    int isitfax = cursor.getInt(16);
                                                    int isClear = cursor.getInt(17);
                                                    thumbnail_cur = cursor.getString(18);

                                                    int infolder = cursor.getInt(19);
                                                    String notice = cursor.getString(20);
                                                    int isDelete = cursor.getInt(23);
                                                    String error = cursor.getString(26);
                                                    String folderID = cursor.getString(27);
                                                    AwFaxTable newFax = new AwFaxTable();
                                                    newFax.setFaxID(faxId);
                                                    newFax.setUserID(user_id);
                                                    newFax.setDate(date);
                                                    newFax.setPages(pages_cur);
                                                    newFax.setCost(cost);
                                                    newFax.setToName(recipient_cur);
                                                    newFax.setHasCover(hasCover_cur);
                                                    newFax.setStatus(status_cur);
                                                    newFax.setComment(commit_cur);
                                                    newFax.setSubject(subject_cur);
                                                    newFax.setPath(path_cur);
                                                    newFax.setToNumber(number);
                                                    newFax.setAreaCode(areaCode);
                                                    newFax.setFromName(name);
                                                    newFax.setFromNumber(phone);
                                                    newFax.setEmail(email);
                                                    newFax.setIsInterfax(isitfax);
                                                    newFax.setIsClear(isClear);
                                                    newFax.setThumbnail(thumbnail_cur);
                                                    newFax.setInFolder(infolder);
                                                    newFax.setNotice(notice);
                                                    newFax.setFolderID(folderID);
                                                    newFax.setError(error);
                                                    newFax.setIsDelete(isDelete);
                                                    newFax.setType(0);
                                                    newFax.setToTrash(1);
                                                    String updateTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                                    newFax.setUpdateAt(updateTime);
                                                    try {
                                                        AwDbUtils.insertFax(newFax);
                                                        FaxDao.markFaxUploaded(database,uuid,Long.parseLong(updateTime));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                                cursor.close();

                                            }



                                        }

                                    }
                                });

                            }

                        }
                        // Leaves selection mode last; selectedIds is already empty, and this also
                        // resets the toolbar and menu groups.
                        setSelectionMode(0);


                    }
                }
        );
        androidx.appcompat.app.AlertDialog dialog3 = dialog.create();
        dialog3.show();
    }


    @Override
    @SuppressLint("Range")
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is reloaded on the main thread here, and selectedIds is cleared first because
        // its positions would not match the rebuilt items.
        if (requestCode == FolderActivity.REQUEST_CODE || requestCode == 605||requestCode == 606) {
            selectedIds.clear();
            loadFaxes();
        } else if (requestCode == 700) {
            setSelectionMode(0);
        } else if (requestCode == 711) {
            // 713 is handed on unchanged to whoever opened this screen, and the screen closes.
            if (resultCode == 713) {
                setResult(713);
                finish();
            } else if (resultCode == 900) {
                Log.e("number sub finish", ">>>>>>>>>>>>>>>>>");
                generatingTv.setVisibility(View.GONE);
                applyNumberTv.setVisibility(View.GONE);
                numberLayout.setVisibility(View.VISIBLE);
                weeklyNoticeLayout.setVisibility(View.GONE);
                // The new number comes from the "fax_number" extra when present; otherwise the
                // number already loaded is shown.
                if(data != null && data.hasExtra("fax_number")) {
                    faxNumber = data.getStringExtra("fax_number");
                }
                if (!TextUtils.isEmpty(faxNumber)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("+1 ");
                    stringBuilder.append(PhoneNumberUtils.formatNumber(
                            faxNumber.replace("+1", ""),
                            "US"
                    ));
                    String tmp_num = stringBuilder.toString();
                    String numTxt = getResources().getString(R.string.my_fax_num) + ": " +
                            tmp_num;
                    numberTv.setText(numTxt);
                } else {
                    numberTv.setText(" ");
                }
                // The row is read again (except faxNumber, which was just set) and then verified
                // online, so this runs on the worker, with checkSubscription posting message 1 to
                // redraw.
                executor.execute(new Runnable() {
                    @SuppressLint("Range")
                    @Override
                    public void run() {
                        Cursor cursor = FaxDao.queryUserSubscription(database,
                                identityId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            subscriptionId = cursor.getString(cursor.getColumnIndex("rec_subscriptionId"));
                            dueDate = cursor.getLong(cursor.getColumnIndex("rec_dueDate"));
                            isRenewing = cursor.getInt(cursor.getColumnIndex("rec_isRenewing"));
                            purchaseToken = cursor.getString(cursor.getColumnIndex("rec_purchaseToken"));
                            isRelease = cursor.getInt(cursor.getColumnIndex("rec_isRelease"));
                        }
                        cursor.close();
                        checkSubscription(ReceiveActivity.this);
                    }
                });
            } else {
                // Any other subscribe result re-reads the whole row on the main thread and redraws
                // with the device clock, with no network check.
                Cursor cursor = FaxDao.queryUserSubscription(database,identityId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    subscriptionId = cursor.getString(cursor.getColumnIndex("rec_subscriptionId"));
                    faxNumber = cursor.getString(cursor.getColumnIndex("faxNumber"));
                    dueDate = cursor.getLong(cursor.getColumnIndex("rec_dueDate"));
                    isRenewing = cursor.getInt(cursor.getColumnIndex("rec_isRenewing"));
                    purchaseToken = cursor.getString(cursor.getColumnIndex("rec_purchaseToken"));
                    isRelease = cursor.getInt(cursor.getColumnIndex("rec_isRelease"));

                }
                cursor.close();
                currentTime = System.currentTimeMillis();
                updateNumberViews(subscriptionId, faxNumber, currentTime, dueDate, isRenewing,
                        isRelease);
            }

        } else if (requestCode == 606 && resultCode == RESULT_OK) {
            selectedIds.clear();
            loadFaxes();
        }

    }

    /**
     * Runs the protected action after a biometric check. type picks the action: -2 deletes the row
     * at position, -1 shares it, 0 opens its preview, 1 shares the selection and 2 deletes it.
     * When biometrics cannot be used it falls back to the passcode dialog.
     */
    public final void authenticateBiometric(int position,String passcode,int type){
        BiometricManager biometricManager = BiometricManager.from(this);
        // 255: weak biometrics, the only kind the prompt below accepts
        int canAuthenticate = biometricManager.canAuthenticate(255);
        // 0: success, 1: hardware unavailable, 11: none enrolled, 12: no hardware
        switch (canAuthenticate) {
            case 0:
                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                // Callbacks run on the main thread so they can show dialogs and toasts and start
                // activities.
                Executor executor = ContextExecutors.getMainExecutor(this);

                BiometricPrompt biometricPrompt = new BiometricPrompt(ReceiveActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {

                    // Tapping "Use account password" ends the prompt with that error code and
                    // opens the passcode dialog for the same action; other errors only show a
                    // toast.
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // 13: negative button pressed
                        if (errorCode == 13){
                            showPasscodeDialog(position,passcode,type);
                        } else {
                            Toast.makeText(ReceiveActivity.this, "Authentication error: " + errString,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    // A single failed match keeps the prompt open, so this only informs the user.
                    @Override
                    public void onAuthenticationFailed() {
                        Toast.makeText(ReceiveActivity.this, "Authentication failed",Toast.LENGTH_SHORT).show();
                    }

                    // Runs the same action as a correct passcode would.
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        switch (type){
                            case -2:
                                confirmDeleteItem(ReceiveActivity.this, position);
                                break;
                            case -1:
                                shareItem(ReceiveActivity.this, position);
                                break;
                            case 0:
                                RequestParams item = items.get(position);
                                Map<String, Object> params = item.params;
                                int isEncode = Integer.parseInt(""+params.get("isEncode"));
                                String path = "" + params.get("path");
                                int pages = Integer.parseInt(""+params.get("pages"));
                                int uuid = Integer.parseInt(""+params.get("uuid"));
                                int faxid = Integer.parseInt(""+params.get("faxid"));
                                String thumbnail = "" + params.get("thumbnail");
                                String phone = "" + params.get("phone");
                                String date = "" + params.get("date");

                                Intent intent = new Intent();
                                intent.putExtra("date",date);
                                intent.putExtra("path",path);
                                intent.putExtra("pages",pages);
                                intent.putExtra("uuid",uuid);
                                intent.putExtra("faxid",faxid);
                                intent.putExtra("thumbnail",thumbnail);
                                intent.putExtra("fromNumber",phone);
                                intent.putExtra("isEncode",isEncode);
                                intent.setClass(ReceiveActivity.this,ReceiveFaxPreviewActivity.class);
                                startActivityForResult(intent, 606);
                                break;
                            case 1:
                                shareSelected();
                                break;
                            case 2:
                                confirmDeleteSelected();
                                break;
                        }

                    }
                });

                // A negative button text is set because the prompt builder requires one when
                // device credentials are not allowed.
                BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
                promptInfoBuilder.setTitle("Biometric login for my app");
                promptInfoBuilder.setSubtitle("Log in using your biometric credential");
                promptInfoBuilder.setNegativeButtonText("Use account password");
                biometricPrompt.authenticate(promptInfoBuilder.build());
                break;
            case 12:
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                showPasscodeDialog(position,passcode,type);

                break;
            case 1:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                showPasscodeDialog(position,passcode,type);

                break;
            case 11:

                showPasscodeDialog(position,passcode,type);

                break;
        }
    }

    /**
     * Opens a four-digit passcode dialog for the same type codes as authenticateBiometric. Entry
     * is checked as it is typed: four trimmed characters are compared to passcode, a match runs
     * the action and closes the dialog, and a miss shakes the dots and clears the field.
     */
    public final void showPasscodeDialog(int position,String passcode,int type) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(
                this);
        View mView = inflater.inflate(R.layout.dialog_passcode, null);

        TextView tipTv = mView.findViewById(R.id.title_tv);
        RelativeLayout passcodeRl = mView.findViewById(R.id.code_ll);
        View view1 = mView.findViewById(R.id.point_1);
        View view2 = mView.findViewById(R.id.point_2);
        View view3 = mView.findViewById(R.id.point_3);
        View view4 = mView.findViewById(R.id.point_4);

        EditText editText = mView.findViewById(R.id.psw_et);

        RelativeLayout biometricRl = mView.findViewById(R.id.biom_rl);

        tipTv.setTypeface(typeface);
        // The title changes to the enter-passcode text only when a passcode is given.
        if (!TextUtils.isEmpty(passcode)) {
            tipTv.setText(getResources().getString(R.string.enter_psw));
        }

        // The biometric switch in the layout is hidden, since this dialog is already the fallback.
        biometricRl.setVisibility(View.GONE);

        builder.setView(mView);
        builder.setNegativeButton(
                R.string.cancel,
                null
        );


        Dialog dialog = builder.create();
        dialog.show();

        AppUtils.showKeyboardDelayed(editText);
        // Tapping the dots area brings the keyboard back to the hidden EditText.
        passcodeRl.setOnClickListener(new EditTextKeyboardListener(
                editText));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null or blank entry resets all four dots to empty.
                if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                    String editStr = s.toString().trim();
                    // Dots fill as characters arrive, e.g. 2 characters fill the first two.
                    switch (editStr.length()) {
                        case 0:
                            view1.setBackgroundResource(R.drawable.passcode_empty);
                            view2.setBackgroundResource(R.drawable.passcode_empty);
                            view3.setBackgroundResource(R.drawable.passcode_empty);
                            view4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 1:
                            view1.setBackgroundResource(R.drawable.passcode_entered);
                            view2.setBackgroundResource(R.drawable.passcode_empty);
                            view3.setBackgroundResource(R.drawable.passcode_empty);
                            view4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 2:
                            view1.setBackgroundResource(R.drawable.passcode_entered);
                            view2.setBackgroundResource(R.drawable.passcode_entered);
                            view3.setBackgroundResource(R.drawable.passcode_empty);
                            view4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 3:
                            view1.setBackgroundResource(R.drawable.passcode_entered);
                            view2.setBackgroundResource(R.drawable.passcode_entered);
                            view3.setBackgroundResource(R.drawable.passcode_entered);
                            view4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        default:
                            view1.setBackgroundResource(R.drawable.passcode_entered);
                            view2.setBackgroundResource(R.drawable.passcode_entered);
                            view3.setBackgroundResource(R.drawable.passcode_entered);
                            view4.setBackgroundResource(R.drawable.passcode_entered);
                            if (editStr.length() > 4) {
                                editStr = editStr.substring(0, 4);
                                // setText runs this watcher again with the four characters,
                                // and that run does the compare.
                                editText.setText(editStr);
                                break;
                            }

                            String psw_entered = "";
                            psw_entered = editStr;

                            // Only exactly four trimmed characters reach this compare, so a stored
                            // passcode of another length cannot match.
                            if (passcode.equals(psw_entered)) {
                                switch (type){
                                    case -2:
                                        confirmDeleteItem(ReceiveActivity.this, position);
                                        break;
                                    case -1:
                                        shareItem(ReceiveActivity.this, position);
                                        break;
                                    case 0:
                                        RequestParams item = items.get(position);
                                        Map<String, Object> params = item.params;
                                        int isEncode = Integer.parseInt(""+params.get("isEncode"));
                                        String path = "" + params.get("path");
                                        int pages = Integer.parseInt(""+params.get("pages"));
                                        int uuid = Integer.parseInt(""+params.get("uuid"));
                                        int faxid = Integer.parseInt(""+params.get("faxid"));
                                        String thumbnail = "" + params.get("thumbnail");
                                        String phone = "" + params.get("phone");
                                        String date = "" + params.get("date");

                                        Intent intent = new Intent();
                                        intent.putExtra("date",date);
                                        intent.putExtra("path",path);
                                        intent.putExtra("pages",pages);
                                        intent.putExtra("uuid",uuid);
                                        intent.putExtra("faxid",faxid);
                                        intent.putExtra("thumbnail",thumbnail);
                                        intent.putExtra("fromNumber",phone);
                                        intent.putExtra("isEncode",isEncode);
                                        intent.setClass(ReceiveActivity.this,ReceiveFaxPreviewActivity.class);
                                        startActivityForResult(intent, 606);
                                        break;
                                    case 1:
                                        shareSelected();
                                        break;
                                    case 2:
                                        confirmDeleteSelected();
                                        break;
                                }
                                // The dialog closes only after a correct passcode.
                                dialog.dismiss();
                            } else{
                                // A wrong code shakes the dots, and setText(null) runs the watcher
                                // again, which resets the dots.
                                Animation shakeAnim = AnimationUtils.loadAnimation(
                                        ReceiveActivity.this, R.anim.psw_shake);
                                passcodeRl.startAnimation(shakeAnim);
                                editText.setText(null);
                            }


                            break;

                    }

                } else {
                    view1.setBackgroundResource(R.drawable.passcode_empty);
                    view2.setBackgroundResource(R.drawable.passcode_empty);
                    view3.setBackgroundResource(R.drawable.passcode_empty);
                    view4.setBackgroundResource(R.drawable.passcode_empty);
                }


            }
        });



    }


    /**
     * Sets up a number again after it was released: clears the release flag locally and remotely,
     * deletes the user's routing rules of type 3 on the fax service, records a zero-credit
     * application entry, and then posts message 4. Blocking network work, so it runs on the
     * worker.
     */
    public final void applyFaxNumber(
            long cTime, String orderId, String product_id,
            String purchaseToken, long subTime) {
        String currentTime_utc = AppUtils.formatUtcTimestamp(cTime);
        // The release flag is cleared locally before the remote update; if the remote update
        // throws, the local change stays and only the uploaded mark is skipped.
        FaxDao.clearRecRelease(database,identityId,currentTime_utc);
        try {
            AwUpdateRelease release = new AwUpdateRelease();
            release.setUserID(identityId);
            release.setRec_isRelease(0);
            release.setUpdateAt(currentTime_utc);
            AwDbUtils.updateIsRelease(release);
            FaxDao.markUserUploaded(database,currentTime_utc,identityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each rule is deleted on the fax service and then in the local database.
            List<AwFaxRuleTable> rules = AwDbUtils.getRuleByUser(
                    identityId, 3);
            for (AwFaxRuleTable rule : rules) {
                String rule_id = rule.getRule_id();
                phaxio.phoneNumber.deleteRule(rule_id);
                Log.e("delete rule", ">>>>>>>>>>>" + rule_id);
                FaxDao.deleteRule(database, rule_id, currentTime_utc);
            }
        } catch (NotFoundException e) {
            // A NotFoundException ends the loop, and the method still goes on to the success steps
            // below.
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure stores "reapply" as 2 and stops before message 4, so the next tap
            // on the apply button retries this method.
            prefs.edit().putInt("reapply", 2).commit();
            return;
        }

        // Success flags: "has_number" true and "reapply" 0, which updateNumberViews reads as the
        // normal state.
        prefs.edit().putBoolean("has_number", true).commit();
        prefs.edit().putInt("reapply", 0).commit();

        // Holds the purchase details: the order id, the product id, the current fax number and the
        // purchase token.
        JSONObject param = new JSONObject();
        try {
            param.put("orderID", orderId);
            param.put("sku", product_id);
            param.put("number", faxNumber);
            param.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The record id is the compact timestamp of the subscribe time, then "Apply;", then the
        // JSON text, so the same subscription always gives the same id.
        String applFeeUUid = AppUtils.formatTimestampCompact(subTime) + "Apply;" + param.toString();
        AppDataHelper.saveSender(ReceiveActivity.this,
                database, applFeeUUid, "0");
        // The application costs no credits; the entry is saved locally, sent up, then marked for
        // upload.
        AwCreditsTable credit = new AwCreditsTable();
        credit.setUuid(applFeeUUid);
        credit.setCredit(0);
        credit.setUserID(identityId);
        credit.setCreateAt(currentTime_utc);
        try {
            AwDbUtils.insertCredit(credit);
            FaxDao.markSenderForUpload(database, applFeeUUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message 4 shows the number and closes the progress dialog on the main thread.
        handler.sendEmptyMessage(4);
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper, and worker tasks use it to change views. msg.what: 0 redraws the list, 1 redraws the
     * number header, 2 shows the number with a day count, 3 resets the apply button, 4 and 5 show
     * the number after applying.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Picks which header and empty views show from the row count, the subscription id
                // and the "rec_sub_hold" flag, then gives the adapter the new items.
                case 0:
                    if (items.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (prefs.getBoolean("rec_sub_hold",false)) {
                            receiveLayout.setVisibility(View.GONE);
                            subHoldLayout.setVisibility(View.VISIBLE);
                        } else {
                            receiveLayout.setVisibility(View.VISIBLE);
                            subHoldLayout.setVisibility(View.GONE);
                        }
                        noDataLayout.setVisibility(View.GONE);
                        noSubLayout.setVisibility(View.GONE);
                        if (faxCount > 0){
                            countTv.setVisibility(View.VISIBLE);
                            countTv.setText(faxCount+"");
                        } else {
                            countTv.setVisibility(View.GONE);
                        }
                        if (sortMenuItem != null) {
                            sortMenuItem.setVisible(true);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        // With no rows and no subscription id, the screen shows the
                        // no-subscription layout instead of the empty-list layout.
                        if (TextUtils.isEmpty(subscriptionId)) {
                            receiveLayout.setVisibility(View.GONE);
                            noSubLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            if (prefs.getBoolean("rec_sub_hold",false)) {
                                receiveLayout.setVisibility(View.GONE);
                                subHoldLayout.setVisibility(View.VISIBLE);
                            } else {
                                receiveLayout.setVisibility(View.VISIBLE);
                                subHoldLayout.setVisibility(View.GONE);
                            }
                            noSubLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        if (sortMenuItem != null) {
                            sortMenuItem.setVisible(false);
                        }

                    }
                    // The adapter gets the list only here on the main thread, after loadFaxes has
                    // rebuilt it on the worker.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:

                    // Redraws from the fields, which checkSubscription or the subscription reads
                    // may have just updated.
                    updateNumberViews(subscriptionId, faxNumber, currentTime, dueDate, isRenewing, isRelease);

                    break;
                case 2:
                    titleIv.setVisibility(View.GONE);
                    generatingTv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    shareIv.setVisibility(View.VISIBLE);
                    weeklyNoticeLayout.setVisibility(View.GONE);
                    expireTv.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("+1 ");

                    stringBuilder.append(PhoneNumberUtils.formatNumber(
                            faxNumber.replace("+1", ""),
                            "US"
                    ));
                    String tmp_num = stringBuilder.toString();
                    String numTxt = getResources().getString(R.string.my_fax_num) + ": " +
                            tmp_num;
                    numberTv.setText(numTxt);
                    // msg.obj must be an Integer day count: 1 gives the tomorrow text, any other
                    // value goes into the "xxx" placeholder, e.g. 3 gives the in-3-days text.
                    int days = (Integer) msg.obj;
                    String expiredTxt = "";
                    if (days == 1) {
                        expiredTxt = getResources().getString(R.string.expired_tomorrow);
                    } else {
                        expiredTxt = getResources().getString(R.string.expired_in_days);
                        expiredTxt = expiredTxt.replace(
                                "xxx", days+"");
                    }
                    expireTv.setText(expiredTxt);
                    break;
                case 3:
                    // Resets the apply controls after an attempt ends, so the button can be tapped
                    // again.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    generatingTv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.VISIBLE);
                    applying = false;
                    break;
                case 4:
                    // Same layout as a live number, without the expiry line.
                    titleIv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.GONE);
                    generatingTv.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    shareIv.setVisibility(View.VISIBLE);
                    weeklyNoticeLayout.setVisibility(View.GONE);
                    StringBuilder stringBuilder1 = new StringBuilder();
                    stringBuilder1.append("+1 ");
                    stringBuilder1.append(PhoneNumberUtils.formatNumber(
                            faxNumber.replace("+1", ""),
                            "US"
                    ));
                    String tmp_num1 = stringBuilder1.toString();
                    String numTxt1 = getResources().getString(R.string.my_fax_num) + ": " +
                            tmp_num1;
                    numberTv.setText(numTxt1);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    applying = false;
                    break;
                case 5:
                    // Like 4, with a toast that joins the caller-id-update text and the current
                    // number.
                    Toast.makeText(ReceiveActivity.this,
                            getResources().getString(R.string.caller_id_update) +
                                    " " + faxNumber,
                            Toast.LENGTH_LONG).show();
                    titleIv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.GONE);
                    generatingTv.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    shareIv.setVisibility(View.VISIBLE);
                    weeklyNoticeLayout.setVisibility(View.GONE);
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("+1 ");
                    stringBuilder2.append(PhoneNumberUtils.formatNumber(
                            faxNumber.replace("+1", ""),
                            "US"
                    ));
                    String tmp_num2 = stringBuilder2.toString();
                    String numTxt2 = getResources().getString(R.string.my_fax_num) + ": " +
                            tmp_num2;
                    numberTv.setText(numTxt2);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    applying = false;
                    break;
            }
        }
    };

    /**
     * Rebuilds folders, faxes and items from the database and posts message 0. It can run on the
     * worker or, from onActivityResult, on the main thread, and it also resets faxCount and reads
     * the current sort.
     */
    @SuppressLint("Range")
    public final void loadFaxes() {

        Calendar calendar = Calendar.getInstance();
        // Kept for groupByDate, which drops the year from month headers of this year.
        currentYear = calendar.get(Calendar.YEAR);
        sortType = prefs.getInt("sort_receive",0);
        folderIds.clear();
        folders.clear();
        faxes.clear();
        ArrayList<RequestParams> folders_cur = new ArrayList<>();
        Map<String, Object> folderItem;

        int totalCount = 0;
        // For each receive folder (type 3) the number of faxes inside is counted with a separate
        // query; those counts go into the folder row and into totalCount.
        Cursor cursor = FaxDao.queryFoldersByType(
                database, 3);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                folderItem = new HashMap<String, Object>();
                String folderName = cursor.getString(0);
                long creatTime = cursor.getLong(1);
                String folderId = cursor.getString(2);
                // The local folderName becomes the folder's path under receivePath; the map's
                // "folderName" keeps the plain name from column 0.
                folderName = receivePath + "/" + folderName;
                Cursor cursor_fax = FaxDao.queryFaxesInFolder(
                        database, folderId);
                int faxCount_Cur = cursor_fax.getCount();
                cursor_fax.close();

                folderItem.put("folderName", cursor.getString(0));
                folderItem.put("createTime", cursor.getLong(1));
                folderItem.put("faxCount", faxCount_Cur);
                folderItem.put("path", folderName);
                folderItem.put("folderID", cursor.getString(2));

                RequestParams requestParams = new RequestParams();
                requestParams.params = folderItem;
                requestParams.count = 0;
                folders.add(requestParams);
                folderIds.add(cursor.getString(2));
                totalCount = totalCount + faxCount_Cur;
            } while (cursor.moveToNext());

        }
        cursor.close();


        Map<String, Object> faxmap;
        // Loose received faxes only: status 0, at least one page, not in a folder, and neither
        // deleted nor trashed. SQLite IS NOT also matches NULL, so rows with no isDelete or
        // toTrash value are kept. The newest come first, which groupByDate relies on.
        Cursor cursor2 = database.rawQuery(
                "select * from Faxinfo where status = 0 and pages > 0 and (infolder = 0 or folderID is null) and isDelete is not 1 and toTrash is not 1 order by date desc",
                null);
        int tmp = cursor2.getCount();
        if (cursor2.getCount() > 0) {

            RequestParams requestParams2 = new RequestParams();
            requestParams2.count = -1;
            folders_cur.add(requestParams2);

            cursor2.moveToFirst();
            do {
                faxmap = new HashMap<>();
                // Columns 0 to 19 are read by position and need the Faxinfo column order; isDelete
                // and isEncode are looked up by name.
                int uuid = cursor2.getInt(0);
                String date = cursor2.getString(1);
                int pages_cur = cursor2.getInt(2);
                int cost = cursor2.getInt(3);
                String recipient_cur = cursor2.getString(4);
                int hasCover_cur = cursor2.getInt(5);
                int status_cur = cursor2.getInt(6);
                String commit_cur = cursor2.getString(7);
                String subject_cur = cursor2.getString(8);
                String path_cur = cursor2.getString(9);
                String number = cursor2.getString(10);
                String areaCode = cursor2.getString(11);
                String messageFax = cursor2.getString(12);
                String name = cursor2.getString(13);
                String phone = cursor2.getString(14);
                String email = cursor2.getString(15);
                int isitfax = cursor2.getInt(16);
                int isClear = cursor2.getInt(17);
                String thumbnail_cur = cursor2.getString(18);
                int infolder = cursor2.getInt(19);
                int isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                int isEncode = cursor2.getInt(cursor2.getColumnIndex("isEncode"));
                Log.e("receive fax data", messageFax+"  "+isDelete);
                faxmap.put("uuid", uuid);
                faxmap.put("date", date);
                faxmap.put("pages", pages_cur);
                faxmap.put("cost", cost);
                faxmap.put("recipient", recipient_cur);
                faxmap.put("hasCover", hasCover_cur);
                faxmap.put("status", status_cur);
                faxmap.put("commit", commit_cur);
                faxmap.put("subject", subject_cur);
                faxmap.put("path", path_cur);
                faxmap.put("number", number);
                faxmap.put("areaCode", areaCode);
                // Column 12 is stored as "faxid"; the preview path later parses it as an int.
                faxmap.put("faxid", messageFax);
                faxmap.put("name", name);
                faxmap.put("phone", phone);
                faxmap.put("email", email);
                faxmap.put("isitfax", isitfax);
                faxmap.put("isClear", isClear);
                faxmap.put("thumbnail", thumbnail_cur);
                faxmap.put("infolder", infolder);
                faxmap.put("isEncode", isEncode);

                RequestParams params = new RequestParams();
                params.params = faxmap;
                params.count = 1;

                faxes.add(params);

            } while (cursor2.moveToNext());
        }
        cursor2.close();


        // The fax count shown in the toolbar counts faxes inside folders plus the loose ones; e.g.
        // 4 in folders and 3 loose gives 7.
        faxCount = totalCount + tmp;

        // Groups only the loose faxes; folders always sit above them without a header.
        groupedItems = groupByDate(faxes);
        items.clear();
        items.addAll((ArrayList<RequestParams>) folders.clone());
        items.addAll((ArrayList<RequestParams>) groupedItems.clone());
        // Views are touched only in the handler, so this call works the same from the worker and
        // from the main thread.
        handler.sendEmptyMessage(0);

    }

    /**
     * Returns faxes with header rows (count -1, name set) put in front of each group. Date sort
     * makes a today group, a group for the previous seven days, then one group per calendar month.
     * Sender sort makes one group per formatted sender number. The input must be newest first.
     */
    public final ArrayList<RequestParams> groupByDate(ArrayList<RequestParams> items) {
        ArrayList<RequestParams> requestParamsList = new ArrayList<>();
        ArrayList<RequestParams> faxesAll = new ArrayList<>();  // make a copy to modify
        faxesAll.addAll((ArrayList<RequestParams>) items.clone());


        if (sortType == 0) { // sort by date
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // With today's midnight at D, tomorrow is D plus one day and previously is tomorrow
            // minus eight days, i.e. D minus seven days. A fax from 3 days ago goes into the
            // seven-day group; one from 10 days ago goes to the month groups.
            long today = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, 1);
            long tomorrow = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, -8);
            long previously = calendar.getTimeInMillis();

            ArrayList<RequestParams> todayFaxes = new ArrayList<>();
            ArrayList<RequestParams> previouslyFaxes = new ArrayList<>();
            for (RequestParams requestParams : faxesAll) {
                Map<String, Object> item = requestParams.params;
                long startDate = AppUtils.parseTimestamp("" + item.get("date"));
                if (startDate >= today && startDate < tomorrow) {
                    todayFaxes.add(requestParams);
                } else if (startDate >= previously && startDate < today) {
                    previouslyFaxes.add(requestParams);
                } else {
                    // Because the input is newest first, the first fax older than seven days means
                    // all the rest are older too, so the loop stops. Faxes dated tomorrow or later
                    // skip both groups without stopping it and end up in the month groups.
                    if (startDate < previously) {
                        break;
                    }
                }
            }
            if (todayFaxes.size() > 0) {
                // add a date heading named "today"
                RequestParams requestParams = new RequestParams();
                requestParams.count = -1;
                requestParams.name = getResources().getString(R.string.today);
                requestParamsList.add(requestParams);

                requestParamsList.addAll(todayFaxes);
            }
            if (previouslyFaxes.size() > 0) {
                // add a date heading named "7 days"
                RequestParams requestParams = new RequestParams();
                requestParams.count = -1;
                requestParams.name = getResources().getString(R.string.before_7_days);
                requestParamsList.add(requestParams);

                requestParamsList.addAll(previouslyFaxes);
            }
            // What is left is grouped by month: faxes older than seven days plus any dated in the
            // future.
            faxesAll.removeAll(todayFaxes);
            faxesAll.removeAll(previouslyFaxes);
            long previousMonth = 0L;
            // Each date is moved back to midnight on the first of its month; while that value
            // repeats the fax joins the current group, and a new value starts a new header.
            // previousMonth starts at 0, so the first fax always gets a header.
            for (RequestParams item : faxesAll) {
                long startDate = AppUtils.parseTimestamp( "" + item.params.get("date"));
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(startDate);
                cl.set(Calendar.DATE, 1);
                cl.set(Calendar.HOUR_OF_DAY, 0);
                cl.set(Calendar.MINUTE, 0);
                cl.set(Calendar.SECOND, 0);
                cl.set(Calendar.MILLISECOND, 0);
                startDate = cl.getTimeInMillis();
                if (previousMonth == startDate) {
                    requestParamsList.add(item);
                } else {
                    previousMonth = startDate;
                    String year = "";
                    // The header shows month and day for this year and adds the year for other
                    // years.
                    if (cl.get(Calendar.YEAR) == currentYear) {
                        year = AppUtils.formatMonthDay(previousMonth);
                    } else {
                        year = AppUtils.formatMonthDayYear(previousMonth);
                    }

                    RequestParams requestParams = new RequestParams();
                    requestParams.count = -1;
                    requestParams.name = year;
                    requestParamsList.add(requestParams);

                    requestParamsList.add(item); //create a new month header if the date fall into different month
                }
            }
        } else if(sortType == 1){
            // Each pass takes the sender of the newest remaining fax as the header, pulls every
            // fax whose formatted number matches, and removes them. Groups therefore follow each
            // sender's newest fax, and within a group faxes stay newest first.
            while (faxesAll.size() > 0) {
                String from = "" + faxesAll.get(0).params.get("phone");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("+1 ");
                stringBuilder.append(PhoneNumberUtils.formatNumber(
                        from.replace("+1", ""),
                        "US"
                ));
                String num = stringBuilder.toString();
                RequestParams requestParams = new RequestParams();
                requestParams.count = -1;
                requestParams.name = num;
                requestParamsList.add(requestParams);

                ArrayList<RequestParams> sameFrom = new ArrayList<>();
                for (RequestParams requestParams1 : faxesAll) {
                    String from_2 = "" + requestParams1.params.get("phone");
                    StringBuilder stringBuilder_2 = new StringBuilder();
                    stringBuilder_2.append("+1 ");
                    stringBuilder_2.append(PhoneNumberUtils.formatNumber(
                            from_2.replace("+1", ""),
                            "US"
                    ));
                    String num_2 = stringBuilder_2.toString();
                    // Numbers are compared after the same "+1" strip and US formatting, so numbers
                    // stored with and without "+1" fall into the same group.
                    if (num.equals(num_2)) {
                        sameFrom.add(requestParams1);
                    }
                }
                requestParamsList.addAll(sameFrom);
                faxesAll.removeAll(sameFrom);
            }
        }


        return requestParamsList;
    }

    /**
     * Verifies the receive subscription with the purchase endpoint and stores the result in
     * "rec_subscribed", then posts message 1 to redraw the number header. It makes blocking
     * network calls, so callers run it on the worker.
     */
    public static void checkSubscription(ReceiveActivity activity) {
        String uutoken = activity.purchaseToken;
        // Without a purchase token the user is treated as unsubscribed and no network call is
        // made.
        if (TextUtils.isEmpty(uutoken)) {
            activity.prefs.edit().putBoolean("rec_subscribed", false).commit();
            activity.handler.sendEmptyMessage(1);
        } else {
            // Network time replaces the device clock, both for the expiry compare and for the
            // redraw that follows.
            activity.currentTime = AppUtils.getNetworkTimeMillis();

            Log.e("rec sub data", activity.subscriptionId+"  ");
            if (!TextUtils.isEmpty(activity.purchaseToken) && !TextUtils.isEmpty(activity.subscriptionId)) {
                try {
                    URL purchaseURL = new URL(AppUtils.buildPurchaseUrl(activity,
                            activity.subscriptionId, activity.purchaseToken));
                    HttpURLConnection conn = null;
                    BufferedReader reader = null;
                    try {
                        // POST with 5 second connect and read timeouts. A timeout, an HTTP error
                        // or a bad body lands in the catch, and "rec_subscribed" keeps its
                        // previous value.
                        conn = (HttpURLConnection) purchaseURL.openConnection();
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

                        JSONObject jsonObject = new JSONObject(response.toString());
                        Log.e("expirytime test", jsonObject.toString()+" ");
                        // A response without "expirytime" changes nothing. expirytime is compared
                        // with the millisecond network time, so it is read as epoch milliseconds.
                        if (jsonObject.has("expirytime")) {
                            long expiryTime = jsonObject.getLong("expirytime");
                            boolean isRenewing = jsonObject.getBoolean("autoRenewing");
                            int isRen = isRenewing ? 1 : 0;


                            Log.e("check expiryTime", "expiryTime: " + expiryTime +
                                    "  isrenewing:" + activity.isRenewing);
                            if (isRen == 0) {
                                // A subscription that does not renew counts as expired once its
                                // positive expiry time is at or before now; an expiry of 0 or
                                // less, or one still ahead, counts as subscribed.
                                if (expiryTime > 0 && expiryTime <= activity.currentTime) {

                                    activity.prefs.edit().putBoolean(
                                            "rec_subscribed", false).commit();
                                } else {
                                    activity.prefs.edit().putBoolean(
                                            "rec_subscribed", true).commit();
                                    Log.e("test rec sub" , ">>>>>>>>>>>>>>>>>10");
                                    activity.handler.sendEmptyMessage(1);
                                }
                            } else {
                                // An auto-renewing subscription counts as subscribed whatever its
                                // expiry time.
                                activity.prefs.edit().putBoolean(
                                        "rec_subscribed", true).commit();
                                Log.e("test rec sub" , ">>>>>>>>>>>>>>>>>11");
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
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Every path through this branch ends with a redraw from the updated fields and
            // preferences.
            activity.handler.sendEmptyMessage(1);
        }
        }

    /**
     * Deletes the user's routing rules of type 3 on the fax service and locally, then clears the
     * release flag and sets the number flags. It calls the fax service, so callers run it off the
     * main thread.
     */
    public final void releaseFaxNumber(long cTime) {
        String currentTime = AppUtils.formatUtcTimestamp(cTime);
        try {
            List<AwFaxRuleTable> rules = AwDbUtils.getRuleByUser(
                    identityId, 3);
            for (AwFaxRuleTable rule : rules) {
                String rule_id = rule.getRule_id();
                this.phaxio.phoneNumber.deleteRule(rule_id);
                FaxDao.deleteRule(database, rule_id, currentTime);
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure other than NotFoundException stores "reapply" as 2 and returns before
            // the release flag is cleared.
            e.printStackTrace();
            prefs.edit().putInt("reapply", 2).commit();
            return;
        }


        // Unlike applyFaxNumber, the release flag is cleared only after all rules are gone.
        FaxDao.clearRecRelease(database,identityId,currentTime);
        try {
            AwUpdateRelease release = new AwUpdateRelease();
            release.setUserID(identityId);
            release.setRec_isRelease(0);
            release.setUpdateAt(currentTime);
            AwDbUtils.updateIsRelease(release);
            FaxDao.markUserUploaded(database,currentTime,identityId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        prefs.edit().putBoolean("has_number", true).commit();
        prefs.edit().putInt("reapply", 0).commit();

    }

    /**
     * Chooses what the number header shows. With a number and "reapply" at 0 or below: a hold
     * notice, a get-number button after a release, or the number with an optional expiry warning
     * when subscribed; when not subscribed, a 14-day keep-number notice for the first product or
     * the apply button. Otherwise an apply or apply-again button.
     */
    public final void updateNumberViews(
            String subscriptionId, String faxNumber, long currentTime,
            long dueDate, int isRenewing, int isRelease) {

        boolean has_num = true;
        if (TextUtils.isEmpty(faxNumber)) {
            has_num = false;
        }
        // Menu.NONE is 0, so a missing "reapply" counts as no pending reapply.
        int applyType = prefs.getInt("reapply", Menu.NONE);
        boolean recSub = prefs.getBoolean("rec_subscribed", false);
        Log.e("recSub", recSub+"  "+has_num+"  "+applyType);
        if (has_num && applyType <= 0) {
            if (recSub) {

                // A subscription on hold replaces the whole receive header with the hold layout.
                boolean recHold = prefs.getBoolean("rec_sub_hold",false);
                Log.e("resub sta", recHold+"  "+isRelease);
                if (recHold){
                    receiveLayout.setVisibility(View.GONE);
                    subHoldLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isRelease == 1) {
                        titleIv.setVisibility(View.VISIBLE);
                        generatingTv.setVisibility(View.GONE);
                        applyNumberTv.setVisibility(View.VISIBLE);
                        numberLayout.setVisibility(View.GONE);
                        weeklyNoticeLayout.setVisibility(View.GONE);
                        applyNumberTv.setText(getResources().getString(R.string.get_fax_number));
                    } else {
                        titleIv.setVisibility(View.GONE);
                        generatingTv.setVisibility(View.GONE);
                        applyNumberTv.setVisibility(View.GONE);
                        numberLayout.setVisibility(View.VISIBLE);
                        weeklyNoticeLayout.setVisibility(View.GONE);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("+1 ");
                        stringBuilder.append(PhoneNumberUtils.formatNumber(
                                faxNumber.replace("+1", ""),
                                "US"
                        ));
                        String tmp_num = stringBuilder.toString();
                        String numTxt = getResources().getString(R.string.my_fax_num) + ": " +
                                tmp_num;
                        numberTv.setText(numTxt);
                        long dueDate_2 = dueDate;
                        // Whole days left, truncated toward zero: a due date 3.4 days ahead gives
                        // 3.
                        int daysLeft = (int) ((dueDate_2 - currentTime) / dayMillis);
                        // The warning shows only for 1 to 3 days left and only when the
                        // subscription does not renew.
                        if (daysLeft > 0 && daysLeft <= 3 && isRenewing == 0) {
                            String expiredTxt = "";
                            // Exactly 3 days gives the "xxx" text with 3.
                            if (daysLeft > 2) {
                                expiredTxt = getResources().getString(R.string.expired_in_days);
                                expiredTxt = expiredTxt.replace(
                                        "xxx", daysLeft + "");
                            } else {
                                // For 1 or 2 days the wording comes from day-of-month: the same
                                // day number for now and the due date gives expired_today, any
                                // other gives expired_tomorrow.
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTimeInMillis(currentTime);
                                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

                                Calendar calendar2 = Calendar.getInstance();
                                calendar2.setTimeInMillis(dueDate_2);
                                int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
                                if (day1 == day2) {
                                    expiredTxt = getResources().getString(R.string.expired_today);
                                } else {
                                    expiredTxt = getResources().getString(R.string.expired_tomorrow);
                                }
                            }

                            expireTv.setVisibility(View.VISIBLE);
                            expireTv.setText(expiredTxt);
                        } else {
                            expireTv.setVisibility(View.GONE);
                        }
                    }

                }
            } else {
                // The button text is set before the branch below picks which views are visible.
                applyNumberTv.setText(getResources().getString(R.string.get_fax_number));

                // Let q be the whole days since dueDate, truncated toward zero. Both checks
                // together need q from 0 to 13, i.e. from just under a day before dueDate until
                // less than 14 days after it. For example, dueDate 5.5 days ago gives q 5, so the
                // number is kept for 9 more days.
                if (skus.get(0).equals(subscriptionId) &&  !TextUtils.isEmpty(faxNumber)
                        && ((14 - (currentTime - dueDate) / (24 * 60 * 60 * 1000L)) <= 14)
                &&((14 - (currentTime - dueDate) / (24 * 60 * 60 * 1000L)) > 0)) {
                    generatingTv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.GONE);
                    titleIv.setVisibility(View.GONE);
                    weeklyNoticeLayout.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder1 = new StringBuilder();
                    stringBuilder1.append("+1 ");
                    stringBuilder1.append(PhoneNumberUtils.formatNumber(
                            faxNumber.replace("+1", ""),
                            "US"
                    ));
                    String tmp_num2 = stringBuilder1.toString();
                    // The span starts two characters past the formatted number, skipping " (", and
                    // stops before ")", so exactly the expired label is red.
                    int start = tmp_num2.length();
                    tmp_num2 = tmp_num2 + " (" + getResources().getString(
                            R.string.sub_expired) + ")";
                    int end = tmp_num2.length() - 1;
                    SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder();
                    stringBuilder2.append(tmp_num2);
                    stringBuilder2.setSpan(activeSpan, start+2, end, Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);

                    weeklyExpiredTv.setText(stringBuilder2);
                    String keepTxt = getResources().getString(R.string.keep_number);
                    int keepStart = keepTxt.length();
                    String keepTxt_2 = "";
                    // Days left to keep the number: 14 minus q, so q 5 gives 9.
                    int days = (int) (14 - (currentTime - dueDate) / (24 * 60 * 60 * 1000L));
                    int keepEnd = 0;
                    // For 2 days or fewer the text names the moment: the same day-of-month as
                    // dueDate plus 14 days gives "at" with dueDate formatted as time, day and
                    // short month; any other day gives "tomorrow".
                    if (days <= 2) {
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(currentTime);
                        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTimeInMillis(dueDate);
                        calendar2.add(Calendar.DAY_OF_MONTH, 14);
                        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
                        if (day1 == day2) {
                            keepTxt_2 = keepTxt + " at ";
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a, dd MMM", Locale.ENGLISH);
                            Date date = new Date(dueDate);

                            keepTxt_2 = keepTxt_2 + simpleDateFormat.format(date) + ".";
                            // The span starts at the space after "at" and ends before the final
                            // period.
                            keepStart = keepTxt.length() + 3;
                            keepEnd = keepTxt_2.length() - 1;
                        } else {

                            keepTxt_2 = keepTxt + " tomorrow.";
                            // keepStart is still the plain text length, so " tomorrow" is
                            // highlighted without the period.
                            keepEnd = keepTxt_2.length() - 1;
                        }

                    } else {
                        // Here 9 days gives the text plus " in 9 days."; the span starts after "
                        // in " and ends 5 characters from the end, so it covers "9 " (the count
                        // and the space after it).
                        keepTxt_2 = keepTxt + " in " + days + " days.";
                        keepStart = keepTxt.length() + 4;
                        keepEnd = keepTxt_2.length() - 5;
                    }
                    // One span object of each kind is set on the range, giving red, bold, 45 px
                    // text.
                    SpannableString spannableString = new SpannableString(keepTxt_2);
                    spannableString.setSpan(activeSpan, keepStart, keepEnd, Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(boldSpan, keepStart, keepEnd, Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(sizeSpan, keepStart, keepEnd, Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);

                    daysKeepTv.setText(spannableString);
                } else {
                    titleIv.setVisibility(View.VISIBLE);
                    generatingTv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.VISIBLE);
                    numberLayout.setVisibility(View.GONE);
                    weeklyNoticeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Without a number, or with a reapply pending, a subscribed user sees the apply-again
            // text and anyone else the get-number text; the button's tap handler then acts on the
            // "reapply" value.
            if (recSub) {
                    titleIv.setVisibility(View.VISIBLE);
                    generatingTv.setVisibility(View.GONE);
                    applyNumberTv.setVisibility(View.VISIBLE);
                    numberLayout.setVisibility(View.GONE);
                    weeklyNoticeLayout.setVisibility(View.GONE);
                    applyNumberTv.setText(getResources().getString(R.string.apply_num_again));
            } else {
                titleIv.setVisibility(View.VISIBLE);
                generatingTv.setVisibility(View.GONE);
                applyNumberTv.setVisibility(View.VISIBLE);
                numberLayout.setVisibility(View.GONE);
                weeklyNoticeLayout.setVisibility(View.GONE);
                applyNumberTv.setText(getResources().getString(R.string.get_fax_number));
            }
        }

    }

}
