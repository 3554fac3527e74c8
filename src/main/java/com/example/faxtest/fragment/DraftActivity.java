/*
 * Lists draft faxes (status 3) and their folders, and lets the user open, resend, share, move,
 * sort and delete them. loadData reads folders and top-level faxes from SQLite on a background
 * thread, groups the faxes with groupAndSort by the saved sort type, and posts folders plus
 * grouped faxes to updateHandler, which installs them as items on the main thread. Each row's
 * RequestParams.count is its type: 0 for a folder, 1 for a fax, -1 for a group header. Values in
 * selectedIds are used as positions into items, and setSelectionMode switches selection mode once
 * the menu exists. Actions on encrypted faxes first pass authenticateBiometric or
 * showPasscodeDialog, which run the chosen action by a numeric code.
 */
package com.example.faxtest.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.MenuInflater;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FaxListAdapter;
import app.adapter.StringListAdapter;
import app.base.StatusBarActivity;
import broadcast.LocalBroadcastHelper;
import compat.ContextExecutors;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.common.IntentFactory;
import app.dialog.DialogDismissListener;
import app.dialog.DraftDeleteListener;
import app.dialog.DraftNewFolderDirListener;
import app.dialog.DraftNewFolderListener;
import app.dialog.DraftSendListener;
import app.dialog.DraftSortAscListener;
import app.dialog.DraftSortDescListener;
import listeners.DraftSortStatusListener;
import app.dialog.DraftTextColorWatcher;
import app.model.RequestParams;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detail;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.receiver.AlarmReceiver;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DraftActivity extends StatusBarActivity {
    /**
     * True while the list is in multi-select mode; setSelectionMode keeps it in step with the
     * toolbar title, menu groups and floating button, and the back key and home button read it to
     * leave selection instead of closing the screen.
     */
    public Boolean selectionMode = Boolean.FALSE;
    public RecyclerView recyclerView;
    public FaxListAdapter adapter;
    public MyApplication app;
    /**
     * Rows the adapter currently shows, in display order: folder rows first, then fax rows with
     * header rows from groupAndSort between them. Positions from adapter callbacks and the values
     * in selectedIds index into this list, so it must match what the adapter displays.
     */
    public ArrayList<RequestParams> items;
    /**
     * Folder rows built by loadData on the executor thread, one per folder returned by
     * queryFoldersForList.
     */
    public ArrayList<RequestParams> folderItems;
    /**
     * Top-level fax rows in query order, newest updateAt first; groupAndSort depends on that order
     * for its time and month grouping.
     */
    public ArrayList<RequestParams> faxItems;
    /**
     * Output of groupAndSort: the fax rows of faxItems with header rows inserted.
     */
    public ArrayList<RequestParams> sortedFaxItems;
    /**
     * Checked rows. Each value is read as an index into items, so it is only meaningful for the
     * list that was showing when the rows were checked; onActivityResult clears it before every
     * reload.
     */
    public ArrayList<Long> selectedIds;
    /**
     * IDs of the folders listed by the last load; loadData uses it to keep faxes that belong to
     * one of them off the top level.
     */
    public ArrayList<String> folderIds;
    public LinearLayout noDataView;
    public FloatingActionButton floatingButton;

    public MenuItem moveItem;
    public MenuItem sortItem;
    public String appDir;
    public String draftDir;
    public TextView countView;
    /**
     * Number shown in the badge beside the title. It is seeded from the intent, recounted by each
     * loadData, lowered by deleteSelected and raised by one after a successful new-fax result.
     */
    public int draftCount = 0;
    public Menu menu;
    public AppBarLayout appBar;
    public Toolbar toolbar;
    public Typeface typeface;
    /**
     * 1 when onCreate chose the night theme and layout, 0 otherwise; the adapter and every dialog
     * pick night or day layouts and colors from it.
     */
    public int nightMode = 0;
    public SQLiteDatabase db;
    public SharedPreferences prefs;
    /**
     * Mirror of the sort_draft preference: 0 groups by time, 1 by recipient number, any other
     * value by scheduled, reminder or plain draft. Reread at the start of each loadData and when
     * the sort dialog opens.
     */
    public int sortType = 0; // 0,1,2
    /**
     * Set by loadData so month headers for the current year leave the year out.
     */
    public int currentYear;
    public static final int DEFAULT_MODE = 0;
    /**
     * One worker thread, so overlapping loadData calls run one after another instead of filling
     * the shared working lists at the same time.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public LocalBroadcastHelper localBroadcastManager;
    /**
     * Recreates the activity when appThemeChange arrives, so onCreate chooses the day or night
     * layout again; it is registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String themeAction = "appThemeChange";
            boolean matches = themeAction.equals(action);
            if (matches) {
                DraftActivity.this.recreate();
            }

        }
    };

    /**
     * Builds the screen, wires the adapter callbacks and the floating button, and starts the first
     * load. The theme has to be set before setContentView so the night style applies to the
     * inflated layout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 4 is Context.MODE_MULTI_PROCESS; the same TinyFax preferences hold the theme, sort
        // order, passcode and biometric flag read throughout this class.
        this.prefs = this.getSharedPreferences("TinyFax", 4);
        int mode = this.prefs.getInt("app_theme", 0);
        // The night theme and layout are used only below API 29 when app_theme is 1; on API 29 and
        // later, or with any other value, the day layout loads.
        if ((Build.VERSION.SDK_INT < 29) && (mode == 1)) {
            this.setTheme(R.style.AppTheme_night);
            this.setContentView(R.layout.document_list_layout_night);
            this.nightMode = 1;
        } else {
            this.setContentView(R.layout.document_list_layout);
            this.nightMode = 0;
        }

        // Count handed in by the caller; it is shown at once and replaced when loadData recounts.
        this.draftCount = this.getIntent().getIntExtra("count", 0);
        this.localBroadcastManager = LocalBroadcastHelper.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("appThemeChange");
        this.localBroadcastManager.registerReceiver(this.themeReceiver, intentFilter);
        this.app = MyApplication.instance;
        // One writable handle is kept for the whole activity and used both from the executor
        // thread and from the main thread.
        this.db = (new FaxDatabaseHelper(this)).getWritableDatabase();
        this.items = new ArrayList<>();
        this.folderItems = new ArrayList<>();
        this.faxItems = new ArrayList<>();
        this.sortedFaxItems = new ArrayList<>();
        this.selectedIds = new ArrayList<>();
        this.folderIds = new ArrayList<>();
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.appBar = (AppBarLayout) this.findViewById(R.id.appbar);
        this.toolbar.setTitle(this.getResources().getString(R.string.draft));
        // The orange toolbar, status bar and overflow icon apply only to the day layout; the night
        // layout keeps the colors it defines.
        if (this.nightMode == 0) {
            this.toolbar.setOverflowIcon(this.getResources().getDrawable(R.drawable.ic_oragemenu));
            this.setStatusBarColor(this.getResources().getColor(R.color.actionbar_org));
            this.appBar.setBackgroundColor(this.getResources().getColor(R.color.actionbar_org));
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.actionbar_org));
        }

        this.setSupportActionBar(this.toolbar);
        this.appDir = AppUtils.getFileDataPath(this);
        StringBuilder draftDirBuilder = new StringBuilder();
        // Folder directories live at appDir/Draft/folderName; loadData and deleteSelected build
        // the same path from draftDir.
        this.draftDir = draftDirBuilder.append(this.appDir).append("/Draft").toString();
        this.countView = (TextView) this.findViewById(R.id.count_tv);
        this.noDataView = (LinearLayout) this.findViewById(R.id.no_data);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.list);
        this.floatingButton = (FloatingActionButton) this.findViewById(R.id.float_btn);
        // Throughout this class 0 is View.VISIBLE and 8 is View.GONE.
        this.floatingButton.setVisibility(0);

        this.typeface = Typeface.createFromAsset(this.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.countView.setTextColor(this.getResources().getColor(R.color.actionbar_org));
        this.countView.setTypeface(this.typeface);
        // With a count of zero or less the badge keeps the visibility the layout gives it.
        if (this.draftCount > 0) {
            this.countView.setVisibility(0);
            this.countView.setText(this.draftCount + "");
        }

        this.adapter = new FaxListAdapter(this, this.nightMode);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setAdapter(this.adapter);


        // Runs when a row's check state changes. It adds or removes the value without creating
        // duplicates, pushes the set to the adapter, switches into selection mode, and then
        // enables move only when no folder row is selected; for example a fax and a folder checked
        // together leave move greyed out and disabled.
        adapter.itemCheckListener = new FaxListAdapter.OnItemCheckListener() {
            @Override
            public final void onItemCheck(long id, boolean flag) {
                if (flag && !selectedIds.contains(id)) {
                    selectedIds.add(Long.valueOf(id));
                }
                if (!flag && selectedIds.contains(id)) {
                    // Long.valueOf makes this remove(Object), removing the matching value; remove
                    // with an int would remove by position instead.
                    selectedIds.remove(Long.valueOf(id));
                }
                adapter.setSelectedIds(selectedIds);
                // The adapter's editMode receives TRUE here; reassigning movable inside the loop
                // below does not change the value the adapter holds.
                Boolean movable = Boolean.TRUE;
                adapter.editMode = movable;
                adapter.notifyDataSetChanged();
                // Called after the set is updated so the toolbar title shows the new selection
                // size.
                setSelectionMode(1);
                // check move button status
                for (Long selectedId : selectedIds) {
                    // The selected value is used directly as a position in items.
                    RequestParams item = items.get(Integer.parseInt(selectedId.longValue() + ""));
                    if (item.count == 0) {
                        movable = Boolean.FALSE;
                        break;
                    }
                }
                if (movable) {
                    moveItem.setIcon(getResources().getDrawable(R.drawable.move_lightorg));
                } else {
                    moveItem.setIcon(getResources().getDrawable(R.drawable.move_lightgrey));
                }

                // The icon and enabled state are set together so a disabled move button also looks
                // disabled.
                moveItem.setEnabled(movable);

            }
        };
        // Opens the tapped row by type. A folder opens FolderActivity with its name, id and fax
        // count; a fax opens Activity_Detail for editing, unless it is encrypted and a passcode
        // exists, in which case the auth step opens it with action 0. Header rows match neither
        // branch and do nothing.
        adapter.itemClickListener = new FaxListAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                RequestParams item = items.get(position);
                int itemType = item.count;
                Map<String, Object> params = item.params;
                if (itemType == 0) {
                    String folderName = IntentFactory.getMapString(params, "folderName", new StringBuilder(), "");
                    String folderId = IntentFactory.getMapString(params, "folderID", new StringBuilder(), "");
                    int faxCount = Integer.parseInt(params.get("faxCount") + "");
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("folderName", folderName);
                    tempIntent.putExtra("type", 1);
                    tempIntent.putExtra("folderID", folderId);
                    tempIntent.putExtra("count", faxCount);
                    tempIntent.setClass(DraftActivity.this, FolderActivity.class);
                    DraftActivity.this.startActivityForResult(tempIntent, FolderActivity.REQUEST_CODE);
                } else if (itemType == 1) {
                    int isEncode = Integer.parseInt(params.get("isEncode") + "");
                    String passcode = prefs.getString("pdf_passcode", null);
                    // Encryption only gates opening when a non-empty pdf_passcode is stored;
                    // otherwise an encrypted fax opens like any other.
                    if ((isEncode == 1) && (!TextUtils.isEmpty(passcode))) {
                        boolean flag = prefs.getBoolean("biometric", false);
                        if (flag) {
                            authenticateBiometric(position, passcode, 0);
                        } else {
                            showPasscodeDialog(position, passcode, 0);
                        }
                    } else {
                        String filePath = params.get("path").toString();
                        String status = params.get("status").toString();
                        Log.e("draft path>>>", filePath + " ");
                        params.get("hasCover").toString();

                        // The shared MyApplication fields are set before the detail screen starts:
                        // lastPath gets the fax file path, uri is cleared and count gets the fax
                        // uuid.
                        app.lastPath = filePath;
                        app.uri = null;
                        app.hasChanged = true;
                        app.isPaused = true;
                        Integer.parseInt(status);
                        app.count = IntentFactory.getLongValue(params, "uuid");

                        Intent intent = new Intent();
                        intent.putExtra("dataType", 3);
                        intent.putExtra("faxData", (Serializable) params);
                        intent.putExtra("isEdit", true);
                        intent.setClass(DraftActivity.this, Activity_Detail.class);
                        // Request code 606 makes onActivityResult reload the list when the detail
                        // screen returns.
                        DraftActivity.this.startActivityForResult(intent, 606);
                    }
                }
            }
        };

        // Handles the per-row delete (type 0) and resend (type 1) actions from the adapter. Either
        // one first goes through biometrics or the passcode dialog when the fax is encrypted and a
        // passcode is stored, with action code -2 for delete and -1 for resend.
        adapter.itemMoveListener = new FaxListAdapter.OnItemMoveListener() {
            @Override
            public final void onItemMove(int position, int type) {
                Map<String, Object> params = items.get(position).params;
                // Rows without params are ignored.
                if (params == null) {
                    return;
                }
                Long.parseLong(params.get("uuid").toString());
                params.get("path").toString();
                try {
                    Long.parseLong("" + params.get("remindTime"));
                    Integer.parseInt("" + params.get("remindType"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (type == 0) {
                    int isEncode = Integer.parseInt(params.get("isEncode") + "");
                    String passcode = prefs.getString("pdf_passcode", null);
                    if ((isEncode == 1) && (!TextUtils.isEmpty(passcode))) {
                        if (prefs.getBoolean("biometric", false)) {
                            authenticateBiometric(position, passcode, -2);
                        } else {
                            showPasscodeDialog(position, passcode, -2);
                        }
                    } else {
                        confirmDelete(DraftActivity.this, position);
                    }
                } else if (type == 1) {
                    int isEncode = Integer.parseInt(params.get("isEncode") + "");
                    String passcode = prefs.getString("pdf_passcode", null);
                    if ((isEncode == 1) && (!TextUtils.isEmpty(passcode))) {
                        if (prefs.getBoolean("biometric", false)) {
                            authenticateBiometric(position, passcode, -1);
                        } else {
                            showPasscodeDialog(position, passcode, -1);
                        }
                    } else {
                        resendFax(DraftActivity.this, position);
                    }
                }
            }
        };
        // Starts a new fax; request code 801 lets onActivityResult raise the badge and reload on
        // RESULT_OK.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DraftActivity.this, SendFaxActivity.class);
                startActivityForResult(intent, 801);
            }
        });
        // First load; its result reaches the screen through updateHandler after onCreate has
        // returned.
        loadData();

    }

    /**
     * Unregisters the theme receiver so appThemeChange no longer calls recreate on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        this.localBroadcastManager.unregisterReceiver(this.themeReceiver);
        super.onDestroy();
    }



    /**
     * Rebuilds the list off the main thread: counts drafts, builds one row per folder with its
     * status-3 fax count, reads top-level drafts newest first, groups them with groupAndSort and
     * posts folders followed by grouped faxes to updateHandler. The working lists and draftCount
     * are written on the executor thread, while items and the views change only when the handler
     * runs.
     */
    public final void loadData() {
        // Calendar field 1 is YEAR. sortType is reread here so groupAndSort sees the latest saved
        // choice.
        this.currentYear = Calendar.getInstance().get(1);
        this.sortType = this.prefs.getInt("sort_draft", 0);
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                DraftActivity.this.draftCount = FaxDao.countStatusThreeFaxes(DraftActivity.this.db);
                folderIds.clear();
                faxItems.clear();
                folderItems.clear();
                Cursor folderCursor = FaxDao.queryFoldersForList(DraftActivity.this.db);
                // moveToFirst plus do-while visits every row only when the cursor has rows; an
                // empty cursor skips the body. Positions 0, 1 and 2 are read as name, creation
                // time and id, so this follows the column order of queryFoldersForList.
                if (folderCursor.getCount() > 0) {
                    folderCursor.moveToFirst();

                    do {
                        String folderName = folderCursor.getString(0);
                        long createTime = folderCursor.getLong(1);
                        String folderId = folderCursor.getString(2);
                        StringBuilder pathBuilder = new StringBuilder();
                        String path = pathBuilder.append(draftDir).append("/").append(folderName).toString();
                        // Only the row count is needed for the folder row, so the cursor is closed
                        // straight away.
                        Cursor faxCursor = FaxDao.queryStatusThreeFaxesInFolder(db, folderId);
                        int faxCount = faxCursor.getCount();
                        faxCursor.close();
                        HashMap<String, Object> folderData = new HashMap<>();
                        folderData.put("folderName", folderName);
                        folderData.put("createTime", createTime);
                        folderData.put("faxCount", faxCount);
                        folderData.put("path", path);
                        folderData.put("folderID", folderId);
                        RequestParams item = new RequestParams();
                        item.params = folderData;
                        item.count = 0;
                        folderItems.add(item);
                        folderIds.add(folderId);

                    } while (folderCursor.moveToNext());
                }

                folderCursor.close();
                StringBuilder queryBuilder = new StringBuilder();
                // Selects status-3 faxes that are in no folder (infolder 0 or folderID null),
                // leaving out deleted and trashed ones, newest updateAt first. In SQLite, IS NOT 1
                // also matches NULL, so rows where isDelete or toTrash was never set are kept. The
                // newest-first order is what lets groupAndSort stop early and group months by
                // adjacency.
                String query = queryBuilder.append("select * from ").append("Faxinfo").append(" where ").append("status").append(" = ")
                        .append(3).append(" and (").append("infolder").append(" = ").append(0)
                        .append(" or ").append("folderID").append(" is null)").append(" and ")
                        .append("isDelete").append(" is not ").append(1).append(" and ").append("toTrash")
                        .append(" is not ").append(1)
                        .append(" order by ").append("updateAt").append(" desc").toString();
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        // Columns 0 to 22 are read by position, so this relies on the column order
                        // of the Faxinfo table under select *; the last three are looked up by
                        // name.
                        int uuid = cursor.getInt(0);
                        String date = cursor.getString(1);
                        int pages = cursor.getInt(2);
                        int cost = cursor.getInt(3);
                        String recipient = cursor.getString(4);
                        int hasCover = cursor.getInt(5);
                        int status = cursor.getInt(6);
                        String commit = cursor.getString(7);
                        String subject = cursor.getString(8);
                        String path = cursor.getString(9);
                        String number = cursor.getString(10);
                        String areaCode = cursor.getString(11);
                        String faxid = cursor.getString(12);
                        String name = cursor.getString(13);
                        String phone = cursor.getString(14);
                        String email = cursor.getString(15);
                        int isitfax = cursor.getInt(16);
                        int isClear = cursor.getInt(17);
                        String thumbnail = cursor.getString(18);
                        int infolder = cursor.getInt(19);
                        String notice = cursor.getString(20);
                        long remindTime = cursor.getLong(21);
                        int remindType = cursor.getInt(22);
                        long updateAt = cursor.getLong(cursor.getColumnIndex("updateAt"));
                        String folderId = cursor.getString(cursor.getColumnIndex("folderID"));
                        int isEncode = cursor.getInt(cursor.getColumnIndex("isEncode"));
                        // faxes of a listed folder are shown inside that folder
                        if (folderId != null) {
                            // A fax whose folderID names a listed folder is skipped because its
                            // folder row already covers it; a folderID that matches no listed
                            // folder still shows at the top level.
                            boolean inListedFolder;
                            if (folderIds.contains(folderId)) {
                                inListedFolder = true;
                            } else {
                                inListedFolder = false;
                            }

                            if (inListedFolder) {
                                continue;
                            }
                        }

                        // Every column is copied into a map keyed by column name. The map becomes
                        // the row's params, is passed as faxData to other screens and is read back
                        // by the click, delete, share and sort code.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("uuid", uuid);
                        data.put("date", date);
                        data.put("pages", pages);
                        data.put("cost", cost);
                        data.put("recipient", recipient);
                        data.put("hasCover", hasCover);
                        data.put("status", status);
                        data.put("commit", commit);
                        data.put("subject", subject);
                        data.put("path", path);
                        data.put("number", number);
                        data.put("areaCode", areaCode);
                        data.put("faxid", faxid);
                        data.put("name", name);
                        data.put("phone", phone);
                        data.put("email", email);
                        data.put("isitfax", isitfax);
                        data.put("isClear", isClear);
                        data.put("thumbnail", thumbnail);
                        data.put("infolder", infolder);
                        data.put("notice", notice);
                        data.put("remindTime", remindTime);
                        data.put("remindType", remindType);
                        data.put("folderID", folderId);
                        data.put("updateAt", updateAt);
                        data.put("isEncode", isEncode);
                        RequestParams item = new RequestParams();
                        item.params = data;
                        item.count = 1;
                        faxItems.add(item);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                // groupAndSort returns a new list with header rows; faxItems itself keeps the raw
                // query order.
                sortedFaxItems = DraftActivity.groupAndSort(DraftActivity.this, faxItems);
                ArrayList<RequestParams> loadedItems = new ArrayList<>();
                // Shallow clones give the posted message its own list, so a later load clearing
                // folderItems or faxItems does not empty it; the RequestParams objects themselves
                // stay shared.
                loadedItems.addAll((ArrayList) folderItems.clone());
                loadedItems.addAll((ArrayList) sortedFaxItems.clone());
                // Views and items are touched only in the handler, on the main thread.
                updateHandler.obtainMessage(0, loadedItems).sendToTarget();
            }
        });
    }

    /**
     * After confirmation, deletes every selected row: the in-memory lists and the screen are
     * updated first, then database rows, alarms and files are removed for each removed row.
     * Selected positions are all resolved to rows before any list changes, because removing rows
     * would shift the positions they refer to.
     */
    public final void deleteSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.delete_doc_txt));
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ArrayList<RequestParams> removed = new ArrayList<>();
                // The badge falls by one per fax and by faxCount per folder; for example one fax
                // plus a folder holding 3 faxes lowers draftCount by 4.
                int removedCount = 0;
                for (Long position : selectedIds) {
                    RequestParams item = items.get(Integer.parseInt("" + position));
                    int itemType = item.count;
                    if (itemType == 1) {
                        faxItems.remove(item);
                        removedCount++;
                    } else if (itemType == 0) {
                        folderItems.remove(item);
                        removedCount = Integer.parseInt("" + item.params.get("faxCount")) + removedCount;
                    }
                    removed.add(item);
                }
                // removeAll runs after the loop so every lookup above used the unchanged
                // positions.
                items.removeAll(removed);
                if (items.size() > 0) {
                    // drop group headers that are left without items
                    if (items.size() >= 2) {
                        // When two headers sit next to each other, the first has lost all its rows
                        // and is removed, and i-- rechecks the same index against its new
                        // neighbour. For example [Today, fax A, Earlier, fax B] with fax A deleted
                        // becomes [Today, Earlier, fax B] and then [Earlier, fax B].
                        for (int i = 0; i < items.size() - 1; i++) {
                            RequestParams current = items.get(i);
                            RequestParams next = items.get(i + 1);
                            if (current.count == -1 && next.count == -1) {
                                items.remove(current);
                                i--;
                            }
                        }
                    }
                    // A header found here at the end of items has no rows after it and is removed
                    // as well.
                    RequestParams last = (RequestParams) IntentFactory.getFromEnd(items, 1);
                    if (last.count == -1) {
                        items.remove(last);
                    }
                }
                // At zero or below the badge is hidden instead of showing a number.
                draftCount -= removedCount;
                if (draftCount > 0) {
                    countView.setText(draftCount + "");
                } else {
                    countView.setVisibility(8);
                }
                selectedIds.clear();
                adapter.setSelectedIds(selectedIds);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // With no rows left, the empty view replaces the list and sorting is hidden.
                if (items.size() <= 0) {
                    noDataView.setVisibility(0);
                    sortItem.setVisible(false);
                } else {
                    noDataView.setVisibility(8);
                    sortItem.setVisible(true);
                }
                // Persistent cleanup runs on the main thread after the screen is updated, once per
                // removed row.
                for (RequestParams item : removed) {
                    Map<String, Object> params = item.params;
                    int itemType = item.count;
                    String path = params.get("path").toString();
                    // Folder rows carry no remindTime or remindType, so missing values count as 0.
                    long remindTime = params.get("remindTime") != null ? Long.parseLong("" + params.get("remindTime")) : 0L;
                    int remindType = params.get("remindType") != null
                            ? Integer.parseInt(params.get("remindType") + "") : 0;
                    if (itemType == 1) {
                        long uuid = Long.parseLong(params.get("uuid").toString());
                        String thumbnail = params.get("thumbnail").toString();
                        FaxDao.deleteFaxByUuid(db, uuid);
                        // Only a fax with a reminder time has an alarm to cancel; cancelReminder
                        // finds it by uuid and remind type.
                        if (remindTime > 0L) {
                            cancelReminder(DraftActivity.this, uuid, remindType);
                        }
                        // The fax file is deleted only when its path lies inside the app data
                        // directory; the thumbnail is deleted wherever it is.
                        if (path.contains(appDir)) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        File thumbnailFile = new File(thumbnail);
                        if (thumbnailFile.exists()) {
                            thumbnailFile.delete();
                        }
                    } else {
                        // Deleting a folder removes its Folder row, each status-3 fax inside it
                        // together with its alarm, file and thumbnail, and finally the folder
                        // directory with whatever is left in it.
                        String folderName = params.get("folderName").toString();
                        String folderId = IntentFactory.getMapString(params, "folderID", new StringBuilder(), "");
                        String folderPath = draftDir + "/" + folderName;
                        db.delete("Folder", "folderID = ?", new String[]{folderId});
                        Cursor cursor = FaxDao.queryFaxesByStatusInFolder(db, folderId, 3);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                long uuid = cursor.getLong(cursor.getColumnIndex("uuid"));
                                String filePath = cursor.getString(cursor.getColumnIndex("path"));
                                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                                cursor.getLong(cursor.getColumnIndex("remindTime"));
                                int faxRemindType = cursor.getInt(cursor.getColumnIndex("remindType"));
                                FaxDao.deleteFaxByUuid(db, uuid);
                                FaxDao.cancelFaxAlarm(DraftActivity.this, uuid, faxRemindType);
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                File thumbnailFile = new File(thumbnail);
                                if (thumbnailFile.exists()) {
                                    thumbnailFile.delete();
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        FaxDao.deleteFileRecursive(folderPath);
                    }
                }
                // Leaving selection mode also turns off the adapter's edit mode and restores the
                // toolbar.
                setSelectionMode(0);
            }
        });
        builder.create().show();
    }

    /**
     * Collects files for the selected rows and offers them through a chooser with
     * ACTION_SEND_MULTIPLE. A folder contributes each status-3 fax it holds and a fax its own
     * path; a path that is a directory contributes each file directly inside it, and paths that do
     * not exist are skipped.
     */
    public final void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        Iterator<Long> iterator = selectedIds.iterator();

        while (iterator.hasNext()) {
            Long id = iterator.next();
            RequestParams item = items.get(Integer.parseInt(id + ""));
            int itemType = item.count;
            Map<String, Object> params = item.params;
            String path = params.get("path").toString();
            if (itemType == 0) {
                String folderId = IntentFactory.getMapString(params, "folderID", new StringBuilder(), "");
                if (!TextUtils.isEmpty(folderId)) {
                    Cursor cursor = FaxDao.queryStatusThreeFaxesInFolder(db, folderId);
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex("path"));
                        File file = new File(filePath);
                        if (file.exists()) {
                            // From API 24 (N) on, file URIs cannot be handed to other apps, so
                            // files are wrapped with FileProvider under the authority
                            // packageName.fileprovider, which must match the provider declared in
                            // the manifest.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    for (File file1 : files) {
                                        Uri fileUri = FileProvider.getUriForFile(DraftActivity.this, DraftActivity.this.getPackageName() + ".fileprovider", file1);
                                        uris.add(fileUri);
                                    }
                                } else {
                                    Uri fileUri = FileProvider.getUriForFile(DraftActivity.this, DraftActivity.this.getPackageName() + ".fileprovider", file);
                                    uris.add(fileUri);
                                }
                            } else {
                                // Below API 24 plain file URIs are used; a path that is not a
                                // directory is added only if it is a regular file.
                                if (file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    for (File file1 : files) {
                                        Uri fileUri = Uri.fromFile(file1);
                                        uris.add(fileUri);
                                    }
                                } else {
                                    if (file.isFile()) {
                                        Uri fileUri = Uri.fromFile(file);
                                        uris.add(fileUri);
                                    }
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            for (File file1 : files) {
                                Uri fileUri = FileProvider.getUriForFile(DraftActivity.this, DraftActivity.this.getPackageName() + ".fileprovider", file1);
                                uris.add(fileUri);
                            }
                        } else {
                            Uri fileUri = FileProvider.getUriForFile(DraftActivity.this, DraftActivity.this.getPackageName() + ".fileprovider", file);
                            uris.add(fileUri);
                        }
                    } else {
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            for (File file1 : files) {
                                Uri fileUri = Uri.fromFile(file1);
                                uris.add(fileUri);
                            }
                        } else {
                            if (file.isFile()) {
                                Uri fileUri = Uri.fromFile(file);
                                uris.add(fileUri);
                            }
                        }
                    }

                }
            }
        }
        // The grant flags let the receiving app open the FileProvider URIs; request code 700 makes
        // onActivityResult leave selection mode when the chooser returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.share)), 700);
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/pdf");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.share)), 700);
        }
    }

    /**
     * Switches between normal mode (0) and selection mode (1); other values do nothing. Until
     * onCreateOptionsMenu has stored the menu it returns at once, so early calls change nothing,
     * not even selectionMode.
     */
    public final void setSelectionMode(int type) {
        if (this.menu == null) {
            return;
        }

        if (type == 0) {
            // Leaving selection also clears selectedIds and turns off the adapter's edit mode.
            Boolean editMode = this.selectionMode = Boolean.FALSE;
            if (this.draftCount > 0) {
                this.countView.setVisibility(0);
            } else {
                this.countView.setVisibility(8);
            }
            // The doc_job and add_job menu groups are swapped so only one set of actions shows at
            // a time.
            this.menu.setGroupVisible(R.id.doc_job, false);
            this.menu.setGroupVisible(R.id.add_job, true);
            this.toolbar.setTitle(this.getResources().getString(R.string.draft));
            this.floatingButton.setVisibility(0);
            if (this.items.size() <= 0) {
                this.sortItem.setVisible(false);
            } else {
                this.sortItem.setVisible(true);
            }

            if (this.adapter != null) {
                this.selectedIds.clear();
                FaxListAdapter adapter = this.adapter;
                adapter.editMode = editMode;
                adapter.setSelectedIds(this.selectedIds);
                this.adapter.notifyDataSetChanged();
            }
        } else if (type == 1) {
            this.selectionMode = Boolean.TRUE;
            this.countView.setVisibility(8);
            this.menu.setGroupVisible(R.id.doc_job, true);
            this.menu.setGroupVisible(R.id.add_job, false);
            // The title shows the selection size, for example 3 selected rows give 3 followed by
            // the select string.
            this.toolbar.setTitle(this.selectedIds.size() + " " + this.getResources().getString(R.string.select));
            this.floatingButton.setVisibility(8);
        }
    }

    /**
     * Cancels a fax's alarm by rebuilding its PendingIntent. AlarmManager.cancel matches on
     * action, data, type, class and categories plus request code, not on extras, so the scheduled
     * intent must share this action, receiver class and request code. remindType 1 uses the send
     * action and every other value the remind action; the id must fit in an int because it is
     * parsed as the request code.
     */
    public static void cancelReminder(DraftActivity activity, long id, int remindType) {
        // alarm is the value of Context.ALARM_SERVICE.
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService("alarm");
        Intent intent = new Intent();
        if (remindType == 1) {
            intent.setAction("TINYFAX_SEND_FAX");
        } else {
            intent.setAction("TINYFAX_REMIND_FAX");
        }

        intent.putExtra("id", id);
        intent.setClass(activity, AlarmReceiver.class);
        int requestCode = Integer.parseInt("" + id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Reloads after the detail (606), folder and resend (605) screens return, whatever the result.
     * The share chooser (700) only ends selection mode. For a new fax (801), RESULT_OK (-1) raises
     * the badge at once and reloads, and result 620 closes this screen.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 606 || requestCode == FolderActivity.REQUEST_CODE || requestCode == 605 || requestCode == 606) {
            // selectedIds is cleared first because its values are positions in the list about to
            // be replaced.
            this.selectedIds.clear();
            this.loadData();
        } else if (requestCode == 700) {
            this.setSelectionMode(0);
        } else if (requestCode == 801) {
            if (resultCode == -1) {
                this.selectedIds.clear();
                ++this.draftCount;
                this.countView.setText("" + draftCount);
                this.loadData();
            } else if (resultCode == 620 || resultCode == 620) {
                this.finish();
            }
        }

    }

    /**
     * Dispatches toolbar actions. Delete and share first scan the selection for encrypted content,
     * counting a folder as encrypted when it holds an encoded status-3 fax, and require biometrics
     * or the passcode when one is stored, with action code 2 for delete and 1 for share. Every
     * item ends by returning the superclass result.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Get the menu item id as an int
        int itemId = item.getItemId();

        switch (itemId) {

            // The home arrow leaves selection mode first and only navigates back when nothing is
            // being selected.
            case android.R.id.home:
                if (selectionMode) {
                    setSelectionMode(0);
                } else {

                    onBackPressed();
                }
                break;
            // The new-folder dialog gets its button coloring from DraftTextColorWatcher and its
            // create action from DraftNewFolderDirListener, both given this activity.
            case R.id.new_folder: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.trans_dialog);
                View mView;
                if (nightMode == 1) {
                    mView = LayoutInflater.from(this).inflate(R.layout.dialog_new_folder_night, null);
                } else {
                    mView = LayoutInflater.from(this).inflate(R.layout.dialog_new_folder, null);
                }

                EditText nameEt = (EditText) mView.findViewById(R.id.name_et);
                ((TextView) mView.findViewById(R.id.title_tv)).setTypeface(this.typeface);
                TextView cancelBt = (TextView) mView.findViewById(R.id.cancel_bt);
                TextView newBt = (TextView) mView.findViewById(R.id.create_bt);
                builder.setView(mView);
                AlertDialog mDialog = builder.create();
                // The title divider is looked up by name and recolored only when the lookup finds
                // it.
                int dividerId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = mDialog.findViewById(dividerId);
                if (divider != null) divider.setBackgroundColor(this.getResources().getColor(R.color.trans));
                mDialog.show();
                nameEt.addTextChangedListener(new DraftTextColorWatcher(this, newBt));
                cancelBt.setOnClickListener(new DialogDismissListener(mDialog));
                newBt.setOnClickListener(new DraftNewFolderDirListener(this, nameEt, mDialog));
                AppUtils.showKeyboardDelayed(nameEt);
                break;
            }
            case R.id.delete: {
                // With nothing selected, delete just leaves selection mode.
                if (selectedIds.size() <= 0) {
                    setSelectionMode(0);
                    break;
                }

                // Set as soon as one encrypted row is found, which ends the scan.
                boolean yes = false;

                Iterator<Long> iterator = selectedIds.iterator();
                while (true) {
                    if (!iterator.hasNext()) break;
                    long id = iterator.next().longValue();

                    RequestParams item1 = items.get(Integer.parseInt(id + ""));
                    int Count = item1.count;
                    Map<String, Object> Params = item1.params;

                    if (Count == 0) {
                        String folderId = IntentFactory.getMapString(Params, "folderID", new StringBuilder(), "");
                        if (FaxDao.hasEncodedFaxInFolder(db, folderId, 3)) {
                            yes = true;
                            break;
                        }
                    } else {
                        int isEncode = Integer.parseInt(Params.get("isEncode") + "");
                        if (isEncode == 1) {
                            yes = true;
                            break;
                        }
                    }
                }


                String pswd = this.prefs.getString("pdf_passcode", null);
                // Without a stored passcode, encrypted rows are deleted with only the normal
                // confirmation. Action 2 works on selectedIds, so the position argument is not
                // read.
                if (yes && !TextUtils.isEmpty(pswd)) {
                    boolean enableBiometric = this.prefs.getBoolean("biometric", false);
                    if (enableBiometric) {
                        this.authenticateBiometric(0, pswd, 2);
                    } else {
                        this.showPasscodeDialog(0, pswd, 2);
                    }
                } else {
                    deleteSelected();
                }

                break;
            }
            case R.id.setting: {
                Intent intent = new Intent();
                intent.setClass(this, NewSettingActivity.class);
                startActivity(intent);
                break;
            }
            // Moving needs a target folder. With no folders a create-folder dialog opens, handled
            // by DraftNewFolderListener; otherwise the folder names fill a picker whose
            // DraftSendListener receives the names, the ids in the same order and the dialog.
            case R.id.move: { // Move
                if (selectedIds.size() <= 0) {
                    setSelectionMode(0);
                } else {
                    ArrayList<String> fArray = new ArrayList<>();
                    // Local list parallel to fArray, shadowing the field of the same name; index i
                    // in both refers to the same folder.
                    ArrayList<String> folderIds = new ArrayList<>();
                    Cursor folderCursor = FaxDao.queryFoldersForList(db);

                    if (folderCursor.getCount() <= 0) { // no folders yet, offer to create one
                        AlertDialog.Builder newFolderBuilder = new AlertDialog.Builder(this);
                        View folderView = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
                        EditText nameEt = (EditText) folderView.findViewById(R.id.et);
                        TextView cancelBt = (TextView) folderView.findViewById(R.id.cancel);
                        TextView createBt = (TextView) folderView.findViewById(R.id.create);
                        if (nightMode == 1) {
                            nameEt.setTextColor(getResources().getColor(R.color.text_color_night));
                            nameEt.setHintTextColor(getResources().getColor(R.color.text_gray_night));
                        } else {
                            nameEt.setTextColor(getResources().getColor(R.color.text_color));
                            nameEt.setHintTextColor(getResources().getColor(R.color.hint_text_color));
                        }
                        nameEt.setHint(getResources().getString(R.string.folder_name));
                        newFolderBuilder.setView(folderView);
                        newFolderBuilder.setTitle(getResources().getString(R.string.new_folder));
                        Dialog newfoldDialog = newFolderBuilder.create();
                        newfoldDialog.show();

                        nameEt.addTextChangedListener(new DraftTextColorWatcher(DraftActivity.this, createBt));
                        cancelBt.setOnClickListener(new DialogDismissListener(newfoldDialog));
                        createBt.setOnClickListener(new DraftNewFolderListener(DraftActivity.this, nameEt, newfoldDialog));

                    } else {

                        folderCursor.moveToFirst();
                        do {
                            String folderName = folderCursor.getString(0);
                            String folderId = folderCursor.getString(2);
                            fArray.add(folderName);
                            folderIds.add(folderId);
                        } while (folderCursor.moveToNext());

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        View dialog_view = LayoutInflater.from(this).inflate(R.layout.simple_list_dialog_layout, null);
                        builder.setTitle(getResources().getString(R.string.select_folder));
                        builder.setView(dialog_view);
                        builder.setNegativeButton(R.string.cancel, null);

                        Dialog dialog = builder.create();

                        ListView dialog_listview = (ListView) dialog_view.findViewById(R.id.listview);
                        dialog_listview.setDividerHeight(0);

                        StringListAdapter adapter = new StringListAdapter(this, fArray, nightMode);
                        dialog_listview.setAdapter(adapter);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog_listview.getLayoutParams();
                        int folderNum = fArray.size();
                        // The picker is 48dp per folder up to six folders and then fixed at 288dp,
                        // six rows, so longer lists scroll; three folders give 144dp.
                        if (folderNum <= 6) {
                            params.height = AppUtils.dpToPx(this, folderNum * 48);
                        } else {
                            params.height = AppUtils.dpToPx(this, 288.0F);
                        }
                        dialog_listview.setLayoutParams(params);
                        dialog_listview.setOnItemClickListener(new DraftSendListener(DraftActivity.this, fArray, folderIds, dialog));
                        dialog.show();
                    }

                    folderCursor.close();
                }
                break;
            }
            // Shows a bottom dialog with three choices and a check mark on the current sortType;
            // each listener receives all three check views and the dialog. A sortType outside 0 to
            // 2 leaves the check marks as the layout sets them.
            case R.id.sort: { // Sort

                sortType = prefs.getInt("sort_draft", 0);
                AlertDialog.Builder builder;
                View dialogView;

                if (nightMode == 1) {
                    builder = new AlertDialog.Builder(this, R.style.MyDialog_night);
                    dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_draft_sort_night, null);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.MyDialog);
                    dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_draft_sort, null);
                }

                builder.setView(dialogView);
                Dialog dialog = builder.create();
                dialog.show();
                View timeRl = (RelativeLayout) dialogView.findViewById(R.id.time_rl);
                View recipientRl = (RelativeLayout) dialogView.findViewById(R.id.recipient_rl);
                View statusRl = (RelativeLayout) dialogView.findViewById(R.id.status_rl);
                ImageView checkTime = (ImageView) dialogView.findViewById(R.id.check_time);
                ImageView checkRecipient = (ImageView) dialogView.findViewById(R.id.check_recipient);
                ImageView checkStatus = (ImageView) dialogView.findViewById(R.id.check_status);
                switch (this.sortType) {
                    case 0:
                        checkTime.setVisibility(0);
                        checkRecipient.setVisibility(8);
                        checkStatus.setVisibility(8);
                        break;
                    case 1:
                        checkTime.setVisibility(8);
                        checkRecipient.setVisibility(0);
                        checkStatus.setVisibility(8);
                        break;
                    case 2:
                        checkTime.setVisibility(8);
                        checkRecipient.setVisibility(8);
                        checkStatus.setVisibility(0);
                }

                timeRl.setOnClickListener(new DraftSortAscListener(this, checkTime, checkRecipient, checkStatus, dialog));
                recipientRl.setOnClickListener(new DraftSortDescListener(this, checkTime, checkRecipient, checkStatus, dialog));
                statusRl.setOnClickListener(new DraftSortStatusListener(this, checkTime, checkRecipient, checkStatus, dialog));
                Log.e("draft isnight", this.nightMode + " ");
                Window window = dialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                // 80 is Gravity.BOTTOM; with no decor padding and full width the dialog sits along
                // the bottom edge.
                params.gravity = 80;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                if (nightMode == 1) {
                    window.setBackgroundDrawableResource(R.drawable.bottom_dialog_night);
                } else {
                    window.setBackgroundDrawableResource(R.drawable.bottom_dialog_bg);
                }
                break;
            }
            // Same encryption scan as delete, but with action code 1 so success calls
            // shareSelected.
            case R.id.share: { //Share
                if (selectedIds.size() <= 0) {
                    setSelectionMode(0);
                    break;
                }

                boolean yes = false;
                Iterator<Long> iterator = selectedIds.iterator();
                while (true) {
                    if (!iterator.hasNext()) break;
                    long id = iterator.next().longValue();

                    RequestParams item1 = items.get(Integer.parseInt(id + ""));
                    int Count = item1.count;
                    Map<String, Object> Params = item1.params;

                    if (Count == 0) {
                        String folderId = IntentFactory.getMapString(Params, "folderID", new StringBuilder(), "");
                        if (FaxDao.hasEncodedFaxInFolder(db, folderId, 3)) {
                            yes = true;
                            break;
                        }
                    } else {
                        int isEncode = Integer.parseInt(Params.get("isEncode") + "");
                        if (isEncode == 1) {
                            yes = true;
                            break;
                        }
                    }
                }

                String pswd = this.prefs.getString("pdf_passcode", null);
                if (yes && !TextUtils.isEmpty(pswd)) {
                    boolean enableBiometric = this.prefs.getBoolean("biometric", false);
                    if (enableBiometric) {
                        this.authenticateBiometric(0, pswd, 1);
                    } else {
                        this.showPasscodeDialog(0, pswd, 1);
                    }
                } else {
                    shareSelected();
                }

                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the menu and the move and sort items so setSelectionMode, the check listener and
     * updateHandler can change them later. The sort item is shown only when rows exist, since the
     * first load can finish before the menu is created.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_sent_job_2, menu);
        this.menu = menu;
        this.moveItem = menu.findItem(R.id.move);
        this.sortItem = menu.findItem(R.id.sort);
        if (this.items.size() > 0) {
            sortItem.setVisible(true);
        } else {
            sortItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Key code 4 is KEYCODE_BACK and action 0 ACTION_DOWN. Back in selection mode leaves selection
     * and returns false without calling the superclass, so the screen stays open; otherwise the
     * activity finishes. Every other key or action returns false.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == 0 && keyCode == 4) {
            if (this.selectionMode) {
                this.setSelectionMode(0);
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
     * Created on the main thread when the activity is constructed, so handleMessage runs there. It
     * installs the posted list as items, keeping the current list when obj is null, toggles the
     * empty view, list and sort item, refreshes the badge and hands items to the adapter.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                DraftActivity.this.items = (ArrayList<RequestParams>) msg.obj;
            }
            if (DraftActivity.this.items.size() > 0) {
                DraftActivity.this.noDataView.setVisibility(View.GONE);
                DraftActivity.this.recyclerView.setVisibility(View.VISIBLE);
                // sortItem stays null until the menu exists; onCreateOptionsMenu then sets its
                // visibility from items itself.
                if (sortItem != null) {
                    DraftActivity.this.sortItem.setVisible(true);
                }
            } else {
                DraftActivity.this.noDataView.setVisibility(View.VISIBLE);
                DraftActivity.this.recyclerView.setVisibility(View.GONE);
                if (sortItem != null) {
                    DraftActivity.this.sortItem.setVisible(false);
                }
            }

            DraftActivity.this.countView.setText(DraftActivity.this.draftCount + "");
            // The badge stays hidden in selection mode, where the title shows the selection count
            // instead.
            if (DraftActivity.this.draftCount > 0 && !DraftActivity.this.selectionMode) {
                DraftActivity.this.countView.setVisibility(View.VISIBLE);
            } else {
                DraftActivity.this.countView.setVisibility(View.GONE);
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs the action given by type after a biometric check: -2 deletes the row at pos, -1 resends
     * it, 0 opens it in the detail screen, 1 shares the selection and 2 deletes the selection.
     * Status 1, 11 and 12 (hardware unavailable, none enrolled, no hardware) fall back to the
     * passcode dialog; any other status does nothing.
     */
    public final void authenticateBiometric(int pos, String pwd, int type) {
        BiometricManager biometricManager = BiometricManager.from(this);
        // 255 is BIOMETRIC_WEAK, the only kind the prompt below accepts, on every API level.
        int authStatus = biometricManager.canAuthenticate(255);

        switch (authStatus) {
            // 0 is BIOMETRIC_SUCCESS, so the prompt is shown with its callbacks on the main
            // executor.
            case 0: {
                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                Executor mainExecutor = ContextExecutors.getMainExecutor(this);
                BiometricPrompt prompt = new BiometricPrompt(this, mainExecutor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // 13 is ERROR_NEGATIVE_BUTTON, raised when the user taps the prompt's
                        // negative button; it switches to the passcode dialog for the same action.
                        // Other errors, such as cancellation or lockout, only show a toast.
                        if (errorCode == 13) {
                            DraftActivity.this.showPasscodeDialog(pos, pwd, type);
                        } else {
                            Toast.makeText(DraftActivity.this, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Called for a single rejected attempt; the prompt stays open for another
                        // try.
                        Toast.makeText(DraftActivity.this, "Authentication failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // Same action table as showPasscodeDialog; pos is read only by -2, -1 and
                        // 0.
                        switch (type) {
                            case -2:
                                DraftActivity.confirmDelete(DraftActivity.this, pos);
                                break;
                            case -1:
                                DraftActivity.resendFax(DraftActivity.this, pos);
                                break;
                            case 0: {
                                // Repeats the open-detail path of the item click listener: shared
                                // MyApplication fields first, then Activity_Detail with request
                                // code 606.
                                Map<String, Object> params = DraftActivity.this.items.get(pos).params;
                                String path = params.get("path").toString();
                                String status = params.get("status").toString();
                                params.get("hasCover").toString();
                                DraftActivity.this.app.lastPath = path;
                                DraftActivity.this.app.uri = null;
                                DraftActivity.this.app.hasChanged = true;
                                DraftActivity.this.app.isPaused = true;
                                Integer.parseInt(status);
                                DraftActivity.this.app.count = IntentFactory.getLongValue(params, "uuid");
                                Intent detailIntent = new Intent();
                                detailIntent.putExtra("dataType", 3);
                                detailIntent.putExtra("faxData", (Serializable) params);
                                detailIntent.putExtra("isEdit", true);
                                detailIntent.setClass(DraftActivity.this, Activity_Detail.class);
                                DraftActivity.this.startActivityForResult(detailIntent, 606);
                                break;
                            }
                            case 1:
                                DraftActivity.this.shareSelected();
                                break;
                            case 2:
                                DraftActivity.this.deleteSelected();
                        }

                    }
                });
                // A negative button text is required when only biometrics are allowed; tapping it
                // arrives as error 13 above.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Biometric login for my app")
                        .setSubtitle("Log in using your biometric credential")
                        .setNegativeButtonText("Use account password")
                        .build();
                prompt.authenticate(promptInfo);
                break;
            }
            case 1:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                this.showPasscodeDialog(pos, pwd, type);
                break;
            case 11:
                this.showPasscodeDialog(pos, pwd, type);
                break;
            case 12:
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                this.showPasscodeDialog(pos, pwd, type);
                break;
            default:
                break;
        }

    }

    /**
     * Asks for a four-character passcode and, once the entry equals pwd, runs the same action
     * codes as authenticateBiometric. Four dot views mirror how many characters are typed while a
     * hidden EditText collects them, and tapping the dot row reopens the keyboard. The biometric
     * row in the layout is hidden here.
     */
    public final void showPasscodeDialog(int pos, String pwd, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView;

        if (nightMode == 1) {
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_passcode_night, null);
        } else {
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_passcode, null);
        }

        TextView titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
        RelativeLayout codeLl = (RelativeLayout) dialogView.findViewById(R.id.code_ll);
        View point1 = dialogView.findViewById(R.id.point_1);
        View point2 = dialogView.findViewById(R.id.point_2);
        View point3 = dialogView.findViewById(R.id.point_3);
        View point4 = dialogView.findViewById(R.id.point_4);
        EditText pswEt = (EditText) dialogView.findViewById(R.id.psw_et);
        View biomRl = (RelativeLayout) dialogView.findViewById(R.id.biom_rl);
        titleTv.setTypeface(this.typeface);
        // The title switches to the enter-passcode text only when a passcode is given.
        if (!TextUtils.isEmpty(pwd)) {
            titleTv.setText(this.getResources().getString(R.string.enter_psw));
        }

        biomRl.setVisibility(8);
        builder.setView(dialogView);
        // Cancel only closes the dialog; no action runs.
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
        AppUtils.showKeyboardDelayed(pswEt);
        codeLl.setOnClickListener(new ShowKeyboardOnClick(pswEt));
        TextWatcher passcodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Input is trimmed before counting, so spaces fill no dots; an empty or blank
                // entry clears all four dots.
                if (editable != null && !TextUtils.isEmpty(editable.toString().trim())) {
                    String code = editable.toString().trim();
                    int length = code.length();
                    switch (length) {
                        case 0:
                            point1.setBackgroundResource(R.drawable.passcode_empty);
                            point2.setBackgroundResource(R.drawable.passcode_empty);
                            point3.setBackgroundResource(R.drawable.passcode_empty);
                            point4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 1:
                            point1.setBackgroundResource(R.drawable.passcode_entered);
                            point2.setBackgroundResource(R.drawable.passcode_empty);
                            point3.setBackgroundResource(R.drawable.passcode_empty);
                            point4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 2:
                            point1.setBackgroundResource(R.drawable.passcode_entered);
                            point2.setBackgroundResource(R.drawable.passcode_entered);
                            point3.setBackgroundResource(R.drawable.passcode_empty);
                            point4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        case 3:
                            point1.setBackgroundResource(R.drawable.passcode_entered);
                            point2.setBackgroundResource(R.drawable.passcode_entered);
                            point3.setBackgroundResource(R.drawable.passcode_entered);
                            point4.setBackgroundResource(R.drawable.passcode_empty);
                            break;
                        // Four or more characters fill every dot. Anything longer is cut to the
                        // first four and written back, which fires this watcher again with exactly
                        // four; for example typing 12345 becomes 1234 and is compared on that
                        // second pass.
                        default:
                            point1.setBackgroundResource(R.drawable.passcode_entered);
                            point2.setBackgroundResource(R.drawable.passcode_entered);
                            point3.setBackgroundResource(R.drawable.passcode_entered);
                            point4.setBackgroundResource(R.drawable.passcode_entered);
                            if (code.length() > 4) {
                                code = code.substring(0, 4);
                                pswEt.setText(code);
                                break;
                            }

                            // A match runs the action and closes the dialog. A mismatch shakes the
                            // dots and clears the field, which fires the watcher again with empty
                            // text and resets the dots.
                            if (pwd.equals(code)) {
                                switch (type) {
                                    case -2:
                                        confirmDelete(DraftActivity.this, pos);
                                        break;
                                    case -1:
                                        resendFax(DraftActivity.this, pos);
                                        break;
                                    case 0: {
                                        Map<String, Object> params = DraftActivity.this.items.get(pos).params;
                                        String path = params.get("path").toString();
                                        String status = params.get("status").toString();
                                        params.get("hasCover").toString();
                                        DraftActivity.this.app.lastPath = path;
                                        DraftActivity.this.app.uri = null;
                                        DraftActivity.this.app.hasChanged = true;
                                        DraftActivity.this.app.isPaused = true;
                                        Integer.parseInt(status);
                                        DraftActivity.this.app.count = IntentFactory.getLongValue(params, "uuid");
                                        Intent detailIntent = new Intent();
                                        detailIntent.putExtra("dataType", 3);
                                        detailIntent.putExtra("faxData", (Serializable) params);
                                        detailIntent.putExtra("isEdit", true);
                                        detailIntent.setClass(DraftActivity.this, Activity_Detail.class);
                                        DraftActivity.this.startActivityForResult(detailIntent, 606);
                                        break;
                                    }
                                    case 1:
                                        shareSelected();
                                        break;
                                    case 2:
                                        deleteSelected();
                                }

                                dialog.dismiss();
                            } else {
                                Animation shake = AnimationUtils.loadAnimation(DraftActivity.this, R.anim.psw_shake);
                                codeLl.startAnimation(shake);
                                pswEt.setText(null);
                            }
                    }
                } else {
                    point1.setBackgroundResource(R.drawable.passcode_empty);
                    point2.setBackgroundResource(R.drawable.passcode_empty);
                    point3.setBackgroundResource(R.drawable.passcode_empty);
                    point4.setBackgroundResource(R.drawable.passcode_empty);
                }
            }
        };
        pswEt.addTextChangedListener(passcodeWatcher);
    }

    /**
     * Asks before deleting the single row at position; the positive button hands the activity and
     * position to DraftDeleteListener.
     */
    public static void confirmDelete(DraftActivity activity, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.delete_doc_txt));
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(activity.getResources().getString(R.string.sure), new DraftDeleteListener(activity, position));
        builder.create().show();
    }

    /**
     * Reopens SendFaxActivity for the fax at position with its params, its file path and the
     * justPdf and reSend extras; request code 605 reloads the list on return. When
     * countPendingFaxes reports five or more it only shows the over-limit toast: four pending
     * allows a resend, five does not.
     */
    public static void resendFax(DraftActivity activity, int position) {

        RequestParams item = activity.items.get(position);
        Map<String, Object> params = item.params;
        String path = params.get("path").toString();
        int sendingCount = FaxDao.countPendingFaxes(activity.db);

        if (sendingCount < 5) {
            ArrayList<String> files = new ArrayList<>();
            files.add(path);
            Intent draftReSendIntent = new Intent();
            draftReSendIntent.putExtra("faxData", (Serializable) params);
            draftReSendIntent.putStringArrayListExtra("files", files);
            draftReSendIntent.putExtra("justPdf", true);
            draftReSendIntent.putExtra("reSend", true);
            draftReSendIntent.setClass(activity, SendFaxActivity.class);
            activity.startActivityForResult(draftReSendIntent, 605);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.sending_over_limit), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Returns a new list with a header row (type -1, title in name) before each group, leaving
     * sourceItems unchanged. Type 0 groups by time: today, the previous seven days, then one group
     * per month. Type 1 groups by the recipient key +areaCode number in order of first appearance.
     * Any other type lists scheduled faxes, then reminders, then plain drafts. Time grouping
     * assumes sourceItems is ordered newest first.
     */
    public static ArrayList groupAndSort(DraftActivity activity, ArrayList sourceItems) {

        ArrayList noSortItems = new ArrayList<>();
        // Works on a copy so the removals below never touch the caller's list.
        noSortItems.addAll((ArrayList) sourceItems.clone());
        ArrayList faxItems = new ArrayList<>();
        int sortType = activity.sortType;
        if (sortType == 0) {
            // Calendar fields: 5 DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 14
            // MILLISECOND.
            Calendar c = IntentFactory.createCalendar(11, 0, 12, 0);
            c.set(13, 0); c.set(14, 0); long todayStartMillis = c.getTimeInMillis();
            c.add(5, 1);
            long todayEndMillis = c.getTimeInMillis();
            // Moving +1 day and then -8 days puts weekAgoMillis seven days before
            // todayStartMillis. Today covers one day from todayStartMillis and the week group the
            // seven days before it; for a start on the 20th, the week group runs from the 13th up
            // to the 20th.
            c.add(5, -8);
            long weekAgoMillis = c.getTimeInMillis();
            ArrayList todayList = new ArrayList<>();
            ArrayList weekList = new ArrayList<>();

            // Each row goes to today or the week group; rows newer than todayEndMillis go to
            // neither and are grouped by month below. The first row older than the week window
            // ends the scan.
            for (RequestParams rd1 : (ArrayList<RequestParams>) noSortItems) {
                Map params = rd1.params;
                Log.e("draft item updateAt", params.get("updateAt") + " ");
                long updateAt = AppUtils.parseTimestamp("" + params.get("updateAt"));
                if (updateAt >= todayStartMillis && updateAt < todayEndMillis) {
                    todayList.add(rd1);
                } else if (updateAt >= weekAgoMillis && updateAt < todayStartMillis) {
                    weekList.add(rd1);
                } else if (updateAt < weekAgoMillis) { // items are ordered newest first
                    break;
                }
            }

            if (todayList.size() > 0) {
                RequestParams rd3 = new RequestParams();
                rd3.count = -1;
                rd3.name = activity.getResources().getString(R.string.today);
                faxItems.add(rd3);
                faxItems.addAll(todayList);
            }

            if (weekList.size() > 0) {
                RequestParams rd3 = new RequestParams();
                rd3.count = -1;
                rd3.name = activity.getResources().getString(R.string.before_7_days);
                faxItems.add(rd3);
                faxItems.addAll(weekList);
            }

            // Everything not placed in the two recent groups, the older rows plus any newer than
            // today's end, is grouped by month next.
            noSortItems.removeAll(todayList);
            noSortItems.removeAll(weekList);
            long lastDate = 0L;

            // older items are grouped by month
            for (RequestParams it : (ArrayList<RequestParams>) noSortItems) {
                // Each timestamp is truncated to the first instant of its month, and a new header
                // starts whenever that differs from the previous row's month, so rows of one month
                // must be adjacent. For example rows from March, March and February give a March
                // header with two rows and a February header with one.
                long updateAt = AppUtils.parseTimestamp("" + it.params.get("updateAt"));
                Calendar monthStart = Calendar.getInstance();
                monthStart.setTimeInMillis(updateAt);
                monthStart.set(5, 1);
                monthStart.set(11, 0);
                monthStart.set(12, 0);
                monthStart.set(13, 0); monthStart.set(14, 0); long monthMillis = monthStart.getTimeInMillis();
                if (lastDate != monthMillis) {
                    // Current-year months use formatMonth and others formatYearMonth, so a month
                    // from another year carries its year.
                    String title = monthStart.get(1) == activity.currentYear
                            ? AppUtils.formatMonth(monthMillis) : AppUtils.formatYearMonth(monthMillis);
                    RequestParams rd3 = new RequestParams();
                    rd3.name = title;
                    rd3.count = -1;
                    faxItems.add(rd3);
                    faxItems.add(it);
                    lastDate = monthMillis;
                    continue;
                }
                faxItems.add(it);
            }
            // Time grouping returns here; the code after this serves type 1 and all other values.
            return faxItems;
        }
        if (sortType == 1) {

            // Each pass takes the first remaining row's recipient key, gathers every remaining row
            // with that key, including that first row, and removes them, so the list shrinks and
            // the loop ends. A recipient whose faxes are spread through the list ends up in one
            // group at its first position.
            while (noSortItems.size() > 0) {

                RequestParams rd1 = (RequestParams) noSortItems.get(0);
                Map<String, Object> params = rd1.params;
                String number = IntentFactory.getMapString(params, "number", new StringBuilder(), "");
                String recipient = "+" +
                        IntentFactory.getMapString(params, "areaCode", new StringBuilder(), "") + " " + number;
                RequestParams rd2 = new RequestParams();
                rd2.count = -1;
                rd2.name = recipient;
                faxItems.add(rd2);

                ArrayList recipients = new ArrayList<>();

                for (RequestParams current : (ArrayList<RequestParams>) noSortItems) {
                    Map currentParams = current.params;
                    String currentNumber = IntentFactory.getMapString(currentParams, "number", new StringBuilder(), "");
                    if (recipient.equals("+" + IntentFactory.getMapString(currentParams, "areaCode", new StringBuilder(), "")
                            + " " + currentNumber)) {
                        recipients.add(current);
                    }
                }

                faxItems.addAll(recipients);
                noSortItems.removeAll(recipients);
                Log.e("sort rep>>>", noSortItems.size() + " ");

            }

        } else {

            // A nonzero remindType makes a row scheduled; with remindType 0 a positive remindTime
            // makes it a reminder and zero or less a plain draft. For example remindType 0 with
            // remindTime 0 is a draft.
            ArrayList scheduleList = new ArrayList<>();
            ArrayList reminderList = new ArrayList<>();
            ArrayList draftList = new ArrayList<>();

            for (RequestParams rd1 : (ArrayList<RequestParams>) noSortItems) {
                Map params = rd1.params;
                long time = Long.parseLong("" + params.get("remindTime"));
                if (Integer.parseInt(params.get("remindType") + "") == 0) {
                    if (time <= 0L) {
                        draftList.add(rd1);
                    } else {
                        reminderList.add(rd1);
                    }
                } else {
                    scheduleList.add(rd1);
                }
            }

            // Groups appear in the fixed order scheduled, reminder, draft, and an empty group gets
            // no header.
            if (scheduleList.size() > 0) {
                RequestParams rd2 = new RequestParams();
                rd2.name = activity.getResources().getString(R.string.scheduled);
                rd2.count = -1;
                faxItems.add(rd2);
                faxItems.addAll(scheduleList);
            }

            if (reminderList.size() > 0) {
                RequestParams rd2 = new RequestParams();
                rd2.name = activity.getResources().getString(R.string.remind);
                rd2.count = -1;
                faxItems.add(rd2);
                faxItems.addAll(reminderList);
            }

            if (draftList.size() > 0) {
                RequestParams rd2 = new RequestParams();
                rd2.name = activity.getResources().getString(R.string.draft);
                rd2.count = -1;
                faxItems.add(rd2);
                faxItems.addAll(draftList);
            }
        }

        return faxItems;
    }
}
