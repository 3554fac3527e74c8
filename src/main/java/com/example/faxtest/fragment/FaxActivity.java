/*
 * Lists the stored faxes with status 2 under the failed title. It groups them under Today,
 * last-7-days and month headers, and lets the user open, resend, share or delete them, either one
 * at a time or in a multi-select mode. loadFaxList reads rows on a single background thread into
 * maps, appends them to items and messages handler, which refreshes the adapter on the main
 * thread. Callers clear items before reloading because the load appends. selectedIds holds
 * positions into items and is shared by the adapter, the menu actions and deleteSelected. Rows
 * flagged isEncode with a stored passcode must first pass authenticateBiometric or
 * showPasscodeDialog, which dispatch on one shared action code.
 */
package com.example.faxtest.fragment;

import android.annotation.SuppressLint;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.AwTools.AsyncTask.LoadFileFromPhaxio;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.google.android.material.appbar.AppBarLayout;

import app.adapter.SentDocumentAdapter;
import app.base.StatusBarActivity;
import compat.ContextExecutors;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen state lives in public fields that the static helpers and anonymous listeners read
 * directly. menu is only set once onCreateOptionsMenu has run, and setSelectionMode dereferences
 * it.
 */
public class FaxActivity extends StatusBarActivity {
    public Toolbar toolbar;
    public AppBarLayout appBar;
    public TextView countText;
    public LinearLayout noDataLayout;
    public RecyclerView recyclerView;
    public SQLiteDatabase database;
    public MyApplication app;
    /**
     * Positions into items of the rows checked in the adapter, boxed as Long and turned back into
     * indexes with Integer.parseInt(pos + ""). They are valid only until items is rebuilt or
     * shrunk.
     */
    public ArrayList<Long> selectedIds;
    public SentDocumentAdapter adapter;
    /**
     * Size of items after the last load. deleteSelected lowers it, and it is reset to 0 before
     * each reload.
     */
    public int itemCount = 0;
    /**
     * Number of status-2 faxes shown in countText. It is seeded from the launching intent's count
     * extra, replaced by the cursor count in loadFaxList and reduced by deletions.
     */
    public int faxCount = 0;
    /**
     * Flat list feeding the adapter. Header maps have itemType -1 and a title; fax maps have
     * itemType 1 plus the row fields keyed as in loadFaxList.
     */
    public ArrayList<Map<String, Object>> items = new ArrayList<>();
    public Menu menu;
    /**
     * Cached pool, created in onCreate, that runs LoadFileFromPhaxio downloads for faxes whose
     * local files are missing or empty.
     */
    public ExecutorService executor;
    /**
     * Runs each loadFaxList body one after another, so two reloads never fill items at the same
     * time.
     */
    public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public Boolean selectionMode = false;
    public SharedPreferences preferences;
    public String storageDir;
    /**
     * Set to 1 when onCreate chose the night layout. It is passed to the adapter and picks the
     * passcode dialog layout.
     */
    public int nightMode = 0;
    public Typeface typeface;
    /**
     * The from extra. A value of 0 makes leaving this screen start MenuActivity first.
     */
    public int fromSource = -1;
    /**
     * Refreshed on each load so that month headers from the current year can omit the year.
     */
    public int currentYear;

