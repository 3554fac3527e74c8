/*
 * Lists what sits in the trash (faxes, folders, and rows of the Trash table) and lets the user
 * tick entries to restore them or remove them for good. A single-thread executor runs the loader
 * started in onCreate and each delete or restore task. These tasks do all database, file and
 * upload work, and they run one after another in the order they were queued. Results come back to
 * the UI thread as handler message 0 (list loaded) or 1 (restore finished). trashItems and
 * selectedItems are shared by the UI thread and that worker. Each entry is a DocumentInfo whose
 * count field marks its kind (0 folder, 1 fax, 2 Trash folder row, 3 other Trash row), and whose
 * other fields are reused to hold that row's columns.
 */
package com.example.faxtest.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeleteFax;
import com.example.faxtest.AwTools.AwFaxTable;

import app.adapter.TrashListAdapter;
import app.base.StatusBarActivity;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.model.DocumentInfo;
import app.document.listeners.JpgFileFilter;
import java.io.FileFilter;
import app.util.AppUtils;
import app.util.FileNameComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every view and list field is filled in onCreate before any click or handler message can arrive,
 * and this activity is itself the click listener for the restore and delete buttons.
 */
public class TrashActivity extends StatusBarActivity implements View.OnClickListener {
    public ListView listView;
    public RelativeLayout restoreLayout;
    public RelativeLayout deleteLayout;
    public CheckBox selectAllCheckBox;
    public LinearLayout bottomMenu;
    /**
     * Receives trashItems and selectedItems after every change and is redrawn with
     * notifyDataSetChanged; its selectAll flag is set by hand so it matches the select-all box.
     */
    public TrashListAdapter adapter;
    public String storagePath;
    /**
     * Entries in display order. The loader fills it on the worker thread, delete shrinks it at
     * once on the UI thread, and restore shrinks it through message 1.
     */
    public ArrayList<DocumentInfo> trashItems;
    /**
     * Ticked entries, all drawn from trashItems; the bottom menu is shown only while this list is
     * non-empty.
     */
    public ArrayList<DocumentInfo> selectedItems;
    /**
     * One worker thread, so load, delete and restore tasks never overlap and each sees the
     * database changes made by the tasks queued before it.
     */
    public ExecutorService executor;
    public SQLiteDatabase database;
    /**
     * Midnight of today by network time. The loader sets it before it calls daysRemaining; until
     * then it is 0.
     */
    public long weekStartTime;
    /**
     * Read from the device clock for the adapter's constructor, then overwritten by the loader
     * from network time.
     */
    public int currentYear;
    /**
     * 1 when onCreate chose the night layout, 0 otherwise; passed to the adapter.
     */
    public int themeMode;
    /**
     * Set in onDestroy so that a late message 1 does not dismiss the dialog of a destroyed
     * activity.
     */
    public boolean isDestroyed = false;
    public SharedPreferences preferences;
    /**
     * Created when a restore starts and dismissed by message 1.
     */
    public ProgressDialog progressDialog;

