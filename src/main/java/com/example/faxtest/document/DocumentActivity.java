/*
 * Runs the scanner document screen for one folder of a directory tree under rootPath/scanner. In
 * that tree, directories ending in _FOLDER are folders, and other directories are documents that
 * hold page images and a combined PDF. Listing runs on an executor: refreshDocumentList fills
 * allDocs and the counters, then the main-thread handler binds them to the adapter, while search
 * filters a whole-tree snapshot and posts a second message. Taps in select mode fill selectedDocs,
 * which decides which menu actions are enabled; share, delete to Trash, merge, move and new folder
 * act on the files and then reload. Encrypted documents are opened, shared, deleted or merged only
 * after biometrics or the passcode pad when a passcode is stored, and code that touches menu items
 * needs onCreateOptionsMenu to have run.
 */
package com.example.faxtest.document;

import app.document.listeners.FolderPickListener;
import app.document.listeners.RenameClickListener;
import app.document.listeners.SimpleListAdapter;
import app.document.listeners.SortByDateClickListener;
import app.document.listeners.SortByNameClickListener;
import app.base.StatusBarActivity;
import app.model.ImageRecord;
import app.util.AppUtils;
import app.util.DocumentHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.convert.MediaItem;
import app.crop.PermissionHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricManager;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_CameraPreview;
import com.example.faxtest.Activity_Detect;
import com.example.faxtest.MyApplication;
import com.example.faxtest.fragment.BackupActivity;
import com.example.faxtest.view.gallery.LocalAlbumDetail;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the camera, select-all, PDF, image
 * and new-folder buttons registered in onCreate.
 */
public class DocumentActivity extends StatusBarActivity implements View.OnClickListener {
    public RelativeLayout contentLayout;
    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    public LinearLayout noDataView, subToolbar;
    public AppBarLayout appBar;
    public CheckBox selectAllBox;
    public Toolbar toolbar;
    public ImageView addPdfButton, addImageButton, newFolderButton;
    public TextView countView, newDocButton;
    public GridLayoutManager gridLayoutManager;
    public LinearLayoutManager linearLayoutManager;
    public MenuItem searchItem, shareItem, deleteItem, listItem, moveItem, mergeItem, renameItem, backupItem, sortItem;
    public SearchView searchView;
    public Menu menu;
    /**
     * selectMode is on while taps toggle selection, and searchActive while the search action view
     * is expanded. dataChanged makes back or home return RESULT_OK, and skipCollapse lets one
     * search collapse be ignored after back leaves select mode.
     */
    public boolean selectMode = false, isScannerRoot = false, searchActive, dataChanged, skipCollapse;
    /**
     * totalCount sums the documents in this folder and in all nested folders, and itemCount is the
     * subtitle count. folderCount and documentCount are the direct children shown, and
     * moveFolderCount is the number of real move targets.
     */
    public int nightMode = 0, searchMaxWidth, totalCount, appTheme, sortType = 0, folderCount = 0, layoutType = 0, documentCount = 0, itemCount = 0, moveFolderCount = 0;
    public Typeface typeface;
    public String searchQuery, scannerPath, rootPath, folderTitle, storagePermission;
    /**
     * allDocs holds the current folder's rows including header rows, searchResults the filtered
     * whole-tree documents, selectedDocs the rows picked in select mode, folderTargets the move
     * dialog rows, and searchSourceDocs the last whole-tree snapshot.
     */
    public ArrayList<ImageRecord> allDocs, searchResults, selectedDocs, folderTargets, searchSourceDocs;
    public SharedPreferences prefs;
    public boolean allSelected = false;
    public DocumentAdapter adapter;
    public String currentPath, subtitle;
    public FirebaseAnalytics analytics;
    public static final int defaultFlag = 0;
    public MyApplication app;
    public SQLiteDatabase database;
    /**
     * pdfFilter picks page images inside a document directory and folderFilter picks user folders;
     * every listing pass reuses both.
     */
    public ImageFileFilter pdfFilter = new ImageFileFilter();
    public FolderFileFilter folderFilter = new FolderFileFilter();
    /**
     * Shared by the listing, search and move-target tasks; onCreate creates it with two threads,
     * so two of these tasks can run at the same time.
     */
    public ExecutorService executor;

