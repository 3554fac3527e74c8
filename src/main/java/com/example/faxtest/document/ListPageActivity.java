/*
 * Shows one document's pages in a three-column grid and lets the user select pages to delete,
 * share or move to another document. onCreate builds three parallel structures from the shared
 * PageStore list (pages, 1-based page numbers and per-page image records), then hands a refresh
 * task to a single-thread executor. The menu items exist only after onCreateOptionsMenu, so
 * updateSelectMode and setActionsEnabled must cope with them being null. Selection state lives in
 * selectedPositions, allSelected and selectMode, and is pushed to the adapter each time it
 * changes. Moving pages renames image files on disk, deletes both PDFs and finishes with a result
 * code that tells the caller whether anything is left.
 */
package com.example.faxtest.document;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.SendFaxActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.EditPicAdapter;
import app.base.StatusBarActivity;
import app.document.listeners.DeletePagesListener;
import app.document.listeners.NewDocItemClickListener;
import app.document.listeners.RefreshListRunnable;
import app.document.listeners.SimpleListAdapter;
import app.model.ImageRecord;
import app.model.PdfRenderState;
import app.util.AppUtils;
import app.util.DocumentHelper;
import app.util.ItemListener;
import app.util.ListPageClickHandler;
import model.PageStore;

/**
 * The page grid of one document (opened from the document editor with "folder_name", "size" and
 * "folder_path"; its pages come through PageStore). A tap returns that page's position (850, or
 * RESULT_OK when pages changed); a long press starts selecting pages, which can then be deleted,
 * shared or moved into another document. Result 851 means the whole document was deleted.
 */
public class ListPageActivity extends StatusBarActivity {

