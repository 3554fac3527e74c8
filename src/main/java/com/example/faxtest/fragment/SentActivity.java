/*
 * Shows the user's sent faxes (status 4) and their folders as one list, and lets the user open,
 * select, share, delete, move and resend faxes, view delivery receipts and sign in with Google.
 * loadFaxList reads SQLite on a single-thread executor and builds folder rows and fax rows. It
 * passes the faxes through groupByDate to insert header rows, then posts the result to uiHandler,
 * which swaps allItems on the main thread and refreshes the adapter. Checked rows are kept in
 * selectedIds as indices into allItems, which share, delete and move all read, so those indices
 * only hold while the list keeps the order it had when the rows were checked. Actions on encoded
 * faxes first pass through authenticateBiometric or showPasscodeDialog, which dispatch by an
 * action code to the same handlers the unlocked path calls. After sign-in, UserSyncTask and
 * updateSubscriptionState run on workerExecutor and write the user record to the local database,
 * the remote tables and the preferences.
 */
package com.example.faxtest.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FaxListAdapter;
import app.adapter.StringListAdapter;
import app.base.StatusBarActivity;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.dialog.CloseDialogListener;
import app.dialog.SentFaxSaveTask;
import app.dialog.SentGreenTextWatcher;
import app.dialog.SentItemClickListener;
import app.dialog.SentSortAscListener;
import app.dialog.SentSortDescListener;
import app.dialog.SentTextColorWatcher;
import app.dialog.DismissDialogListener;
import app.dialog.ShareCallerIdListener;
import app.identity.CloudIdentityManager;
import app.model.RequestParams;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.AwTools.AsyncTask.CopyDataToAwsDb;
import com.example.faxtest.AwTools.AsyncTask.LoadFileFromPhaxio;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.AwTools.AwUpdateDeviceToken;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list state lives in public fields because the static helpers below (groupByDate,
 * moveSelectedToFolder, fetchDeliveryStatus, resendFax, updateSubscriptionState) take the activity
 * as a parameter and read or change these fields directly.
 */
public class SentActivity extends StatusBarActivity {
    public RecyclerView recyclerView;
    public FaxListAdapter adapter;
    public Toolbar toolbar;
    public AppBarLayout appBar;

    /**
     * Opened once in onCreate and shared by the main thread, the loader thread, workerExecutor and
     * the ad hoc threads started by confirmDelete and moveSelectedToFolder.
     */
    public SQLiteDatabase database;

    /**
     * Badge showing sentCount; it is hidden while selecting and whenever the count is zero or
     * below.
     */
    public TextView countText;
    public LinearLayout noDataLayout;
    /**
     * Base directory for folder rows: each folder's "path" entry is this directory, a slash and
     * the folder name.
     */
    public String storageDir;
    /**
     * True while rows are checked. It changes only through setSelectionMode, which does nothing
     * until the options menu exists, so back and up navigation read it to decide between leaving
     * selection and leaving the screen.
     */
    public Boolean selectionMode = false;
    public Menu optionsMenu;
    public int sentCount = 0;
    /**
     * 1 when onCreate applied the night theme and layout, 0 otherwise; every dialog in this class
     * uses it to pick its night or day layout.
     */
    public int nightMode = 0;

    /**
     * Thumbnail loaded by showReceiptDialog and read again by its share button when drawing the
     * receipt image. It is reset to null for each dialog, so a fax without a thumbnail file draws
     * no thumbnail.
     */
    public Bitmap receiptBitmap;

    /**
     * Looked up in onCreateOptionsMenu; both stay null until the menu is inflated, which is why
     * uiHandler checks sortItem before using it.
     */
    public MenuItem moveItem, sortItem;
    public MyApplication app;
    public Typeface mediumTypeface, boldTypeface;

    public int sortMode; //0--time,1--contact
    /**
     * Year at the time of the last load; groupByDate leaves the year out of month headers that
     * fall in this year.
     */
    public int currentYear;
    /**
     * Positions in allItems of the checked rows, stored as Long. Every reader turns them back into
     * an index with Integer.parseInt(id + ""), so they must be read before allItems is changed.
     */
    public ArrayList<Long> selectedIds;

    /**
     * Rows handed to the adapter: folder rows first, then fax rows with header rows between
     * groups. RequestParams.count is the row type here: -1 header, 0 folder, 1 fax. It is replaced
     * on the main thread by the runnable loadFaxList posts and edited in place by confirmDelete.
     */
    public ArrayList<RequestParams> allItems;
    /**
     * One row per folder of type 0, rebuilt by each load; params carry folderName, createTime,
     * faxCount, path and folderID.
     */
    public ArrayList<RequestParams> folderItems;
    /**
     * Fax rows outside any folder, newest first as the query orders them, before header rows are
     * added.
     */
    public ArrayList<RequestParams> faxItems;
    /**
     * faxItems after groupByDate has inserted header rows; replaced by each load.
     */
    public ArrayList<RequestParams> groupedFaxItems;
    /**
     * Folder ids collected by the loader in the same order as folderItems.
     */
    public ArrayList<String> folderIds;

    /**
     * Number placed into the caller ID share message; set each time the caller ID menu item is
     * chosen with a signed-in identity.
     */
    public String callerIdNumber;
    public FirebaseAnalytics analytics;

    /**
     * One thread, so loads run one after another in the order requested and two loads never clear
     * and refill the shared lists at the same time.
     */
    public ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * workerExecutor (one thread) runs UserSyncTask, the data copy task and delivery lookups in
     * submission order; cachedExecutor runs the file downloads started by the loader, which may
     * run side by side.
     */
    public ExecutorService workerExecutor,cachedExecutor;


    public LocalBroadcastManager broadcastManager;

    /**
     * The "TinyFax" preferences, opened with MODE_MULTI_PROCESS. Keys read here include app_theme,
     * sort_send, pdf_passcode, biometric, IdentityId, rec_subscribed, has_subscribed and the
     * stored sign-in account fields.
     */
    public  SharedPreferences prefs;