    /**
     * Shared zero code. It means delete in the adapter's action callback and leave-selection as
     * the argument of setSelectionMode.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Confirms deleting the row at position. The negative button carries the confirm text and runs
     * FaxDeleteListener, while the positive button carries cancel and only closes the dialog.
     */
    public static void showDeleteDialog(FaxActivity activity, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = activity.getResources().getString(R.string.delete_doc_txt);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getResources().getString(R.string.cancel), null);
        builder.setNegativeButton(activity.getResources().getString(R.string.sure), new FaxDeleteListener(activity, position));
        builder.create().show();
    }

    /**
     * Copies a fax map into an AwFaxTable flagged as deleted and moved to trash, stamped with the
     * current UTC time. It inserts the record through AwDbUtils and then marks the local row
     * uploaded with the same stamp. deleteSelected runs it on a worker thread. Each value is read
     * as "" + map.get(key), so a missing key becomes the text null. The Integer.parseInt calls sit
     * outside the try, so a missing or non-numeric value throws out of the method.
     */
    public static void saveFaxRecord(FaxActivity activity, Map<String, Object> map, String userId) {
        AwFaxTable table = new AwFaxTable();
        table.setFaxID("" + map.get("faxid"));
        table.setUserID(userId);
        table.setDate("" + map.get("date"));
        table.setPages(Integer.parseInt("" + map.get("pages")));
        table.setCost(Integer.parseInt("" + map.get("cost")));
        table.setToName("" + map.get("recipient"));
        table.setHasCover(Integer.parseInt("" + map.get("hasCover")));
        table.setStatus(Integer.parseInt("" + map.get("status")));
        table.setComment("" + map.get("commit"));
        table.setSubject("" + map.get("subject"));
        table.setPath("" + map.get("path"));
        table.setToNumber("" + map.get("number"));
        table.setAreaCode("" + map.get("areaCode"));
        table.setFromName("" + map.get("name"));
        table.setFromNumber("" + map.get("phone"));
        table.setEmail("" + map.get("email"));
        table.setIsInterfax(Integer.parseInt("" + map.get("isitfax")));
        table.setIsClear(Integer.parseInt("" + map.get("isClear")));
        table.setThumbnail("" + map.get("thumbnail"));
        table.setInFolder(Integer.parseInt("" + map.get("infolder")));
        table.setNotice("" + map.get("notice"));
        table.setError("" + map.get("error"));
        table.setIsDelete(1);
        table.setType(0);
        table.setToTrash(1);
        // updateAt is later passed to Long.parseLong, so markFaxUploaded only runs if
        // formatUtcTimestamp yields digits only. Otherwise the exception is caught and printed
        // after insertFax has already run.
        String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
        table.setUpdateAt(updateAt);
        try {
            AwDbUtils.insertFax(table);
            FaxDao.markFaxUploaded(activity.database, Long.parseLong("" + map.get("uuid")), Long.parseLong(updateAt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens SendFaxActivity on the stored PDF, passing the fax map as faxData with the justPdf
     * and reSend flags. It uses request 605 so the list reloads on return. Resending is allowed
     * only while FaxDao counts fewer than five pending faxes; at five or more a toast is shown
     * instead.
     */
    public static void resendFax(FaxActivity activity, int position) {
        String path = activity.items.get(position).get("path") + "";
        if (FaxDao.countPendingFaxes(activity.database) < 5) {
            ArrayList<String> files = new ArrayList<>();
            files.add(path);
            Intent intent = new Intent();
            intent.putExtra("faxData", (Serializable) activity.items.get(position));
            intent.putStringArrayListExtra("files", files);
            intent.putExtra("justPdf", true);
            intent.putExtra("reSend", true);
            intent.setClass(activity, SendFaxActivity.class);
            activity.startActivityForResult(intent, 605);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.sending_over_limit), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 605:
                itemCount = 0;
                items.clear();
                loadFaxList();

                break;
            case 606:
                items.clear();
                itemCount = 0;
                loadFaxList();

                break;
            case 700:
                setSelectionMode(DEFAULT_CODE);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one preferences file supplies app_theme, pdf_passcode, biometric and IdentityId to
        // this screen.
        this.preferences = getSharedPreferences("TinyFax", MODE_MULTI_PROCESS);
        int appTheme = preferences.getInt("app_theme", 0);
        // The night theme is used only below API 29 with app_theme 1. From API 29 on, the day
        // layout is always used here, whatever app_theme holds.
        if (Build.VERSION.SDK_INT < 29 && appTheme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.document_list_layout_night);
            nightMode = 1;
        } else {
            setContentView(R.layout.document_list_layout);
            nightMode = 0;
        }
        // Must exist before loadFaxList runs, because the load hands it to LoadFileFromPhaxio.
        executor = Executors.newCachedThreadPool();
        FaxDatabaseHelper dbHelper = new FaxDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        String faxNumber = MyApplication.faxNumber;
        this.app = (MyApplication) this.getApplicationContext();
        selectedIds = new ArrayList<>();

        Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", -1);
        // With DEFAULT_CODE as the default, a missing count extra leaves the badge hidden until
        // the load completes.
        faxCount = intent.getIntExtra("count", DEFAULT_CODE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        storageDir = AppUtils.getFileDataPath(this);
        // Red bars are applied only in day mode. Night mode keeps the colours set by its theme and
        // layout.
        if (nightMode == DEFAULT_CODE) {
            setStatusBarColor(getResources().getColor(R.color.actionbar_red));
            appBar.setBackgroundColor(getResources().getColor(R.color.actionbar_red));
            toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_red));
        }
        toolbar.setTitle(getResources().getString(R.string.faild));
        setSupportActionBar(toolbar);

        this.countText = (TextView) findViewById(R.id.count_tv);
        this.noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        this.recyclerView = (RecyclerView) findViewById(R.id.list);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        countText.setTextColor(getResources().getColor(R.color.actionbar_red));
        countText.setTypeface(typeface);

        // The badge is made visible only for a positive count; the handler decides its visibility
        // after each load.
        if (faxCount > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(faxCount + "");
        }
        adapter = new SentDocumentAdapter(this, nightMode);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setAdapter(adapter);
        // When isChecked is true, the position is removed from selectedIds; otherwise it is added,
        // and never twice. Either way the adapter gets the new list, check mode is switched on,
        // and setSelectionMode(1) shows the menu group and updates the title count.
        adapter.checkListener = new SentDocumentAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(Long pos, Boolean isChecked) {
                if (isChecked) {
                    if (selectedIds.contains(pos)) {
                        int i = selectedIds.indexOf(pos);
                        selectedIds.remove(i);
                    }
                } else {
                    if (!selectedIds.contains(pos)) {
                        selectedIds.add(pos);
                    }
                }
                adapter.setCheckedIds(selectedIds);
                adapter.checkMode = true;
                adapter.notifyDataSetChanged();
                setSelectionMode(1);

            }
        };
        // actionType 0 deletes the fax at index and 1 resends it. A fax with isEncode 1 is gated
        // only when a passcode is stored. The gate receives -2 or -1, so a passed check calls
        // showDeleteDialog or resendFax with the same index.
        adapter.actionListener = new SentDocumentAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int index, String faxid, int actionType) {
                Map<String, Object> map = items.get(index);
                String path = map.get("path") + "";
                int faxID = Integer.parseInt(faxid);
                int isEncode = Integer.parseInt(map.get("isEncode") + "");
                // The passcode is null when none was ever saved. TextUtils.isEmpty treats that
                // like empty, so no check is asked for.
                String encryptionKey = preferences.getString("pdf_passcode", null);
                if (actionType == DEFAULT_CODE) {
                    if (isEncode == 1 && !TextUtils.isEmpty(encryptionKey)) {
                        boolean biometric = preferences.getBoolean("biometric", false);
                        if (biometric) {
                            authenticateBiometric(index, encryptionKey, -2);
                        } else {
                            showPasscodeDialog(index, encryptionKey, -2);
                        }
                    } else {
                        showDeleteDialog(FaxActivity.this, index);
                    }

                } else if (actionType == 1) {
                    if (path == null) {
                        Toast.makeText(FaxActivity.this, getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (isEncode == 1 && !TextUtils.isEmpty(encryptionKey)) {
                        boolean biometric = preferences.getBoolean("biometric", false);
                        if (biometric) {
                            authenticateBiometric(index, encryptionKey, -1);
                        } else {
                            showPasscodeDialog(index, encryptionKey, -1);
                        }
                    } else {
                        resendFax(FaxActivity.this, index);
                    }
                }
            }
        };
        // Tapping a row opens Activity_Detail for it, after the same passcode gate with code 0.
        // Before launching, it sets MyApplication's lastPath, uri, hasChanged, isPaused, count
        // (the row's uuid) and isclear.
        adapter.positionListener = new SentDocumentAdapter.OnPositionClickListener() {
            @Override
            public void onPositionClick(int pos) {
                Map<String, Object> map = items.get(pos);
                int isEncode = Integer.parseInt(map.get("isEncode") + "");
                String encryptionKey = preferences.getString("pdf_passcode", null);
                if (isEncode == 1 && !TextUtils.isEmpty(encryptionKey)) {
                    boolean biometric = preferences.getBoolean("biometric", false);
                    if (biometric) {
                        authenticateBiometric(pos, encryptionKey, 0);
                    } else {
                        showPasscodeDialog(pos, encryptionKey, 0);
                    }
                } else {
                    String path = map.get("path").toString();
                    int status = Integer.parseInt(map.get("status") + "");
                    // isClear here comes from the hasCover value, which holds column 5, not from
                    // the isClear key.
                    Boolean isClear = map.get("hasCover").toString().equals("1") ? true : false;
                    app.lastPath = path;
                    app.uri = null;
                    app.hasChanged = true;
                    app.isPaused = true;
                    app.count = Integer.parseInt(map.get("uuid") + "");
                    app.setIsclear(isClear);
                    Intent intent = new Intent();
                    intent.putExtra("dataType", status);
                    intent.putExtra("faxData", (Serializable) items.get(pos));
                    intent.putExtra("isEdit", true);
                    intent.setClass(FaxActivity.this, Activity_Detail.class);
                    // Request 606 makes onActivityResult clear and reload the list when the detail
                    // screen closes.
                    startActivityForResult(intent, 606);
                }
            }
        };
        // First load. The handler shows either the rows or the empty layout once it finishes.
        loadFaxList();
    }

    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fax_job, menu);
        this.menu = menu;
        menu.setGroupVisible(R.id.doc_job, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (selectionMode) {
                    setSelectionMode(0);
                    return false;
                } else {
                    if (fromSource == DEFAULT_CODE) {
                        Intent intent = new Intent(FaxActivity.this, MenuActivity.class);
                        startActivity(intent);
                    }
                    super.finish();
                    FaxActivity.this.finish();
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (selectionMode) {
                    setSelectionMode(0);
                } else {
                    if (fromSource == DEFAULT_CODE) {
                        Intent intent = new Intent(FaxActivity.this, MenuActivity.class);
                        startActivity(intent);
                    }
                    // onBackPressed finishes the screen; for fromSource 0, MenuActivity has
                    // already been started just before.
                    onBackPressed();
                }
                break;
            case R.id.share:
                if (selectedIds.size() <= 0) {
                    setSelectionMode(0);
                } else {
                    int isEncode = 0;
                    // Every selected row is scanned, so one encrypted fax is enough to require the
                    // passcode for the whole batch.
                    for (Long pos : this.selectedIds) {
                        Map<String, Object> map = items.get(Integer.parseInt(pos + ""));
                        if (Integer.parseInt(map.get("isEncode") + "") == 1) {
                            isEncode = 1;
                        }
                    }
                    String encryptionKey = preferences.getString("pdf_passcode", null);
                    if (isEncode == 1 && !TextUtils.isEmpty(encryptionKey)) {
                        boolean biometric = preferences.getBoolean("biometric", false);
                        if (biometric) {
                            authenticateBiometric(0, encryptionKey, 1);
                        } else {
                            showPasscodeDialog(0, encryptionKey, 1);
                        }
                    } else {
                        shareFiles();
                    }
                }

                break;
            case R.id.delete:
                if (selectedIds.size() <= 0) {
                    setSelectionMode(0);
                } else {
                    int isEncode = 0;
                    for (Long pos : this.selectedIds) {
                        Map<String, Object> map = items.get(Integer.parseInt(pos + ""));
                        if (Integer.parseInt(map.get("isEncode") + "") == 1) {
                            isEncode = 1;
                        }
                    }
                    String encryptionKey = preferences.getString("pdf_passcode", null);
                    if (isEncode == 1 && !TextUtils.isEmpty(encryptionKey)) {
                        boolean biometric = preferences.getBoolean("biometric", false);
                        if (biometric) {
                            authenticateBiometric(0, encryptionKey, 2);
                        } else {
                            showPasscodeDialog(0, encryptionKey, 2);
                        }
                    } else {
                        deleteSelected();
                    }
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then removes the selected rows from items, tidies headers, and
     * updates the badge, adapter and empty layout. It then deletes each fax. A fax with a positive
     * server id is marked deleted in place and copied to trash by saveFaxRecord on a new thread. A
     * local-only fax has its row and files removed.
     */
    public final void deleteSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = this.getResources().getString(R.string.delete_doc_txt);
        builder.setMessage(message);

        builder.setPositiveButton(this.getResources().getString(R.string.cancel), null);
        builder.setNegativeButton(FaxActivity.this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // 创建一个需要删除的项目列表
                ArrayList<Map<String, Object>> itemsToRemove = new ArrayList<>();

                // 找到所有需要删除的项目
                for (Long pos : selectedIds) {
                    // Positions are resolved into maps before anything is removed, because
                    // removing first would shift the later indexes.
                    itemsToRemove.add(items.get(Integer.parseInt(pos + "")));
                }

                // 从 items 中移除这些项目
                items.removeAll(itemsToRemove);

                // items 非空时，移除相邻的重复标头和末尾的标头
                if (items.size() > 0) {
                    if (items.size() >= 2) {
                        // 遍历列表项
                        for (int i = 0; i < items.size() - 1; i++) {
                            // Example: after deleting A from [H1, A, H2, B], the list is [H1, H2,
                            // B]. At i = 0 both entries are headers, so H1 is removed and i steps
                            // back, and [H2, B] is checked from the start.
                            Map<String, Object> map1 = items.get(i);
                            Map<String, Object> map2 = items.get(i + 1);

                            int itemType1 = Integer.parseInt(map1.get("itemType") + "");
                            int itemType2 = Integer.parseInt(map2.get("itemType") + "");

                            // 检查连续的标头
                            if (itemType1 == -1 && itemType2 == -1) {
                                items.remove(map1);
                                i--; // 由于列表已改变，要重新检查当前位置
                            }
                        }
                    }
                    // A header left last, as in [X, H] after H's only row was deleted, is dropped
                    // here. A list reduced to a single header is emptied the same way.
                    Map<String, Object> lastMap = items.get(items.size() - 1);
                    int lastItemType = Integer.parseInt(lastMap.get("itemType") + "");
                    if (lastItemType == -1) {
                        items.remove(lastMap);
                    }
                }
                // The badge drops by the number of removed rows. Its visibility is settled by
                // setSelectionMode(0) below.
                faxCount = faxCount - itemsToRemove.size();
                countText.setText(faxCount + "");
                selectedIds.clear();
                adapter.setCheckedIds(selectedIds);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                if (items.size() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                for (final Map<String, Object> item : itemsToRemove) {
                    long uuid = Long.parseLong(item.get("uuid") + "");
                    String path = item.get("path") + "";
                    String thumbnail = item.get("thumbnail") + "";
                    String faxId = item.get("faxid") + "";
                    // A fax id that is not a number leaves faxIdInt at 0, so that fax takes the
                    // local-only path.
                    int faxIdInt = 0;
                    try {
                        faxIdInt = Integer.parseInt(faxId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String deleteAt = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                    // A positive id marks the row deleted with deleteAt and keeps its PDF and
                    // thumbnail on disk.
                    if (faxIdInt > 0) {
                        FaxDao.markFaxDeletedByUuid(database,uuid, deleteAt);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // IdentityId defaults to an empty string when absent;
                                // saveFaxRecord stores it as the user id.
                                String userId = preferences.getString("IdentityId", "");
                                saveFaxRecord(FaxActivity.this, item, userId);
                            }
                        });
                        thread.start();
                    } else {
                        FaxDao.deleteFaxByUuid(database, uuid);
                        // The PDF is deleted only when its path contains storageDir; the thumbnail
                        // is deleted whatever its location.
                        if (path != null && path.contains(storageDir)) {
                            File pdfFile = new File(path);
                            if (pdfFile.exists()) {
                                pdfFile.delete();
                            }
                        }
                        if (thumbnail != null) {
                            File thumbnailFile = new File(thumbnail);
                            if (thumbnailFile.exists()) {
                                thumbnailFile.delete();
                            }
                        }
                    }
                }
                // setSelectionMode(0) clears selectedIds again and restores the title and badge.
                // It needs menu to be set.
                itemCount -= itemsToRemove.size();
                setSelectionMode(0);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @SuppressLint("Range")
    public final void loadFaxList() {
        Calendar calendar = Calendar.getInstance();
        // currentYear is set on the calling thread before the task is queued, so headers built in
        // the task see this year.
        currentYear = calendar.get(Calendar.YEAR);
        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
                int status = 2;
                Cursor cursor = FaxDao.queryFaxesByStatus(database, status);
                // faxCount is written from the worker thread and is only shown later, when handler
                // runs.
                faxCount = cursor.getCount();
                Log.e("get failed fx", cursor.getCount() + " ");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Columns 0 to 20 are read by position, so their order must match FaxDao's
                        // query. number comes from column 10 and areaCode from column 11.
                        int id = cursor.getInt(0);
                        String date = cursor.getString(1);
                        int pages = cursor.getInt(2);
                        int amount = cursor.getInt(3);
                        String recipient = cursor.getString(4);
                        int isClear = cursor.getInt(5);
                        int statusOrigin = cursor.getInt(6);
                        String comment = cursor.getString(7);
                        String subject = cursor.getString(8);
                        String path = cursor.getString(9);
                        String areaCode = cursor.getString(11);
                        String number = cursor.getString(10);
                        String faxId = cursor.getString(12);
                        String name = cursor.getString(13);
                        String phone = cursor.getString(14);
                        String email = cursor.getString(15);
                        int isInterfax = cursor.getInt(16);
                        int needClear = cursor.getInt(17);
                        String thumbnail = cursor.getString(18);
                        int inFolder = cursor.getInt(19);
                        String notice = cursor.getString(20);
                        // These four columns are looked up by name, so the query's result must
                        // contain error, remindTime, remindType and isEncode.
                        String error = cursor.getString(cursor.getColumnIndex("error"));
                        long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime"));
                        int remindType = cursor.getInt(cursor.getColumnIndex("remindType"));
                        int isEncode = cursor.getInt(cursor.getColumnIndex("isEncode"));
                        Log.e("failed recipient", recipient + "  ");

                        Map<String, Object> map = new HashMap<>();
                        // These keys are what the adapter receives and what is passed on as
                        // faxData. hasCover holds column 5 and isClear holds column 17.
                        map.put("itemType", 1); // 数据项
                        map.put("uuid", id);
                        map.put("date", date);
                        map.put("pages", pages);
                        map.put("cost", amount);
                        map.put("recipient", recipient);
                        map.put("hasCover", isClear);
                        map.put("status", statusOrigin);
                        map.put("commit", comment);
                        map.put("subject", subject);
                        map.put("path", path);
                        map.put("number", number);
                        map.put("areaCode", areaCode);
                        map.put("faxid", faxId);
                        map.put("name", name);
                        map.put("phone", phone);
                        map.put("email", email);
                        map.put("isitfax", isInterfax);
                        map.put("isClear", needClear);
                        map.put("thumbnail", thumbnail);
                        map.put("infolder", inFolder);
                        map.put("notice", notice);
                        map.put("error", error);
                        map.put("remindTime", remindTime);
                        map.put("remindType", remindType);
                        map.put("isEncode", isEncode);
                        arrayList.add(map);
                        int faxIdInt = 0;
                        try {
                            faxIdInt = Integer.parseInt(faxId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A fax with a server id whose PDF or thumbnail is missing or empty is
                        // fetched again by LoadFileFromPhaxio on executor. Rows lacking either
                        // path are never fetched.
                        if (faxIdInt > 0 && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(thumbnail)) {
                            File pathFile = new File(path);
                            File thumbnailFile = new File(thumbnail);
                            if (!pathFile.exists() || pathFile.length() <= 0 || !thumbnailFile.exists() || thumbnailFile.length() <= 0) {
                                LoadFileFromPhaxio loadFileFromPhaxio = new LoadFileFromPhaxio(FaxActivity.this);
                                loadFileFromPhaxio.executeOnExecutor(executor, faxIdInt, path, thumbnail);
                            }
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();

                // 按日期分组：今天、最近 7 天，其余按月份加标头
                ArrayList<Map<String, Object>> sourceList = new ArrayList<>();
                sourceList.addAll((ArrayList<Map<String, Object>>) arrayList.clone());
                ArrayList<Map<String, Object>> groupedList = new ArrayList<>();
                // Boundaries are in local time. todayStart is midnight today and tomorrowStart is
                // one day later. weekStart is tomorrowStart minus eight days, which is midnight
                // seven days before today. With today the 10th, the 7-day group runs from the 3rd
                // at 00:00 up to the 10th at 00:00.
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                dayCalendar.set(Calendar.MINUTE, 0);
                dayCalendar.set(Calendar.SECOND, 0);
                dayCalendar.set(Calendar.MILLISECOND, 0);
                long todayStart = dayCalendar.getTimeInMillis();
                dayCalendar.add(Calendar.DATE, 1);
                long tomorrowStart = dayCalendar.getTimeInMillis();
                dayCalendar.add(Calendar.DATE, -8);
                long weekStart = dayCalendar.getTimeInMillis();
                ArrayList<Map<String, Object>> todayList = new ArrayList<>();
                ArrayList<Map<String, Object>> weekList = new ArrayList<>();
                // The loop stops at the first fax older than weekStart, so both lists are complete
                // only if rows arrive newest first. A date at or after tomorrowStart lands in
                // neither list and is grouped by month.
                for (Map<String, Object> map : sourceList) {
                    long time = AppUtils.parseTimestamp("" + map.get("date"));
                    if (time >= todayStart && time < tomorrowStart) {
                        todayList.add(map);
                    } else if (time >= weekStart && time < todayStart) {
                        weekList.add(map);
                    } else if (time < weekStart) {
                        break;
                    }
                }
                if (todayList.size() > 0) {
                    Map<String, Object> header = new HashMap<>();
                    header.put("itemType", -1);
                    header.put("title", getResources().getString(R.string.today));
                    groupedList.add(header);
                    groupedList.addAll(todayList);
                }
                if (weekList.size() > 0) {
                    Map<String, Object> header = new HashMap<>();
                    header.put("itemType", -1);
                    header.put("title", getResources().getString(R.string.before_7_days));
                    groupedList.add(header);
                    groupedList.addAll(weekList);
                }
                // The remaining rows are grouped by month. A header is added whenever a row's
                // month start differs from the previous row's, so rows of one month must be
                // adjacent to share a single header.
                sourceList.removeAll(todayList);
                sourceList.removeAll(weekList);
                long lastMonth = 0L;
                for (Map<String, Object> map : sourceList) {
                    long time = AppUtils.parseTimestamp("" + map.get("date"));
                    Calendar monthCalendar = Calendar.getInstance();
                    monthCalendar.setTimeInMillis(time);
                    monthCalendar.set(Calendar.DATE, 1);
                    monthCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    monthCalendar.set(Calendar.MINUTE, 0);
                    monthCalendar.set(Calendar.SECOND, 0);
                    monthCalendar.set(Calendar.MILLISECOND, 0);
                    long monthStart = monthCalendar.getTimeInMillis();
                    if (lastMonth != monthStart) {
                        // Months in currentYear use formatMonth; months in other years use
                        // formatMonthYear.
                        String title = monthCalendar.get(Calendar.YEAR) == currentYear
                                ? AppUtils.formatMonth(monthStart) : AppUtils.formatMonthYear(monthStart);
                        Map<String, Object> header = new HashMap<>();
                        header.put("title", title);
                        header.put("itemType", -1);
                        groupedList.add(header);
                        groupedList.add(map);
                        lastMonth = monthStart;
                        continue;
                    }
                    groupedList.add(map);
                }

                // The grouped rows are appended rather than replacing items; handler then pushes
                // items to the adapter on the main thread.
                items.addAll((ArrayList<Map<String, Object>>) groupedList.clone());
                handler.sendEmptyMessage(0);

            }
        });

    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so its messages
     * run on the main thread. When there are items, it shows the list with the badge, hiding the
     * badge in selection mode or at zero. Otherwise it shows the empty layout. It then records
     * itemCount and hands items to the adapter.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (items.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                countText.setText(faxCount + "");
                if (faxCount > 0 && !selectionMode) {
                    countText.setVisibility(View.VISIBLE);
                } else {
                    countText.setVisibility(View.GONE);
                }
            } else {
                countText.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            itemCount = items.size();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * A value of 0 leaves selection mode: it hides the doc_job group, restores the title and
     * badge, and clears selectedIds and the adapter's check mode. A value of 1 enters it: it shows
     * the group, hides the badge and sets the title to the selected count, such as 3 select. Other
     * values change nothing.
     */
    public final void setSelectionMode(int actionType) {
        if (actionType == DEFAULT_CODE) {
            menu.setGroupVisible(R.id.doc_job, false);
            selectionMode = false;
            toolbar.setTitle(getResources().getString(R.string.faild));
            if (faxCount > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(faxCount + "");
            } else {
                countText.setVisibility(View.GONE);
            }
            if (adapter != null) {
                selectedIds.clear();
                adapter.checkMode = false;
                adapter.setCheckedIds(selectedIds);
                adapter.notifyDataSetChanged();
            }
        } else if (actionType == 1) {
            menu.setGroupVisible(R.id.doc_job, true);
            selectionMode = true;
            countText.setVisibility(View.GONE);
            toolbar.setTitle(selectedIds.size() + " " + getResources().getString(R.string.select));
        }

    }

    /**
     * Collects a URI for each selected position still inside items, expanding a directory path
     * into the files it lists. It then opens a share chooser for them as PDFs. Positions past the
     * end and paths that do not exist are skipped, so the chooser may open with fewer files or
     * none.
     */
    public final void shareFiles() {
        ArrayList<Uri> uriList = new ArrayList<>();
        for (Long id : selectedIds) {
            int pos = Integer.parseInt(id + "");
            if (items.size() > pos) {
                String path = items.get(pos).get("path").toString();
                File file = new File(path);
                if (file.exists()) {
                    // From API 24 on, files go through FileProvider, with the package name plus
                    // .fileprovider as the authority, and the intent grants read and write access.
                    // Earlier versions pass plain file URIs without grant flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                uriList.add(FileProvider.getUriForFile(FaxActivity.this, FaxActivity.this.getPackageName() + ".fileprovider", files[i]));
                            }
                        } else {
                            Uri uri = FileProvider.getUriForFile(FaxActivity.this, FaxActivity.this.getPackageName() + ".fileprovider", file);
                            uriList.add(uri);
                        }
                    } else {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                uriList.add(Uri.fromFile(files[i]));
                            }
                        } else if (file.isFile()) {
                            Uri uri = Uri.fromFile(file);
                            uriList.add(uri);
                        }
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/pdf");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Request 700 makes onActivityResult leave selection mode once the chooser returns.
            startActivityForResult(Intent.createChooser(intent, "Share"), 700);

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivityForResult(Intent.createChooser(shareIntent, "Share"), 700);
        }
    }

    /**
     * Asks BiometricManager whether biometrics can be used. When they can, it shows a prompt whose
     * success runs the same action dispatch as the passcode dialog. No hardware, unavailable
     * hardware and nothing enrolled all fall back to showPasscodeDialog; any other status does
     * nothing.
     */
    public final void authenticateBiometric(final int position, final String encryptionKey, final int actionType) {
        BiometricManager biometricManager = BiometricManager.from(this);

        // 255: BIOMETRIC_WEAK, the only kind the prompt below accepts
        int canAuthenticate = biometricManager.canAuthenticate(255);

        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                // Callbacks run on the main executor because they show dialogs and toasts and
                // start activities.
                Executor executor = ContextExecutors.getMainExecutor(this);
                BiometricPrompt biometricPrompt = new BiometricPrompt(FaxActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // The negative button switches to the passcode dialog. Any other error,
                        // such as a user cancel, only shows a toast.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            showPasscodeDialog(position, encryptionKey, actionType);
                        } else {
                            Toast.makeText(FaxActivity.this, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        Toast.makeText(FaxActivity.this, "Authentication failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // position matters only for -2, -1 and 0. Codes 1 and 2 act on selectedIds
                        // through shareFiles and deleteSelected.
                        switch (actionType) {
                            case -2:
                                showDeleteDialog(FaxActivity.this, position);
                                break;
                            case -1:
                                resendFax(FaxActivity.this, position);
                                break;
                            case 0:
                                Map<String, Object> map = items.get(position);
                                String path = map.get("path").toString();
                                int status = Integer.parseInt(map.get("status") + "");
                                Boolean isClear = map.get("hasCover").toString().equals("1") ? true : false;
                                app.lastPath = path;
                                app.uri = null;
                                app.hasChanged = true;
                                app.isPaused = true;
                                app.count = Integer.parseInt(map.get("uuid") + "");
                                app.setIsclear(isClear);
                                Intent intent = new Intent();
                                intent.putExtra("dataType", status);
                                intent.putExtra("faxData", (Serializable) items.get(position));
                                intent.putExtra("isEdit", true);
                                intent.setClass(FaxActivity.this, Activity_Detail.class);
                                startActivityForResult(intent, 606);
                                break;
                            case 1:
                                shareFiles();
                                break;
                            case 2:
                                deleteSelected();
                                break;
                        }
                    }
                });

                BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
                promptBuilder.setTitle("Biometric login for my app");
                promptBuilder.setSubtitle("Log in using your biometric credential");
                promptBuilder.setNegativeButtonText("Use account password");

                biometricPrompt.authenticate(promptBuilder.build());
                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                showPasscodeDialog(position, encryptionKey, actionType);
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                showPasscodeDialog(position, encryptionKey, actionType);
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                showPasscodeDialog(position, encryptionKey, actionType);
                break;

            default:

                break;
        }
    }

    /**
     * Shows a four-dot passcode entry with the keyboard open and the biometric row hidden. When
     * the trimmed input reaches four characters, it is compared with encryptionKey. A match runs
     * the action for actionType and dismisses the dialog; a mismatch shakes the dots and clears
     * the field. Every caller in this class passes a non-empty key, which equals relies on.
     */
    public final void showPasscodeDialog(int position, String encryptionKey, int actionType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaxActivity.this);
        LayoutInflater factory;
        View passcodeView;
        if (nightMode == 1) {
            factory = LayoutInflater.from(FaxActivity.this);
            passcodeView = factory.inflate(R.layout.dialog_passcode_night, null);
        } else {
            factory = LayoutInflater.from(FaxActivity.this);
            passcodeView = factory.inflate(R.layout.dialog_passcode, null);
        }
        TextView title_tv = passcodeView.findViewById(R.id.title_tv);
        RelativeLayout code_ll = passcodeView.findViewById(R.id.code_ll);
        View point_1 = passcodeView.findViewById(R.id.point_1);
        View point_2 = passcodeView.findViewById(R.id.point_2);
        View point_3 = passcodeView.findViewById(R.id.point_3);
        View point_4 = passcodeView.findViewById(R.id.point_4);
        EditText psw_et = passcodeView.findViewById(R.id.psw_et);
        RelativeLayout biom_rl = passcodeView.findViewById(R.id.biom_rl);
        title_tv.setTypeface(typeface);
        if (!TextUtils.isEmpty(encryptionKey)) {
            title_tv.setText(getResources().getString(R.string.enter_psw));
        }

        biom_rl.setVisibility(View.GONE);
        builder.setView(passcodeView);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The keyboard appears after a delay, and tapping the dots row opens it again through
        // ShowKeyboardOnClickListener.
        AppUtils.showKeyboardDelayed(psw_et);
        code_ll.setOnClickListener(new ShowKeyboardOnClickListener(psw_et));
        psw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The dots mirror the trimmed length. Empty or blank text resets all four through
                // the else branch.
                if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                    String st = s.toString().trim();
                    switch (st.length()) {
                        case 0:
                            point_1.setBackgroundResource(R.drawable.passcode_empty);
                            point_2.setBackgroundResource(R.drawable.passcode_empty);
                            point_3.setBackgroundResource(R.drawable.passcode_empty);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 1:
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_empty);
                            point_3.setBackgroundResource(R.drawable.passcode_empty);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 2:
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_entered);
                            point_3.setBackgroundResource(R.drawable.passcode_empty);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 3:
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_entered);
                            point_3.setBackgroundResource(R.drawable.passcode_entered);
                            point_4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        // Four or more characters fill every dot and trigger the comparison with
                        // encryptionKey.
                        default:
                            point_1.setBackgroundResource(R.drawable.passcode_entered);
                            point_2.setBackgroundResource(R.drawable.passcode_entered);
                            point_3.setBackgroundResource(R.drawable.passcode_entered);
                            point_4.setBackgroundResource(R.drawable.passcode_entered);
                            if (st.length() > 4) {
                                st = st.substring(0, 3);
                                psw_et.setText(st);
                            }
                            if (encryptionKey.equals(st)) {
                                switch (actionType) {
                                    case -2:
                                        showDeleteDialog(FaxActivity.this, position);
                                        break;
                                    case -1:
                                        resendFax(FaxActivity.this, position);
                                        break;
                                    case 0:
                                        Map<String, Object> map = items.get(position);
                                        String path = map.get("path").toString();
                                        int status = Integer.parseInt(map.get("status") + "");
                                        Boolean isClear = map.get("hasCover").toString().equals("1") ? true : false;
                                        app.lastPath = path;
                                        app.uri = null;
                                        app.hasChanged = true;
                                        app.isPaused = true;
                                        app.count = Integer.parseInt(map.get("uuid") + "");
                                        app.setIsclear(isClear);
                                        Intent intent = new Intent();
                                        intent.putExtra("dataType", status);
                                        intent.putExtra("faxData", (Serializable) items.get(position));
                                        intent.putExtra("isEdit", true);
                                        intent.setClass(FaxActivity.this, Activity_Detail.class);
                                        startActivityForResult(intent, 606);
                                        break;
                                    case 1:
                                        shareFiles();
                                        break;
                                    case 2:
                                        deleteSelected();
                                        break;
                                }
                                // The dialog is closed only after the matched action has been
                                // started.
                                dialog.dismiss();
                            } else {
                                Animation shake = AnimationUtils.loadAnimation(FaxActivity.this, R.anim.psw_shake);
                                code_ll.startAnimation(shake);
                                // Clearing the text calls afterTextChanged again with empty input,
                                // which resets all four dots.
                                psw_et.setText(null);
                            }
                            break;
                    }

                } else {
                    point_1.setBackgroundResource(R.drawable.passcode_empty);
                    point_2.setBackgroundResource(R.drawable.passcode_empty);
                    point_3.setBackgroundResource(R.drawable.passcode_empty);
                    point_4.setBackgroundResource(R.drawable.passcode_empty);

                }

            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