    /**
     * Receives the outcome of PermissionHelper.requestPermission; openScanner asks with code 4,
     * and this listener handles 4 and 7, any other result doing nothing.
     */
    public PermissionHelper.PermissionCallback scanListener = new PermissionHelper.PermissionCallback() {
        @Override
        public void onResult(int result) {
            // Result 7 opens the system picker for one or more PDFs; the choice comes back to
            // onActivityResult under 860.
            if (result == 7) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Choose file"), 860);
            } else if (result == 4) {
                // Result 4 starts the camera preview with the current folder as parent, and its
                // return is handled under 750.
                Intent intent1 = new Intent("new_scan");
                intent1.putExtra("parent_path", currentPath);
                intent1.setClass(DocumentActivity.this, Activity_CameraPreview.class);
                startActivityForResult(intent1, 750);
            }
        }
    };

    /**
     * Adds equal left and right insets to folder and document cells in grid mode; header rows,
     * which span the full row, get none.
     */
    private class GridDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The adapter position is used to look up the view type, so the inset follows the kind
            // of row rather than the child index.
            int pos = parent.getChildAdapterPosition(view);
            int type = adapter.getItemViewType(pos);

            // 1 = document item, 0 = folder item
            if (type == 1 || type == 0) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.doc_grid_decoration);
                outRect.left = getResources().getDimensionPixelSize(R.dimen.doc_grid_decoration);
            }
        }
    }

    public GridDecoration gridDecoration = new GridDecoration();

    /**
     * Accepts page images: names ending in .jpg that contain no ss_ anywhere, so such images are
     * neither counted nor used for covers or PDFs.
     */
    private static class ImageFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            boolean endName = name.endsWith(".jpg");
            return endName && !name.contains("ss_");
        }
    }

    /**
     * Accepts a name only when it ends with _FOLDER; any such name holds an underscore, so the
     * scan returns true at the first one, and it returns false for every other name.
     */
    private static class FolderFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            for (int length = name.length(), i = 0; i < length; i++) {
                char c = name.charAt(i);
                if (c == '_') {
                    if (name.endsWith("_FOLDER")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the UI
     * thread; background tasks send 0 after a listing and 2 after a search.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 follows refreshDocumentList: it shows the empty view or the sort item,
                // updates the counts and subtitle, reapplies the stored layout and rebinds the
                // adapter with the selection cleared.
                case 0:
                    if (allDocs.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        // The menu is created separately from this message, so sortItem may still
                        // be null when the first listing finishes.
                        if (sortItem != null) {
                            sortItem.setVisible(true);
                        }
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        if (sortItem != null) {
                            sortItem.setVisible(false);
                        }
                    }
                    countView.setText(totalCount + "");
                    // The total badge is hidden while selecting or searching, even when documents
                    // exist.
                    if (totalCount > 0 && !selectMode && !searchActive) {
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }

                    // At the scanner root the toolbar keeps its title with no subtitle; in nested
                    // folders the subtitle counts documents. For example, itemCount 1 takes the
                    // singular string and itemCount 5 the plural one.
                    if (!isScannerRoot) {
                        if (itemCount > 1) {
                            subtitle = itemCount + " " + getResources().getString(R.string.docs);
                        } else {
                            subtitle = itemCount + " " + getResources().getString(R.string.doc);
                        }
                        toolbar.setSubtitle(subtitle);
                    }


                    // The layout is reread from preferences because another screen may have
                    // toggled it.
                    layoutType = prefs.getInt("list_layout_type", 0);
                    applyLayoutType(layoutType);
                    adapter.gridMode = layoutType;
                    adapter.setItems(allDocs);
                    selectedDocs.clear();
                    // selectionMode -1 is what every exit from select mode sets, so a fresh
                    // listing never shows an old selection.
                    adapter.selectionMode = -1;
                    // Setting the adapter again makes the RecyclerView rebind with the layout
                    // manager just applied.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                // Message 2 follows a search: only the count badge and the shown items change, and
                // allDocs is untouched, so collapsing the search can restore it.
                case 2:
                    countView.setText(totalCount + "");
                    if (totalCount > 0 && !selectMode) {
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                    adapter.setItems(searchResults);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Filters documents from the whole scanner tree on every change to the text; submitting is
     * left to the default handling.
     */
    private class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // The query is lowercased and stripped of spaces. Typing Tax 2B gives tax2b, which
            // matches any name whose lowercase form contains tax2b.
            String content = query.toLowerCase();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < content.length(); i++) {
                char next = content.charAt(i);
                if (next != ' ') {
                    builder.append(next);
                }
            }
            searchQuery = builder.toString();
            // Reading the tree and filtering happen on the executor; only the finished list is
            // posted to the UI thread through message 2.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The tree is reread for each change, so documents added since the search
                    // opened are found.
                    searchSourceDocs = loadScannerDocs(DocumentActivity.this);

                    ArrayList<ImageRecord> tempResults = new ArrayList<>();
                    // An empty query, or one made only of spaces, shows every document in the
                    // tree.
                    if (!TextUtils.isEmpty(searchQuery) && searchSourceDocs.size() > 0) {
                        for (ImageRecord doc : searchSourceDocs) {
                            String tag = doc.name.toLowerCase();
                            if (tag.contains(searchQuery)) {
                                tempResults.add(doc);
                            }
                        }
                    } else {
                        tempResults.addAll(searchSourceDocs);
                    }

                    // searchResults is replaced only after filtering ends, so it is not refilled
                    // while the loop is still matching names.
                    searchResults.clear();
                    searchResults.addAll(tempResults);

                    handler.sendEmptyMessage(2);
                }
            });

            return false;
        }
    }

    public SearchQueryListener queryListener = new SearchQueryListener();


    /**
     * Lists every document under rootPath/scanner, including those in nested folders, with no
     * header rows; a missing scanner directory gives an empty list.
     */
    public static ArrayList<ImageRecord> loadScannerDocs(DocumentActivity activity) {
        ArrayList<ImageRecord> files = new ArrayList<>();
        String scannerPath = activity.rootPath + "/scanner";
        File scannerDir = new File(scannerPath);
        if (scannerDir.exists()) {
            files = activity.listDocuments(scannerDir);
        }

        return files;
    }

    /**
     * Orders by name with String.compareTo, so the order is case-sensitive and capital letters
     * come before lowercase ones.
     */
    private static class NameComparator implements Comparator<ImageRecord> {
        @Override
        public int compare(ImageRecord f1, ImageRecord f2) {
            return f1.name.compareTo(f2.name);
        }
    }

    /**
     * Orders newest first: timestamps 200 and 100 compare as -1, which places 200 ahead.
     */
    private static class DateComparator implements Comparator<ImageRecord> {
        @Override
        public int compare(ImageRecord f1, ImageRecord f2) {
            if (f1.timestamp > f2.timestamp) {
                return -1;
            } else if (f1.timestamp < f2.timestamp) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public DateComparator dateComparator = new DateComparator();

    public NameComparator nameComparator = new NameComparator();

    private class NotNowClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private class GoSettingsNotNowListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the new-folder dialog from its own cancel view, which is not one of the dialog's
     * buttons.
     */
    private class DismissClickListener implements View.OnClickListener {

        private final Dialog dialog;

        public DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Scans currentPath one level deep and rebuilds allDocs as an optional folder header and its
     * folders, then an optional document header and its documents, each group sorted by sortType.
     * It resets and recomputes itemCount, totalCount, folderCount and documentCount, and builds
     * the combined PDF of any document that lacks one. In this class it runs only inside executor
     * tasks.
     */
    public static void refreshDocumentList(DocumentActivity activity) {

        // Rows use ImageRecord fields as follows: width is the row type, label the directory path,
        // height the page or nested document count, position the encrypted flag, key the cover
        // image and timestamp the directory's last-modified time.
        ArrayList<ImageRecord> folders = new ArrayList<>();
        ArrayList<ImageRecord> docs = new ArrayList<>();
        activity.itemCount = 0;
        activity.totalCount = 0;

        File dir = new File(activity.currentPath);
        if (dir.exists()) {
            // listFiles returns null on an I/O error or when the path is not a directory, and then
            // allDocs is left unchanged.
            File[] child = dir.listFiles();
            if (child != null) {
                for (File sub : child) {
                    // Plain files directly in this folder are ignored; only directories become
                    // rows.
                    if (sub.isDirectory()) {
                        String name = sub.getName();
                        long modifyDate = sub.lastModified();
                        String path = sub.getPath();

                        // item types: 0 folder, 1 document, 2 folder header, 3 document header
                        if (name.endsWith("_FOLDER")) {
                            // countDocuments walks the whole folder tree, so a folder row shows
                            // its nested document total and is marked encrypted if any document
                            // inside it is.
                            HashMap<String, Integer> countAndEncode = (HashMap<String, Integer>) activity.countDocuments(sub);
                            int count = countAndEncode.get("count");
                            int isEncode = countAndEncode.get("encode");
                            activity.totalCount = activity.totalCount + count;

                            ImageRecord item = new ImageRecord();
                            item.width = 0;
                            item.timestamp = modifyDate;
                            // The display name drops the suffix, so Receipts_FOLDER is shown as
                            // Receipts.
                            item.name = name.substring(0, name.lastIndexOf("_FOLDER"));
                            item.label = path;
                            item.height = count;
                            item.position = isEncode;
                            folders.add(item);

                            // itemCount grows by every document inside nested folders, so in a
                            // nested folder the subtitle counts the whole subtree.
                            activity.itemCount = activity.itemCount + count;
                        } else {
                            // Any other directory is a document; one with no accepted page images
                            // gets no row and no PDF.
                            File[] pdfFiles = sub.listFiles(activity.pdfFilter);
                            if (pdfFiles != null) {
                                int length = pdfFiles.length;
                                if (length > 0) {
                                    List<File> pdfPathList = Arrays.asList(pdfFiles);
                                    // Pages are sorted with DocumentHelper.fileComparator, and the
                                    // first one after sorting supplies the cover image.
                                    Collections.sort(pdfPathList, DocumentHelper.fileComparator);
                                    String coverPath = pdfPathList.get(0).getPath();

                                    // The document's settings give its encrypted flag, which is 0
                                    // when isEncode is absent.
                                    int isEncode = DocumentHelper.readSettings(sub.getPath()).optInt("isEncode", 0);
                                    ImageRecord item = new ImageRecord();
                                    item.width = 1;
                                    item.timestamp = modifyDate;
                                    item.key = coverPath;
                                    item.height = length;
                                    item.name = name;
                                    item.label = path;
                                    item.position = isEncode;
                                    docs.add(item);
                                    // At the scanner root only folder contents add to itemCount;
                                    // no subtitle is shown there anyway.
                                    if (!activity.isScannerRoot) {
                                        activity.itemCount = activity.itemCount + 1;
                                    }
                                    // The combined PDF is named after the document directory and
                                    // is built only when absent, so an existing file is kept as it
                                    // is.
                                    File targetFile = new File(sub, sub.getName() + ".pdf");
                                    if (!targetFile.exists()) {
                                        try {
                                            File tempDir;
                                            // The A4 size is only the outer document's default;
                                            // PdfSmartCopy copies each page with its own size.
                                            Document document = new Document(PageSize.A4);
                                            PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(targetFile));
                                            document.open();
                                            for (File imgNode : pdfPathList) {
                                                // A page image name is split on underscores, and its
                                                // third part must be an integer page type. For
                                                // example, a_3_1.jpg gives the parts a, 3 and 1, and
                                                // so type 1; a name with fewer parts, or with no
                                                // number there, throws and ends the build.
                                                String[] pageSplit = imgNode.getName().replace(".jpg", "").split("_");
                                                int type = Integer.parseInt(pageSplit[2]);
                                                Rectangle rect = AppUtils.getPageSize(type);

                                                tempDir = sub;
                                                // Each page is first written to its own one-page PDF
                                                // in the document directory, named by the current
                                                // time in milliseconds, and that file is removed
                                                // after it is appended.
                                                String tempFilePath = tempDir.getPath() + "/" + System.currentTimeMillis();
                                                Document tempDoc = new Document(rect);
                                                PdfWriter.getInstance(tempDoc, new FileOutputStream(tempFilePath));
                                                tempDoc.open();

                                                Image imgPage = Image.getInstance(imgNode.getPath());
                                                // An image as large as the page in either dimension
                                                // is scaled down to fit; smaller images keep their
                                                // size.
                                                if (imgPage.getWidth() >= tempDoc.getPageSize().getWidth() || imgPage.getHeight() >= tempDoc.getPageSize().getHeight()) {
                                                    imgPage.scaleToFit(tempDoc.getPageSize());
                                                }

                                                // The image is centered: on a 595 by 842 page, a 400
                                                // by 300 image sits at left 97.5 and top 271.
                                                float left = (tempDoc.getPageSize().getWidth() - imgPage.getScaledWidth()) / 2;
                                                float top = (tempDoc.getPageSize().getHeight() - imgPage.getScaledHeight()) / 2;
                                                imgPage.setAbsolutePosition(left, top);

                                                tempDoc.add(imgPage);
                                                tempDoc.close();
                                                // The one-page file is read back and appended, which
                                                // lets PdfSmartCopy share identical resources
                                                // between pages.
                                                PdfReader reader = new PdfReader(tempFilePath);
                                                copy.addDocument(reader);
                                                reader.close();

                                                File tempFile = new File(tempFilePath);
                                                if (tempFile.exists()) {
                                                    tempFile.delete();
                                                }
                                            }
                                            document.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // After a failure only an output of zero length is
                                            // removed.
                                            if (targetFile.exists() && targetFile.length() <= 0) {
                                                targetFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // items is built in display order and copied into allDocs at the end, so allDocs
                // is replaced by one clear followed by one add.
                ArrayList<ImageRecord> items = new ArrayList<>();
                activity.folderCount = folders.size();
                if (activity.folderCount > 0) {
                    // sortType 0 sorts newest first; any other value sorts by name.
                    if (activity.sortType == 0) {
                        Collections.sort(folders, activity.dateComparator);
                    } else {
                        Collections.sort(folders, activity.nameComparator);
                    }

                    // A header row carries only its type and label text, such as 1 with the
                    // singular folder string or 4 with the plural one.
                    ImageRecord headItem = new ImageRecord();
                    headItem.width = 2;
                    if (activity.folderCount <= 1) {
                        headItem.name = activity.folderCount + " " + activity.getResources().getString(R.string.folder);
                    } else {
                        headItem.name = activity.folderCount + " " + activity.getResources().getString(R.string.folders);
                    }
                    items.add(headItem);
                    items.addAll(folders);
                }

                activity.documentCount = docs.size();
                // totalCount ends as the documents in nested folders plus this folder's own
                // documents.
                activity.totalCount = activity.totalCount + activity.documentCount;
                if (activity.documentCount > 0) {
                    if (activity.sortType == 0) {
                        Collections.sort(docs, activity.dateComparator);
                    } else {
                        Collections.sort(docs, activity.nameComparator);
                    }

                    ImageRecord headItem = new ImageRecord();
                    headItem.width = 3;
                    if (activity.documentCount <= 1) {
                        headItem.name = activity.documentCount + " " + activity.getResources().getString(R.string.doc);
                    } else {
                        headItem.name = activity.documentCount + " " + activity.getResources().getString(R.string.docs);
                    }
                    items.add(headItem);
                    items.addAll(docs);
                }

                activity.allDocs.clear();
                activity.allDocs.addAll((ArrayList<ImageRecord>) items.clone());
            }
        }
    }

    /**
     * Asks for a name and, when more than one row is selected, merges the selected documents into
     * one document of that name under currentPath. With one or no rows selected it only reloads.
     * An empty name shows a message and merges nothing, but select mode is left in every case.
     */
    public final void showRenameDialog(String name) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this);
        LayoutInflater inflater = LayoutInflater.from(DocumentActivity.this);
        View view = inflater.inflate(R.layout.dialog_edit_txt, null);
        final EditText editText = view.findViewById(R.id.et);
        editText.setHint(R.string.doc_name);
        editText.setText(name);
        editText.selectAll();
        builder.setView(view);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = null;
                if (editText.getText() != null) {
                    newName = editText.getText().toString().trim();
                }
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(DocumentActivity.this, R.string.edit_file_name, Toast.LENGTH_LONG).show();
                } else {
                    DocumentActivity activity = DocumentActivity.this;

                    // The selection is copied so the destination can be moved to the front without
                    // reordering selectedDocs.
                    ArrayList<ImageRecord> files = new ArrayList<>(activity.selectedDocs);
                    merge:
                    if (files.size() > 1) {
                        // The merged document directory has no _FOLDER suffix, so listings treat
                        // it as a document.
                        String foldPath = activity.currentPath + "/" + newName;
                        File destFolder = new File(foldPath);
                        // An existing directory of that name is accepted only when it is itself
                        // one of the selected documents; any other match ends the merge with a
                        // message.
                        if (destFolder.exists()) {
                            boolean invalid = true;
                            for (int i = 0; i < files.size(); i++) {
                                ImageRecord item = files.get(i);
                                if (item.width == 1 && item.label.equals(foldPath)) {
                                    invalid = false;
                                    // The destination is handled first so its own pages are
                                    // numbered before other pages move in.
                                    files.add(0, files.remove(i));
                                    break;
                                }
                            }
                            if (invalid) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.file_exist), Toast.LENGTH_LONG).show();
                                break merge;
                            }
                        } else {
                            // A new name gets a fresh directory, which the loop below fills.
                            destFolder.mkdirs();
                        }
                        File destFile = new File(destFolder, newName + ".pdf");
                        // Pages are combined into temp.pdf first, so every source PDF, the
                        // destination's own included, can still be read while the merged file is
                        // written.
                        File cacheFile = new File(destFolder, "temp.pdf");

                        boolean isEncode = false;
                        int index = 0;
                        try {
                            File tempFile;
                            Document document = new Document(PageSize.A4);
                            PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(cacheFile));
                            document.open();
                            // Only document rows are merged; folder rows in the selection are
                            // passed over.
                            for (int i = 0; i < files.size(); i++) {
                                ImageRecord item = files.get(i);
                                if (item.width == 1) {

                                    String path = item.label;
                                    if (TextUtils.isEmpty(path)) {
                                        continue;
                                    }
                                    // The result is marked encrypted when any merged source was.
                                    if (item.position == 1) {
                                        isEncode = true;
                                    }
                                    File folder = new File(path);
                                    String name = folder.getName();
                                    // Each source must already have its combined PDF named after
                                    // its directory; a missing one throws and stops the merge, and
                                    // later sources stay where they were.
                                    PdfReader reader = new PdfReader(path + "/" + name + ".pdf");
                                    copy.addDocument(reader);
                                    reader.close();

                                    if (folder.exists()) {
                                        File[] child = folder.listFiles(activity.pdfFilter);
                                        if (child != null && child.length > 0) {
                                            Arrays.sort(child, DocumentHelper.fileComparator);
                                            // Page images move into the destination and are
                                            // renamed to first part, running index and page type,
                                            // so the index counts across all sources. For example,
                                            // sources of 2 and 3 pages become indexes 0 to 4.
                                            for (int j = 0; j < child.length; j++) {
                                                File sub = child[j];
                                                String fileName = sub.getName();
                                                String[] split = fileName.split("_");
                                                String target = split[0] + "_" + index + "_" + split[2];
                                                tempFile = new File(destFolder, target);
                                                sub.renameTo(tempFile);
                                                index++;
                                            }
                                        }
                                    }
                                    // Each source directory other than the destination is removed
                                    // after its pages have moved.
                                    if (!path.equals(foldPath)) {
                                        AppUtils.deleteRecursively(path);
                                    }
                                }
                            }
                            document.close();
                            // The destination's old combined PDF is replaced by the freshly
                            // written temp.pdf.
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            cacheFile.renameTo(destFile);

                            // Settings are written only when at least one source was encrypted.
                            if (isEncode) {
                                JSONObject json = new JSONObject();
                                json.put("isEncode", 1);
                                DocumentHelper.writeSettings(destFolder.getPath(), json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    loadDocuments();
                }
                // These run after a merge and also after an empty name, so the dialog always
                // returns the screen to normal mode.
                dataChanged = true;
                selectMode = false;
                setSelectMode(false);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Switches the toolbar and menus between select mode and normal mode; it needs
     * onCreateOptionsMenu to have run, since it uses the menu and its items.
     */
    public final void setSelectMode(boolean isSelectMode) {
        if (isSelectMode) {
            menu.setGroupVisible(R.id.group_normal, false);
            searchItem.setVisible(false);
            menu.setGroupVisible(R.id.file_edit, true);
            // Move and merge are hidden while selecting search results, whose documents come from
            // many folders.
            if (searchActive) {
                moveItem.setVisible(false);
                mergeItem.setVisible(false);
            } else {
                moveItem.setVisible(true);
                mergeItem.setVisible(true);
            }
            toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
            toolbar.setTitle(null);
            toolbar.setSubtitle(null);
            selectAllBox.setVisibility(View.VISIBLE);
            fab.hide();
            subToolbar.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        } else {
            searchItem.setVisible(true);
            menu.setGroupVisible(R.id.file_edit, false);
            selectAllBox.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            // Leaving select mode during a search reopens the search view with the last query
            // instead of showing the folder title.
            if (searchActive) {
                searchItem.expandActionView();
                searchView.setQuery(searchQuery, false);
                countView.setVisibility(View.GONE);
            } else {
                menu.setGroupVisible(R.id.group_normal, true);
                subToolbar.setVisibility(View.VISIBLE);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                // Rename applies to the current folder, so it is hidden at the root; backup is
                // offered only at the root.
                if (isScannerRoot) {
                    renameItem.setVisible(false);
                    backupItem.setVisible(true);
                    toolbar.setTitle(getResources().getString(R.string.scanner));
                } else {
                    backupItem.setVisible(false);
                    toolbar.setTitle(folderTitle);
                }
                toolbar.setSubtitle(subtitle);
                fab.show();
                if (totalCount > 0) {
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Creates the destination's parent directories when needed, then renames the source into
     * place.
     */
    public final void moveFile(File inputFile, File outputFile) {
        String parentPath = outputFile.getParent();
        File parentFile = new File(parentPath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        inputFile.renameTo(outputFile);
    }

    public final void applyLayoutType(int type) {
        // 0 = list, otherwise grid
        if (type == 0) {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.removeItemDecoration(gridDecoration);
        } else {
            // The decoration is added only while none is attached, so repeated switches to grid do
            // not stack insets.
            if (recyclerView.getItemDecorationCount() <= 0) {
                recyclerView.addItemDecoration(gridDecoration);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Enables or disables the merge action and swaps its icon to match; setMoveEnabled and
     * setDeleteShareEnabled do the same for their items.
     */
    public final void setMergeEnabled(boolean enable) {
        mergeItem.setEnabled(enable);
        if (enable) {
            mergeItem.setIcon(getResources().getDrawable(R.drawable.ic_merge_enable));
        } else {
            mergeItem.setIcon(getResources().getDrawable(R.drawable.ic_merge_disable));
        }
    }

    public final void setMoveEnabled(boolean enable) {
        moveItem.setEnabled(enable);
        if (enable) {
            moveItem.setIcon(getResources().getDrawable(R.drawable.ic_move_enable));
        } else {
            moveItem.setIcon(getResources().getDrawable(R.drawable.ic_move_disable));
        }
    }

    public final void setDeleteShareEnabled(boolean enable) {
        deleteItem.setEnabled(enable);
        shareItem.setEnabled(enable);
        if (enable) {
            deleteItem.setIcon(getResources().getDrawable(R.drawable.ic_delete_enable));
            shareItem.setIcon(getResources().getDrawable(R.drawable.ic_share_enable));
        } else {
            deleteItem.setIcon(getResources().getDrawable(R.drawable.ic_delete_disable));
            shareItem.setIcon(getResources().getDrawable(R.drawable.ic_share_disable));
        }
    }

    /**
     * Explains a denied permission and, on retry, asks again for the permission behind
     * requestCode: 1001 for the camera and 1101 for images. The answer arrives in
     * onRequestPermissionsResult.
     */
    public final void showPermissionRationale(final Context context, String message, final int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setNegativeButton(getResources().getString(R.string.not_now), new NotNowClickListener());
        dialog.setPositiveButton(getResources().getString(R.string.tryag), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Only permissions that are still missing are requested; when all are granted, the
                // button does nothing further.
                ArrayList<String> permissions = new ArrayList<>();
                switch (requestCode) {
                    case 1001:
                        if (!AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
                            permissions.add(Manifest.permission.CAMERA);
                        }
                        break;
                    case 1101:
                        if (!AppUtils.isPermissionGranted(context, storagePermission)) {
                            permissions.add(storagePermission);
                        }
                        break;
                }
                if (permissions.size() > 0) {
                    String[] permissionArray = permissions.toArray(new String[permissions.size()]);
                    androidx.core.app.ActivityCompat.requestPermissions(
                            DocumentActivity.this,
                            permissionArray,
                            requestCode);
                }
            }
        });
        androidx.appcompat.app.AlertDialog dialogFragment = dialog.create();
        dialogFragment.show();
    }

    /**
     * Shares the selected rows as PDFs. A document gives its combined PDF when present, and a
     * folder gives every combined PDF in its tree through collectPdfUris.
     */
    public final void shareDocuments(ArrayList<ImageRecord> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageRecord item : files) {
            if (item.width == 1) {
                String dirPath = item.label;
                if (TextUtils.isEmpty(dirPath)) {
                    continue;
                }
                File dir = new File(dirPath);
                File file = new File(dir, dir.getName() + ".pdf");
                if (file.exists()) {
                    Uri uri;
                    // From Android N on, file URIs cannot be passed to other apps, so a
                    // FileProvider content URI is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(DocumentActivity.this, DocumentActivity.this.getPackageName() + ".fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    uris.add(uri);
                }
            } else if (item.width == 0) {
                String target = item.label;
                File destFolder = new File(target);
                if (destFolder.exists()) {
                    ArrayList<Uri> uriList = collectPdfUris(destFolder);
                    uris.addAll(uriList);
                }
            }
        }
        // The grant flags let the receiving app open the content URIs; return code 700 has no case
        // in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/pdf");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share)), 700);
        } else {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/pdf");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share)), 700);
        }
    }

    /**
     * Unlocks an action on encrypted documents with the device's biometrics. It falls back to
     * showPasscodeDialog when biometrics are absent, unavailable or not enrolled, or when the
     * negative button is pressed. The type code picks the action: 0 opens doc, 1 shares the
     * selection, 2 deletes it and 3 opens the rename dialog with doc's name.
     */
    public final void authenticateBiometric(ImageRecord doc, String psw, int type) {

        BiometricManager biometricManager = BiometricManager.from(this);
        // weak or strong biometrics
        int biometricResult = biometricManager.canAuthenticate(255);
        // A status other than the four handled here matches no case, and nothing is shown.
        switch (biometricResult) {
            case 0: // success
                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                // The callbacks run on the main executor, so they can start activities and show
                // dialogs directly.
                final Executor executor = androidx.core.content.ContextCompat.getMainExecutor(this);
                final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode,
                                  @NonNull CharSequence errString) {
                        // 13: negative button pressed
                        if (errorCode == 13) {
                            showPasscodeDialog(doc, psw, type);
                        } else {
                            Toast.makeText(DocumentActivity.this, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // Actions 1 and 2 use selectedDocs, which is why callers pass null as doc
                        // for them.
                        switch (type) {
                            case 0:
                                String path = doc.label;
                                Intent intent = new Intent(DocumentActivity.this, EditDocumentActivity.class);
                                intent.putExtra("path", path);
                                startActivityForResult(intent, 802);
                                break;
                            case 1:
                                shareDocuments(selectedDocs);
                                break;
                            case 2:
                                deleteDocuments();
                                break;
                            case 3:
                                showRenameDialog(doc.name);
                                break;
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        Toast.makeText(DocumentActivity.this, "Authentication failed", Toast.LENGTH_SHORT).show();
                    }
                });

                final BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
                promptBuilder.setTitle("Biometric login for my app");
                promptBuilder.setSubtitle("Log in using your biometric credential");
                promptBuilder.setNegativeButtonText("Use account password");
                final BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();

                biometricPrompt.authenticate(promptInfo);
                break;
            case 12: // no hardware
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                showPasscodeDialog(doc, psw, type);
                break;
            case 1: // hardware unavailable
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                showPasscodeDialog(doc, psw, type);
                break;
            case 11: // none enrolled
                showPasscodeDialog(doc, psw, type);
                break;
        }
    }

    /**
     * Shows a four-dot passcode pad. Once four characters are typed they are compared with pwd,
     * and on a match the action code runs as in authenticateBiometric and the dialog closes.
     * Callers check that pwd is not empty before calling.
     */
    public final void showPasscodeDialog(ImageRecord item, String pwd, int action) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this);
        LayoutInflater inflater = LayoutInflater.from(DocumentActivity.this);
        View view = inflater.inflate(R.layout.dialog_passcode, null);
        final TextView countTv = view.findViewById(R.id.title_tv);
        RelativeLayout pswLayout = view.findViewById(R.id.code_ll);
        final View point1 = view.findViewById(R.id.point_1);
        final View point2 = view.findViewById(R.id.point_2);
        final View point3 = view.findViewById(R.id.point_3);
        final View point4 = view.findViewById(R.id.point_4);
        final EditText enterEt = view.findViewById(R.id.psw_et);
        RelativeLayout biomLl = view.findViewById(R.id.biom_rl);
        countTv.setTypeface(typeface);
        if (!TextUtils.isEmpty(pwd)) {
            countTv.setText(getResources().getString(R.string.enter_psw));
        }

        // The biometric row is never shown on this pad.
        biomLl.setVisibility(View.GONE);

        dialog.setView(view);
        dialog.setNegativeButton(R.string.cancel, null);
        Dialog dialog_2 = dialog.create();
        dialog_2.show();
        AppUtils.showKeyboardDelayed(enterEt);
        // Tapping the dots area refocuses the entry field and reopens the keyboard.
        pswLayout.setOnClickListener(new PasscodeViewClickListener(enterEt));
        enterEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text, including text made only of spaces, clears all four dots.
                if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                    String enterPsw = s.toString().trim();
                    int length = enterPsw.length();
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
                        // Four or more characters fill every dot and trigger the comparison.
                        default:
                            point1.setBackgroundResource(R.drawable.passcode_entered);
                            point2.setBackgroundResource(R.drawable.passcode_entered);
                            point3.setBackgroundResource(R.drawable.passcode_entered);
                            point4.setBackgroundResource(R.drawable.passcode_entered);
                            if (enterPsw.length() > 4) {
                                String first3Digits = enterPsw.substring(0, 3);
                                enterEt.setText(first3Digits);
                                enterPsw = first3Digits;
                            }
                            if (pwd.equals(enterPsw)) {
                                switch (action) {
                                    case 0:
                                        String path = item.label;
                                        Intent intent = new Intent(DocumentActivity.this, EditDocumentActivity.class);
                                        intent.putExtra("path", path);
                                        startActivityForResult(intent, 802);
                                        break;
                                    case 1:
                                        shareDocuments(selectedDocs);
                                        break;
                                    case 2:
                                        deleteDocuments();
                                        break;
                                    case 3:
                                        showRenameDialog(item.name);
                                        break;
                                }
                                dialog_2.dismiss();
                            } else {
                                Animation animation = AnimationUtils.loadAnimation(DocumentActivity.this, R.anim.psw_shake);
                                biomLl.setAnimation(animation);
                                // Clearing the field calls this watcher again with empty text,
                                // which resets the dots.
                                enterEt.setText(null);
                            }
                            break;
                    }
                } else {
                    point1.setBackgroundResource(R.drawable.passcode_empty);
                    point2.setBackgroundResource(R.drawable.passcode_empty);
                    point3.setBackgroundResource(R.drawable.passcode_empty);
                    point4.setBackgroundResource(R.drawable.passcode_empty);
                }
            }
        });
    }

    /**
     * Offers to open this app's system settings page after a permission was denied with no
     * rationale allowed. Coming back arrives at onActivityResult under requestCode, 1002 or 1102,
     * which checks the permission again.
     */
    public final void showPermissionSettingsDialog(final Context context, String message, final int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setNegativeButton(getResources().getString(R.string.not_now), new GoSettingsNotNowListener());
        dialog.setPositiveButton(getResources().getString(R.string.go_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, requestCode);
            }
        });
        androidx.appcompat.app.AlertDialog dialog_2 = dialog.create();
        dialog_2.show();
    }

    /**
     * Stores the content area's size in the application object for the scan screens, then asks
     * PermissionHelper with code 4; scanListener carries the flow on from there.
     */
    public final void openScanner() {
        app.scaleX = contentLayout.getWidth();
        app.scaleY = contentLayout.getHeight();
        PermissionHelper.requestPermission(DocumentActivity.this, 4, scanListener);
    }

    /**
     * Routes the results of screens started here: 802 for the editor or a nested folder, 750 for
     * the camera, 801 for import editors, 860 for the PDF picker, 880 for the gallery, 708 for the
     * multi-file picker, 1002 and 1102 for settings, and 1200 for backup.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 802:
                if (resultCode == RESULT_OK) {
                    dataChanged = true;
                    // During a search both the listing and the filter are refreshed in the
                    // background, and only message 2 is posted.
                    if (searchActive) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                refreshDocumentList(DocumentActivity.this);
                                searchSourceDocs = loadScannerDocs(DocumentActivity.this);
                                ArrayList<ImageRecord> tempResults = new ArrayList<>();
                                // There is no emptiness check here: an empty query is contained in
                                // every name, so all documents match.
                                for (ImageRecord doc : searchSourceDocs) {
                                    String tag = doc.name.toLowerCase();
                                    if (tag.contains(searchQuery)) {
                                        tempResults.add(doc);
                                    }
                                }
                                searchResults.clear();
                                searchResults.addAll(tempResults);
                                handler.sendEmptyMessage(2);
                            }
                        });
                    } else {
                        // Layout and sort preferences are reread because the screen that just
                        // closed may have changed them.
                        layoutType = prefs.getInt("list_layout_type", 0);
                        sortType = prefs.getInt("sort_type", 0);
                        if (layoutType == 0) {
                            listItem.setTitle(getResources().getString(R.string.grid_view));
                        } else {
                            listItem.setTitle(getResources().getString(R.string.list_view));
                        }
                        loadDocuments();
                        loadMoveTargets();
                    }
                }
                break;
            case 750://new scan
                // Result code 760 from the camera screen opens the gallery picker instead; any
                // other result reloads the list.
                if (resultCode == 760) {
                    Intent intent = new Intent(this, LocalAlbumDetail.class);
                    startActivityForResult(intent, 880);
                } else {
                    dataChanged = true;
                    loadDocuments();
                }
                break;
            case 801: //edit
                if (resultCode == RESULT_OK) {
                    dataChanged = true;
                    loadDocuments();
                }
                break;
            case 860: //select file
                if (resultCode == RESULT_OK) {
                    // Several picked files arrive as ClipData, and a single one only as the data
                    // URI.
                    ClipData clipData = data.getClipData();
                    ArrayList<String> filesUri = new ArrayList<>();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri oneUri = clipData.getItemAt(i).getUri();
                            if (oneUri != null) {
                                filesUri.add(oneUri.toString());
                            }
                        }
                    } else {
                        String last = data.getData().toString();
                        filesUri.add(last);
                    }
                    // The editor gets the PDF URIs as strings and the current folder as the place
                    // to save.
                    if (filesUri.size() > 0) {
                        Intent intent1 = new Intent(this, EditDocumentActivity.class);
                        intent1.setAction("new_scan");
                        intent1.putExtra("fileType", "pdf");
                        intent1.putStringArrayListExtra("data", filesUri);
                        intent1.putExtra("path", currentPath);
                        startActivityForResult(intent1, 801);
                    }
                }
                break;
            case 880: //gallery pictures
                if (resultCode == RESULT_OK) {
                    // The gallery picker leaves its choice in the application object; it is read
                    // and then cleared, so a later pick starts empty.
                    ArrayList<MediaItem> items = app.cachedItems;
                    ArrayList<String> filesUri = new ArrayList<>();
                    for (MediaItem item : items) {
                        String uri = item.uri;
                        filesUri.add(uri);
                    }
                    app.clearItems();
                    // Several images go to the multi-page editor, and a single image goes to
                    // Activity_Detect through app.uri; an empty pick does nothing.
                    if (filesUri.size() > 1) {
                        Intent intent2 = new Intent(this, EditMiltPictureActivity.class);
                        intent2.setAction("new_scan");
                        intent2.putExtra("data_from", 0);
                        intent2.putExtra("parent_path", currentPath);
                        intent2.putExtra("dataType", 0);
                        intent2.putStringArrayListExtra("data", filesUri);
                        startActivityForResult(intent2, 801);
                    } else if (filesUri.size() == 1) {
                        Uri mUri = Uri.parse(filesUri.get(0));
                        app.uri = mUri;
                        app.lastPath = null;
                        app.isEnabled = false;
                        Intent intent3 = new Intent(this, Activity_Detect.class);
                        intent3.setAction("new_scan");
                        intent3.putExtra("page_index", 0);
                        intent3.putExtra("parent_path", currentPath);
                        startActivityForResult(intent3, 801);
                    }
                }
                break;
            case 708://multiple selected files
                // Handled like the gallery result, except that the URIs come from the picker's
                // returned data.
                if (resultCode == RESULT_OK) {
                    ClipData clipData = data.getClipData();
                    ArrayList<String> filesUri = new ArrayList<>();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri oneUri = clipData.getItemAt(i).getUri();
                            if (oneUri != null) {
                                filesUri.add(oneUri.toString());
                            }
                        }
                    } else {
                        String last = data.getData().toString();
                        filesUri.add(last);
                    }
                    if (filesUri.size() > 1) {
                        Intent intent2 = new Intent(this, EditMiltPictureActivity.class);
                        intent2.setAction("new_scan");
                        intent2.putExtra("data_from", 0);
                        intent2.putExtra("parent_path", currentPath);
                        intent2.putExtra("dataType", 0);
                        intent2.putStringArrayListExtra("data", filesUri);
                        startActivityForResult(intent2, 801);
                    } else if (filesUri.size() == 1) {
                        Uri mUri = Uri.parse(filesUri.get(0));
                        app.uri = mUri;
                        app.lastPath = null;
                        app.isEnabled = false;
                        Intent intent3 = new Intent(this, Activity_Detect.class);
                        intent3.setAction("new_scan");
                        intent3.putExtra("page_index", 0);
                        intent3.putExtra("parent_path", currentPath);
                        startActivityForResult(intent3, 801);
                    }
                }
                break;
            // Back from system settings, the camera flow continues only if the permission is now
            // granted.
            case 1002:
                if (AppUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                    openScanner();
                }
                break;
            case 1102:
                // Either full image access or the partial READ_MEDIA_VISUAL_USER_SELECTED grant is
                // enough to open the picker.
                if (AppUtils.isPermissionGranted(this, storagePermission)
                        || AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                    Intent intent = new Intent(DocumentActivity.this, LocalAlbumDetail.class);
                    startActivityForResult(intent, 880);
                }
                break;
            // Backup may change the scanner tree, so the list and the move targets are reloaded
            // whatever the result code.
            case 1200://backup
                loadDocuments();
                loadMoveTargets();
                break;
        }
    }

    /**
     * Attached to the passcode dots so that a tap anywhere on them brings the keyboard back.
     */
    private class PasscodeViewClickListener implements View.OnClickListener {

        private final EditText enterEt;

        public PasscodeViewClickListener(EditText enterEt) {
            this.enterEt = enterEt;
        }

        @Override
        public void onClick(View v) {
            enterEt.requestFocus();
            AppUtils.showKeyboardDelayed(enterEt);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // This case has no break, so the new-document button runs the same camera check as the
            // floating button.
            case R.id.new_doc_btn:
                Log.e("click new_doc_btn", "<>>>>>>>>  ");
            case R.id.float_bt:
                // Without camera permission, the request, or a rationale first, is shown, and the
                // scanner opens later from onRequestPermissionsResult.
                if (!AppUtils.isPermissionGranted(DocumentActivity.this, Manifest.permission.CAMERA)) {
                    if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(DocumentActivity.this, Manifest.permission.CAMERA)) {
                        showPermissionRationale(DocumentActivity.this, getString(R.string.permissions_camera), 1001);
                    } else {
                        androidx.core.app.ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{Manifest.permission.CAMERA}, 1001);
                    }
                    return;
                }
                openScanner();
                break;
            case R.id.select_cb:
                // The box toggles every row: the results during a search, otherwise allDocs, which
                // also contains the header rows.
                if (!allSelected) {
                    analytics.logEvent("tap_scanner_select_selectall", null);
                    allSelected = true;
                    selectedDocs.clear();
                    if (searchActive && searchResults.size() > 0) {
                        selectedDocs.addAll(searchResults);
                    } else {
                        selectedDocs.addAll(allDocs);
                    }

                    adapter.selectionMode = 1;

                    // Merge and move never apply to folders, so any folder in the listing disables
                    // both; merge also needs at least two rows.
                    if (folderCount > 0) {
                        setMergeEnabled(false);
                        setMoveEnabled(false);
                    } else {
                        if (selectedDocs.size() > 1) {
                            setMergeEnabled(true);
                        } else {
                            setMergeEnabled(false);
                        }
                        setMoveEnabled(true);
                    }
                    setDeleteShareEnabled(true);
                } else {
                    allSelected = false;
                    selectedDocs.clear();
                    adapter.selectionMode = defaultFlag;
                    setMergeEnabled(false);
                    setMoveEnabled(false);
                    setDeleteShareEnabled(false);
                }
                selectAllBox.setChecked(allSelected);
                adapter.setSelectedItems(selectedDocs);
                adapter.notifyDataSetChanged();
                break;
            case R.id.add_pdf_iv:
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Choose file"), 860);

                analytics.logEvent("tap_scanner_pdf", null);
                break;
            case R.id.add_image_iv:
                // The partial-access grant also counts as enough; storagePermission is requested
                // only when neither grant is held.
                if (!AppUtils.isPermissionGranted(DocumentActivity.this, storagePermission)
                        && !AppUtils.isPermissionGranted(DocumentActivity.this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                    if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(DocumentActivity.this, storagePermission)) {
                        showPermissionRationale(DocumentActivity.this, getString(R.string.permissions_image), 1101);
                    } else {
                        androidx.core.app.ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{storagePermission}, 1101);
                    }
                    return;
                }
                Intent intent1 = new Intent(DocumentActivity.this, LocalAlbumDetail.class);
                startActivityForResult(intent1, 880);
                break;
            case R.id.new_folder_iv:
                analytics.logEvent("tap_scanner_create", null);
                showNewFolderDialog(false);
                break;
        }
    }

    /**
     * Reads preferences, picks the theme and layout, and decides whether this screen is the
     * scanner root or a nested folder. It then sets up the views, adapter and layout managers and
     * starts the first listing and move-target load. The lists and the executor must exist before
     * loadDocuments, whose task runs refreshDocumentList on them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        appTheme = prefs.getInt("app_theme", 0);
        sortType = prefs.getInt("sort_type", 0);
        layoutType = prefs.getInt("list_layout_type", 0);
        // The night layout is used only before Android Q, and only when the night theme is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && appTheme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.activity_document_night);
            nightMode = 1;
        } else {
            setContentView(R.layout.activity_document);
            nightMode = 0;
        }
        analytics = FirebaseAnalytics.getInstance(this);
        database = new FaxDatabaseHelper(this).getReadableDatabase();
        searchMaxWidth = AppUtils.getScreenWidth(DocumentActivity.this);
        rootPath = AppUtils.getFileDataPath(this);
        scannerPath = rootPath + "/scanner";
        Intent intent = getIntent();
        // An incoming parent_path makes this a nested folder screen; without it the screen shows
        // the scanner root.
        if (intent != null && intent.hasExtra("parent_path")) {
            currentPath = intent.getStringExtra("parent_path");
        } else {
            currentPath = scannerPath;
            isScannerRoot = true;
        }
        // The count passed by the caller fills the badge until the first listing replaces it.
        totalCount = intent.getIntExtra("count", 0);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        String defaultFaxNumber = MyApplication.faxNumber;
        app = (MyApplication) getApplicationContext();
        // READ_MEDIA_IMAGES is chosen on API 33 and later; earlier levels use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        // The lists are created here, before any background task touches them.
        allDocs = new ArrayList<>();
        searchResults = new ArrayList<>();
        selectedDocs = new ArrayList<>();
        folderTargets = new ArrayList<>();
        searchSourceDocs = new ArrayList<>();
        executor = Executors.newFixedThreadPool(2);

        contentLayout = (RelativeLayout) findViewById(R.id.content_ll);
        fab = (FloatingActionButton) findViewById(R.id.float_bt);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        selectAllBox = (CheckBox) findViewById(R.id.select_cb);
        subToolbar = (LinearLayout) findViewById(R.id.sub_toolbar);
        addPdfButton = (ImageView) findViewById(R.id.add_pdf_iv);
        addImageButton = (ImageView) findViewById(R.id.add_image_iv);
        newFolderButton = (ImageView) findViewById(R.id.new_folder_iv);
        countView = (TextView) findViewById(R.id.count_tv);
        newDocButton = (TextView) findViewById(R.id.new_doc_btn);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        if (nightMode == 0) {
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_white));
            setStatusBarColor(getResources().getColor(R.color.actionbar_scan));
            appBar.setBackgroundColor(getResources().getColor(R.color.actionbar_scan));
            toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_scan));
        }
        if (isScannerRoot) {
            toolbar.setTitle(R.string.scanner);
        } else {
            File scannerDir = new File(currentPath);
            String folderName = scannerDir.getName();

            // Nested folder directories end in _FOLDER, and the title drops that suffix, so
            // Receipts_FOLDER gives Receipts.
            folderTitle = folderName.substring(0, folderName.lastIndexOf("_FOLDER"));
            toolbar.setTitle(folderTitle);
            toolbar.setTitleTextAppearance(this, R.style.toolbar_title_text_small_white);
            toolbar.setSubtitleTextAppearance(this, R.style.toolbar_subtitle_text_small);
        }
        setSupportActionBar(toolbar);
        countView.setTextColor(getResources().getColor(R.color.actionbar_scan));
        countView.setTypeface(typeface);
        if (totalCount > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(totalCount + "");
        }

        int screenWidth = AppUtils.getScreenWidth(DocumentActivity.this);
        // The adapter gets the night flag and the screen width; its gridMode follows the stored
        // layout.
        adapter = new DocumentAdapter(this, nightMode, screenWidth);
        adapter.gridMode = layoutType;

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Three columns; the span lookup below widens header rows across all three.
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // folder and document items take one span, headers take the full row
                if (type == 1 || type == 0) {
                    return 1;
                }
                return 3;
            }
        });

        // Called with the adapter position; pos indexes searchResults while a non-empty search is
        // shown, and allDocs otherwise.
        adapter.longClickListener = new ItemClickCallback() {
            @Override
            public void onItemClick(int pos) {
                if (selectMode) {
                    ImageRecord item;
                    if (searchActive && searchResults.size() > 0) {
                        item = searchResults.get(pos);
                    } else {
                        item = allDocs.get(pos);
                    }
                    int type = item.width;
                    boolean isDisable = false;
                    // A tap adds an unselected row and removes a selected one.
                    if (!selectedDocs.contains(item)) {
                        selectedDocs.add(item);

                        int total;
                        if (searchActive && searchResults.size() > 0) {
                            total = searchResults.size();
                        } else {
                            // Everything counts as selected once the selection reaches the number
                            // of search results, or the number of folders plus documents. For
                            // example, 2 folders and 3 documents need 5 selected rows.
                            total = folderCount + documentCount;
                        }
                        if (selectedDocs.size() >= total) {
                            allSelected = true;
                            selectAllBox.setChecked(true);
                            adapter.selectionMode = 1;
                        }

                        if (type == 0) {
                            isDisable = true;
                        }
                    } else {
                        selectedDocs.remove(item);

                        allSelected = false;
                        adapter.selectionMode = defaultFlag;
                        selectAllBox.setChecked(false);
                    }
                    // A folder anywhere in the selection disables move and merge.
                    if (!isDisable) {
                        boolean containFolder = false;
                        for (ImageRecord targetItem : selectedDocs) {
                            if (targetItem.width == 0) {
                                containFolder = true;
                                break;
                            }
                        }
                        isDisable = containFolder;
                    }

                    // Move needs at least one selected document and merge at least two; delete and
                    // share need any selection at all.
                    if (!isDisable) {
                        setMoveEnabled(true);
                        if (selectedDocs.size() > 1) {
                            setMergeEnabled(true);
                        } else {
                            setMergeEnabled(false);
                            if (selectedDocs.size() <= 0) {
                                setMoveEnabled(false);
                            }
                        }
                    } else {
                        setMergeEnabled(false);
                        setMoveEnabled(false);
                    }
                    if (selectedDocs.size() <= 0) {
                        setDeleteShareEnabled(false);
                    } else {
                        setDeleteShareEnabled(true);
                    }
                    adapter.setSelectedItems(selectedDocs);
                    adapter.notifyDataSetChanged();
                } else {
                    ImageRecord item;
                    if (searchActive && searchResults.size() > 0) {
                        item = searchResults.get(pos);
                    } else {
                        item = allDocs.get(pos);
                    }

                    int type = item.width;
                    String path = item.label;
                    // Outside select mode, a document opens in EditDocumentActivity, behind the
                    // passcode when it is encrypted and a passcode is set, and a folder opens a
                    // new instance of this screen.
                    if (type == 1) {
                        int isEncode = item.position;
                        String psw = prefs.getString("pdf_passcode", null);
                        if (isEncode == 1 && !TextUtils.isEmpty(psw)) {
                            if (prefs.getBoolean("biometric", false)) {
                                authenticateBiometric(item, psw, 0);
                            } else {
                                showPasscodeDialog(item, psw, 0);
                            }
                        } else {
                            Intent intent = new Intent(DocumentActivity.this, EditDocumentActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, 802);
                        }

                    } else if (type == 0) {
                        // The child screen returns RESULT_OK when it changed something, which
                        // makes case 802 reload this folder.
                        Intent intent = new Intent(DocumentActivity.this, DocumentActivity.class);
                        intent.putExtra("parent_path", path);
                        startActivityForResult(intent, 802);
                    }
                }
            }
        };

        // Long presses go to a callback that holds this activity.
        adapter.clickListener = new ItemLongClickCallback(this);

        newDocButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addPdfButton.setOnClickListener(this);

        selectAllBox.setOnClickListener(this);
        newFolderButton.setOnClickListener(this);
        fab.setOnClickListener(this);
        Intent intent_2 = getIntent();
        String action = intent_2.getAction();
        // The new_scanner action starts the camera flow at once, asking for permission first when
        // needed.
        if ("new_scanner".equals(action)) {
            if (!AppUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showPermissionRationale(this, getString(R.string.permissions_camera), 1001);
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
                }
            } else {
                    openScanner();
            }
        }
        // The listing and the move targets load in the background, and the handler fills the list
        // when the listing is done.
        loadDocuments();
        loadMoveTargets();
        analytics.logEvent("enter_scanner", null);
    }

    /**
     * Stops the adapter's executor when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.executor.shutdown();
    }

    /**
     * Inflates the night or day menu, keeps its items for the select-mode and enablement helpers,
     * and sets up the search view.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menuItems) {
        if (nightMode == 1) {
            getMenuInflater().inflate(R.menu.menu_scan_night, menuItems);
        } else {
            getMenuInflater().inflate(R.menu.menu_scan, menuItems);
        }
        menu = menuItems;

        shareItem = menuItems.findItem(R.id.share);
        deleteItem = menuItems.findItem(R.id.delete);
        listItem = menuItems.findItem(R.id.list);
        moveItem = menuItems.findItem(R.id.move);
        mergeItem = menuItems.findItem(R.id.merge);
        renameItem = menuItems.findItem(R.id.rename);
        backupItem = menuItems.findItem(R.id.backup);
        sortItem = menuItems.findItem(R.id.sort);
        // A listing may already have finished, so the sort item follows allDocs here as well as in
        // the handler.
        if (allDocs.size() > 0) {
            sortItem.setVisible(true);
        } else {
            sortItem.setVisible(false);
        }

        if (isScannerRoot) {
            renameItem.setVisible(false);
        } else {
            backupItem.setVisible(false);
        }

        if (layoutType == 0) {
            listItem.setTitle(getResources().getString(R.string.grid_view));
        } else {
            listItem.setTitle(getResources().getString(R.string.list_view));
        }

        searchItem = menuItems.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(searchMaxWidth);
        View splitBar = searchView.findViewById(R.id.search_plate);
        if (splitBar != null) {
            splitBar.setBackgroundColor(getResources().getColor(R.color.trans));
        }
        searchView.setOnQueryTextListener(queryListener);
        // Collapsing restores the folder listing; expanding hides the normal actions and loads the
        // whole-tree snapshot.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (!selectMode) {
                    // Back in select mode sets skipCollapse; returning false keeps the search open
                    // once and clears the flag.
                    if (skipCollapse) {
                        skipCollapse = false;
                        return false;
                    } else {
                        searchActive = false;
                        setSelectMode(selectMode);
                        selectedDocs.clear();
                        adapter.selectionMode = -1;
                        // The adapter's list is refilled from allDocs without rescanning the
                        // folder.
                        ArrayList<ImageRecord> files = allDocs;
                        adapter.items.clear();
                        adapter.items.addAll(files);
                        adapter.notifyDataSetChanged();
                        if (allDocs.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            sortItem.setVisible(true);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            sortItem.setVisible(false);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchActive = true;
                menuItems.setGroupVisible(R.id.group_normal, false);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        searchSourceDocs = loadScannerDocs(DocumentActivity.this);
                    }
                });
                return true;
            }
        });
        return super.onCreateOptionsMenu(menuItems);
    }

    /**
     * Back first leaves select mode, then lets an expanded search close, and only then closes the
     * screen, reporting RESULT_OK when files changed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectMode) {
                selectMode = false;
                skipCollapse = true;
                setSelectMode(selectMode);
                selectedDocs.clear();
                allSelected = false;
                adapter.selectionMode = -1;
                adapter.notifyDataSetChanged();
                // Returning without calling super keeps this back press from closing the screen.
                return false;
            }
            skipCollapse = false;

            // While the search view is expanded, the key is not passed to super either.
            if (searchItem.isActionViewExpanded()) {
                return false;
            }
            if (dataChanged) {
                setResult(RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs toolbar actions; when a passcode is stored, an encrypted selection puts merge, delete
     * and share behind biometrics or the passcode.
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean isEncode = false;
        String psw = prefs.getString("pdf_passcode", null);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (selectMode) {
                    selectMode = false;
                    setSelectMode(selectMode);
                    selectedDocs.clear();
                    allSelected = false;
                    adapter.selectionMode = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    if (dataChanged) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
                break;
            case R.id.move:
                analytics.logEvent("tap_scanner_select_move", null);
                // moveFolderCount counts the real folders, plus the root entry when this screen is
                // nested. With none there is nowhere to move, so a new folder is made and the
                // selection is moved into it.
                if (moveFolderCount <= 0) {
                    showNewFolderDialog(true);
                    return super.onOptionsItemSelected(item);
                }
                // The dialog's listener receives selectedDocs itself rather than a copy.
                final ArrayList<ImageRecord> files = selectedDocs;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this);
                LayoutInflater li = LayoutInflater.from(DocumentActivity.this);
                View inflate = li.inflate(R.layout.simple_list_dialog_layout, null);
                builder.setView(inflate);
                builder.setTitle(R.string.select_folder);
                builder.setNegativeButton(R.string.cancel, null);
                final Dialog dialog_2 = builder.create();
                dialog_2.show();

                ListView listView = inflate.findViewById(R.id.listview);
                listView.setDividerHeight(0);
                listView.setAdapter(new SimpleListAdapter(DocumentActivity.this, folderTargets, nightMode));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                int size = folderTargets.size();
                // The list gets 48 dp per row up to six rows and scrolls beyond that: 4 targets
                // give 192 dp, and 10 give 288 dp.
                if (size <= 6) {
                    params.height = AppUtils.dpToPx(DocumentActivity.this, size * 48);
                } else {
                    params.height = AppUtils.dpToPx(DocumentActivity.this, 288.0F);
                }
                listView.setLayoutParams(params);
                listView.setOnItemClickListener(new FolderPickListener(DocumentActivity.this, dialog_2, files));
                break;
            case R.id.rename:
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this);
                LayoutInflater li_2 = LayoutInflater.from(DocumentActivity.this);
                View view = li_2.inflate(R.layout.dialog_edit_txt, null);
                final EditText editText_2 = view.findViewById(R.id.et);
                editText_2.setText(folderTitle);
                editText_2.selectAll();
                AppUtils.showKeyboardDelayed(editText_2);
                dialog.setView(view);
                dialog.setPositiveButton(R.string.ok, new RenameClickListener(DocumentActivity.this, editText_2));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.create().show();
                break;
            case R.id.merge:
                analytics.logEvent("tap_scanner_select_merge", null);
                // The first selected row's name is offered as the name of the merged document.
                String data = "";
                if (selectedDocs.size() > 0) {
                    String name = selectedDocs.get(0).name;
                    data = name;

                    isEncode = false;
                    for (ImageRecord doc : selectedDocs) {
                        if (doc.position == 1) {
                            isEncode = true;
                            break;
                        }
                    }
                    // Merge asks for the passcode when any selected document is encrypted; action
                    // 3 then opens the same rename dialog.
                    if (isEncode && !TextUtils.isEmpty(psw)) {
                        if (prefs.getBoolean("biometric", false)) {
                            authenticateBiometric(selectedDocs.get(0), psw, 3);
                        } else {
                            showPasscodeDialog(selectedDocs.get(0), psw, 3);
                        }
                    } else {
                        showRenameDialog(data);
                    }
                }
                break;
            case R.id.list:
                analytics.logEvent("tap_scanner_switch", null);
                if (layoutType == 0) {
                    layoutType = 1;
                    listItem.setTitle(getResources().getString(R.string.list_view));
                } else {
                    layoutType = 0;
                    listItem.setTitle(getResources().getString(R.string.grid_view));
                }
                // commit writes the layout synchronously, so a screen opened next reads the new
                // value.
                prefs.edit().putInt("list_layout_type", layoutType).commit();
                applyLayoutType(layoutType);

                adapter.gridMode = layoutType;
                // Resetting the adapter rebinds every row with the new gridMode.
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            // Entering select mode clears the search flag and starts with nothing selected, so all
            // bulk actions begin disabled.
            case R.id.select:
                selectMode = true;
                searchActive = false;
                selectedDocs.clear();
                setSelectMode(selectMode);
                setMergeEnabled(false);
                setMoveEnabled(false);
                setDeleteShareEnabled(false);
                adapter.setSelectedItems(selectedDocs);
                adapter.selectionMode = defaultFlag;
                adapter.notifyDataSetChanged();
                break;
            case R.id.sort:
                sortType = prefs.getInt("sort_type", 0);
                androidx.appcompat.app.AlertDialog.Builder dialogSort;
                View dialogView;
                if (nightMode == 1) {
                    dialogSort = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this, R.style.MyDialog_night);
                    dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_scan_sort_night, null);
                } else {
                    dialogSort = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this, R.style.MyDialog);
                    dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_scan_sort, null);
                }
                dialogSort.setView(dialogView);
                final Dialog dialogSort_2 = dialogSort.create();
                dialogSort_2.show();

                RelativeLayout timeRl = (RelativeLayout) dialogView.findViewById(R.id.time_rl);
                RelativeLayout titleRl = (RelativeLayout) dialogView.findViewById(R.id.title_rl);
                ImageView timeCheck = (ImageView) dialogView.findViewById(R.id.check_time);
                ImageView titleCheck = (ImageView) dialogView.findViewById(R.id.check_title);
                if (sortType == 0) {
                    timeCheck.setVisibility(View.VISIBLE);
                    titleCheck.setVisibility(View.GONE);
                } else {
                    timeCheck.setVisibility(View.GONE);
                    titleCheck.setVisibility(View.VISIBLE);
                }

                // Each row's listener receives both check marks and the dialog to close.
                timeRl.setOnClickListener(new SortByNameClickListener(DocumentActivity.this, timeCheck, titleCheck, dialogSort_2));
                titleRl.setOnClickListener(new SortByDateClickListener(DocumentActivity.this, timeCheck, titleCheck, dialogSort_2));

                // The sort dialog is pinned to the bottom at full width, with no decor padding.
                Window window = dialogSort_2.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                if (nightMode == 1) {
                    window.setBackgroundDrawableResource(R.drawable.bottom_dialog_night);
                } else {
                    window.setBackgroundDrawableResource(R.drawable.bottom_dialog_bg);
                }
                break;
            case R.id.backup:
                analytics.logEvent("tap_scanner_more_backup_restore", null);
                Intent intent = new Intent(DocumentActivity.this, BackupActivity.class);
                // The backup screen returns under 1200, which reloads the tree.
                startActivityForResult(intent, 1200);
                break;
            case R.id.delete:
                analytics.logEvent("tap_scanner_select_delete", null);
                isEncode = false;
                for (ImageRecord doc : selectedDocs) {
                    if (doc.position == 1) {
                        isEncode = true;
                        break;
                    }
                }
                // Delete and share pass null as the document because actions 2 and 1 work on
                // selectedDocs.
                psw = prefs.getString("pdf_passcode", null);
                if (isEncode && !TextUtils.isEmpty(psw)) {
                    if (prefs.getBoolean("biometric", false)) {
                        authenticateBiometric(null, psw, 2);
                    } else {
                        showPasscodeDialog(null, psw, 2);
                    }
                } else {
                    deleteDocuments();
                }
                break;
            case R.id.share:
                analytics.logEvent("tap_scanner_select_share", null);
                isEncode = false;
                for (ImageRecord doc : selectedDocs) {
                    if (doc.position == 1) {
                        isEncode = true;
                        break;
                    }
                }

                psw = prefs.getString("pdf_passcode", null);
                Log.e("share isEncode", isEncode + "");
                if (isEncode && !TextUtils.isEmpty(psw)) {
                    if (prefs.getBoolean("biometric", false)) {
                        authenticateBiometric(null, psw, 1);
                    } else {
                        showPasscodeDialog(null, psw, 1);
                    }
                } else {
                    shareDocuments(selectedDocs);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continues after a permission answer. If it was granted, the camera or the gallery picker
     * opens; if it was denied with no rationale allowed, the settings dialog is offered; otherwise
     * the rationale is shown again.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            if (!AppUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showPermissionSettingsDialog(this, getResources().getString(R.string.set_permissions_camera), 1002);
                } else {
                    showPermissionRationale(this, getResources().getString(R.string.permissions_camera), 1001);
                }
            } else {
                openScanner();
            }
        } else if (requestCode == 1101) {
            if (!AppUtils.isPermissionGranted(this, storagePermission)
                    && !AppUtils.isPermissionGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)) {
                    showPermissionSettingsDialog(this, getResources().getString(R.string.set_permissions_image), 1102);
                } else {
                    showPermissionRationale(this, getResources().getString(R.string.permissions_image), 1101);
                }
            } else {
                startActivityForResult(new Intent(this, LocalAlbumDetail.class), 880);
            }
        }
    }

    /**
     * Creates a folder named with the typed name plus _FOLDER under currentPath. When moveSelected
     * is true, it then moves the selected documents into that folder and leaves select mode.
     */
    public final void showNewFolderDialog(final boolean moveSelected) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this, R.style.trans_dialog);
        View view;
        if (nightMode == 1) {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_new_folder_night, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_new_folder, null);
        }
        final EditText nameEt = view.findViewById(R.id.name_et);
        ((TextView) view.findViewById(R.id.title_tv)).setTypeface(typeface);
        View cancelBt = view.findViewById(R.id.cancel_bt);
        final TextView createBt = view.findViewById(R.id.create_bt);
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The AppCompat dialog has no framework title divider, so there may be none to tint.
        View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.trans));
        }
        dialog.show();
        AppUtils.showKeyboardDelayed(nameEt);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The create label is dimmed while the field is empty; the click handler checks
                // the text again on its own.
                if (TextUtils.isEmpty(s.toString())) {
                    createBt.setTextColor(getResources().getColor(R.color.text_hint_light));
                } else {
                    createBt.setTextColor(getResources().getColor(R.color.dialog_text_enable));
                }
            }
        });
        cancelBt.setOnClickListener(new DismissClickListener(dialog));
        createBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name, or one made only of spaces, leaves the dialog open and does
                // nothing.
                if (nameEt.getText() != null && nameEt.getText().toString().trim().length() > 0) {
                    String folderName = nameEt.getText().toString();
                    // The check trims the text, but the folder name keeps any spaces as typed.
                    File folder = new File(currentPath, folderName + "_FOLDER");
                    if (!folder.exists()) {
                        folder.mkdirs();
                        if (moveSelected) {
                            String path = folder.getPath();
                            for (ImageRecord item : selectedDocs) {
                                // Only document rows move; folder rows in the selection stay where
                                // they are.
                                if (item.width == 1) {
                                    String docPath = item.label;
                                    if (TextUtils.isEmpty(docPath)) {
                                        continue;
                                    }
                                    File docDir = new File(docPath);
                                    String name = docDir.getName();
                                    if (docDir.exists()) {
                                        File target = new File(path, name);
                                        int i = 1;
                                        // A clashing name gets a number appended cumulatively: Doc
                                        // becomes Doc(1), and if that exists too, Doc(1)(2).
                                        while (target.exists()) {
                                            name = name + "(" + i + ")";
                                            target = new File(path, name);
                                            i++;
                                        }
                                        docDir.renameTo(target);
                                    }
                                }
                            }
                            dataChanged = true;
                            selectMode = false;
                            searchActive = false;
                            setSelectMode(false);
                            loadDocuments();
                            loadMoveTargets();
                        } else {
                            dataChanged = true;
                            loadDocuments();
                            loadMoveTargets();
                        }
                    } else {
                        // An existing folder name shows a message, and the dialog closes either
                        // way.
                        Toast.makeText(DocumentActivity.this, R.string.new_file_exist, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for confirmation, then moves each selected row's directory to the Trash through
     * moveToTrash and refreshes the lists.
     */
    public final void deleteDocuments() {
        androidx.appcompat.app.AlertDialog.Builder deleteDialog = new androidx.appcompat.app.AlertDialog.Builder(DocumentActivity.this);
        deleteDialog.setMessage(R.string.delete_doc_notice);
        // The confirming label sits on the negative button, which runs the deletion; the positive
        // button only cancels.
        deleteDialog.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (ImageRecord item : selectedDocs) {
                    String path = item.label;
                    int type = item.width;
                    if (!TextUtils.isEmpty(path)) {
                        File target = new File(path);
                        if (target.exists()) {
                            moveToTrash(target, type);
                        }
                    }
                }
                dataChanged = true;
                // During a search the deleted rows are removed from the shown results directly,
                // since loadDocuments posts nothing while a search is active.
                if (searchActive) {
                    searchResults.removeAll(selectedDocs);
                    selectedDocs.clear();
                    adapter.selectionMode = -1;
                    adapter.setSelectedItems(selectedDocs);
                    adapter.setItems(searchResults);
                    adapter.notifyDataSetChanged();
                } else {
                    loadMoveTargets();
                }
                loadDocuments();
                selectMode = false;
                setSelectMode(selectMode);
            }
        });
        deleteDialog.setPositiveButton(R.string.cancel, null);
        androidx.appcompat.app.AlertDialog deleteDialog_2 = deleteDialog.create();
        deleteDialog_2.show();
    }

    /**
     * Moves a document or folder directory into rootPath/Trash and records the original path,
     * trash path, time and name through FaxDao. When the name is already taken in the Trash, the
     * formatted current time is added and folders keep their _FOLDER suffix, so Receipts_FOLDER
     * becomes Receipts, a space, the time, then _FOLDER. If that name is taken too, nothing is
     * moved or recorded.
     */
    private void moveToTrash(File file, int type) {
        String name = file.getName();
        long currentTime = System.currentTimeMillis();
        String trashPath = rootPath + "/Trash";
        String trashName;
        File targetFile = new File(trashPath, name);
        if (!targetFile.exists()) {
            moveFile(file, targetFile);
            FaxDao.insertTrashItem(database, file.getPath(), targetFile.getPath(), currentTime, name);
        } else {
            // 0 = folder
            if (type == 0) {
                trashName = name.replace("_FOLDER", "") + " " + AppUtils.formatTimeDots(currentTime);
                targetFile = new File(trashPath, trashName + "_FOLDER");
            } else {
                trashName = name + " " + AppUtils.formatTimeDots(currentTime);
                targetFile = new File(trashPath, trashName);
                Log.e("movr to trash111", targetFile.getPath() + " ");
            }
            if (!targetFile.exists()) {
                moveFile(file, targetFile);
                FaxDao.insertTrashItem(database, file.getPath(), targetFile.getPath(), currentTime, trashName);
            }
        }
    }

    /**
     * Recursively lists every folder under parentPath as a move target, skipping the current
     * folder's own row but still descending into it. Each name is the path below rootPath/scanner/
     * with every _FOLDER removed, so .../scanner/A_FOLDER/B_FOLDER becomes A/B. parentPath must
     * lie inside the scanner directory for that cut to work.
     */
    public final ArrayList<ImageRecord> listAllFolders(String parentPath) {
        ArrayList<ImageRecord> files = new ArrayList<>();
        boolean isEmpty = TextUtils.isEmpty(parentPath);
        if (isEmpty) {
            return files;
        }
        File file = new File(parentPath);
        if (!file.exists()) {
            return files;
        }
        String scannerPath = rootPath + "/scanner/";
        File[] children = file.listFiles(folderFilter);
        if (children != null && children.length > 0) {
            for (File child : children) {
                String sub = child.getPath();
                if (!sub.equals(currentPath)) {
                    String destPath = sub.substring(scannerPath.length());
                    destPath = destPath.replace("_FOLDER", "");

                    ImageRecord fileBean = new ImageRecord();
                    fileBean.width = 0;
                    fileBean.name = destPath;
                    fileBean.label = sub;
                    files.add(fileBean);
                }
                files.addAll(listAllFolders(sub));
            }
        }
        return files;
    }

    /**
     * Counts the document directories in a tree: each non-folder directory counts one, folders are
     * entered recursively, and plain files are ignored.
     */
    public final int countFiles(File result) {
        int total = 0;
        File[] files = result.listFiles();
        if (files != null) {
            for (File file_2 : files) {
                String name = file_2.getName();
                if (file_2.isDirectory()) {
                    if (name.endsWith("_FOLDER")) {
                        total += countFiles(file_2);
                    } else {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Returns count, the number of documents in the tree, and encode, which is 1 when any document
     * in it is encrypted. Once one encrypted document is found, later folders are counted with
     * countFiles and later documents are counted without reading their settings.
     */
    public final Map<String, Integer> countDocuments(File result) {
        Map<String, Integer> map = new HashMap<>();
        int i = 0;
        int isEncode = 0;
        File[] files = result.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory()) {
                    if (name.endsWith("_FOLDER")) {
                        if (isEncode == 0) {
                            HashMap<String, Integer> temp = (HashMap<String, Integer>) countDocuments(file);
                            int subTotal = temp.get("count");
                            int subIsEncode = temp.get("encode");
                            i += subTotal;
                            if (subIsEncode == 1) {
                                isEncode = 1;
                            }
                        } else {
                            int subTotal = countFiles(file);
                            i += subTotal;
                        }
                    } else {
                        if (isEncode == 0) {
                            JSONObject json = DocumentHelper.readSettings(file.getPath());
                            if (json != null) {
                                try {
                                    // optInt gives 0 for a missing or unreadable isEncode, so only
                                    // a stored 1 marks the tree.
                                    if (json.optInt("isEncode", 0) == 1) {
                                        isEncode = 1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        i++;
                    }
                }
            }
        }
        map.put("count", i);
        map.put("encode", isEncode);
        return map;
    }

    /**
     * Collects a content or file URI for each document's combined PDF in a tree; documents whose
     * PDF is missing are left out.
     */
    public final ArrayList<Uri> collectPdfUris(File result) {
        ArrayList<Uri> result_2 = new ArrayList<>();
        File[] files = result.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String name = file.getName();
                    if (name.endsWith("_FOLDER")) {
                        List resultList = collectPdfUris(file);
                        result_2.addAll(resultList);
                    } else {
                        File pdfFile = new File(file, name + ".pdf");
                        if (pdfFile.exists()) {
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(DocumentActivity.this, DocumentActivity.this.getPackageName() + ".fileprovider", pdfFile);
                            } else {
                                uri = Uri.fromFile(pdfFile);
                            }
                            result_2.add(uri);
                        }
                    }
                }
            }
        }
        return result_2;
    }

    /**
     * Flattens a tree into document rows for search, descending into every folder; unlike
     * refreshDocumentList, it adds no headers, does not sort and builds no PDFs.
     */
    public final ArrayList<ImageRecord> listDocuments(File targetFolder) {
        ArrayList<ImageRecord> docs = new ArrayList<>();
        File[] files = targetFolder.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File dateFolder = files[i];
                if (dateFolder.isDirectory()) {
                    String name = dateFolder.getName();
                    if (name.endsWith("_FOLDER")) {
                        List temp = listDocuments(dateFolder);
                        docs.addAll(temp);
                    } else {
                        long modifyTime = dateFolder.lastModified();
                        String dateFolderPath = dateFolder.getPath();
                        File[] pdfFiles = dateFolder.listFiles(pdfFilter);
                        if (pdfFiles != null && pdfFiles.length > 0) {
                            List<File> pdfPathList = Arrays.asList(pdfFiles);
                            Collections.sort(pdfPathList, DocumentHelper.fileComparator);
                            int isEncode = DocumentHelper.readSettings(dateFolderPath).optInt("isEncode", 0);
                            int count = pdfFiles.length;
                            String coverPath = pdfPathList.get(0).getPath();
                            ImageRecord fileBean = new ImageRecord();
                            fileBean.width = 1;
                            fileBean.timestamp = modifyTime;
                            fileBean.key = coverPath;
                            fileBean.height = count;
                            fileBean.name = name;
                            fileBean.label = dateFolderPath;
                            fileBean.position = isEncode;
                            docs.add(fileBean);
                        }
                    }
                }
            }
        }
        return docs;
    }

    /**
     * Rebuilds folderTargets in the background: the scanner root comes first when this screen is
     * nested, then every folder in the tree, then a new-folder entry with no path.
     */
    public final void loadMoveTargets() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                folderTargets.clear();
                String parentPath = rootPath + "/scanner";
                ArrayList<ImageRecord> targetDocs = listAllFolders(parentPath);
                // moveFolderCount is set before the two extra entries are added; the root entry
                // raises it by one, and the new-folder entry does not.
                moveFolderCount = targetDocs.size();
                if (!isScannerRoot) {
                    ImageRecord fileBean = new ImageRecord();
                    fileBean.width = 0;
                    fileBean.name = getResources().getString(R.string.scanner);
                    fileBean.label = parentPath;
                    if (folderTargets.size() > 0) {
                        folderTargets.add(0, fileBean);
                    } else {
                        folderTargets.add(fileBean);
                    }
                    moveFolderCount++;
                }
                ImageRecord newFolder = new ImageRecord();
                newFolder.width = 0;
                newFolder.name = getResources().getString(R.string.new_folder);
                targetDocs.add(newFolder);
                folderTargets.addAll((ArrayList<ImageRecord>) targetDocs.clone());
            }
        });
    }

    /**
     * Rescans the current folder on the executor. The list is shown through message 0 unless a
     * search is active; in that case allDocs is refreshed but the shown results stay.
     */
    public final void loadDocuments() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshDocumentList(DocumentActivity.this);
                if (!searchActive) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * A tap on a row: held in the adapter's longClickListener field (ItemClickListener and
     * ItemClickHandler call it with the row position).
     */
    public interface ItemClickCallback extends DocumentAdapter.OnItemLongClickListener {
        void onItemClick(int pos);
    }

    /**
     * A long press on a row: held in the adapter's clickListener field; ItemLongClickListener
     * works on its activity.
     */
    public static final class ItemLongClickCallback implements DocumentAdapter.OnItemClickListener {
        public final DocumentActivity activity;

        public ItemLongClickCallback(DocumentActivity activity) {
            this.activity = activity;
        }
    }
}