    /**
     * Recreates the activity when an "appThemeChange" local broadcast arrives, so onCreate runs
     * again and picks the layout for the stored theme. Registered in onCreate, unregistered in
     * onDestroy.
     */
    public BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("appThemeChange".equals(intent.getAction())) {
                recreate();
            }
        }
    };

    /**
     * Picks theme and layout, creates the executors, receiver, database handle and lists, wires
     * the adapter callbacks and starts the first load. The callbacks read allItems when they fire,
     * so they always act on the list the last finished load delivered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int appTheme = prefs.getInt("app_theme",0);

        // The night theme applies only below API 29 and only when app_theme is 1; on API 29 and
        // above this screen always takes the day layout, whatever is stored.
        if(Build.VERSION.SDK_INT < 29 && appTheme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.document_list_layout_night);
            nightMode = 1;
        }else {
            setContentView(R.layout.document_list_layout);
            nightMode = 0;
        }

        // Starting badge value passed by the caller; the next load replaces it with the count read
        // from the database.
        sentCount = getIntent().getIntExtra("count",0);
        analytics = FirebaseAnalytics.getInstance(this);
        workerExecutor = Executors.newSingleThreadExecutor();
        cachedExecutor = Executors.newCachedThreadPool();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("appThemeChange");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
        // receiver.
        broadcastManager.registerReceiver(themeReceiver, intentFilter);

        app = MyApplication.getInstance();

        FaxDatabaseHelper faxDatabaseHelper = new FaxDatabaseHelper(this);
        database = faxDatabaseHelper.getWritableDatabase();

        allItems = new ArrayList<>();
        folderItems = new ArrayList<>();
        faxItems = new ArrayList<>();
        groupedFaxItems = new ArrayList<>();
        selectedIds = new ArrayList<>();
        folderIds = new ArrayList<>();


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar.setTitle(getResources().getString(R.string.sent));
        setSupportActionBar(toolbar);

        // In day mode the toolbar, status bar and app bar are colored in code; the night layout
        // brings its own colors.
        if(nightMode==0){
            toolbar.setOverflowIcon( getResources().getDrawable(R.drawable.ic_more_vert_white_24dp) );
            setStatusBarColor( getResources().getColor(R.color.actionbar_blue) );
            appBar.setBackgroundColor(getResources().getColor(R.color.actionbar_blue));
            toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_blue));
        }

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Medium_Bold_Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        storageDir = AppUtils.getFileDataPath(this);


        countText = (TextView) findViewById(R.id.count_tv);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        countText.setTextColor(getResources().getColor(R.color.actionbar_blue) );
        countText.setTypeface(mediumTypeface);

        // The badge is shown at once from the intent count, before the database load has finished.
        if(sentCount >0 ){
            countText.setVisibility(View.VISIBLE);
            countText.setText(sentCount + "");
        }

        adapter =new FaxListAdapter(this,nightMode);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Fired when a row is checked or unchecked; position is an index into allItems. Every call
        // enters selection mode, refreshes the adapter and recomputes whether Move is allowed.
        adapter.itemCheckListener = new FaxListAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(long position, boolean ischange) {
                // The contains checks keep each index in selectedIds at most once. Removal goes
                // through Long.valueOf so List.remove(Object) drops the value; passing a primitive
                // would pick remove(int) and drop by index.
                if (ischange&&!selectedIds.contains(position)){
                    selectedIds.add(position);
                }
                if(!ischange&&selectedIds.contains(position)){
                    selectedIds.remove(Long.valueOf(position));
                }
                adapter.setSelectedIds(selectedIds);
                adapter.editMode = true;
                adapter.notifyDataSetChanged();
                setSelectionMode(1);
                // Move stays enabled only if no folder row (count 0) is checked. For example,
                // checking two faxes shows the normal icon, and adding a folder to the selection
                // greys the icon and disables the item.
                boolean canmove = true;
                for (long id:selectedIds
                     ) {
                    RequestParams requestParams = allItems.get(Integer.parseInt(id+""));
                    int datatype = requestParams.count;
                    if(datatype==0){
                        canmove = false;
                        break;
                    }
                }
                if (canmove){
                    moveItem.setIcon(getResources().getDrawable(R.drawable.icon_move));
                }else {
                    moveItem.setIcon(getResources().getDrawable(R.drawable.icon_move_gray));
                }

                moveItem.setEnabled(canmove);

            }
        };


        // Opens a fax row in the detail screen or a folder row in FolderActivity. An encoded fax
        // (isEncode 1) needs biometric or passcode first, but only when a passcode is stored; with
        // no stored passcode it opens directly.
        adapter.itemClickListener = new FaxListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
               RequestParams requestParams = allItems.get(position);
               int datatype = requestParams.count;
               Map<String, Object> hashMap = requestParams.params;

               if (datatype==1){ //fax
                   int isEncode = Integer.parseInt(hashMap.get("isEncode")+"");
                   String passcode = prefs.getString("pdf_passcode",null);
                   // Action code 0 tells the authentication paths to open this row in the detail
                   // screen once unlocked; biometric is tried first only when the "biometric"
                   // preference is on.
                   if ((isEncode==1)&&!TextUtils.isEmpty(passcode)){
                       boolean hasOpenBiometric = prefs.getBoolean("biometric",false);
                       if (hasOpenBiometric){
                           authenticateBiometric(position,passcode,0);
                       }else {
                           showPasscodeDialog(position,passcode,0);
                       }

                   }else {
                       String path = hashMap.get("path").toString();
                       // The row's status becomes dataType for the detail screen; a missing or
                       // non-numeric status is logged and the screen receives -1.
                       int dataType = -1;
                       try {
                           String sendstatus = hashMap.get("status").toString();
                           dataType = Integer.parseInt(sendstatus);
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                       boolean hasCover = hashMap.get("hasCover").toString().equals("1");

                       // The detail screen state is passed through the MyApplication singleton:
                       // file path, the fax uuid as count and the cover flag, with uri and page
                       // fields cleared so nothing from an earlier document carries over.
                       app.setPath(path);
                       app.setUri(null);
                       app.setHasChanged(true);
                       app.setIsPaused(true);
                       app.setCurrentPages(null);
                       app.setTotalpage(null);
                       app.setCount(Integer.parseInt(hashMap.get("uuid").toString()));
                       app.setHasCover(hasCover);


                       Intent intent = new Intent();
                       intent.putExtra("dataType", dataType);
                       intent.putExtra("faxData", (Serializable) hashMap);
                       intent.putExtra("isEdit", true);
                       intent.setClass(SentActivity.this, Activity_Detail.class);
                       // Request code 606 makes onActivityResult reload the list when the detail
                       // screen returns.
                       startActivityForResult(intent, 606);
                   }
               } else if (datatype==0) {


                   // faxCount, folderName and folderID were set by the loader; type 0 is passed
                   // along, the same folder type the loader and the Move dialog query.
                   int count = Integer.parseInt(hashMap.get("faxCount") + "");
                   String folderName = hashMap.get("folderName") + "";
                   String folderId = hashMap.get("folderID") + "";

                   Intent intent2 = new Intent();
                   intent2.putExtra("folderName", folderName);
                   intent2.putExtra("type",0);
                   intent2.putExtra("folderID", folderId);
                   intent2.putExtra("count", count);
                   intent2.setClass(SentActivity.this, FolderActivity.class);
                   startActivityForResult(intent2, FolderActivity.REQUEST_CODE);
               }


            }
        };

        // Handles the two action views on a fax row: view 0 shows the delivery status or receipt,
        // view 1 resends. A row with no params map is ignored. Encoded faxes go through the same
        // passcode gate as opening, with action codes 4 and 3.
        adapter.itemMoveListener = new FaxListAdapter.OnItemMoveListener() {
            @Override
            public void onItemMove(int pos, int view) {

                RequestParams requestParams = allItems.get(pos);
                Map<String, Object> hashMap = requestParams.params;
                if (hashMap == null) {
                    return;
                }
                // Path may be absent; only the resend branch needs it, and it shows a
                // file-not-found toast instead of asking for a passcode.
                String path = hashMap.get("path") != null ? hashMap.get("path").toString() : null;

                if (view==0){
                    int isEncode = Integer.parseInt(hashMap.get("isEncode")+"");
                    String passcode = prefs.getString("pdf_passcode",null);
                    if ((isEncode==1)&&!TextUtils.isEmpty(passcode)){
                        boolean hasOpenBiometric = prefs.getBoolean("biometric",false);
                        if (hasOpenBiometric){
                            authenticateBiometric(pos,passcode,4);
                        }else {
                            showPasscodeDialog(pos,passcode,4);
                        }

                    }else {
                        fetchDeliveryStatus(SentActivity.this, pos);
                    }


                    return;
                }

                if (view==1){
                    if (path==null){
                        Toast.makeText(SentActivity.this,getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
                        return;
                    }

                    int isEncode = Integer.parseInt(hashMap.get("isEncode")+"");
                    String passcode = prefs.getString("pdf_passcode",null);
                    if ((isEncode==1)&&!TextUtils.isEmpty(passcode)){
                        boolean hasOpenBiometric = prefs.getBoolean("biometric",false);
                        if (hasOpenBiometric){
                            authenticateBiometric(pos,passcode,3);
                        }else {
                            showPasscodeDialog(pos,passcode,3);
                        }

                    }else {
                        resendFax(SentActivity.this, pos);
                    }

                }


            }
        };
        // Starts the first load; the rows reach the adapter later through uiHandler.
        loadFaxList();

        analytics.logEvent("enter_sent",null);
    }

    /**
     * Undoes the receiver registration from onCreate before the activity goes away.
     */
    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(themeReceiver);
        super.onDestroy();
    }

    /**
     * Request codes: 606 (detail) and 605 (send) reload the list, 700 (share chooser) leaves
     * selection mode, FolderActivity.REQUEST_CODE reloads, and 4001 is the Google sign-in result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 606) { // from detail page
            loadFaxList();
        } else if ( requestCode == 605 )//send
        {
            loadFaxList();
        } else if (requestCode == 700) {
            setSelectionMode(0);
        }else if (requestCode==FolderActivity.REQUEST_CODE||requestCode==605||requestCode==606){
            loadFaxList();
        }else if (requestCode==4001) {//login google account;
            if (resultCode==RESULT_OK){
                // getResult throws ApiException when sign-in failed; it is only logged, so the
                // stored account fields stay as they were and no sync starts.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {GoogleSignInAccount account = task.getResult(ApiException.class);
                    String mGoogleAccount = account.getEmail();
                    String googleid = account.getId();
                    // Account email, account id and sign_way 1 are written with commit(), which
                    // writes synchronously, before the sync task starts; UserSyncTask reads them
                    // when no local user record exists yet.
                    prefs.edit().putString("account", mGoogleAccount).commit();
                    prefs.edit().putString("accountID", googleid).commit();
                    prefs.edit().putInt("sign_way",1).commit();
                    // Runs on workerExecutor, so it waits behind any delivery lookup or copy task
                    // already queued there.
                    UserSyncTask userSyncTask = new UserSyncTask();
                    userSyncTask.executeOnExecutor(workerExecutor, new String[0]);

                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Keeps the menu and two items for setSelectionMode and uiHandler. Since the first load can
     * finish before or after the menu is inflated, Sort visibility is set both here and in
     * uiHandler.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sent_job, menu);
        optionsMenu = menu;
        moveItem = menu.findItem(R.id.move);
        sortItem = menu.findItem(R.id.sort);

        if(allItems.size()>0){
            sortItem.setVisible(true);
        }else {
            sortItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Back while selecting only leaves selection mode and consumes the key; otherwise the activity
     * finishes. Other keys and non-down events return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (selectionMode) {
                    setSelectionMode(0);
                    return false;
                }else {
                    super.finish();
                    SentActivity.this.finish();
                    return super.onKeyDown(keyCode, event);
                }

            }
        }
        return false;
    }

    /**
     * Handles toolbar actions. Share, delete and move act on selectedIds and only leave selection
     * mode when nothing is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up first leaves selection mode if it is active; otherwise it behaves like back.
            case android.R.id.home:
                if (selectionMode) {
                    setSelectionMode(0);
                    break;
                }
                onBackPressed();
                break;

            case R.id.share:
                analytics.logEvent("tap_sent_select_share",null);

                if(selectedIds.size()<=0){
                    setSelectionMode(0);
                    break;
                }

                // The selection counts as encoded if any fax has isEncode 1 or any folder holds at
                // least one encoded status-4 fax; the scan stops at the first hit.
                boolean hasEncode = false;
               for(Long id :selectedIds ){
                   RequestParams requestParams = allItems.get(Integer.parseInt(id+""));
                   int dataType = requestParams.count;
                   Map<String, Object> hashMap = requestParams.params;
                   if (dataType==0){
                       String folderID = hashMap.get("folderID")+"";
                       boolean hasEncodedFax = FaxDao.hasEncodedFaxInFolder(database, folderID, 4);
                       if(hasEncodedFax){
                           hasEncode = true;
                           break;
                       }
                   }else {
                       int isEncode = Integer.parseInt(hashMap.get("isEncode")+"");
                       if (isEncode==1) {
                           hasEncode = true;
                           break;
                       }
                   }
               }
                // One authentication covers the whole selection. The position argument is 0, but
                // share (action 1) and delete (action 2) read selectedIds rather than the
                // position.
                String passcode = prefs.getString("pdf_passcode",null);
                if (hasEncode&&!TextUtils.isEmpty(passcode)) {
                    boolean hasOpenBiometric = prefs.getBoolean("biometric",false);
                    if (hasOpenBiometric){
                        authenticateBiometric(0,passcode,1);
                    }else {
                        showPasscodeDialog(0,passcode,1);
                    }
                }else {
                    shareSelected();
                }
                break;

            case R.id.delete:
                analytics.logEvent("tap_sent_select_delete",null);

                if (selectedIds.size()<=0){
                    setSelectionMode(0);
                    break;
                }
                // Same scan as share; a match routes through authentication with action 2, which
                // opens the delete confirmation.
                boolean hasEncode1 = false;
                for(Long id :selectedIds ){
                    RequestParams requestParams = allItems.get(Integer.parseInt(id+""));
                    int dataType = requestParams.count;
                    Map<String, Object> hashMap = requestParams.params;
                    if (dataType==0){
                        String folderID = hashMap.get("folderID")+"";
                        boolean hasEncodedFax = FaxDao.hasEncodedFaxInFolder(database, folderID, 4);
                        if(hasEncodedFax){
                            hasEncode1 = true;
                            break;
                        }
                    }else {
                        int isEncode = Integer.parseInt(hashMap.get("isEncode")+"");
                        if (isEncode==1) {
                            hasEncode1 = true;
                            break;
                        }
                    }
                }
                String passcode1 = prefs.getString("pdf_passcode",null);
                if (hasEncode1&&!TextUtils.isEmpty(passcode1)){
                    boolean hasOpenBiometric = prefs.getBoolean("biometric",false);
                    if (hasOpenBiometric){
                        authenticateBiometric(0,passcode1,2);
                    }else {
                        showPasscodeDialog(0,passcode1,2);
                    }
                }else {
                    confirmDelete();
                }

                break;


            // Sort dialog: the tick marks the mode stored in sort_send, and both row listeners
            // receive the two ticks and the dialog so they can switch the tick and close it.
            case R.id.sort:
                sortMode = prefs.getInt("sort_send",0);
                androidx.appcompat.app.AlertDialog.Builder sortBuilder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.MyDialog);
                LayoutInflater sortInflater = LayoutInflater.from(this);
                View sortView;
                if (nightMode==1){
                    sortView = sortInflater.inflate(R.layout.dialog_sort_night, null);
                }else {
                    sortView = sortInflater.inflate(R.layout.dialog_sort, null);
                }

                sortBuilder.setView(sortView);
                final Dialog alertDialogsort = sortBuilder.create();
                alertDialogsort.show();
                RelativeLayout time_rl = (RelativeLayout) sortView.findViewById(R.id.time_rl);
                RelativeLayout contact_rl = (RelativeLayout) sortView.findViewById(R.id.contact_rl);
                ImageView tick1 = (ImageView) sortView.findViewById(R.id.check_time);
                ImageView tick2 = (ImageView) sortView.findViewById(R.id.check_contact);
                TextView contact_tv = (TextView) sortView.findViewById(R.id.contact_tv);
                contact_tv.setText(getResources().getString(R.string.sort_recipent));

                switch (sortMode){
                    case 0:
                        tick1.setVisibility(View.VISIBLE);
                        tick2.setVisibility(View.GONE);
                        break;
                    case 1:
                        tick1.setVisibility(View.GONE);
                        tick2.setVisibility(View.VISIBLE);
                        break;
                }

                time_rl.setOnClickListener(new SentSortAscListener(this, tick1, tick2, alertDialogsort));
                contact_rl.setOnClickListener(new SentSortDescListener(this, tick1, tick2, alertDialogsort));


                // Window attributes are changed after show(); with the decor padding removed,
                // bottom gravity and MATCH_PARENT width, the dialog spans the screen at the bottom
                // edge.
                Window dialogWindowsort = alertDialogsort.getWindow();
                dialogWindowsort.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lpsort = dialogWindowsort.getAttributes();
                lpsort.gravity = Gravity.BOTTOM;
                lpsort.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
                lpsort.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
                dialogWindowsort.setAttributes(lpsort);
                if (nightMode==1){
                    dialogWindowsort.setBackgroundDrawableResource(R.drawable.bottom_dialog_night);
                }else {
                    dialogWindowsort.setBackgroundDrawableResource(R.drawable.bottom_dialog_bg);
                }

                break;
            // Without a stored IdentityId the user goes to Google sign-in (request 4001, whose
            // result starts UserSyncTask); with one, a caller ID share dialog is shown.
            case R.id.caller_id:
                 String faxid = prefs.getString("IdentityId","");
                if(TextUtils.isEmpty(faxid)) {
                    GoogleSignInOptions signInOptions =
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .build();
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent,4001);
                }else {
                    analytics.logEvent("tap_sent_callerid",null);

                    // The user's own fax number is used only when a number is known and the
                    // rec_subscribed flag is set; otherwise a fixed fallback number, the same one
                    // the receipt's From line falls back to.
                    boolean recSubsctibed = prefs.getBoolean("rec_subscribed",false);
                    if(!TextUtils.isEmpty(MyApplication.faxNumber)&&recSubsctibed){
                        callerIdNumber = MyApplication.faxNumber;
                    }else {
                        callerIdNumber = "+12015550123";
                    }

                    // The "XXX" marker in the message resource is replaced by the chosen number.
                    String shear_dialog_msg = getResources().getString(R.string.shear_caller_id_msg);
                    shear_dialog_msg = shear_dialog_msg.replace("XXX", callerIdNumber);
                    androidx.appcompat.app.AlertDialog.Builder callIdBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    callIdBuilder.setTitle(R.string.caller_id);
                    callIdBuilder.setMessage(shear_dialog_msg);
                    callIdBuilder.setPositiveButton(R.string.share, new ShareCallerIdListener(SentActivity.this));
                    callIdBuilder.setNegativeButton(R.string.cancel, null);
                    callIdBuilder.create().show();
                }
                break;

            case R.id.setting:
                analytics.logEvent("tap_sent_settings",null);

                Intent intentsetting = new Intent();
                intentsetting.setClass(this, NewSettingActivity.class);
                startActivity(intentsetting);

                break;

            // Move lists folders of type 0; when there are none, a create-folder dialog is shown
            // instead of the list.
            case R.id.move:
                analytics.logEvent("tap_sent_select_move",null);

                if(selectedIds.size()<=0){
                    setSelectionMode(0);
                    break;
                }

                final ArrayList<String> folders = new ArrayList<>();
                // This local list hides the field of the same name. It is filled from the cursor
                // in the same order as folders, so a clicked list index maps to the matching
                // folder id.
                final ArrayList<String> folderIds = new ArrayList<>();
                Cursor folderCursor = FaxDao.queryFoldersByType(database, 0);

                // No folders yet: SentGreenTextWatcher updates the create button as the name
                // changes, and CreateSentFolderListener handles creation.
                if (folderCursor.getCount() <= 0) {
                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(SentActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(SentActivity.this);
                    View viewnew = inflater.inflate(R.layout.edit_dialog, null);
                    final EditText editText = (EditText) viewnew.findViewById(R.id.et);
                    TextView cancel_bt = (TextView) viewnew.findViewById(R.id.cancel);
                    TextView create_bt = (TextView) viewnew.findViewById(R.id.create);
                    if (nightMode==1){
                        editText.setTextColor(getResources().getColor(R.color.text_color_night));
                        editText.setHintTextColor(getResources().getColor(R.color.text_gray_night));
                    }else {
                        editText.setTextColor(getResources().getColor(R.color.text_color));
                        editText.setHintTextColor(getResources().getColor(R.color.hint_text_color));
                    }
                    editText.setHint(getResources().getString(R.string.folder_name));
                    dialog.setView(viewnew);
                    String newname = getResources().getString(R.string.new_folder);
                    dialog.setTitle(newname);
                    final Dialog alertDialognew = dialog.create();
                    alertDialognew.show();

                    editText.addTextChangedListener( new SentGreenTextWatcher(SentActivity.this, create_bt) );

                    cancel_bt.setOnClickListener(new CloseDialogListener(alertDialognew));
                    create_bt.setOnClickListener(new CreateSentFolderListener(SentActivity.this, editText, alertDialognew));

                } else {


                    // Column 0 is the folder name and column 2 its id, the same columns the loader
                    // reads from this query.
                    folderCursor.moveToFirst();
                    do {
                        String folderName = folderCursor.getString(0);
                        String folderid = folderCursor.getString(2);
                        folderIds.add(folderid);
                        folders.add(folderName);
                    } while (folderCursor.moveToNext());

                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view1 = inflater.inflate(R.layout.simple_list_dialog_layout, null);
                    String listnname = getResources().getString(R.string.select_folder);
                    alertDialogBuilder.setTitle(listnname);
                    alertDialogBuilder.setView(view1);

                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    //create alert dialog
                    Dialog listDialog = alertDialogBuilder.create();
                    ListView listView = (ListView) view1.findViewById(R.id.listview);
                    listView.setDividerHeight(0);

                    StringListAdapter adapter1 = new StringListAdapter(SentActivity.this, folders,nightMode);
                    listView.setAdapter(adapter1);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    // List height is 48 dp per folder up to six, then a fixed 288 dp (6 × 48) with
                    // scrolling; 3 folders give 144 dp, 10 folders give 288 dp.
                    int size = folders.size();
                    if (size <= 6) {
                        params.height = AppUtils.dpToPx(SentActivity.this, size * 48);

                    } else {
                        params.height = AppUtils.dpToPx(SentActivity.this, 288);
                    }
                    listView.setLayoutParams(params);
                    // SentItemClickListener receives folderIds, so the clicked position selects
                    // the folder id at the same index.
                    listView.setOnItemClickListener(new SentItemClickListener(SentActivity.this, folderIds, listDialog) );
                    listDialog.show();
                }
                // Closed on both paths, after the needed values have been copied into the lists.
                folderCursor.close();
                break;

            // New folder from the menu uses its own dialog layout; SentTextColorWatcher updates
            // the create button and NewSentFolderListener does the creation.
            case R.id.new_folder:  //add new folder

                analytics.logEvent("tap_sent_newfolder",null);

                androidx.appcompat.app.AlertDialog.Builder dialog1 = new androidx.appcompat.app.AlertDialog.Builder(SentActivity.this, R.style.trans_dialog);
                LayoutInflater inflater2 = LayoutInflater.from(this);
                View viewnew2;
                if (nightMode==1){
                    viewnew2 = inflater2.inflate(R.layout.dialog_new_folder_night, null);
                }else{
                    viewnew2 = inflater2.inflate(R.layout.dialog_new_folder, null);
                }


                final EditText editText1 = (EditText) viewnew2.findViewById(R.id.name_et);
                TextView title_tv1 = (TextView) viewnew2.findViewById(R.id.title_tv);
                title_tv1.setTypeface(boldTypeface);
                TextView cancel_bt1 = (TextView) viewnew2.findViewById(R.id.cancel_bt);
                TextView create_bt1 = (TextView) viewnew2.findViewById(R.id.create_bt);
                dialog1.setView(viewnew2);
                final androidx.appcompat.app.AlertDialog alertDialognew1 = dialog1.create();
                // Looks up the platform title divider by resource name and makes it transparent
                // when the dialog has such a view.
                int diliverId1 = alertDialognew1.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View view1 = alertDialognew1.findViewById(diliverId1);
                if (view1 != null) view1.setBackgroundColor(getResources().getColor(R.color.trans));
                alertDialognew1.show();

                // Called after show(), so the name field receives the keyboard once the dialog is
                // on screen.
                AppUtils.showKeyboardDelayed(editText1);

                editText1.addTextChangedListener( new SentTextColorWatcher(SentActivity.this, create_bt1) );

                cancel_bt1.setOnClickListener(new DismissDialogListener(alertDialognew1));
                create_bt1.setOnClickListener(new NewSentFolderListener(SentActivity.this, editText1, alertDialognew1));


                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads sortMode and currentYear on the calling thread, then on loadExecutor rebuilds
     * folderItems and faxItems, groups the faxes and hands a combined copy to the main thread.
     * allItems itself changes only inside the posted runnable.
     */
    public void loadFaxList() {

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        sortMode = prefs.getInt("sort_send",0);
        loadExecutor.execute(new Runnable() {
            @SuppressLint("Range")
            @Override
            public void run() {
               folderIds.clear();
                // 查询发送状态的传真数量
                Cursor cursor = FaxDao.queryFaxesByStatus(database, 4);
                // Counts every status-4 fax, inside folders or not; this becomes the badge value.
                final int loadedCount = cursor.getCount();
                cursor.close();

                // 清空列表
                folderItems.clear();
                // Cleared and refilled on the loader thread; the main thread reads them only
                // through the copies made at the end.
                faxItems.clear();

                ArrayList<RequestParams> headerItems = new ArrayList<>();

                // 查询文件夹列表
                Cursor fcursor = FaxDao.queryFoldersByType(database, 0);
                // One row per folder: name (column 0), creation time (1) and id (2) from the
                // cursor, plus a status-4 fax count and a path under storageDir.
                if (fcursor.getCount() > 0) {
                    RequestParams headerParams1 = new RequestParams();
                    headerParams1.count = -1;
                    headerItems.add(headerParams1);

                    fcursor.moveToFirst();
                    do {
                        String folderName = fcursor.getString(0);
                        long createTime = fcursor.getLong(1);
                        String folderID = fcursor.getString(2);
                        String folderPath = storageDir + "/" + folderName;

                        // 查询文件夹内的传真数量
                        Cursor cursor2 = FaxDao.queryFaxesByStatusInFolder(database, folderID, 4);
                        // faxCount is what confirmDelete subtracts from the badge when this folder
                        // is deleted.
                        int faxCount = cursor2.getCount();
                        cursor2.close();

                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("folderName", folderName);
                        hashMap.put("createTime", createTime);
                        hashMap.put("faxCount", faxCount);
                        hashMap.put("path", folderPath);
                        hashMap.put("folderID", folderID);

                        RequestParams requestParams = new RequestParams();
                        requestParams.params = hashMap;
                        requestParams.count = 0;
                        folderItems.add(requestParams);
                        folderIds.add(folderID);

                    } while (fcursor.moveToNext());
                }
                fcursor.close();

                // 查询传真列表
                String sql = "select * from Faxinfo where status = 4 and (infolder = 0 or folderID is null) and isDelete is not 1 and toTrash is not 1 order by date desc";
                // Sent faxes (status 4) outside folders (infolder 0 or no folderID), not deleted
                // and not trashed, newest first. groupByDate's early break depends on this
                // descending order.
                Cursor cursor1 = database.rawQuery(sql, null);
                if (cursor1.getCount() > 0) {
                    RequestParams headerParams2 = new RequestParams();
                    headerParams2.count = -1;
                    headerItems.add(headerParams2);
                    cursor1.moveToFirst();
                    do {
                        // Columns 0 to 20 are read by position, so they depend on the Faxinfo
                        // column order; deliveredAt and isEncode are looked up by name.
                        int uuid = cursor1.getInt(0);
                        String date = cursor1.getString(1);
                        int pages = cursor1.getInt(2);
                        int cost = cursor1.getInt(3);
                        String recipient = cursor1.getString(4);
                        int hasCover = cursor1.getInt(5);
                        int status = cursor1.getInt(6);
                        String commit = cursor1.getString(7);
                        String subject = cursor1.getString(8);
                        String path = cursor1.getString(9);
                        String number = cursor1.getString(10);
                        String areaCode = cursor1.getString(11);
                        String faxid = cursor1.getString(12);
                        String name = cursor1.getString(13);
                        String phone = cursor1.getString(14);
                        String email = cursor1.getString(15);
                        int isitfax = cursor1.getInt(16);
                        int isClear = cursor1.getInt(17);
                        String thumbnail = cursor1.getString(18);
                        int infolder = cursor1.getInt(19);
                        String notice = cursor1.getString(20);
                        int deliveredColumnIndex = cursor1.getColumnIndex("deliveredAt");
                        long deliverAt = cursor1.getLong(deliveredColumnIndex);
                        int encodedColumnIndex = cursor1.getColumnIndex("isEncode");
                        int isEncode = cursor1.getInt(encodedColumnIndex);

                        Log.e("sebt data>>>>",faxid+"  "+infolder);
                        Map<String, Object> hashMap = new HashMap<>();

                        hashMap.put("uuid", uuid);
                        hashMap.put("date", date);
                        hashMap.put("pages", pages);
                        hashMap.put("cost", cost);
                        hashMap.put("recipient", recipient);
                        hashMap.put("hasCover", hasCover);
                        hashMap.put("status", status);
                        hashMap.put("commit", commit);
                        hashMap.put("subject", subject);
                        hashMap.put("path", path);
                        hashMap.put("number", number);
                        hashMap.put("areaCode", areaCode);
                        hashMap.put("faxid", faxid);
                        hashMap.put("name", name);
                        hashMap.put("phone", phone);
                        hashMap.put("email", email);
                        hashMap.put("isitfax", isitfax);
                        hashMap.put("isClear", isClear);
                        hashMap.put("thumbnail", thumbnail);
                        hashMap.put("infolder", infolder);
                        hashMap.put("notice", notice);
                        hashMap.put("deliveredAt", deliverAt);
                        hashMap.put("isEncode", isEncode);

                        // Values are stored boxed; later readers turn them back with + "" and
                        // parse, so a stored null becomes the text "null".
                        RequestParams requestParams = new RequestParams();
                        requestParams.params = hashMap;
                        requestParams.count = 1;

                        faxItems.add(requestParams);

                        // A faxid that parses to a positive number marks a fax known to the remote
                        // side; empty or non-numeric ids stay 0 and skip download and remote
                        // updates.
                        int fax_id = 0;
                        try{
                            fax_id = Integer.parseInt(faxid);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // When a path and thumbnail are recorded but either file is missing or
                        // empty, a background download on cachedExecutor refetches them by fax_id;
                        // the list is delivered without waiting for it.
                        if (fax_id>0&&!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(thumbnail)) {
                            File filePath = new File(path);
                            File thumbnailpath = new File(thumbnail);
                            if (!filePath.exists()||(filePath.length()<=0)
                                    ||!thumbnailpath.exists()||thumbnailpath.length()<=0) {
                                LoadFileFromPhaxio loadFileFromPhaxio = new LoadFileFromPhaxio(SentActivity.this);
                                loadFileFromPhaxio.executeOnExecutor(cachedExecutor, fax_id,path,thumbnail);
                            }
                        }



                    } while (cursor1.moveToNext());
                }
                cursor1.close();

                // groupByDate reads sortMode and currentYear, which loadFaxList set before
                // submitting this task.
                groupedFaxItems = groupByDate(SentActivity.this, faxItems);

                // The clones give the main thread lists of its own, separate from folderItems and
                // groupedFaxItems, which the next load clears and refills.
                final ArrayList<RequestParams> loadedItems = new ArrayList<>();
                loadedItems.addAll((ArrayList<RequestParams>) folderItems.clone());
                loadedItems.addAll((ArrayList<RequestParams>) groupedFaxItems.clone());

                // The runnable and the empty message go to the same main-thread queue in order, so
                // allItems and sentCount are updated before handleMessage refreshes the views.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sentCount = loadedCount;
                        allItems.clear();
                        allItems.addAll(loadedItems);
                    }
                });
                uiHandler.sendEmptyMessage(0);
            }
        });

    }



    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * runs on the main thread's looper. Shows either the list or the empty layout, sets the badge
     * and Sort visibility, and hands allItems to the adapter.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (allItems.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                countText.setText(sentCount + "");
                // The badge stays hidden during selection even when the count is positive.
                if (sentCount > 0 && !selectionMode) {
                    countText.setVisibility(View.VISIBLE);
                } else {
                    countText.setVisibility(View.GONE);
                }

                if (sortItem != null) {
                    sortItem.setVisible(true);
                }

            } else {
                countText.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (sortItem != null) {
                    sortItem.setVisible(false);
                }

            }
            adapter.setItems(allItems);
            adapter.notifyDataSetChanged();
        }
    };

    //加分组
    public static ArrayList groupByDate(SentActivity activity, ArrayList<RequestParams> Items) {
        // Returns a new list with header rows (count -1, label in name) between groups; Items is
        // only cloned, not changed. Mode 0 groups by Today, the seven days before today, then
        // calendar month; mode 1 groups by recipient "+areaCode number" in order of first
        // appearance. Any other mode returns an empty list.
        ArrayList<RequestParams> lastItems = new ArrayList<>();
        ArrayList<RequestParams> updateItems = new ArrayList<>();
        updateItems.addAll((ArrayList<RequestParams>) Items.clone());

        if (activity.sortMode == 0) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);calendar.set(Calendar.MILLISECOND, 0);
            long todayStart = calendar.getTimeInMillis();

            // todayEnd is the next midnight.
            calendar.add(Calendar.DATE, 1);
            long todayEnd = calendar.getTimeInMillis();

            // Going back eight days from the next midnight gives midnight seven days before today:
            // if today starts at day D 00:00, last7dayStart is D−7 00:00, so the second bucket
            // covers the seven whole days before today.
            calendar.add(Calendar.DATE, -8);
            long last7dayStart = calendar.getTimeInMillis();

            ArrayList<RequestParams> todayItems = new ArrayList<>();
            ArrayList<RequestParams> last7dayItems = new ArrayList<>();

            for (RequestParams item : updateItems
                    ) {
                Map<String, Object> params = item.params;
                String itemDate = params.get("date") + "";

                long stamp = AppUtils.parseTimestamp(itemDate);


                // A stamp at or after todayEnd matches no branch and is left for the month pass.
                if (stamp >= todayStart && stamp < todayEnd) {
                    todayItems.add(item);
                } else if (stamp >= last7dayStart && stamp < todayStart) {
                    last7dayItems.add(item);
                } else if (stamp < last7dayStart) {
                    // The list is newest first, so the first item older than the seven-day window
                    // means every later item is older too; they stay in updateItems for the month
                    // pass.
                    break;
                }
            }

            if (todayItems.size() > 0) {
                RequestParams headerParams1 = new RequestParams();
                headerParams1.count = -1;
                headerParams1.name = activity.getResources().getString(R.string.today);
                lastItems.add(headerParams1);
                lastItems.addAll(todayItems);
            }

            if (last7dayItems.size() > 0) {
                RequestParams headerParams2 = new RequestParams();
                headerParams2.count = -1;
                headerParams2.name = activity.getResources().getString(R.string.before_7_days);
                lastItems.add(headerParams2);
                lastItems.addAll(last7dayItems);
            }

            // What remains is every item older than the seven-day window, plus any dated after
            // today.
            updateItems.removeAll(todayItems);
            updateItems.removeAll(last7dayItems);

            long lastMillis = 0L;

            for (RequestParams item : updateItems
                    ) {
                Map<String, Object> params = item.params;
                String itemDate = params.get("date") + "";

                long stamp = AppUtils.parseTimestamp(itemDate);

                // Each remaining stamp is cut back to the first day of its month at midnight, and
                // a header is added whenever that value differs from the previous item's; items in
                // months M, M, M−1 give a header before the first and before the third.
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(stamp);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0); calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);
                long currentMillis = calendar.getTimeInMillis();

                if (lastMillis != currentMillis) {
                    String monthString;
                    int currentYear2 = calendar.get(Calendar.YEAR);
                    // The year is shown only for months outside currentYear.
                    if (currentYear2 == activity.currentYear) {
                        monthString = AppUtils.formatMonthDay(currentMillis);
                    } else {
                        monthString = AppUtils.formatMonthDayYear(currentMillis);
                    }

                    RequestParams headerParams = new RequestParams();
                    headerParams.name = monthString;
                    headerParams.count = -1;
                    lastItems.add(headerParams);

                    lastItems.add(item);
                    lastMillis = currentMillis;
                } else {
                    lastItems.add(item);
                }

            }

        } else if (activity.sortMode == 1) {

            // Takes the first remaining item's key, gathers every remaining item with that key in
            // date order, appends a header plus the group and removes it; keys A, B, A give header
            // A with items 1 and 3, then header B with item 2.
            while (updateItems.size() > 0) {
                RequestParams item = updateItems.get(0);
                Map<String, Object> params = item.params;
                String callNumber = params.get("number") + "";
                // Missing number or areaCode values become the text "null" in the key, and items
                // with the same missing parts group together.
                String areaCode = params.get("areaCode") + "";

                String key = "+" + areaCode + " " + callNumber;

                RequestParams headerParams = new RequestParams();
                headerParams.count = -1;
                headerParams.name = key;

                lastItems.add(headerParams);

                ArrayList<RequestParams> callNuberList = new ArrayList<>();

                for (RequestParams requestParams : updateItems
                        ) {
                    Map<String, Object> itemParams = requestParams.params;
                    String itemcallNumber = itemParams.get("number") + "";
                    String itemareaCode = itemParams.get("areaCode") + "";
                    String itemkey = "+" + itemareaCode + " " + itemcallNumber;
                    if (key.equals(itemkey)) {
                        callNuberList.add(requestParams);
                    }

                }

                lastItems.addAll(callNuberList);
                updateItems.removeAll(callNuberList);
            }
        }
        return lastItems;
    }

    // Moves the selected faxes into the given folder and uploads each synced fax
    public static void moveSelectedToFolder(SentActivity activity, String folderId, long time) {
        // Each selected row is treated as a fax and its uuid parsed, so folder rows must not be
        // selected; the check listener disables Move when one is. The local move happens first,
        // then each fax with a positive id is saved remotely on its own thread.
        for (Long id : activity.selectedIds) {
            Map<String, Object> hashMap = activity.allItems.get(Integer.parseInt(id + "")).params;
            long uuid = Long.parseLong(hashMap.get("uuid").toString());
            String fax_id = hashMap.get("faxid") + "";
            FaxDao.moveFaxToFolder(activity.database, uuid, Boolean.TRUE, time, folderId);
            int faxId = 0;
            try {
                faxId = Integer.parseInt(fax_id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (faxId > 0) {
                String identityId = activity.prefs.getString("IdentityId", "");
                new Thread(new SentFaxSaveTask(activity, hashMap, identityId, folderId)).start();
            }
        }
    }

    /**
     * Mode 0 leaves selection: restores the badge, swaps the menu groups back, resets the title
     * and clears selectedIds in the adapter. Mode 1 enters it: hides the badge, shows the doc_job
     * group and shows the selected count in the title. Nothing happens before the menu is
     * inflated.
     */
    public void setSelectionMode(int mode){
        if (optionsMenu==null){
            return;
        }
         if (mode == 0) {
            selectionMode = false;
            if (sentCount > 0) {
                countText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.GONE);
            }
             optionsMenu.setGroupVisible(R.id.doc_job, false);
             optionsMenu.setGroupVisible(R.id.add_job, true);
             if(allItems.size()<=0){
                 sortItem.setVisible(false);
             }else {
                 sortItem.setVisible(true);
             }
             toolbar.setTitle(getResources().getString(R.string.sent));
             if (adapter!=null){
                 selectedIds.clear();
                 adapter.editMode = false;
                 adapter.setSelectedIds(selectedIds);
                 adapter.notifyDataSetChanged();
             }

        } else if (mode == 1) {
            selectionMode = true;
            countText.setVisibility(View.GONE);
            optionsMenu.setGroupVisible(R.id.doc_job, true);
            optionsMenu.setGroupVisible(R.id.add_job, false);
             toolbar.setTitle(selectedIds.size() + " " + getResources().getString(R.string.select));
        }

    }

    /**
     * The positive button is labeled cancel and does nothing; the negative button, labeled with
     * the confirm string, deletes. Deletion removes rows from the lists and view at once, then
     * writes the local and remote changes.
     */
    public void confirmDelete() {
        androidx.appcompat.app.AlertDialog.Builder confirmBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        String simpledeleteString = getResources().getString(R.string.delete_doc_txt);
        confirmBuilder.setMessage(simpledeleteString);
        String canselString = getResources().getString(R.string.cancel);
        confirmBuilder.setPositiveButton(canselString, null);

        String supretedelete = getResources().getString(R.string.sure);
        confirmBuilder.setNegativeButton(supretedelete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 标记删除的传真
                int deleteFax = 0;
                // First pass reads every selected row while the indices still match allItems: each
                // fax counts 1 toward the badge decrease, each folder counts its faxCount.
                ArrayList<RequestParams> deleteItems = new ArrayList<>();
                for (Long id : selectedIds) {
                    RequestParams requestParams = allItems.get(Integer.parseInt(id + ""));
                    int datatype = requestParams.count;
                    if (datatype == 1) {
                        faxItems.remove(requestParams);
                        deleteFax++;
                    } else if (datatype == 0) {
                        folderItems.remove(requestParams);

                        Map<String, Object> params = requestParams.params;
                        int faxcount = Integer.parseInt(params.get("faxCount") + "");
                        deleteFax += faxcount;
                    }
                    deleteItems.add(requestParams);
                }

                // Rows are removed only after the loop, so the indices in selectedIds stay valid
                // during it.
                allItems.removeAll(deleteItems);

                // Removing rows can leave headers with nothing under them. A header directly
                // followed by another header is dropped (i-- rechecks the same index), and a
                // header left at the end is dropped. From [F, H1, X1, H2, X2], deleting X1 gives
                // [F, H2, X2]; deleting X2 gives [F, H1, X1].
                if (allItems.size() > 0) {
                    if (allItems.size() >= 2) {

                        for (int i = 0; i < allItems.size() - 1; i++) {
                            RequestParams requestParams0 = allItems.get(i);
                            RequestParams requestParams1 = allItems.get(i + 1);
                            if (requestParams0.count == -1 && requestParams1.count == -1) {
                                allItems.remove(requestParams0);
                                i--;
                            }
                        }
                    }
                    RequestParams requestParams0 = allItems.get(allItems.size() - 1);
                    if (requestParams0.count == -1) {
                        allItems.remove(requestParams0);
                    }
                }

                // For example, with 10 sent, deleting one fax and a folder holding 3 leaves 6; at
                // zero or below the badge is hidden.
                sentCount = sentCount - deleteFax;
                if (sentCount > 0) {
                    countText.setText(sentCount + "");
                } else {
                    countText.setVisibility(View.GONE);
                }
                selectedIds.clear();
                adapter.setSelectedIds(selectedIds);
                adapter.setItems(allItems);
                adapter.notifyDataSetChanged();

                if (allItems.size() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    sortItem.setVisible(false);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    sortItem.setVisible(true);
                }

                // Second pass makes the persistent changes for each removed row.
                for (RequestParams requestParams : deleteItems
                ) {
                    Map<String, Object> hashMap = requestParams.params;
                    int itemType = requestParams.count;

                    String fax_id = hashMap.get("faxid") + "";

                    if (itemType == 1) {

                        Long uuid = Long.parseLong(hashMap.get("uuid").toString());


                        int faxId = 0;
                        try {
                            faxId = Integer.parseInt(fax_id);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // The fax is marked deleted locally by uuid with the current UTC time; the
                        // remote record is updated only when faxId is positive.
                        String updateTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                        Log.e("delete fax id", faxId + " ");
                        FaxDao.markFaxDeletedByUuid(database, uuid, updateTime);


                        if (faxId > 0) {

                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {


                                            // The remote record is rebuilt from the row's map and
                                            // sent with isDelete 1, toTrash 1 and type 0, stamped
                                            // with network time; after a successful insert the
                                            // local row is marked uploaded.
                                            String faxid = prefs.getString("IdentityId","");
                                            AwFaxTable awFaxTable = new AwFaxTable();
                                            awFaxTable.setFaxID(fax_id + "");
                                            awFaxTable.setUserID(faxid);
                                            awFaxTable.setDate(hashMap.get("date") + "");
                                            awFaxTable.setPages(Integer.parseInt(hashMap.get("pages") + ""));
                                            awFaxTable.setCost(Integer.parseInt(hashMap.get("cost") + ""));
                                            awFaxTable.setToName(hashMap.get("recipient") + "");
                                            awFaxTable.setHasCover(Integer.parseInt(hashMap.get("hasCover") + ""));
                                            awFaxTable.setStatus(Integer.parseInt(hashMap.get("status") + ""));
                                            awFaxTable.setComment(hashMap.get("commit") + "");
                                            awFaxTable.setSubject(hashMap.get("subject") + "");
                                            awFaxTable.setPath(hashMap.get("path") + "");
                                            awFaxTable.setToNumber(hashMap.get("number") + "");
                                            awFaxTable.setAreaCode(hashMap.get("areaCode") + "");
                                            awFaxTable.setFromName(hashMap.get("name") + "");
                                            awFaxTable.setFromNumber(hashMap.get("phone") + "");
                                            awFaxTable.setEmail(hashMap.get("email") + "");
                                            awFaxTable.setIsInterfax(Integer.parseInt(hashMap.get("isitfax") + ""));
                                            awFaxTable.setIsClear(Integer.parseInt(hashMap.get("isClear") + ""));
                                            awFaxTable.setThumbnail(hashMap.get("thumbnail") + "");
                                            awFaxTable.setInFolder(Integer.parseInt(hashMap.get("infolder") + ""));

                                            awFaxTable.setNotice(hashMap.get("notice") + "");
                                            awFaxTable.setError(hashMap.get("error") + "");

                                            awFaxTable.setIsDelete(1);
                                            awFaxTable.setType(0);
                                            awFaxTable.setToTrash(1);

                                            // A missing or non-numeric deliveredAt is logged and
                                            // sent as 0.
                                            long deliverAt = 0L;
                                            try {
                                                deliverAt = Long.parseLong(hashMap.get("deliveredAt") + "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            awFaxTable.setDeliveredAt(deliverAt);

                                            String currentTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                            awFaxTable.setUpdateAt(currentTime);

                                            try {
                                                AwDbUtils.insertFax(awFaxTable);
                                                FaxDao.markFaxUploaded(database,Long.parseLong(hashMap.get("uuid") + ""),Long.parseLong(currentTime));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                            ).start();
                        }
                    } else {
                        // A folder is renamed locally to a unique name; renameFolder returns the
                        // contained fax records, each with a "faxid" key, which the thread below
                        // uploads along with the folder.
                        String folderName = requestParams.params.get("folderName").toString();
                        String folderid = requestParams.params.get("folderID").toString();
                        String stamp = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                        String newName = FaxDao.makeUniqueFolderName(database, folderName);
                        ArrayList<Map<String, String>> folder_doc = FaxDao.renameFolder(database, folderid, newName, 4, stamp);

                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // With no IdentityId nothing is uploaded for the folder or
                                        // its faxes.
                                        String faxid = prefs.getString("IdentityId", "");
                                        if (TextUtils.isEmpty(faxid)) {
                                            return;
                                        }
                                        // The folder row is read again for createTime and type,
                                        // then uploaded as a type 1 record with isDelete and
                                        // toTrash set and the new name as its path.
                                        Cursor cursor = FaxDao.queryFolderById(database, folderid);
                                        if (cursor.getCount() > 0) {
                                            cursor.moveToFirst();
                                            long createtime = cursor.getLong(cursor.getColumnIndex("createTime"));
                                            int type = cursor.getInt(cursor.getColumnIndex("type"));

                                            AwFaxTable table = new AwFaxTable();
                                            table.setFaxID(folderid);
                                            table.setFolderType(type);
                                            table.setDate(createtime + "");
                                            table.setIsDelete(1);
                                            table.setToTrash(1);
                                            table.setType(1);
                                            table.setUserID(faxid);
                                            table.setPath(newName);
                                            String time = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                            table.setUpdateAt(time);
                                            try {
                                                AwDbUtils.insertFax(table);
                                                FaxDao.markFolderUploadedById(database,folderid,time);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        cursor.close();


                                        for (Map<String, String> params1 : folder_doc
                                        ) {
                                            String faxID = params1.get("faxid");
                                            // Each contained fax is read again by faxid. Columns
                                            // are read by position, including 23 (isDelete), 26
                                            // (error), 27 (folderID) and 30 (deliveredAt), so this
                                            // depends on the Faxinfo column order; each is
                                            // uploaded with toTrash 1 and its stored isDelete.
                                            Cursor cursor1 = FaxDao.queryFaxByFaxId(database, faxID);
                                            if (cursor1.getCount() > 0) {
                                                cursor1.moveToFirst();
                                                int uuid = cursor1.getInt(0);
                                                String date = cursor1.getString(1);
                                                int pages = cursor1.getInt(2);
                                                int cost = cursor1.getInt(3);
                                                String recipient = cursor1.getString(4);
                                                int hasCover = cursor1.getInt(5);
                                                int status = cursor1.getInt(6);
                                                String commit = cursor1.getString(7);
                                                String subject = cursor1.getString(8);
                                                String path = cursor1.getString(9);
                                                String number = cursor1.getString(10);
                                                String areaCode = cursor1.getString(11);
                                                cursor1.getString(12);
                                                String name = cursor1.getString(13);
                                                String phone = cursor1.getString(14);
                                                String email = cursor1.getString(15);
                                                int isitfax = cursor1.getInt(16);
                                                int isClear = cursor1.getInt(17);
                                                String thumbnail = cursor1.getString(18);
                                                int infolder = cursor1.getInt(19);
                                                String notice = cursor1.getString(20);
                                                int isDelete = cursor1.getInt(23);
                                                String error = cursor1.getString(26);
                                                String folderID = cursor1.getString(27);
                                                long deliverAt = cursor1.getLong(30);

                                                AwFaxTable table = new AwFaxTable();
                                                table.setFaxID(faxID);
                                                table.setUserID(faxid);
                                                table.setDate(date);
                                                table.setPages(pages);
                                                table.setCost(cost);
                                                table.setToName(recipient);
                                                table.setHasCover(hasCover);
                                                table.setStatus(status);
                                                table.setComment(commit);
                                                table.setSubject(subject);
                                                table.setPath(path);
                                                table.setToNumber(number);
                                                table.setAreaCode(areaCode);
                                                table.setFromName(name);
                                                table.setFromNumber(phone);
                                                table.setEmail(email);
                                                table.setIsInterfax(isitfax);
                                                table.setIsClear(isClear);
                                                table.setThumbnail(thumbnail);
                                                table.setInFolder(infolder);

                                                table.setNotice(notice);
                                                table.setFolderID(folderID);
                                                table.setError(error);
                                                table.setIsDelete(isDelete);
                                                table.setType(0);
                                                table.setToTrash(1);
                                                table.setDeliveredAt(deliverAt);

                                                String currentTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                                table.setUpdateAt(currentTime);
                                                try {
                                                    AwDbUtils.insertFax(table);
                                                    FaxDao.markFaxUploaded(database,uuid,Long.parseLong(currentTime));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            cursor1.close();


                                        }

                                    }
                                }
                        ).start();

                    }

                }


                // Leaves selection mode, which also restores the menu groups and title.
                setSelectionMode(0);
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog1 = confirmBuilder.create();
        alertDialog1.show();
    }

    /**
     * Collects share URIs for the selected rows: a folder expands to the files of its status-4
     * faxes, a fax uses its own path. Missing files are skipped and a directory path expands one
     * level into its files. API 24 and above use FileProvider content URIs with authority
     * packageName + ".fileprovider"; older versions use file URIs.
     */
    @SuppressLint("Range")
    public void shareSelected() {

        ArrayList<Uri> attachments = new ArrayList<>();

        for (Long position : selectedIds) {
            RequestParams requestParams = allItems.get(Integer.parseInt(position + ""));
            Map<String, Object> hashMap = requestParams.params;
            String path = hashMap.get("path").toString();
            int dataType = requestParams.count;

            if (dataType ==0){
                String folderid = requestParams.params.get("folderID")+"";
                if(!TextUtils.isEmpty(folderid)){
                    Cursor cursor = FaxDao.queryFaxesByStatusInFolder(database, folderid, 4);
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex("path"));
                        File file = new File(filePath);

                        if (file.exists()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    for (File file1 : files) {
                                        Uri uri = FileProvider.getUriForFile(
                                                SentActivity.this, SentActivity.this.getPackageName() + ".fileprovider", file1);

                                        attachments.add(uri);
                                    }
                                }else {
                                    Uri uri = FileProvider.getUriForFile(
                                            SentActivity.this, SentActivity.this.getPackageName() + ".fileprovider", file);
                                    attachments.add(uri);

                                }
                            } else {
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    for (File file1 : files) {
                                        Uri uri = Uri.fromFile(file1);
                                        attachments.add(uri);
                                    }
                                }else if (file.isFile()){
                                    Uri uri = Uri.fromFile(file);
                                    attachments.add(uri);
                                }
                            }

                        }
                    }

                    cursor.close();
                }
            }else {
                File filePath = new File(path);
                if (filePath.exists()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (filePath.isDirectory()) {
                            File[] files = filePath.listFiles();
                            for (File file1 : files) {
                                Uri uri = FileProvider.getUriForFile(
                                        SentActivity.this, SentActivity.this.getPackageName() + ".fileprovider", file1);

                                attachments.add(uri);
                            }
                        }else {
                            Uri uri = FileProvider.getUriForFile(
                                    SentActivity.this, SentActivity.this.getPackageName() + ".fileprovider", filePath);
                            attachments.add(uri);

                        }
                    } else {
                        if (filePath.isDirectory()) {
                            File[] files = filePath.listFiles();
                            for (File file1 : files) {
                                Uri uri = Uri.fromFile(file1);
                                attachments.add(uri);
                            }
                        }else if (filePath.isFile()){
                            Uri uri = Uri.fromFile(filePath);
                            attachments.add(uri);
                        }
                    }
                }

            }

        }

        // The chooser returns with request 700, which leaves selection mode; every attachment is
        // sent as application/pdf, and on API 24 and above the grant flags let the receiving app
        // open the content URIs.
        if (Build.VERSION.SDK_INT >= 24) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(shareIntent, "Share"),700);

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            startActivityForResult(Intent.createChooser(shareIntent, "Share"),700);
        }


    }

    /**
     * A deliveredAt of zero or below means no delivery time is stored yet, so SentDeliveryTask is
     * queued on workerExecutor to look it up; otherwise the receipt is shown at once.
     */
    public static void fetchDeliveryStatus(SentActivity activity, int position){
        RequestParams requestParams = activity.allItems.get(position);
        Map<String, Object> hashMap = requestParams.params;
        if (null != hashMap) {
            String uuid = hashMap.get("uuid") + "";
            String fax_id = hashMap.get("faxid") + "";
            long deliverAt = Long.parseLong(hashMap.get("deliveredAt") + "");
            Log.e("deliveredAt",deliverAt+" ");
            if(deliverAt<=0){
                activity.workerExecutor.execute(new SentDeliveryTask(activity,fax_id,requestParams,uuid));

            }else {
                activity.showReceiptDialog(requestParams);
            }

        }
    }

    /**
     * Fills the receipt dialog from the row's map; its share button draws the receipt as an image
     * and shares it.
     */
    public void showReceiptDialog(RequestParams requestParams){
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SentActivity.this,R.style.trans_dialog);
        LayoutInflater inflater = LayoutInflater.from(SentActivity.this);
        View viewDialog = inflater.inflate(R.layout.dialog_receipt, null);
        dialogBuilder.setView(viewDialog);
        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
        // 清除 titleBar 区域
        int diliverId = dialog.getContext().getResources()
                .getIdentifier("android:id/titleDivider", null, null); //分割线id
        View apiScan = dialog.findViewById(diliverId);
        if (apiScan != null) apiScan.setBackgroundColor(getResources().getColor(R.color.trans));
        dialog.show();
        ImageView cancel_iv = (ImageView) viewDialog.findViewById(R.id.cancel_iv);
        TextView to_num_tv = (TextView) viewDialog.findViewById(R.id.to_num_tv);
        TextView from_num_tv = (TextView) viewDialog.findViewById(R.id.from_num_tv);
        TextView send_time_tv = (TextView) viewDialog.findViewById(R.id.send_time_tv);
        TextView deliverd_time_tv = (TextView) viewDialog.findViewById(R.id.delivered_time_tv);
        TextView page_tv = (TextView) viewDialog.findViewById(R.id.page_tv);
        TextView share_bt = (TextView) viewDialog.findViewById(R.id.share_bt);
        TextView del_info = (TextView) viewDialog.findViewById(R.id.del_info);
        ImageView receipt_iv = (ImageView) viewDialog.findViewById(R.id.cover_iv);
        share_bt.setTypeface(mediumTypeface);

        Map<String,Object> hashMap = requestParams.params;

        // To line is "+areaCode number", with missing parts left empty.
        String toNumStr = "+"+(hashMap.get("areaCode")!=null?hashMap.get("areaCode").toString():"") + " "+
                (hashMap.get("number")!=null?hashMap.get("number").toString():"");
        String sendTimeSr = hashMap.get("date")!=null?hashMap.get("date").toString():"";
        long deliverdTime = Long.parseLong(hashMap.get("deliveredAt")+"");
        int pages = Integer.parseInt(hashMap.get("pages")+"");
        receiptBitmap = null;
        if(hashMap.get("thumbnail")!=null){
            String thumbnail = hashMap.get("thumbnail").toString();
            File thumbnailFile = new File(thumbnail);
            if (thumbnailFile.exists()) {
                receiptBitmap = AppUtils.loadBitmap(Uri.fromFile(thumbnailFile), SentActivity.this);
                receipt_iv.setImageDrawable(new BitmapDrawable(getResources(), receiptBitmap));
            }
        }
        boolean recSubscribed = prefs.getBoolean("rec_subscribed",false);

        String faxNumber ;
        // Same choice as the caller ID dialog: the user's number only when rec_subscribed is set
        // and a number is known.
        if(!TextUtils.isEmpty(MyApplication.faxNumber)&&recSubscribed) {
            faxNumber = MyApplication.faxNumber ;
        }else {
            faxNumber = "+12015550123";
        }
        // Every "+1" is removed (String.replace replaces all matches), the rest is formatted in US
        // style by PhoneNumberUtils, and "+1" is put back in front, so the From text always begins
        // with "+1".
        faxNumber = PhoneNumberUtils.formatNumber(faxNumber.replace("+1",""),"US");
        String recipentNum = "+1"+faxNumber;

        to_num_tv.setText(toNumStr);
        from_num_tv.setText(recipentNum);
        // Send time is parsed from the stored date text; delivered time is already in
        // milliseconds.
        String sendTime = AppUtils.formatDateTime(AppUtils.parseTimestamp(sendTimeSr));
        String deliverdTimeStr = AppUtils.formatDateTime(deliverdTime);
        send_time_tv.setText(sendTime);
        deliverd_time_tv.setText(deliverdTimeStr);
        page_tv.setText(pages+"");
        del_info.setTypeface(mediumTypeface);
        del_info.setText(getResources().getString(R.string.deliver_msg)+ AppUtils.formatDateSlash(deliverdTime));
        // Draws the receipt on an RGB_565 bitmap the screen width less 48 dp wide and 500 dp tall:
        // title, label and value rows, the thumbnail if loaded, the mark image and the delivery
        // line. It is then saved as fax_receipt.jpg and shared through a chooser with request 700.
        share_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap bitmapShow = receiptBitmap;
                int width =  AppUtils.getScreenWidth(SentActivity.this)- AppUtils.dpToPx(SentActivity.this,48);
                int  height = AppUtils.dpToPx(SentActivity.this,500);
                Log.e("del  size",width+"   "+height);

                int margingLeft = AppUtils.dpToPx(SentActivity.this,24);

                Bitmap result = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(result);//创建画布
                canvas.drawColor(getResources().getColor(R.color.white));//给背景色
                int darkTextColor = Color.rgb(117,117,117);
                int lightTextColor = Color.rgb(168,168,168);

                Paint paint = new Paint();//创建画笔
                paint.setDither(true);
                paint.setAntiAlias(true);
                paint.setColor(Color.rgb(33,33,33));
                paint.setTypeface(mediumTypeface);
                paint.setTextSize(120);
                paint.setTextAlign(Paint.Align.LEFT);
                String  receiptName = getResources().getString(R.string.fax_receipt);
                // Ascent is negative, so a baseline at margin − ascent puts the top of the title
                // at the margin.
                canvas.drawText(receiptName, margingLeft, margingLeft - paint.ascent(), paint);

                // The first row starts 28 dp below the bottom of the title.
                int toPhoneY = (int) (paint.descent() + margingLeft - paint.ascent() + AppUtils.dpToPx(SentActivity.this, 28));
                paint.setColor(lightTextColor);
                paint.setTextSize(48);
                paint.setColor(lightTextColor);

                paint.setTextAlign(Paint.Align.LEFT);
                String  toNumName = getResources().getString(R.string.to_);
                canvas.drawText(toNumName,  margingLeft, toPhoneY - paint.ascent(), paint);

                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(Color.BLACK);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // Values start at width/2 − margin; on a 360 dp wide screen the bitmap is 312 dp
                // wide and values begin 132 dp from the left.
                canvas.drawText(toNumStr, width/2-margingLeft, toPhoneY - paint.ascent(), paint);

                // Each following row starts 36 px below the bottom of the previous text; the From
                // row is drawn only when recipentNum is non-empty.
                int fromY = (int) (paint.descent() + toPhoneY - paint.ascent()) + 36;

                if (!TextUtils.isEmpty(recipentNum)){
                    paint.setColor(lightTextColor );
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTypeface(mediumTypeface);
                    String  fromNumName = getResources().getString(R.string.from_);
                    canvas.drawText(fromNumName, margingLeft, fromY - paint.ascent(), paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(darkTextColor );
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    canvas.drawText(recipentNum, width/2-margingLeft, fromY - paint.ascent(), paint);
                    fromY = (int) (paint.descent() + fromY - paint.ascent()) + 36;
                }


                paint.setTypeface(mediumTypeface);
                paint.setColor(lightTextColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String  sendName = getResources().getString(R.string.send_);

                canvas.drawText(sendName, margingLeft, fromY- paint.ascent(), paint);

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(darkTextColor);
                canvas.drawText(sendTime, width/2-margingLeft, fromY - paint.ascent(), paint);

                int sendAtY = (int) (paint.descent() + fromY - paint.ascent()) + 36;

                paint.setTypeface(mediumTypeface);
                paint.setColor(lightTextColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String  delName = getResources().getString(R.string.delivered_);

                canvas.drawText(delName, margingLeft, sendAtY- paint.ascent(), paint);

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(darkTextColor );
                canvas.drawText(deliverdTimeStr, width/2-margingLeft, sendAtY - paint.ascent(), paint);

                int deliverAtY = (int) (paint.descent() + sendAtY - paint.ascent()) + 36;

                paint.setTypeface(mediumTypeface);
                paint.setColor(lightTextColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String  pageName = getResources().getString(R.string.page_);

                canvas.drawText(pageName, margingLeft, deliverAtY- paint.ascent(), paint);

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(darkTextColor );


                canvas.drawText(pages+"", width/2-margingLeft, deliverAtY - paint.ascent(), paint);

                // The thumbnail, when present, is drawn 90 × 127 dp starting 20 dp below the pages
                // row, and later content moves down by its height plus 28 dp.
                int pageY = (int) (paint.descent() + deliverAtY - paint.ascent());
                int deliverMsgY = AppUtils.dpToPx(SentActivity.this,20) + pageY;
                if(bitmapShow !=null) {
                    paint.setTextAlign(Paint.Align.LEFT);

                    int deliveWidth = AppUtils.dpToPx(SentActivity.this,90);
                    int deliverHeight = AppUtils.dpToPx(SentActivity.this,127);
                    RectF rect = new RectF();//RectF是直接定位矩形的左上角和右下角的绝对位置
                    rect.top =  deliverMsgY;
                    rect.left = margingLeft;
                    rect.right = margingLeft +deliveWidth;
                    rect.bottom =  deliverMsgY+ deliverHeight;
                    canvas.drawBitmap(bitmapShow,null,rect,paint);
                    deliverMsgY = deliverMsgY+ deliverHeight + AppUtils.dpToPx(SentActivity.this,28);
                }


                // The mark drawable is drawn at its natural size at (margin, deliverMsgY); save
                // and restore keep the translation from affecting later drawing.
                Matrix matrix = new Matrix();
                canvas.save();
                canvas.translate(margingLeft,deliverMsgY);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark),matrix,paint);
                canvas.restore();

                canvas.save();
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setDither(true);
                textPaint.setTextSize(24);
                textPaint.setColor(getResources().getColor(R.color.ac_blue));
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(boldTypeface);

                // Wraps the delivery message plus the first ten characters of the formatted
                // delivered time within 120 dp, placed 100 dp past the margin and 8 px below
                // deliverMsgY.
                StaticLayout staticLayout = new StaticLayout(
                        getResources().getString(R.string.deliver_msg)+deliverdTimeStr.substring(0,10)
                        , textPaint,
                        AppUtils.dpToPx(SentActivity.this,120),
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0F, 0.0F, true);
                float deviLeft = AppUtils.dpToPx(SentActivity.this,100) + margingLeft;
                int devilY = deliverMsgY+8;
                canvas.translate(deviLeft,devilY);
                staticLayout.draw(canvas);
                canvas.restore();


                // Same file name every time; an existing file is deleted before the new one is
                // written.
                String pathImage = AppUtils.getFileDataPath(SentActivity.this)+"/fax_receipt.jpg" ;
                File file = new File(pathImage);
                if (file.exists()){
                    file.delete();
                }

                Uri uri = null;
                try {
                    FileOutputStream out = new FileOutputStream(pathImage);
                    // If writing or building the URI fails, uri stays null and nothing is shared.
                    result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    uri = androidx.core.content.FileProvider.getUriForFile(SentActivity.this, SentActivity.this.getPackageName() + ".fileprovider", file);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri != null){
                    if (Build.VERSION.SDK_INT >= 24) {

                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setType("image/*");
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri); //Uri地址必须是content类型的
                        intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(intentShareFile, "Share"),700);

                        } else {
                            Intent intentShareFile = new Intent();
                            intentShareFile.setAction(Intent.ACTION_SEND);
                            intentShareFile.setType("image/*");
                            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivityForResult(Intent.createChooser(intentShareFile, "Share"),700);
                        }
                        
                }

            }
        });

        // Closes the receipt dialog without sharing.
        cancel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens SendFaxActivity with the row's map and its file when fewer than five faxes are
     * pending: with 4 pending it proceeds, with 5 it shows a limit toast. Request 605 reloads the
     * list on return.
     */
    public static void resendFax(SentActivity activity, int pos){
        RequestParams requestParams = activity.allItems.get(pos);
        Map<String,Object>hashMap = requestParams.params;
        if(hashMap == null ){
            return;
        }
        String path = hashMap.get("path").toString();

        int sending_count =FaxDao.countPendingFaxes(activity.database);

        if (sending_count < 5) { // can send
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            Intent intent = new Intent();
            intent.putExtra("faxData",(Serializable) hashMap);
            intent.putStringArrayListExtra("files",list);
            intent.putExtra("justPdf",true);
            intent.putExtra("reSend",true);
            intent.setClass(activity, SendFaxActivity.class);
            activity.startActivityForResult(intent, 605);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.sending_over_limit), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Four-digit entry dialog with four dot indicators. A matching entry runs the action and
     * closes the dialog: 0 opens row pos in the detail screen, 1 shares the selection, 2 opens the
     * delete confirmation, 3 resends row pos, 4 shows its delivery status.
     */
    public void showPasscodeDialog(int pos,String passcode,int action){
        androidx.appcompat.app.AlertDialog.Builder sortBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater sortInflater = LayoutInflater.from(this);
        View sortView;
        if (nightMode==1){
            sortView = sortInflater.inflate(R.layout.dialog_passcode_night, null);
        }else {
            sortView = sortInflater.inflate(R.layout.dialog_passcode, null);
        }
        TextView title_tv = (TextView) sortView.findViewById(R.id.title_tv);
        final RelativeLayout code_ll = (RelativeLayout) sortView.findViewById(R.id.code_ll);
        final View point_1 = sortView.findViewById(R.id.point_1);
        final View point_2 = sortView.findViewById(R.id.point_2);
        final View point_3 = sortView.findViewById(R.id.point_3);
        final View point_4 = sortView.findViewById(R.id.point_4);

        final EditText psw_et = (EditText) sortView.findViewById(R.id.psw_et);

        RelativeLayout biom_rl = (RelativeLayout) sortView.findViewById(R.id.biom_rl);

        title_tv.setTypeface(mediumTypeface);

        if(!TextUtils.isEmpty(passcode)){
            String selctpsw = getResources().getString(R.string.enter_psw);
            title_tv.setText(selctpsw );
        }
        // The biometric row is always hidden in this dialog.
        biom_rl.setVisibility(View.GONE);

        sortBuilder.setView(sortView);
        sortBuilder.setNegativeButton(R.string.cancel , null);
        final Dialog alertDialogsort = sortBuilder.create();
        alertDialogsort.show();

        AppUtils.showKeyboardDelayed(psw_et );


        // Tapping the dots shows the keyboard again.
        code_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showKeyboardDelayed(psw_et);
            }
        });

        psw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dots follow the trimmed length; "12" fills the first two.
                if (s==null||TextUtils.isEmpty(s.toString().trim())){
                    point_1.setBackgroundResource(R.drawable.passcode_empty);
                    point_2.setBackgroundResource(R.drawable.passcode_empty);
                    point_3.setBackgroundResource(R.drawable.passcode_empty);
                    point_4.setBackgroundResource(R.drawable.passcode_empty);
                }else {
                    String et_txt = s.toString().trim();
                    switch (et_txt.length()){
                        case 0 :
                            point_1.setBackgroundResource(R.drawable.passcode_empty);
                            point_2.setBackgroundResource(R.drawable.passcode_empty);
                            point_3.setBackgroundResource(R.drawable.passcode_empty);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 1 :
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_empty);
                            point_3.setBackgroundResource(R.drawable.passcode_empty);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 2 :
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_entered);
                            point_3.setBackgroundResource(R.drawable.passcode_empty);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 3 :
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_entered);
                            point_3.setBackgroundResource(R.drawable.passcode_entered);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;

                        default:
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_entered);
                            point_3.setBackgroundResource(R.drawable.passcode_entered);
                            point_4.setBackgroundResource(R.drawable.passcode_entered);

                            // More than four characters are cut to four and written back, which
                            // runs this watcher again with four characters; the check happens on
                            // that second pass, not this one.
                            if (et_txt.length()>4){
                                et_txt = et_txt.substring(0,4);
                                psw_et.setText(et_txt);
                                break;
                            }
                            // On a mismatch the dots shake and the field is cleared, which runs
                            // the watcher again with empty text and empties all four dots.
                            if(passcode.equals(et_txt)){
                                switch (action){
                                    case 0:
                                        Map<String,Object>hashMap = allItems.get(pos).params;
                                        String path = hashMap.get("path").toString();
                                        int dataType1 = -1;
                                        try {
                                            String sendstatus = hashMap.get("status").toString();
                                            dataType1 = Integer.parseInt(sendstatus);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        boolean hasCover = hashMap.get("hasCover").toString().equals("1");
                                        app.setPath(path);
                                        app.setUri(null);
                                        app.setHasChanged(true);
                                        app.setIsPaused(true);
                                        app.setCurrentPages(null);
                                        app.setTotalpage(null);
                                        app.setCount(Integer.parseInt(hashMap.get("uuid").toString()));
                                        app.setHasCover(hasCover);

                                        Intent intent1 = new Intent();
                                        intent1.putExtra("dataType", dataType1);
                                        intent1.putExtra("faxData", (Serializable) hashMap);
                                        intent1.putExtra("isEdit", true);
                                        intent1.setClass(SentActivity.this, Activity_Detail.class);
                                        startActivityForResult(intent1, 606);
                                        break;
                                    case 1:
                                        shareSelected();
                                        break;
                                    case 2:
                                        confirmDelete();
                                        break;
                                    case 3:
                                        resendFax(SentActivity.this, pos);
                                        break;
                                    case 4:
                                        fetchDeliveryStatus(SentActivity.this, pos);
                                        break;
                                }
                                alertDialogsort.dismiss();
                            }else {
                                Animation shakeAnimation = android.view.animation.AnimationUtils.loadAnimation(SentActivity.this, R.anim.psw_shake);
                                code_ll.startAnimation(shakeAnimation);
                                psw_et.setText(null);
                            }
                            break;
                    }
                }
            }
        });
    }
    /**
     * Shows a BiometricPrompt on the main executor when the device can authenticate; success runs
     * the same action codes as the passcode dialog. No hardware, unavailable hardware or nothing
     * enrolled go straight to the passcode dialog.
     */
    public void authenticateBiometric(int pos,String passcode,int action) {
        // Check whether the device supports biometric authentication
        BiometricManager biometricManager = BiometricManager.from(this);
        // Only weak biometrics are accepted, matching the prompt, which offers the passcode
        // through its negative button.
        int canbiom = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        switch (canbiom) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                // Set up the biometric prompt
                Executor executor = ContextCompat.getMainExecutor(this);
                BiometricPrompt biometricPrompt = new BiometricPrompt(SentActivity.this,executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            // 13 is BiometricPrompt.ERROR_NEGATIVE_BUTTON, raised by the prompt's
                            // negative button, which switches to the passcode dialog; other errors
                            // only show a toast.
                            if (errorCode==13){
                                showPasscodeDialog(pos,passcode,action);

                            }else {
                                Toast.makeText(SentActivity.this, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                            }
                    }


                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected attempt only shows a toast; no action runs.
                        Toast.makeText(SentActivity.this, "Authentication failed", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // Same action codes as showPasscodeDialog: 0 open detail, 1 share, 2
                        // delete confirmation, 3 resend, 4 delivery status.
                        switch (action){
                            case 0:
                                Map<String,Object>hashMap = allItems.get(pos).params;
                                String path = hashMap.get("path").toString();
                                int dataType1 = -1;
                                try {
                                    String sendstatus = hashMap.get("status").toString();
                                    dataType1 = Integer.parseInt(sendstatus);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                boolean hasCover = hashMap.get("hasCover").toString().equals("1");
                                app.setPath(path);
                                app.setUri(null);
                                app.setHasChanged(true);
                                app.setIsPaused(true);
                                app.setCurrentPages(null);
                                app.setCount(Integer.parseInt(hashMap.get("uuid").toString()));
                                app.setHasCover(hasCover);

                                Intent intent1 = new Intent();
                                intent1.putExtra("dataType", dataType1);
                                intent1.putExtra("faxData", (Serializable) hashMap);
                                intent1.putExtra("isEdit", true);
                                intent1.setClass(SentActivity.this, Activity_Detail.class);
                                startActivityForResult(intent1, 606);
                                break;
                            case 1:
                                shareSelected();
                                break;
                            case 2:
                                confirmDelete();
                                break;
                            case 3:
                                resendFax(SentActivity.this, pos);
                                break;
                            case 4:
                                fetchDeliveryStatus(SentActivity.this, pos);
                                break;
                        }
                    }
                });

                BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
                promptInfoBuilder.setTitle("Biometric login for my app");
                promptInfoBuilder.setSubtitle("Log in using your biometric credential");
                promptInfoBuilder.setNegativeButtonText("Use account password");
                BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();

                biometricPrompt.authenticate(promptInfo);
                break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                showPasscodeDialog(pos,passcode,action);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                showPasscodeDialog(pos,passcode,action);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                showPasscodeDialog(pos,passcode,action);
                break;
        }

    }
    /**
     * Runs after Google sign-in on workerExecutor. doInBackground returns a map whose "result" is
     * -1 on failure, "0" for a new remote user, or the remote moveData, plus "userID";
     * onPostExecute acts on it on the main thread.
     */
    public class UserSyncTask extends AsyncTask {

        /**
         * Initializes CloudIdentityManager and reads IdentityId. If a remote user exists, its
         * state is pulled into the app, the local record and device token; otherwise a remote user
         * is created from the local record or the stored sign-in fields.
         */
        @SuppressLint("Range")
        @Override
        public Map doInBackground(Object[] objects) {
                HashMap<String,String> map = new HashMap<>();

            try {
                new CloudIdentityManager().initialize(SentActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                map.put("result","-1");
                return map;
            }


            // If IdentityId is still empty, initialization is tried once more; if it stays empty,
            // the map is returned empty and onPostExecute does nothing.
            String faxid = prefs.getString("IdentityId", "");
            if(TextUtils.isEmpty(faxid)){
                try {
                    new CloudIdentityManager().initialize(SentActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("result","-1");
                    return map;
                }
                faxid = prefs.getString("IdentityId", "");
            }

            if (!TextUtils.isEmpty(faxid)) {
            long currentDate = AppUtils.getNetworkTimeMillis();
            String fcmEndpoint =prefs.getString("fcm_endpoint", null);
            String fcmToken = prefs.getString("fcm_token", null);
            try {
                AwUserTable userTable = AwDbUtils.getUserData(faxid);
                // A remote user exists and is not flagged deleted (deleteAccount other than 1);
                // anything else goes to the new-user branch.
                if (userTable!=null&&userTable.getDeleteAccount()!=1){

                    String createTime = userTable.getCreateAt();
                    if(TextUtils.isEmpty(createTime)){
                        createTime = userTable.getUpdateAt();
                    }

                    AppUtils.isOlderThanCutoff(createTime);

                    String oldNumber = MyApplication.faxNumber ;

                    // Banned state and fax number are copied into static MyApplication fields;
                    // has_number is set only when the remote record holds a number.
                    MyApplication.isBanned = userTable.getIsBanned();

                    if (!TextUtils.isEmpty(userTable.getFaxNumber())){
                        MyApplication.faxNumber =  userTable.getFaxNumber();
                        prefs.edit().putBoolean("has_number",true).commit();
                    }

                    boolean hassub = !TextUtils.isEmpty(userTable.getRec_subscriptionId());
                    // The device token JSON maps this device's FCM token to its endpoint. Existing
                    // remote JSON is kept and extended; unparseable JSON is replaced by a new
                    // object. It is applied to userTable before the local save, so the local copy
                    // includes this device.
                    if (!TextUtils.isEmpty(fcmEndpoint)||!TextUtils.isEmpty(fcmToken)){
                        String deviceToken = userTable.getDeviceToken();
                        JSONObject tokenObject;
                        if (!TextUtils.isEmpty(deviceToken)){
                            try{
                                tokenObject = new JSONObject(deviceToken);
                            }catch (Exception e){
                                tokenObject = new JSONObject();
                            }
                        }else {
                            tokenObject = new JSONObject();
                        }
                        tokenObject.put(fcmToken, fcmEndpoint);
                        userTable.setDeviceToken(tokenObject.toString());
                    }

                    // Updates the local user record if one exists, otherwise inserts it.
                    Cursor cursor = FaxDao.queryUserRecord(database,faxid);
                    if (cursor.getCount()>0){
                        FaxDao.updateAllUserData(database,userTable,currentDate,SentActivity.this);
                    }else {
                        FaxDao.insertUser(database,userTable);
                    }
                    cursor.close();


                    // Builds the token JSON again from userTable, which already holds this
                    // device's entry, and pushes it to the remote record with the current time;
                    // failures are only logged.
                    if (!TextUtils.isEmpty(fcmEndpoint)||!TextUtils.isEmpty(fcmToken)) {

                        String deviceToken = userTable.getDeviceToken();

                        JSONObject tokenObject;
                        if (!TextUtils.isEmpty(deviceToken)) {
                            try {
                                tokenObject = new JSONObject(deviceToken);
                            } catch (JSONException exception) {
                                tokenObject = new JSONObject();
                            }
                        } else {
                            tokenObject = new JSONObject();
                        }
                        tokenObject.put(fcmToken, fcmEndpoint);

                        AwUpdateDeviceToken updateDeviceToken;
                        try {
                            updateDeviceToken = new AwUpdateDeviceToken();
                            updateDeviceToken.setUserID(userTable.getUserID());
                            updateDeviceToken.setUpdateAt(AppUtils.formatUtcTimestamp(currentDate));
                            updateDeviceToken.setDeviceToken(tokenObject.toString());
                            AwDbUtils.updateDeviceToken(updateDeviceToken);
                            userTable.setDeviceToken(tokenObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Subscription state is refreshed before the result is returned.
                    updateSubscriptionState(SentActivity.this, userTable);
                    // onPostExecute starts the data copy only when moveData is 0.
                    map.put("result",userTable.getMoveData()+"");
                    map.put("userID",userTable.getUserID());



                }else {
                    // New remote user: fields come from the local user record if one exists, else
                    // from the stored sign-in fields (sign_way, account, accountID), in which case
                    // a local record is also inserted with the current time as both update and
                    // creation time.
                    String email,accountId,updateTime ,createTime;
                    int accountType,banned;

                    Cursor cursor3 = FaxDao.queryUserRecord(database,faxid);
                    if(cursor3.getCount()>0){
                        cursor3.moveToFirst();

                        email = cursor3.getString(cursor3.getColumnIndex("email"));
                        accountId = cursor3.getString(cursor3.getColumnIndex("accountID"));
                        updateTime = cursor3.getString(cursor3.getColumnIndex("updateAt"));
                        createTime = cursor3.getString(cursor3.getColumnIndex("createAt"));
                        if (TextUtils.isEmpty(createTime)){
                            createTime = updateTime;
                        }
                        accountType = cursor3.getInt(cursor3.getColumnIndex("accountType"));
                        banned = cursor3.getInt(cursor3.getColumnIndex("isBanned"));
                    }else {

                        accountType = prefs.getInt("sign_way",-1);
                        email = prefs.getString("account","");
                        accountId = prefs.getString("accountID","");
                        updateTime = AppUtils.formatUtcTimestamp(currentDate);
                        FaxDao.insertUserRecord(database,faxid,email,accountId,accountType,updateTime);
                        createTime = updateTime;
                        banned= 0;
                    }

                    cursor3.close();


                    // The remote record starts with moveData 0 and the banned value found locally,
                    // or 0.
                    AwUserTable table = new AwUserTable();
                    table.setUserID(faxid);
                    table.setAccountID(accountId);
                    table.setEmail(email);
                    table.setAccountType(accountType);
                    table.setUpdateAt(updateTime);
                    table.setCreateAt(createTime);
                    table.setIsBanned(banned);
                    table.setMoveData(0);

                    // The token JSON holds only this device's entry.
                    if (!TextUtils.isEmpty(fcmEndpoint)||!TextUtils.isEmpty(fcmToken)){
                        try {
                            JSONObject tokenObject =  new JSONObject();
                            tokenObject.put(fcmToken, fcmEndpoint);
                            table.setDeviceToken(tokenObject.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    AwDbUtils.insertUser(table);
                    AppUtils.isOlderThanCutoff(createTime);
                    String oldNumber = MyApplication.faxNumber ;


                    // "0" makes onPostExecute start the data copy.
                    map.put("result","0");
                    map.put("userID",faxid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("result","-1");
            }

            }


            return map;
        }

        /**
         * An empty map does nothing; -1 shows a toast; 0 starts the data copy task on
         * workerExecutor with the stored account email and the user id; any other value does
         * nothing.
         */
        @Override
        public void onPostExecute(Object o) {
            Map<String,Object> maps = (Map<String,Object>)o;
            super.onPostExecute(maps);
            String email = prefs.getString("account", "");

            if (!maps.isEmpty()){
                int moveData = Integer.parseInt((String)maps.get("result"));
                if (moveData==-1){
                    Toast.makeText(SentActivity.this,"Sign in failed! Please try again.",Toast.LENGTH_LONG).show();
                }else {
                    String userID =(String) maps.get("userID");
                    if (moveData==0){
                        CopyDataToAwsDb copyDataTask = new CopyDataToAwsDb(SentActivity.this, null);
                        copyDataTask.executeOnExecutor(workerExecutor, email, userID);
                    }
                }
            }



        }
    }

    /**
     * Performs network calls on the calling thread, so it runs from doInBackground. For each of
     * the two subscriptions whose id and token are set, it POSTs to the purchase URL with 5-second
     * timeouts; a response with "expirytime" updates the due date, renewing flag and preference
     * flag. It then writes the dates locally and uploads the user record.
     */
    public static void updateSubscriptionState(SentActivity activity, AwUserTable userTable) {

        String subscriptionId = userTable.getSubscriptionId();
        String purchaseToken = userTable.getPurchaseToken();

        long dueDate = userTable.getDueDate();
        int isRenewing = userTable.getIsRenewing();

        String rec_subscriptionId = userTable.getRec_subscriptionId();
        String rec_purchaseToken = userTable.getRec_purchaseToken();

        long rec_dueDate = userTable.getRec_dueDate();
        int rec_isRenewing = userTable.getRec_isRenewing();

        long rec_subscribeAt = userTable.getRec_subscribeAt();


        if ((!TextUtils.isEmpty(subscriptionId))
                &&!TextUtils.isEmpty(purchaseToken)) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL( AppUtils.buildPurchaseUrl(activity,subscriptionId, purchaseToken) );
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream in = connection.getInputStream();

                // 获取响应数据
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                JSONObject jsonObject = new JSONObject(response.toString());
                if(jsonObject.has("expirytime")) {
                    dueDate = jsonObject.getLong("expirytime");
                    isRenewing = jsonObject.getBoolean("autoRenewing")?1:0;
                    long netWorkTime = AppUtils.getNetworkTimeMillis();

                    // Expired and not renewing clears the flag. The main check uses <, so a due
                    // date equal to the current network time still counts as subscribed; the
                    // receiving check below uses <=, so the same due date counts as ended there.
                    if(dueDate<netWorkTime&&(isRenewing==0)){

                        activity.prefs.edit().putBoolean("has_subscribed",false).commit();
                    }else {

                        activity.prefs.edit().putBoolean("has_subscribed",true).commit();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Reader and connection are released whether or not the request succeeded.
                if (reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }


        if ((!TextUtils.isEmpty(rec_purchaseToken))
                &&!TextUtils.isEmpty(rec_subscriptionId)) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL( AppUtils.buildPurchaseUrl(activity,rec_subscriptionId, rec_purchaseToken) );
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream in = connection.getInputStream();

                // 获取响应数据
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                JSONObject jsonObject = new JSONObject(response.toString());
                if(jsonObject.has("expirytime")) {

                    rec_dueDate = jsonObject.getLong("expirytime");
                    rec_isRenewing = jsonObject.getBoolean("autoRenewing")?1:0;

                    long netWorkTime = AppUtils.getNetworkTimeMillis();

                    if(rec_dueDate<=netWorkTime&&(rec_isRenewing == 0)){
                        activity.prefs.edit().putBoolean("rec_subscribed",false).commit();
                    }else {
                        activity.prefs.edit().putBoolean("rec_subscribed",true).commit();
                        Log.e("test rec sub",">>>>>>>>>>>>>>>>>3");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }


        String currentTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());

        // Only positive due dates are written into userTable; if a request failed or returned no
        // "expirytime", the values read from userTable at the start are used below.
        if ( dueDate>0 ){
            userTable.setDueDate(dueDate);
            userTable.setIsRenewing(isRenewing);
            userTable.setUpdateAt(currentTime);
        }

        if ( rec_dueDate>0 ){

            userTable.setRec_dueDate(rec_dueDate);
            userTable.setRec_isRenewing(rec_isRenewing);
            userTable.setUpdateAt(currentTime);

        }

        // The local dates are written with whatever values the checks left, then the user is
        // uploaded; only a successful upload marks the local record as uploaded.
        FaxDao.updateUserSubscriptionDates(activity.database,
                dueDate, rec_dueDate, isRenewing, rec_isRenewing,
                userTable.getUserID(), currentTime);
        try {
            AwDbUtils.insertUser(userTable);
            FaxDao.markUserUploaded(activity.database,currentTime,userTable.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