    /**
     * Filter passed to listFiles when picking a thumbnail for a Trash row.
     */
    public FileFilter fileFilter = JpgFileFilter.INSTANCE;
    public static final int zeroValue = 0;
    /**
     * Built while the activity is constructed on the UI thread, so it takes that looper and the
     * worker's messages run their view updates there.
     */
    public Handler handler = new Handler(Looper.myLooper()){
        @Override
        public final void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted once the loader has refilled trashItems; the select-all box is hidden
                // while the trash is empty.
                case 0:
                    if (trashItems.size() > 0){
                        selectAllCheckBox.setVisibility(View.VISIBLE);
                    }else {
                        selectAllCheckBox.setVisibility(View.GONE);
                    }
                    adapter.setItems(trashItems);
                    adapter.notifyDataSetChanged();
                    break;
                // Posted by restore after its database updates and before its uploads, so the
                // screen updates while the uploads are still running.
                case 1:
                    if (progressDialog != null && progressDialog.isShowing() && !isDestroyed) {
                        progressDialog.dismiss();
                    }
                    // Drops every restored entry, then resets the selection state in both the list
                    // and the adapter.
                    trashItems.removeAll(selectedItems);
                    selectedItems.clear();
                    adapter.setSelectedItems(selectedItems);
                    adapter.selectAll = false;
                    adapter.setItems(trashItems);
                    adapter.notifyDataSetChanged();
                    if (trashItems.size() <= 0){
                        selectAllCheckBox.setVisibility(View.GONE);
                    }
                    bottomMenu.setVisibility(View.GONE);
                    break;
            }
        }
    };
    public ItemComparator itemComparator = new ItemComparator();

    // Days left of the seven-day trash period, counted in whole days from today's midnight.
    public final int daysRemaining(long updateAt){
        // Truncates the deletion time to that day's midnight, so the hour of deletion does not
        // change the count.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(updateAt);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        long createTime = calendar.getTimeInMillis();
        // Example: an entry deleted at 15:00 three days ago has createTime at that day's midnight.
        // The difference is 3 × 86,400,000 ms, which divides to 3, so 7 − 3 = 4. An entry deleted
        // today gives 7.
        int remaining = 7 - (int) ((weekStartTime - createTime) / (86400 * 1000));
        // Entries older than seven days are clamped to 0 instead of going negative. A deletion
        // time later than weekStartTime gives a value above 7.
        return remaining >= 0 ? remaining : 0;
    }

    @Override
    public final void onCreate(Bundle save) {
        super.onCreate(save);

        // Preferences file opened in multi-process mode; app_theme 1 asks for the night theme.
        preferences = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int theme = preferences.getInt("app_theme", 0);

        // The night theme and layout are used only below Android 10 (API 29) with app_theme 1.
        // Every other case gets the default layout and themeMode 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && theme == 1){
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.activity_trash_night);
            themeMode = 1;
        }else {
            setContentView(R.layout.activity_trash);
            themeMode = 0;
        }


        // Base data directory. Delete removes fax files only when their path contains it, and
        // restore falls back to its scanner subfolder.
        storagePath = AppUtils.getFileDataPath(this);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        trashItems = new ArrayList<>();
        selectedItems = new ArrayList<>();

        executor = Executors.newSingleThreadExecutor();
        // Every read and write in this activity goes through this one handle.
        database = new FaxDatabaseHelper(this).getReadableDatabase();

        setSupportActionBar(findViewById(R.id.toolbar));
        listView = findViewById(R.id.listview);
        restoreLayout = findViewById(R.id.restore_rl);
        deleteLayout = findViewById(R.id.delete_rl);
        selectAllCheckBox = findViewById(R.id.select_cb);
        bottomMenu = findViewById(R.id.bottom_menu);
        adapter = new TrashListAdapter(this, themeMode, currentYear);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // A tap toggles the entry in selectedItems. Adding the last unticked entry ticks
        // select-all. Removing any entry unticks select-all, and the bottom menu hides once
        // nothing is left selected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DocumentInfo item = trashItems.get(position);
                if (!selectedItems.contains(item)){
                    selectedItems.add(item);
                    bottomMenu.setVisibility(View.VISIBLE);
                    // True only once every entry is ticked, for example 3 of 3.
                    if (selectedItems.size() >= trashItems.size()){
                        selectAllCheckBox.setChecked(true);
                        adapter.selectAll = true;
                    }
                }else {
                    selectedItems.remove(item);
                    selectAllCheckBox.setChecked(false);
                    adapter.selectAll = false;
                    if (selectedItems.size() <= 0){
                        bottomMenu.setVisibility(View.GONE);
                    }
                }
                adapter.setSelectedItems(selectedItems);
                adapter.notifyDataSetChanged();
            }
        });
        // isChecked already holds the new state when onClick runs, so the selection is rebuilt
        // from nothing: every entry when ticked, none when cleared.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedItems.clear();
                if (!selectAllCheckBox.isChecked()) {
                    adapter.selectAll = false;
                    bottomMenu.setVisibility(View.GONE);
                } else {
                    bottomMenu.setVisibility(View.VISIBLE);
                    selectedItems.addAll(trashItems);
                    adapter.selectAll = true;
                }

                adapter.setSelectedItems(selectedItems);
                adapter.notifyDataSetChanged();
            }
        });
        restoreLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        // Loads the trash off the UI thread from three tables, sorts the combined list, and posts
        // message 0.
        executor.execute(new Runnable() {
            public void run() {
                ArrayList trashList = new ArrayList();

                // A fax counts as trashed only when both toTrash and isDelete are 1.
                String sql = "select uuid, faxid, pages, tittle, number, status, thumbnail, path, updateAt, infolder, folderID, phone from Faxinfo where toTrash = 1 and isDelete = 1";
                Cursor cursor = TrashActivity.this.database.rawQuery(sql, null);
                // Network time, not the device clock, fixes today's midnight for every countdown
                // below.
                long now = AppUtils.getNetworkTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                TrashActivity.this.currentYear = calendar.get(Calendar.YEAR);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // Must be set before the loops, because daysRemaining reads weekStartTime.
                TrashActivity.this.weekStartTime = calendar.getTimeInMillis();
                while (cursor.moveToNext()) {
                    int entryId = cursor.getInt(0);
                    String title = cursor.getString(1);
                    int pageNum = cursor.getInt(2);
                    String subject = cursor.getString(3);
                    String author = cursor.getString(4);
                    int isClear = cursor.getInt(5);
                    String mimeType = cursor.getString(6);
                    String path = cursor.getString(7);
                    long deleteAt = cursor.getLong(8);
                    int isInFolder = cursor.getInt(9);
                    String folderId = cursor.getString(10);
                    String phone = cursor.getString(11);

                    // The stored updateAt value is read as a long, turned back into text, and
                    // passed to parseUtcTimestamp to get the milliseconds used for the countdown.
                    long updateAt = AppUtils.parseUtcTimestamp(deleteAt + "");
                    int remaining = TrashActivity.this.daysRemaining(updateAt);
                    DocumentInfo documentInfo = new DocumentInfo();
                    documentInfo.count = 1;
                    documentInfo.entryId = entryId;
                    documentInfo.title = title;
                    documentInfo.pageNumber = pageNum;
                    // Status 0 shows the phone column: any "+1" is stripped, the rest is formatted
                    // as a US number, and "+1 " is prefixed. Other statuses show the number
                    // column, prefixed by "+" and the tittle column when tittle is non-empty.
                    // Example: tittle "44" and number "5550100" give "+44 5550100".
                    if (isClear == 0) {
                        documentInfo.author = "+1 " + PhoneNumberUtils.formatNumber(phone.replace("+1", ""), "US");
                    } else {
                        if (!TextUtils.isEmpty(subject)) {
                            author = "+" + subject + " " + author;
                        }
                        documentInfo.author = author;
                    }
                    // Field reuse for a fax: flags holds status, mimeType the thumbnail, subject
                    // the file path, size the deletion time in ms, scale the days left, rotation
                    // infolder, hint the folderID, and title the faxid.
                    documentInfo.flags = isClear;
                    documentInfo.mimeType = mimeType;
                    documentInfo.subject = path;
                    documentInfo.size = updateAt;
                    documentInfo.scale = remaining;
                    documentInfo.rotation = isInFolder;
                    documentInfo.hint = folderId;
                    trashList.add(documentInfo);
                }
                cursor.close();

                // Trashed folders are selected on toTrash alone, with no isDelete test.
                String sql2 = "select uuid, name, updateAt, folderID, type from Folder where toTrash = 1";
                Cursor cursor2 = TrashActivity.this.database.rawQuery(sql2, null);
                while (cursor2.moveToNext()) {
                    int entryId = cursor2.getInt(0);
                    String name = cursor2.getString(1);
                    long deleteAt = cursor2.getLong(2);
                    String folderId = cursor2.getString(3);
                    int folderType = cursor2.getInt(4);

                    long updateAt = AppUtils.parseUtcTimestamp(deleteAt + "");
                    int remaining = TrashActivity.this.daysRemaining(updateAt);
                    DocumentInfo documentInfo = new DocumentInfo();
                    // Field reuse for a folder: source holds its name, title its folderID, and
                    // version its type; delete and restore read them back from there.
                    documentInfo.count = 0;
                    documentInfo.entryId = entryId;
                    documentInfo.source = name;
                    documentInfo.size = updateAt;
                    documentInfo.scale = remaining;
                    documentInfo.title = folderId;
                    documentInfo.version = folderType;

                    trashList.add(documentInfo);
                }
                cursor2.close();

                // Columns are read by position as id, name, path, time and rename. Unlike the
                // other two tables, time goes to daysRemaining directly as milliseconds.
                Cursor cursor3 = TrashActivity.this.database.rawQuery("select * from Trash", null);
                Log.e("scan trash", cursor3.getCount() + " ");
                while (cursor3.moveToNext()) {
                    int entryId = cursor3.getInt(0);
                    String name = cursor3.getString(1);
                    String path = cursor3.getString(2);
                    long time = cursor3.getLong(3);
                    String rename = cursor3.getString(4);

                    int remaining = TrashActivity.this.daysRemaining(time);
                    DocumentInfo documentInfo = new DocumentInfo();
                    // A name ending in _FOLDER marks a folder entry. Its display name is rename
                    // with that suffix removed, and it is kept whether or not the path still
                    // exists.
                    if (name.endsWith("_FOLDER")){
                        documentInfo.subject = name;
                        documentInfo.path = path;
                        documentInfo.size = time;
                        documentInfo.count = 2;
                        documentInfo.entryId = entryId;
                        documentInfo.source = rename.replace("_FOLDER", "");
                        documentInfo.scale = remaining;
                        Log.e("add scan trash", ">>>>>>>>>>>>.");
                        trashList.add(documentInfo);
                    } else {
                        // Other Trash rows appear only when their path exists on disk. The first
                        // image, after sorting with FileNameComparator, becomes the thumbnail stored
                        // in mimeType.
                        documentInfo.count = 3;
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                File[] listFile = file.listFiles(TrashActivity.this.fileFilter);
                                List<File> files = Arrays.asList(listFile);
                                Collections.sort(files, new FileNameComparator());
                                // A directory with no matching images leaves the thumbnail null.
                                String imagePath = files.isEmpty() ? null : files.get(0).getPath();

                                documentInfo.entryId = entryId;
                                documentInfo.subject = name;
                                documentInfo.path = path;
                                documentInfo.size = time;
                                documentInfo.source = rename;
                                documentInfo.scale = remaining;
                                documentInfo.mimeType = imagePath;
                                Log.e("add scan trash", ">>>>>>>>>>>>.");
                                trashList.add(documentInfo);
                            }
                        }
                    }
                }
                cursor3.close();

                // All kinds are sorted together with itemComparator.
                Collections.sort(trashList, TrashActivity.this.itemComparator);
                TrashActivity.this.trashItems.clear();
                // Refills the existing trashItems object rather than assigning a new list, so
                // every later use of the field sees these entries.
                TrashActivity.this.trashItems.addAll((ArrayList) trashList.clone());
                TrashActivity.this.handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // Any menu item, such as the toolbar's home button, closes the screen.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_rl:
                // The list and selection are cleared right away, so the worker gets its own copy
                // of the selected entries.
                List<DocumentInfo> deleteItems = new ArrayList<>();
                deleteItems.addAll(selectedItems);
                trashItems.removeAll(selectedItems);
                selectedItems.clear();
                adapter.setItems(trashItems);
                adapter.selectAll = false;
                adapter.setSelectedItems(selectedItems);
                adapter.notifyDataSetChanged();
                if (trashItems.size() <= 0){
                    selectAllCheckBox.setVisibility(View.GONE);
                }
                bottomMenu.setVisibility(View.GONE);

                // The files and rows are removed on the worker after the screen has already
                // updated.
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        ArrayList<AwDeleteFax> awFaxList = new ArrayList<>();
                        ArrayList<Integer> deleteIds = new ArrayList<>();
                        ArrayList<Integer> folderIds = new ArrayList<>();
                        SharedPreferences pref = preferences;
                        // An empty string when no identity is stored; it goes out as the user id
                        // in every delete record.
                        String userId = pref.getString("IdentityId", "");
                        // One timestamp shared by every row and record touched in this delete.
                        String nTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());

                        for (DocumentInfo item : deleteItems) {
                            int count = item.count;
                            int entryId = item.entryId;
                            // Branches on kind: 0 folder, 1 fax, 2 or 3 Trash row.
                            if (count != 0) {
                                if (count != 1) {
                                    // Trash row: the row is deleted by its id, and whatever lies
                                    // at item.path is removed recursively.
                                    String trashSql = "delete from Trash where _id = " + entryId;
                                    database.execSQL(trashSql);
                                    String uuidArray = item.path;
                                    if (!TextUtils.isEmpty(uuidArray)) {
                                        AppUtils.deleteRecursively(uuidArray);
                                    }
                                } else {
                                    // Fax: passes the row id and nTime to FaxDao.moveFaxToTrash. A
                                    // delete record is queued only when faxid parses to a positive
                                    // number; a non-numeric faxid is logged and leaves faxIdInt at
                                    // 0.
                                    FaxDao.moveFaxToTrash(database, entryId, nTime);
                                    String faxId = item.title;
                                    String filePath = item.subject;
                                    int faxIdInt = 0;
                                    try {
                                        faxIdInt = Integer.parseInt(faxId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (faxIdInt > 0) {
                                        AwDeleteFax deleteFax = new AwDeleteFax();
                                        deleteFax.setUserID(userId);
                                        deleteFax.setFaxID(faxId);
                                        deleteFax.setIsDelete(1);
                                        deleteFax.setUpdateAt(nTime);
                                        awFaxList.add(deleteFax);
                                        deleteIds.add(entryId);
                                    }
                                    String realPath = item.subject;
                                    String thumbnail = item.mimeType;
                                    // The fax file is deleted only when its path contains
                                    // storagePath.
                                    if (realPath != null && realPath.contains(storagePath)) {
                                        File realFile = new File(realPath);
                                        if (realFile.exists()) {
                                            realFile.delete();
                                        }
                                    }
                                    // Unlike the file path, the thumbnail path from mimeType has
                                    // no storagePath check.
                                    File thumbnailFile = new File(thumbnail);
                                    if (thumbnailFile.exists()) {
                                        thumbnailFile.delete();
                                    }
                                    if (!TextUtils.isEmpty(filePath) && filePath.contains(storagePath)) {
                                        File fileX = new File(filePath);
                                        if (fileX.exists()) {
                                            fileX.delete();
                                        }
                                    }
                                }
                            } else {
                                // Folder: a delete record is always queued under its folderID.
                                // deleteFolderFaxes returns a list that goes, with that folderID,
                                // to deleteAwsFolder.
                                FaxDao.moveFolderToTrash(database, entryId, nTime);
                                String faxId = item.title;

                                AwDeleteFax deleteFax = new AwDeleteFax();
                                deleteFax.setUserID(userId);
                                deleteFax.setFaxID(faxId);
                                deleteFax.setIsDelete(1);
                                deleteFax.setUpdateAt(nTime);
                                awFaxList.add(deleteFax);
                                folderIds.add(entryId);
                                int version = item.version;
                                ArrayList list2 = FaxDao.deleteFolderFaxes(
                                        TrashActivity.this, TrashActivity.this.database, faxId, version, nTime);
                                AwDbUtils.deleteAwsFolder(TrashActivity.this.database, userId, faxId, list2);
                            }
                        }
                        // Runs only when records were queued. The batch call comes first; if it
                        // throws, the local loops that set upload and updateAt are skipped for
                        // this whole delete.
                        if (awFaxList.size() > 0){
                            try {
                                AwDbUtils.deleteFaxBath(awFaxList);
                                for (int id : folderIds){
                                    // Folder rows match on uuid, which is the entry id; nTime is
                                    // written into the statement unquoted.
                                    database.execSQL("update Folder set upload = 1, updateAt = "
                                            + nTime + " where uuid = " + id);
                                }
                                for (int id : deleteIds){
                                    FaxDao.markFaxUploaded(database, Long.parseLong(id + ""), Long.parseLong(nTime));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.restore_rl:
                // Unlike delete, restore keeps the selection until message 1, and the worker reads
                // selectedItems itself.
                progressDialog = ProgressDialog.show(this, null, "Restoring...");
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        ArrayList<AwFaxTable> awFaxList = new ArrayList<>();
                        ArrayList<Integer> fileIds = new ArrayList<>();
                        ArrayList<Integer> folderIds = new ArrayList<>();
                        SharedPreferences pref = preferences;
                        String userId = pref.getString("IdentityId", "");
                        // One timestamp for all restored rows; the upload loops below take a fresh
                        // one per record.
                        String nTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                        for (DocumentInfo item : selectedItems) {
                            int count = item.count;
                            int entryId = item.entryId;
                            long time = item.size;
                            if (count != 0) {
                                if (count != 1) {
                                    // Trash row: its path column is where the entry now lies, and
                                    // subject (the name column) is where it goes back to.
                                    FaxDao.deleteTrashById(database, entryId);
                                    String newPath = item.subject;
                                    String oldPath = item.path;

                                    if (!TextUtils.isEmpty(newPath) && !TextUtils.isEmpty(oldPath)){
                                        File oldFile = new File(oldPath);
                                        if (oldFile.exists()){
                                            File newFile = new File(newPath);
                                            String rename = oldFile.getName();
                                            String parentPath = newFile.getParent();
                                            File parent = new File(parentPath);
                                            // When the target's parent directory no longer exists,
                                            // the entry goes to storagePath/scanner under its
                                            // current file name, and that directory is created if
                                            // needed.
                                            if (!parent.exists()) {
                                                parentPath = storagePath + "/scanner";
                                                parent = new File(parentPath);
                                                if (!parent.exists()) {
                                                    parent.mkdirs();
                                                }
                                                newFile = new File(parent, rename);
                                            }

                                            // The original location is taken: append a free "(n)" suffix.
                                            if (newFile.exists()) {
                                                int i = 0;
                                                boolean isFolder = rename.endsWith("_FOLDER");
                                                String folderName = rename.replace("_FOLDER", "");
                                                // Folder example: if Scan_FOLDER and Scan(1)_FOLDER
                                                // are taken, the loop stops at Scan(2)_FOLDER.
                                                if (isFolder){
                                                    while (newFile.exists()) {
                                                        i++;
                                                        rename = folderName + "(" + i + ")";
                                                        newFile = new File(parentPath, rename + "_FOLDER");
                                                    }
                                                    moveFile(oldFile, newFile);
                                                }else {
                                                    // The counter is added after the whole name,
                                                    // extension included: report.pdf becomes
                                                    // report.pdf(1).
                                                    while (newFile.exists()) {
                                                        i++;
                                                        String newName = rename + "(" + i + ")";
                                                        newFile = new File(parentPath, newName);
                                                    }
                                                    moveFile(oldFile, newFile);
                                                }
                                            } else {
                                                moveFile(oldFile, newFile);
                                            }
                                        }
                                    }

                                } else {
                                    // Fax: it stays in its folder only if a folder with item.hint
                                    // as folderID exists and is neither deleted nor trashed;
                                    // otherwise folderID is cleared below.
                                    String sqlF = "select uuid from Folder where folderID = '" + item.hint + "' "
                                            + "and isDelete is not 1 and toTrash is not 1";
                                    Cursor cursorF = database.rawQuery(sqlF, null);
                                    int folderCount = cursorF.getCount();
                                    cursorF.close();
                                    boolean inFolder = folderCount > 0;

                                    ContentValues values = new ContentValues();
                                    values.put("toTrash", 0);
                                    values.put("isDelete", 0);
                                    values.put("updateAt", nTime);
                                    values.put("upload", 0);
                                    // Records whether the fax went back into its folder, as worked
                                    // out from the count above.
                                    values.put("infolder", inFolder);
                                    if (!inFolder) {
                                        values.put("folderID", "");
                                    }

                                    database.update("Faxinfo", values, "uuid = ?", new String[]{entryId + ""});

                                    // Queued for upload only when faxid parses to a positive
                                    // number.
                                    String title = item.title;
                                    int id = 0;
                                    try {
                                        id = Integer.parseInt(title);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (id > 0) {
                                        fileIds.add(entryId);
                                    }
                                }
                            } else {
                                // Folder: looks for a free name within the same type by adding "
                                // (n)" with a space. Example: if Work and Work (1) exist, the name
                                // becomes Work (2).
                                String folderName = item.source;
                                int folderType = item.version;
                                String uuid = item.title;
                                int i = 1;
                                boolean exists = FaxDao.folderExists(database, folderName, folderType);
                                String newName = folderName;
                                while (exists){
                                    newName = folderName + " (" + i + ")";
                                    exists = FaxDao.folderExists(database, newName, folderType);
                                    i ++;
                                }

                                // The new name is bound as a parameter; nTime and the uuid are
                                // written into the statement directly.
                                String sql = "update Folder set toTrash = 0, isDelete = 0, updateAt = "
                                        + nTime + ", upload = 0, name = ? where uuid = " + entryId + "";
                                database.execSQL(sql, new Object[]{newName});

                                folderIds.add(entryId);

                                // The faxes of this folder that went to the trash at or after the
                                // folder's own deletion time come back with it. Faxes trashed
                                // earlier stay in the trash.
                                String timeFormat = AppUtils.formatUtcTimestamp(time);
                                Log.e("restore folder time", timeFormat + " ");
                                String sql3 = "select uuid, path, updateAt from Faxinfo where folderID = '" + uuid +
                                        "' and toTrash = 1 and updateAt >= " + timeFormat;
                                Cursor cursorO = database.rawQuery(sql3, null);
                                Log.e("restore fax in foleer", cursorO.getCount() + "  ");
                                while (cursorO.moveToNext()) {
                                    int id = cursorO.getInt(0);
                                    Log.e("restore fax in foleer", cursorO.getLong(2) + "  ");

                                        String sq4 = "update Faxinfo set toTrash = 0, isDelete = 0, updateAt = "
                                                + nTime + ", upload = 0 where uuid = " + id;
                                        database.execSQL(sq4);
                                        fileIds.add(id);

                                }
                                cursorO.close();
                            }
                        }
                        // Posted before the uploads, so the list refreshes and the dialog closes
                        // without waiting on the network.
                        handler.sendEmptyMessage(1);

                        // Each restored folder is read back from its row, so the new name is what
                        // gets uploaded. It is sent as an AwFaxTable of type 1, and a failure is
                        // logged without stopping the next folder.
                        for (int id: folderIds){
                            String sql = "select * from Folder where uuid = " + id;
                            Cursor cursor = database.rawQuery(sql, null);
                            if (cursor.getCount() > 0){
                                cursor.moveToFirst();
                                long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                                int type = cursor.getInt(cursor.getColumnIndex("type"));
                                String uuid = cursor.getString(cursor.getColumnIndex("folderID"));
                                String name = cursor.getString(cursor.getColumnIndex("name"));

                                AwFaxTable awFaxTable = new AwFaxTable();
                                awFaxTable.setFaxID(uuid);
                                awFaxTable.setFolderType(type);
                                awFaxTable.setDate(createTime + "");
                                awFaxTable.setIsDelete(0);
                                awFaxTable.setToTrash(0);
                                awFaxTable.setType(1);
                                awFaxTable.setUserID(userId);
                                awFaxTable.setPath(name);
                                String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                awFaxTable.setUpdateAt(updateAt);
                                try {
                                    AwDbUtils.insertFax(awFaxTable);
                                    // The folder is marked uploaded only after insertFax returns
                                    // without throwing.
                                    FaxDao.markFolderUploadedById(database, uuid, updateAt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            cursor.close();
                        }

                        // Each queued fax is read back by uuid and uploaded as type 0 with its
                        // current column values, which are read by position from the cursor that
                        // queryFaxByUuid returns.
                        for (int id : fileIds) {
                            Cursor cursor = FaxDao.queryFaxByUuid(database, id);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                String date = cursor.getString(1);
                                int pages = cursor.getInt(2);
                                int cost = cursor.getInt(3);
                                String toName = cursor.getString(4);
                                int hasCover = cursor.getInt(5);
                                int status = cursor.getInt(6);
                                String comment = cursor.getString(7);
                                String subject = cursor.getString(8);
                                String path = cursor.getString(9);
                                String toNumber = cursor.getString(10);
                                String areaCode = cursor.getString(11);
                                String faxID = cursor.getString(12);
                                String fromName = cursor.getString(13);
                                String fromNumber = cursor.getString(14);
                                String email = cursor.getString(15);
                                int isInterfax = cursor.getInt(16);
                                int isClear = cursor.getInt(17);
                                String thumbnail = cursor.getString(18);
                                int isFolder = cursor.getInt(19);
                                String notice = cursor.getString(20);
                                int dbUpload = cursor.getInt(23);
                                String error = cursor.getString(26);
                                String folderID = cursor.getString(27);
                                long deliverAt = cursor.getLong(30);

                                AwFaxTable fax = new AwFaxTable();
                                fax.setFaxID(faxID);
                                fax.setUserID(userId);
                                fax.setDate(date);
                                fax.setPages(pages);
                                fax.setCost(cost);
                                fax.setToName(toName);
                                fax.setHasCover(hasCover);
                                fax.setStatus(status);
                                fax.setComment(comment);
                                fax.setSubject(subject);
                                fax.setPath(path);
                                fax.setToNumber(toNumber);
                                fax.setAreaCode(areaCode);
                                fax.setFromName(fromName);
                                fax.setFromNumber(fromNumber);
                                fax.setEmail(email);
                                fax.setIsInterfax(isInterfax);
                                fax.setIsClear(isClear);
                                fax.setThumbnail(thumbnail);
                                fax.setInFolder(isFolder);
                                fax.setNotice(notice);
                                fax.setFolderID(folderID);
                                fax.setError(error);
                                fax.setIsDelete(0);
                                fax.setType(0);
                                fax.setToTrash(0);
                                fax.setDeliveredAt(deliverAt);
                                String upload = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                fax.setUpdateAt(upload);
                                try {
                                    AwDbUtils.insertFax(fax);
                                    // Runs only after insertFax succeeds. If parsing the formatted
                                    // time as a long throws, the error is logged and the loop
                                    // moves to the next fax.
                                    FaxDao.markFaxUploaded(database, Long.parseLong(id + ""), Long.parseLong(upload));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            cursor.close();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Creates any missing parent directories of newFile, then renames oldFile onto it; restore
     * calls it only after choosing a target that does not exist.
     */
    public void moveFile(File oldFile, File newFile) {
        String newPath = newFile.getParent();
        File path = new File(newPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        oldFile.renameTo(newFile);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops message 1 from touching the dialog; the adapter's executor is shut down next.
        isDestroyed = true;
        adapter.executor.shutdown();
    }

}