    /**
     * Filled in onCreate; rootPath is the app data path where openPdf writes its copy, and
     * folderPath is compared as a plain string when move targets are listed.
     */
    public String rootPath, folderPath, docName, sizeText;
    /**
     * Same list object as PageStore's, so removals made in moveToFolder also change the shared
     * store.
     */
    public ArrayList<PdfRenderState> pages;
    /** 1-based page numbers of the document's PDF that are still kept. */
    public List<Integer> pageNumbers = new ArrayList<>();
    /** Selected pages, each a 0-based position as a string. */
    public ArrayList<String> selectedPositions = new ArrayList<>();
    /**
     * changed decides whether Up reports RESULT_OK; useExistingPdf records, for the share
     * listeners, whether every page was selected.
     */
    public boolean allSelected, selectMode, changed, useExistingPdf;
    public EditPicAdapter adapter;
    public Toolbar toolbar;
    public MenuItem selectAllItem, shareItem, moveItem, deleteItem;
    /**
     * Runs tasks one at a time in the order submitted, off the main thread; it is shut down in
     * onDestroy.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Move targets: index 0 is "new document", then the documents under the scanner root. */
    public ArrayList<ImageRecord> folders = new ArrayList<>();
    /** One record per page; name is the page image path. */
    public ArrayList<ImageRecord> imageRecords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        rootPath = AppUtils.getFileDataPath(this);
        Intent intent = getIntent();
        docName = intent.getStringExtra("folder_name");
        sizeText = intent.getStringExtra("size");
        folderPath = intent.getStringExtra("folder_path");
        // The cast requires PageStore to hold an ArrayList, and it keeps a reference to that list
        // rather than a copy.
        pages = (ArrayList<PdfRenderState>) PageStore.getInstance().pages;
        // Page i gets number i + 1, so three pages give 1, 2 and 3; each record is named after the
        // page title, which is its image path.
        for (int i = 0; i < pages.size(); i++) {
            pageNumbers.add(i + 1);
            ImageRecord record = new ImageRecord();
            record.name = pages.get(i).title;
            imageRecords.add(record);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(docName);
        toolbar.setSubtitle(sizeText);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new EditPicAdapter(this, AppUtils.getScreenWidth(this));
        // The adapter gets its own list, so removing entries from pages does not alter what it
        // holds.
        adapter.pics = new ArrayList<>(pages);
        adapter.longClickListener = new ListPageClickCallback(this);
        adapter.itemListener = new ListPageLongClickCallback(this);
        recyclerView.setAdapter(adapter);
        executor.execute(new RefreshListRunnable(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        adapter.executor.shutdown();
        executor.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_page, menu);
        selectAllItem = menu.findItem(R.id.select);
        shareItem = menu.findItem(R.id.share);
        moveItem = menu.findItem(R.id.move);
        deleteItem = menu.findItem(R.id.delete);
        // The menu is built after onCreate, so its item visibility is synced with the current
        // select mode here.
        updateSelectMode(selectMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // In select mode, Up only leaves that mode; a second Up finishes the screen, reporting
        // RESULT_OK only if pages changed.
        if (id == android.R.id.home) {
            if (selectMode) {
                updateSelectMode(false);
            } else {
                if (changed) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        } else if (id == R.id.select) {
            // Toggles between all and none; for four pages the list becomes "0", "1", "2", "3",
            // while deselecting leaves it empty and disables the actions.
            allSelected = !allSelected;
            selectedPositions.clear();
            if (allSelected) {
                for (int i = 0; i < pages.size(); i++) {
                    selectedPositions.add("" + i);
                }
            }
            selectAllItem.setTitle(allSelected ? R.string.deselect_all : R.string.select_all);
            adapter.selectAll = allSelected;
            adapter.setSelectedPages(selectedPositions);
            adapter.notifyDataSetChanged();
            setActionsEnabled(selectedPositions.size() > 0);
            // The title shows the count before the word, for example "4 " followed by the select
            // string.
            toolbar.setTitle(selectedPositions.size() + " " + getResources().getString(R.string.select));
        } else if (id == R.id.delete) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_doc_notice)
                    .setPositiveButton(R.string.sure, new DeletePagesListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else if (id == R.id.share) {
            // Must be set before the dialog opens, because its listeners read it.
            useExistingPdf = allSelected;
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_doc, null);
            Dialog dialog = new AlertDialog.Builder(this).setView(view).create();
            view.findViewById(R.id.rb_pdf).setOnClickListener(new app.document.listeners.SharePdfClickListener(this, dialog));
            view.findViewById(R.id.rb_jpg).setOnClickListener(new app.document.listeners.ShareSelectedImagesClickListener(this, dialog));
            view.findViewById(R.id.send_btn).setOnClickListener(new app.document.listeners.OpenPdfListClickListener(this, dialog));
            dialog.show();
        } else if (id == R.id.move) {
            View view = LayoutInflater.from(this).inflate(R.layout.simple_list_dialog_layout, null);
            Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.select_folder).setView(view).create();
            ListView listView = view.findViewById(R.id.listview);
            listView.setAdapter(new SimpleListAdapter(this, folders, 0));
            listView.setOnItemClickListener(new NewDocItemClickListener(this, dialog));
            dialog.show();
        }
        // Every branch falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /** Enters or leaves select mode; leaving clears the selection. */
    public final void updateSelectMode(boolean select) {
        selectMode = select;
        // Entering keeps any positions already collected, so the title can show a nonzero count
        // right away.
        if (!select) {
            selectedPositions.clear();
            allSelected = false;
            toolbar.setTitle(docName);
        } else {
            toolbar.setTitle(selectedPositions.size() + " " + getResources().getString(R.string.select));
        }
        adapter.editMode = select;
        adapter.selectAll = allSelected;
        adapter.setSelectedPages(selectedPositions);
        adapter.notifyDataSetChanged();
        // Null until the menu is inflated; the title is reset because allSelected may have been
        // left true.
        if (selectAllItem != null) {
            selectAllItem.setVisible(select);
            selectAllItem.setTitle(R.string.select_all);
        }
        // Actions are enabled only in select mode with at least one page chosen.
        setActionsEnabled(select && selectedPositions.size() > 0);
    }

    /** Share, move and delete act on the selection, so they are enabled only while one exists. */
    public final void setActionsEnabled(boolean enabled) {
        // All four items are assigned together in onCreateOptionsMenu, so checking one covers the
        // rest.
        if (shareItem == null) {
            return;
        }
        shareItem.setVisible(selectMode);
        moveItem.setVisible(selectMode);
        deleteItem.setVisible(selectMode);
        shareItem.setEnabled(enabled);
        moveItem.setEnabled(enabled);
        deleteItem.setEnabled(enabled);
    }

    /**
     * Adds every document under scannerPath (nested folders included), except this one, to the
     * move targets after the "new document" entry; label is the document's path and height its
     * page count.
     */
    public final void loadList(String scannerPath) {
        // listFiles returns null if the path is not a readable directory; nothing is added then.
        File[] children = new File(scannerPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.isDirectory()) {
                continue;
            }
            // Directories ending in "_FOLDER" are containers searched recursively; any other
            // directory is a document, skipped when it is this one.
            if (child.getName().endsWith("_FOLDER")) {
                loadList(child.getPath());
            } else if (!child.getPath().equals(folderPath)) {
                File[] images = child.listFiles(new JpgFilter());
                // Only directories holding at least one jpg count; five images give height 5.
                if (images != null && images.length > 0) {
                    ImageRecord record = new ImageRecord();
                    record.name = child.getName();
                    record.label = child.getPath();
                    record.height = images.length;
                    folders.add(record);
                }
            }
        }
    }

    /**
     * Moves the selected page images into the document dir, numbered after its count pages, and
     * drops them from this document. Both PDFs are removed so they are rebuilt from the images.
     * Runs on the executor; the screen then closes with RESULT_OK.
     */
    public static void moveToFolder(final ListPageActivity activity, String dir, int count) {
        File target = new File(dir);
        // Creates the target when it does not exist yet, as for a new document.
        target.mkdirs();
        ArrayList<Integer> positions = new ArrayList<>();
        for (String s : activity.selectedPositions) {
            positions.add(Integer.parseInt(s));
        }
        // Numeric sort keeps pages in document order; sorting the strings would put "10" before
        // "2".
        Collections.sort(positions);
        // Moved pages are numbered after the target's existing ones: with count 5 they become 5,
        // 6, and so on.
        int index = count;
        ArrayList<PdfRenderState> moved = new ArrayList<>();
        for (int position : positions) {
            PdfRenderState page = activity.pages.get(position);
            File image = new File(page.title);
            // The name is split on underscores and its third part is kept, so "a_3_2.jpg" keeps
            // "2.jpg"; names with fewer parts get "1.jpg".
            String[] parts = image.getName().split("_");
            String size = parts.length >= 3 ? parts[2] : "1.jpg";
            image.renameTo(new File(target, AppUtils.formatTimestampCompact(System.currentTimeMillis()) + "_" + index + "_" + size));
            index++;
            moved.add(page);
        }
        // Every page object is read by position before any is removed, so the indexes stay valid
        // until this point.
        activity.pages.removeAll(moved);
        // Deletes the target's PDF, named after its directory, and this document's PDF, named
        // after docName.
        new File(target, target.getName() + ".pdf").delete();
        new File(activity.folderPath, activity.docName + ".pdf").delete();
        File[] rest = new File(activity.folderPath).listFiles(new JpgFilter());
        // With no jpg left, the whole document folder is deleted and the result is 851.
        if (rest == null || rest.length == 0) {
            AppUtils.deleteRecursively(activity.folderPath);
        } else {
            // the pages left keep their order and are numbered from 0 again
            List<File> files = Arrays.asList(rest);
            // Files are ordered by DocumentHelper.fileComparator, then renumbered; "a_0_x" and
            // "a_2_y" become "a_0_x" and "a_1_y". Names with fewer than three parts are left as
            // they are.
            Collections.sort(files, DocumentHelper.fileComparator);
            for (int i = 0; i < files.size(); i++) {
                String[] parts = files.get(i).getName().split("_");
                if (parts.length >= 3) {
                    files.get(i).renameTo(new File(activity.folderPath, parts[0] + "_" + i + "_" + parts[2]));
                }
            }
        }
        // This method runs on the executor, so setting the result and finishing are posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setResult(rest == null || rest.length == 0 ? 851 : RESULT_OK);
                activity.finish();
            }
        });
    }

    /** Hands a PDF of the chosen pages to the send screen, as a copy under the data folder. */
    public static void openPdf(ListPageActivity activity, String path) {
        // The copy is named from the current time, so separate sends do not overwrite each other.
        String copyPath = activity.rootPath + "/" + AppUtils.formatFileTime(System.currentTimeMillis()) + ".pdf";
        try {
            FileInputStream input = new FileInputStream(path);
            FileOutputStream output = new FileOutputStream(copyPath);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(activity, SendFaxActivity.class);
        intent.putExtra("path", copyPath);
        intent.putExtra("justPdf", true);
        // The compose screen that is open takes the pages (its onNewIntent) and keeps its recipient.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started with request code 605.
        activity.startActivityForResult(intent, 605);
    }

    private static final class JpgFilter implements java.io.FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Accepts only names ending in ".jpg".
            return name.endsWith(".jpg") && !TextUtils.isEmpty(name);
        }
    }

    /** Tap on a page; held in the adapter's longClickListener field (PageItemClickListener). */
    public static final class ListPageClickCallback implements ListPageClickHandler {
        /**
         * Activity whose pages and selection the callback works on.
         */
        public final ListPageActivity activity;

        public ListPageClickCallback(ListPageActivity activity) {
            this.activity = activity;
        }
    }

    /** Long press on a page; held in the adapter's itemListener field (PageItemLongClickListener). */
    public static final class ListPageLongClickCallback implements ItemListener {
        /**
         * Activity whose select mode the long press acts on.
         */
        public final ListPageActivity activity;

        public ListPageLongClickCallback(ListPageActivity activity) {
            this.activity = activity;
        }
    }
}
