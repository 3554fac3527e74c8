/*
 * Shows one scanned document, a folder of page JPEG images, in a swipeable pager and lets the user
 * add, sign, reorder, list, rename, share, delete and lock its pages. onCreate either imports
 * incoming PDFs into a new document folder on the single-thread executor, or opens an existing
 * folder with reloadPages. reloadPages scans the folder with loadPages, swaps the sorted pages
 * into the pages list on the UI thread, then sends message 0 so UiHandler refreshes the adapter,
 * page counter and size subtitle. Sub-screens report back through onActivityResult by request
 * code, and most successful results set hasChanges and reload from disk. hasChanges becomes
 * RESULT_OK when the user leaves with the home button or the back key.
 */
package com.example.faxtest.document;

import app.adapter.ScanPagerAdapter;
import app.base.StatusBarActivity;
import permission.PermissionCompat;
import app.convert.MediaItem;
import app.crop.BitmapUtils;
import app.crop.PermissionHelper;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.document.listeners.DismissClearListener;
import app.document.listeners.JpgFileFilter;
import app.document.listeners.KeyboardHideClickListener;
import app.document.listeners.OpenPdfClickListener;
import app.document.listeners.OpenSettingsClickListener;
import app.document.listeners.PdfImportRunnable;
import listeners.SharePdfClickListener;
import app.document.listeners.ShareImagesClickListener;
import app.document.listeners.TrashMoveListener;
import model.PageStore;
import app.model.PdfRenderState;
import app.util.AppUtils;
import app.util.DocumentHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.viewpager.widget.ViewPager;

import com.example.faxtest.Activity_CameraPreview;
import com.example.faxtest.Activity_Detect;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.gallery.LocalAlbumDetail;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EditDocumentActivity extends StatusBarActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set only when the activity is started with action "new_scan" and a "fileType" extra; "pdf"
     * selects the import branch in onCreate, and null opens an existing folder.
     */
    public String fileType = null;
    /**
     * URI strings from the "data" extra, each one an item to import; read only together with
     * fileType.
     */
    public ArrayList<String> incomingPaths;
    /**
     * The document folder. For a PDF import it starts as the parent folder and is then replaced by
     * the new document subfolder. A rename reported back in result 801 or in onNewIntent can
     * change it later.
     */
    public String folderPath;
    /**
     * App data directory that receives saved thumbnails and the PDF copies handed to the fax
     * screen.
     */
    public String storageRoot;
    public String extraPath;
    public Toolbar toolbar;
    public SQLiteDatabase database;
    public RelativeLayout addPageButton, addSignatureButton, shareButton, deleteButton, passwordButton;
    public ScanPagerAdapter pageAdapter;
    /**
     * One entry per page image, kept in ascending page-index order. Reloads clear and refill this
     * same list object, so the reference given to PageStore is still the one this activity
     * updates.
     */
    public ArrayList<PdfRenderState> pages;
    public Typeface titleTypeface;
    public MyApplication app;
    public int screenWidth;
    public int screenHeight;
    public TextView pageIndicator, lockLabel;
    public ImageView lockIcon;
    public ViewPager pager;
    /**
     * position follows the pager and is restored from the list screen's result; pageCount mirrors
     * pages.size() after each refresh and feeds the "n/total" indicator.
     */
    public int position = 0, pageCount;
    /**
     * Set in onDestroy and read by UiHandler, which does not dismiss the progress dialog once the
     * activity is gone.
     */
    public boolean destroyed = false;
    /**
     * The folder's "isEncode" setting. A value of 1 shows the document as locked only while a
     * passcode is also saved in prefs.
     */
    public int encodeFlag = 0;
    public String docName;
    public String docSize;
    /** The first passcode typed while setting one, kept until it is confirmed. */
    public String pendingTag;
    /**
     * Mirrors what the lock button shows, and decides whether a tap on it unlocks or locks.
     */
    public boolean locked = false;
    /**
     * A single worker thread, so page loads and PDF imports run one at a time in the order they
     * were submitted.
     */
    public ExecutorService executor;
    /**
     * 1 only when the saved theme is 1 and the SDK is below Q. It selects the night layouts, icons
     * and toolbar styles throughout.
     */
    public int nightMode = 0;
    public Switch biometricSwitch;
    public JpgFileFilter scanFileFilter = JpgFileFilter.INSTANCE;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * posted runnables and messages touch views safely.
     */
    public UiHandler uiHandler = new UiHandler(this, Looper.myLooper());
    /**
     * Set by every change made through this screen; turned into RESULT_OK on leaving so the caller
     * knows to refresh.
     */
    public boolean hasChanges = false;
    /**
     * Created by UiHandler message 3 and dismissed by message 2.
     */
    public ProgressDialog progressDialog;

    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    /**
     * Holds the theme choice and the "pdf_passcode" used for document locking.
     */
    public SharedPreferences prefs;
    /**
     * Handles request code 4 from openCamera. It starts the camera preview (result 750) to append
     * a page whose index is one past the last page's, so a last currentPage of 5 gives page_index
     * 6. It needs at least one page in pages.
     */
    public PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onResult(int requestCode) {
            if (requestCode == 4) {
                int pageIndex = pages.get(pages.size() - 1).currentPage;
                Log.e("page index", pageIndex + " " + pages.get(pages.size() - 1).title);
                Intent intent = new Intent();
                intent.setAction("add_page");
                intent.putExtra("page_index", pageIndex + 1);
                intent.putExtra("parent_path", folderPath);
                Log.e("test folderPath", folderPath + " ");
                intent.setClass(EditDocumentActivity.this, Activity_CameraPreview.class);
                startActivityForResult(intent, 750);
            }
        }
    };

    /**
     * Picks the theme and layout, reads the launch intent, sets up the lock button from the folder
     * settings, then either starts a PDF import or loads an existing folder before wiring the
     * bottom buttons.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file stores the theme and the document passcode.
        prefs = getSharedPreferences("TinyFax", android.content.Context.MODE_MULTI_PROCESS);
        int appTheme = prefs.getInt("app_theme", 0);
        // The night layout is chosen only before Android Q; on Q and later the day layout is
        // always used.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && appTheme == 1) {
            setTheme(com.appxy.tinyfax.R.style.AppTheme_night);
            setContentView(com.appxy.tinyfax.R.layout.activity_edit_document_night);
            nightMode = 1;
        } else {
            setContentView(com.appxy.tinyfax.R.layout.activity_edit_document);
            nightMode = 0;
        }


        Intent intent = getIntent();
        String action = intent.getAction();
        // Import data is read only for a "new_scan" launch; any other intent leaves fileType null
        // and takes the existing-folder branch below.
        if ("new_scan".equals(action) && intent.hasExtra("fileType")) {
            fileType = intent.getStringExtra("fileType");
            incomingPaths = intent.getStringArrayListExtra("data");
        }
        folderPath = intent.getStringExtra("path");
        // Used by sendDocFax to count pending faxes before another send is allowed.
        database = new FaxDatabaseHelper(EditDocumentActivity.this).getReadableDatabase();
        String rootTag = MyApplication.rootTag;
        app = (MyApplication) getApplicationContext();
        screenWidth = AppUtils.getScreenWidth(EditDocumentActivity.this);
        screenHeight = AppUtils.getScreenHeight(EditDocumentActivity.this);
        // The screen size is also published in MyApplication's static fields for other screens.
        MyApplication.displayWidth = screenWidth;
        MyApplication.displayHeight = screenHeight;
        pages = new ArrayList<>();
        ArrayList<PdfRenderState> payload = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();
        storageRoot = AppUtils.getFileDataPath(EditDocumentActivity.this);
        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        bindViews();
        // The lock state must be known before the lock button's label and icon are set below.
        encodeFlag = DocumentHelper.readSettings(folderPath).optInt("isEncode", 0);
        String pdfPassword = prefs.getString("pdf_passcode", null);
        Log.e("edit scanner doc", encodeFlag + " " + folderPath);
        // Both conditions are needed: a folder flagged with isEncode 1 still shows as unlocked
        // when no passcode is saved.
        if (encodeFlag == 1 && !android.text.TextUtils.isEmpty(pdfPassword)) {
            locked = true;
            lockLabel.setText(getResources().getString(com.appxy.tinyfax.R.string.lock));
            if (nightMode == 1) {
                lockIcon.setImageResource(2131231613);
            } else {
                lockIcon.setImageResource(2131231612);
            }
        } else {
            locked = false;
            lockLabel.setText(getResources().getString(com.appxy.tinyfax.R.string.unlock));
            if (nightMode == 1) {
                lockIcon.setImageResource(2131231614);
            } else {
                lockIcon.setImageResource(2131231611);
            }
        }
        pager = findViewById(com.appxy.tinyfax.R.id.viewPager);
        pageAdapter = new ScanPagerAdapter(EditDocumentActivity.this);
        pager.setAdapter(pageAdapter);
        // Keeps position and the "n/total" label in step with swipes; pageCount is whatever the
        // last refresh stored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EditDocumentActivity.this.position = position;
                pageIndicator.setText((position + 1) + "/" + pageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // PDF import branch. The document folder is created under the incoming folderPath, and
        // folderPath is then pointed at it.
        if ("pdf".equals(fileType)) {
            // With one PDF, the new document is named after the file's display name when one can
            // be found.
            if (incomingPaths.size() == 1) {
                String displayName = null;
                String path = incomingPaths.get(0);
                Uri fileUri = Uri.parse(path);
                // Content URIs report their name through the DISPLAY_NAME column. When the query
                // returns no cursor, the URI path is tried as a plain file, and a path that does
                // not exist leaves the name null.
                Cursor cursor = getContentResolver()
                        .query(fileUri, null, null, null, null);
                if (cursor != null) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    displayName = cursor.getString(nameIndex);
                    cursor.close();
                } else {
                    displayName = fileUri.getPath();
                    if (displayName != null) {
                        File f = new File(displayName);
                        if (f.exists()) {
                            displayName = f.getName();
                        } else {
                            displayName = null;
                        }
                    }
                }
                // Without a usable name, the document falls back to a dated default name from
                // newDocumentPath.
                if (displayName == null) {
                    folderPath = newDocumentPath();
                } else {
                    // Here folderPath is still the parent folder, so it is created before a child
                    // name is chosen.
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // Drops the extension and adds a counter until the name is free. For example,
                    // "report.pdf" with "report" and "report(1)" already present becomes
                    // "report(2)".
                    int dotIndex = displayName.lastIndexOf(".");
                    String name = dotIndex >= 0 ? displayName.substring(0, dotIndex) : displayName;
                    File file = new File(folderPath + "/" + name);
                    int it = 0;
                    while (file.exists()) {
                        ++it;
                        String newDate = name + "(" + it + ")";
                        file = new File(folderPath + "/" + newDate);
                    }
                    folderPath = file.getPath();
                }
                File pdfFolder = new File(folderPath);
                docName = pdfFolder.getName();
                toolbar.setTitle(docName);
                toolbar.setTitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_title_text_small);
                toolbar.setSubtitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_subtitle_text_small);
                setSupportActionBar(toolbar);
                // The import runs on the executor so that reading the PDF stays off the UI thread.
                executor.execute(new PdfImportRunnable(this, incomingPaths, pdfFolder));
            } else {
                // With several files, all of them go to one new document folder with the dated
                // default name.
                folderPath = newDocumentPath();
                File pdfFolder = new File(folderPath);
                docName = pdfFolder.getName();
                toolbar.setTitle(docName);
                toolbar.setTitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_title_text_small);
                toolbar.setSubtitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_subtitle_text_small);
                setSupportActionBar(toolbar);
                executor.execute(new PdfImportRunnable(this, incomingPaths, pdfFolder));
            }
        } else {
            // Opening an existing document needs a path to a folder that exists; otherwise the
            // screen closes at once, and the return skips the listener setup below.
            if (TextUtils.isEmpty(folderPath)) {
                finish();
                return;
            }
            File pdfFolder = new File(folderPath);
            if (!pdfFolder.exists()) {
                finish();
                return;
            }
            docName = pdfFolder.getName();
            toolbar.setTitle(docName);
            if (nightMode == 1) {
                toolbar.setTitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_title_text_small_white);
                toolbar.setSubtitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_subtitle_text_small_gray);
            } else {
                toolbar.setTitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_title_text_small);
                toolbar.setSubtitleTextAppearance(this, com.appxy.tinyfax.R.style.toolbar_subtitle_text_small);
            }
            setSupportActionBar(toolbar);
            // Loads the page images in the background; UiHandler message 0 fills the pager when
            // they are ready.
            reloadPages(pdfFolder);
        }

        // Reached only after a successful setup; every button is routed to onClick.
        addPageButton.setOnClickListener(this);
        addSignatureButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        passwordButton.setOnClickListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.appxy.tinyfax.R.menu.menu_scan_edit, menu);
        MenuItem list = menu.findItem(com.appxy.tinyfax.R.id.list);
        if (nightMode == 1) {
            // Only the list icon has a night variant; the other menu icons keep their defaults.
            list.setIcon(com.appxy.tinyfax.R.drawable.icon_list_night);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case com.appxy.tinyfax.R.id.reorder:
                // The page list is handed over through the shared PageStore, not
                // through intent extras; result 804 reloads from disk.
                PageStore.getInstance().pages = pages;
                Intent rear = new Intent(EditDocumentActivity.this, ReorderActivity.class);
                rear.putExtra("folder", folderPath);
                startActivityForResult(rear, 804);
                break;
            case com.appxy.tinyfax.R.id.rename:
                // Pre-fills the current name, selects it and opens the keyboard;
                // RenameDocumentClickListener receives the EditText and applies the change.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EditDocumentActivity.this);
                View diaView = LayoutInflater.from(EditDocumentActivity.this).inflate(com.appxy.tinyfax.R.layout.dialog_edit_txt, null);
                EditText renameText = diaView.findViewById(com.appxy.tinyfax.R.id.et);
                renameText.setHint(com.appxy.tinyfax.R.string.doc_name);
                renameText.setText(docName);
                renameText.selectAll();
                AppUtils.showKeyboardDelayed(renameText);
                builder.setView(diaView);
                builder.setPositiveButton(com.appxy.tinyfax.R.string.ok, new RenameDocumentClickListener(this,renameText));
                builder.setNegativeButton(com.appxy.tinyfax.R.string.cancel, null);
                builder.create().show();
                break;
            case com.appxy.tinyfax.R.id.list:
                // Same PageStore handoff as reorder. The name and size are passed for display, and
                // result 802 returns 850, 851 or RESULT_OK.
                PageStore.getInstance().pages = pages;
                Intent in = new Intent(EditDocumentActivity.this, ListPageActivity.class);
                in.putExtra("folder_name", docName);
                in.putExtra("size", docSize);
                in.putExtra("folder_path", folderPath);
                Log.e("folder path 11111", folderPath + " ");
                startActivityForResult(in, 802);
                break;
            case android.R.id.home:
                Log.e("scanner edit", hasChanges + " ");
                // The caller gets RESULT_OK only if something changed; otherwise the result is
                // left at its default.
                if (hasChanges) {
                    setResult(RESULT_OK);

                }
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the size of <folder>/<folderName>.pdf in the toolbar subtitle and in docSize,
     * rebuilding that PDF from the current pages first when it is missing. Sizes use kilobytes
     * with two decimals and switch to megabytes above 1024 K. For example, 1,572,864 bytes is
     * 1536.00 K, which exceeds 1024, so it shows "1.5M"; 512,000 bytes shows "500.0K".
     */
    public final void updateSizeSubtitle(File f) {

        File pdf = new File(f, f.getName() + ".pdf");
        if (!pdf.exists()) {
            // rebuildPdf writes to the current folderPath, not to f. A failure is only logged, and
            // the length of a file that still does not exist reads as 0, which shows "0.0K".
            try {
                rebuildPdf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long fileSize = pdf.length();
        double v = new BigDecimal(fileSize).divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (v > 1024) {
            double v1 = new BigDecimal(fileSize).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            docSize = v1 + "M";
            toolbar.setSubtitle(v1 + "M");
        } else {
            docSize = v + "K";
            toolbar.setSubtitle(v + "K");
        }

    }

    /**
     * Looks up the toolbar, the bottom-bar buttons, the page counter and the lock label and icon;
     * this must run before onCreate configures them.
     */
    private void bindViews() {
        toolbar = findViewById(com.appxy.tinyfax.R.id.toolbar);
        addPageButton = findViewById(com.appxy.tinyfax.R.id.add_page);
        addSignatureButton = findViewById(com.appxy.tinyfax.R.id.add_signature);
        shareButton = findViewById(com.appxy.tinyfax.R.id.share_doc);
        deleteButton = findViewById(com.appxy.tinyfax.R.id.delete_doc);
        pageIndicator = findViewById(com.appxy.tinyfax.R.id.page_tv);
        passwordButton = findViewById(com.appxy.tinyfax.R.id.psw_rl);
        lockLabel = findViewById(com.appxy.tinyfax.R.id.psw_tv);
        lockIcon = findViewById(com.appxy.tinyfax.R.id.psw_iv);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.appxy.tinyfax.R.id.add_page:
                // Camera permission flow. When permission is granted the camera opens. When the
                // system suggests an explanation, a rationale dialog is shown first. Otherwise the
                // permission is requested with code 30010, answered in onRequestPermissionsResult.
                if (!AppUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                    if (PermissionCompat.shouldShowRationale(this,Manifest.permission.CAMERA)) {
                        String message = this.getString(com.appxy.tinyfax.R.string.permissions_camera);
                        showPermissionRationale(this, message, 30010);
                    } else {
                        PermissionCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 30010);
                    }
                } else {
                    openCamera();
                }
                break;
            case com.appxy.tinyfax.R.id.add_signature:
                // Signs the page currently shown. Result 800 returns the signed image, which
                // replaces this page's file.
                int currentItem = pager.getCurrentItem();
                String path = pages.get(currentItem).title;
                Intent intent = new Intent(this, ScanAddSignatureActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("path", path);
                intent.putExtra("pageIndex", currentItem);
                intent.putExtra("folder", folderPath);
                startActivityForResult(intent, 800);
                break;
            case com.appxy.tinyfax.R.id.share_doc:
                androidx.appcompat.app.AlertDialog.Builder shareDialog;
                // The night and day branches differ only in the dialog layout and the background
                // drawable. Each branch offers PDF sharing, image sharing and a send button that
                // opens the PDF.
                if (nightMode == 1) {
                    shareDialog = new androidx.appcompat.app.AlertDialog.Builder(this, com.appxy.tinyfax.R.style.MyDialog);
                    View diaView = LayoutInflater.from(this).inflate(com.appxy.tinyfax.R.layout.dialog_share_doc_night, null);
                    shareDialog.setView(diaView);
                    Dialog dialog = shareDialog.create();
                    dialog.show();
                    TextView titleTv = diaView.findViewById(com.appxy.tinyfax.R.id.title_tv);
                    TextView pdfCB = diaView.findViewById(com.appxy.tinyfax.R.id.rb_pdf);
                    TextView picCB = diaView.findViewById(com.appxy.tinyfax.R.id.rb_jpg);
                    RelativeLayout sendBtn = diaView.findViewById(com.appxy.tinyfax.R.id.send_btn);
                    titleTv.setTypeface(titleTypeface);
                    pdfCB.setOnClickListener(new SharePdfClickListener(this, dialog));
                    picCB.setOnClickListener(new ShareImagesClickListener(this, dialog));
                    sendBtn.setOnClickListener(new OpenPdfClickListener(this, dialog));
                    Window diaWindow = dialog.getWindow();
                    // Removing the decor padding and using bottom gravity, full width and
                    // wrap-content height makes the dialog sit as a sheet along the bottom edge.
                    diaWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = diaWindow.getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    diaWindow.setAttributes(lp);
                    diaWindow.setBackgroundDrawableResource(com.appxy.tinyfax.R.drawable.bottom_dialog_night);
                } else {
                    shareDialog = new androidx.appcompat.app.AlertDialog.Builder(this, com.appxy.tinyfax.R.style.MyDialog);
                    View diaView = LayoutInflater.from(this).inflate(com.appxy.tinyfax.R.layout.dialog_share_doc, null);
                    shareDialog.setView(diaView);
                    Dialog dialog = shareDialog.create();
                    dialog.show();
                    TextView titleTv = diaView.findViewById(com.appxy.tinyfax.R.id.title_tv);
                    TextView pdfCB = diaView.findViewById(com.appxy.tinyfax.R.id.rb_pdf);
                    TextView picCB = diaView.findViewById(com.appxy.tinyfax.R.id.rb_jpg);
                    RelativeLayout sendBtn = diaView.findViewById(com.appxy.tinyfax.R.id.send_btn);
                    titleTv.setTypeface(titleTypeface);
                    pdfCB.setOnClickListener(new SharePdfClickListener(this, dialog));
                    picCB.setOnClickListener(new ShareImagesClickListener(this, dialog));
                    sendBtn.setOnClickListener(new OpenPdfClickListener(this, dialog));
                    Window diaWindow = dialog.getWindow();
                    diaWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = diaWindow.getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    diaWindow.setAttributes(lp);
                    diaWindow.setBackgroundDrawableResource(com.appxy.tinyfax.R.drawable.bottom_dialog_bg);
                }

                break;
            case com.appxy.tinyfax.R.id.delete_doc:
                androidx.appcompat.app.AlertDialog.Builder deleteDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                deleteDialog.setMessage(com.appxy.tinyfax.R.string.delete_doc);
                deleteDialog.setNegativeButton(com.appxy.tinyfax.R.string.cancel, null);
                // TrashMoveListener acts only on OK; Cancel just closes the dialog.
                deleteDialog.setPositiveButton(com.appxy.tinyfax.R.string.ok, new TrashMoveListener(this));
                deleteDialog.create().show();
                break;
            case com.appxy.tinyfax.R.id.psw_rl:
                // Unlocking clears isEncode in the folder settings and leaves the saved passcode
                // in place, so other locked documents keep it.
                if (locked) {
                    try {
                        JSONObject settings = DocumentHelper.readSettings(folderPath);
                        settings.put("isEncode", 0);
                        DocumentHelper.writeSettings(folderPath, settings);
                        locked = false;
                        lockLabel.setText(getResources().getString(com.appxy.tinyfax.R.string.unlock));
                        if (nightMode == 1) {
                            lockIcon.setImageResource(2131231614);
                        } else {
                            lockIcon.setImageResource(2131231611);
                        }
                        hasChanges = true;
                        Toast.makeText(this, com.appxy.tinyfax.R.string.psw_close, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Locking with no passcode saved first opens the passcode setup dialog; with a
                    // passcode saved, the folder is simply flagged.
                    String pdfPassword = prefs.getString("pdf_passcode", null);
                    if (android.text.TextUtils.isEmpty(pdfPassword)) {
                        androidx.appcompat.app.AlertDialog.Builder passwordDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                        View diaView;
                        if (nightMode == 1) {
                            diaView = LayoutInflater.from(this).inflate(com.appxy.tinyfax.R.layout.dialog_passcode_night, null);
                        } else {
                            diaView = LayoutInflater.from(this).inflate(com.appxy.tinyfax.R.layout.dialog_passcode, null);
                        }
                        LinearLayout contentLl = diaView.findViewById(com.appxy.tinyfax.R.id.content_ll);
                        TextView titleTv = diaView.findViewById(com.appxy.tinyfax.R.id.title_tv);
                        RelativeLayout codeLl = diaView.findViewById(com.appxy.tinyfax.R.id.code_ll);
                        View view1 = diaView.findViewById(com.appxy.tinyfax.R.id.point_1);
                        View view2 = diaView.findViewById(com.appxy.tinyfax.R.id.point_2);
                        View view3 = diaView.findViewById(com.appxy.tinyfax.R.id.point_3);
                        View view4 = diaView.findViewById(com.appxy.tinyfax.R.id.point_4);
                        EditText contentEt = diaView.findViewById(com.appxy.tinyfax.R.id.psw_et);
                        RelativeLayout biomRL = diaView.findViewById(com.appxy.tinyfax.R.id.biom_rl);
                        biometricSwitch = diaView.findViewById(com.appxy.tinyfax.R.id.biom_sw);
                        passwordDialog.setView(diaView);
                        passwordDialog.setNegativeButton(com.appxy.tinyfax.R.string.cancel, null);
                        BiometricManager biometricManager = BiometricManager.from(this);
                        int code;
                        // On Q and below only weak biometrics are checked; later versions also
                        // accept the device credential.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            code = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                        } else {
                            code = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                        }
                        // Only BIOMETRIC_SUCCESS shows the biometric row and adds a Done button,
                        // whose null listener just closes the dialog. Any other code keeps the row
                        // hidden.
                        switch (code) {
                            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                                break;
                            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                                break;
                            case BiometricManager.BIOMETRIC_SUCCESS:
                                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                                biomRL.setVisibility(View.VISIBLE);
                                passwordDialog.setPositiveButton(com.appxy.tinyfax.R.string.done, null);
                                break;
                        }


                        Dialog pswDialog = passwordDialog.create();
                        pswDialog.show();
                        // ADJUST_RESIZE resizes the dialog window when the keyboard opens, so the
                        // passcode field remains reachable.
                        Window window = pswDialog.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                        AppUtils.showKeyboardDelayed(contentEt);
                        contentLl.setOnClickListener(new KeyboardHideClickListener(contentEt));
                        pswDialog.setOnDismissListener(new DismissClearListener(this));

                        // The watcher receives the four dot views, the input, the title, the
                        // biometric row, the dialog and the code area, and reacts as the passcode
                        // is typed.
                        PasscodeTextWatcher passwordChangedListener = new PasscodeTextWatcher(EditDocumentActivity.this, view1, view2, view3, view4, contentEt, titleTv, biomRL,
                                pswDialog, codeLl);
                        contentEt.addTextChangedListener(passwordChangedListener);
                        // The switch gets its own listener with the code area and the input.
                        biometricSwitch.setOnCheckedChangeListener(new BiometricSwitchListener(this, codeLl, contentEt));

                    } else {
                        try {
                            // The lock flag is stored in the folder's own JSON settings, which is
                            // why onCreate reads it back from folderPath.
                            JSONObject settings = DocumentHelper.readSettings(folderPath);
                            settings.put("isEncode", 1);
                            DocumentHelper.writeSettings(folderPath, settings);
                            locked = true;
                            lockLabel.setText(getResources().getString(com.appxy.tinyfax.R.string.lock));
                            if (nightMode == 1) {
                                lockIcon.setImageResource(2131231613);
                            } else {
                                lockIcon.setImageResource(2131231612);
                            }
                            hasChanges = true;
                            Toast.makeText(this, com.appxy.tinyfax.R.string.doc_locked_notice, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Stops the adapter's background executor. The destroyed flag set just above keeps
        // UiHandler from touching the progress dialog later.
        pageAdapter.executor.shutdown();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with changes sets RESULT_OK before the default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges) {
                setResult(RESULT_OK);

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles re-delivery while the screen is open. An intent with the "miltPic" extra means pages
     * were written to disk, possibly into a renamed folder, and the whole folder is reloaded. Any
     * other intent carries one new page, built from MyApplication's shared uri, thumbnail and
     * preview.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("edit doc new intent", intent.getAction() + " " + intent.hasExtra("miltPic"));
        if (intent.getAction() != null) {
            // Any intent with a non-null action counts as a change; an intent with a null action
            // is ignored entirely.
            hasChanges = true;
            if (intent.hasExtra("miltPic")) {
                hasChanges = true;
                String newPath = intent.getStringExtra("path");
                // The folder switches only to a different path that exists.
                if (!TextUtils.isEmpty(newPath) && !newPath.equals(folderPath)) {
                    File newFolder = new File(newPath);
                    if (newFolder.exists()) {
                        folderPath = newPath;
                        docName = newFolder.getName();
                        toolbar.setTitle(docName);
                    }
                }
                File f = new File(folderPath);
                if (f.exists()) {
                    reloadPages(f);
                }
            } else {
                String newPath = intent.getStringExtra("path");
                MyApplication app = this.app;
                Uri uri = app.uri;
                Bitmap thumbnail = app.thumbnail;
                Bitmap preview = app.preview;
                int threadCount = app.displayMode;
                // The thumbnail is written to a temporary file under storageRoot, and that file's
                // path is stored in the page's errorMessage field.
                File thumbFile = BitmapUtils.saveToTempFile(thumbnail, storageRoot);
                String path = UUID.randomUUID().toString();
                File pageFile = new File(newPath);
                // The page index is the middle part of the file name, so "x_7_1.jpg" gives 7. A
                // middle part that is not a number is logged and gives 0. A name with any other
                // number of parts adds no page.
                String[] split = pageFile.getName().split("_");
                if (split.length == 3) {
                    String s2 = split[1];
                    int i1 = 0;
                    try {
                        i1 = Integer.parseInt(s2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PdfRenderState renderState = new PdfRenderState();
                    renderState.uri = uri;
                    renderState.pageCount = 1;
                    renderState.title = newPath;
                    renderState.pageBitmap = preview;
                    renderState.thumbnail = thumbnail;
                    renderState.errorMessage = thumbFile.getPath();
                    renderState.enabled = true;
                    renderState.path = path;
                    renderState.currentPage = i1;
                    renderState.threadCount = threadCount;
                    pages.add(renderState);
                    pageAdapter.setPages(pages);
                    pageAdapter.notifyDataSetChanged();
                    pageCount = pages.size();
                    if (pageCount > 0) {
                        pageIndicator.setText("1/" + pageCount);
                    }
                    // Jumps to the appended last page, then refreshes the size subtitle, which
                    // rebuilds the PDF if it is missing.
                    pager.setCurrentItem(pageCount - 1);
                    File pdfFile = new File(folderPath);
                    updateSizeSubtitle(pdfFile);
                }
            }

        }
    }

    /**
     * Dispatches results by request code. Most successful results set hasChanges and reload the
     * folder from disk.
     */
    @Override
    public final void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("edit doc result", requestCode + "  " + resultCode);
        // From the camera, result 760 leads on to the album picker (request 880).
        if (requestCode == 750) {
            if (resultCode == 760) {
                Intent dataPage = new Intent(this, LocalAlbumDetail.class);
                startActivityForResult(dataPage, 880);
            }
        } else if (requestCode == 880) {
            if (resultCode == Activity.RESULT_OK) {
                // Picked items are read from app.cachedItems, and the cache is cleared so a later
                // pick starts empty. Several picks go to the multi-picture editor (result 801); a
                // single pick goes through importImage.
                ArrayList<String> list = new ArrayList<>();
                for (MediaItem item : app.cachedItems) {
                    list.add(item.uri);
                }
                app.clearItems();
                if (list.size() <= 0) return;
                if (list.size() > 1) {
                    // New pages are numbered from one past the last page's index, which needs
                    // pages to be non-empty.
                    int pageIndex = pages.get(pages.size() - 1).currentPage;
                    Log.e("last page index 2", pageIndex + "");
                    Intent editPageIntent = new Intent(this, EditMiltPictureActivity.class);
                    editPageIntent.setAction("add_page");
                    editPageIntent.putExtra("data_from", 0);
                    editPageIntent.putExtra("parent_path", folderPath);
                    editPageIntent.putExtra("page_index", pageIndex + 1);
                    editPageIntent.putStringArrayListExtra("data", list);
                    startActivityForResult(editPageIntent, 801);
                } else {
                    Uri uri = Uri.parse(list.get(0));
                    importImage(uri);
                }
            }
        } else if (requestCode == 804) {
            if (resultCode == Activity.RESULT_OK) {
                hasChanges = true;
                File f = new File(folderPath);
                if (f.exists()) {
                    reloadPages(f);
                }
            }
        } else if (requestCode == 801) {//add page
            if (resultCode == Activity.RESULT_OK) {
                hasChanges = true;
                if (data != null) {
                    String newPath = data.getStringExtra("path");
                    Log.e("new path>>>", newPath + " ");
                    if (!TextUtils.isEmpty(newPath)) {
                        File newFolder = new File(newPath);
                        if (newFolder.exists() && !folderPath.equals(newPath)) {
                            folderPath = newPath;
                            docName = newFolder.getName();
                            toolbar.setTitle(docName);
                        }
                    }
                }
                File f = new File(folderPath);
                if (f.exists()) {
                    // The size is refreshed at once, and again by UiHandler after the reload.
                    updateSizeSubtitle(f);
                    reloadPages(f);
                }
            }
        } else if (requestCode == 800) {
            if (resultCode == Activity.RESULT_OK) {
                // The signed image at "path" replaces the current page's file: the old file is
                // deleted and the new one renamed to the old name, so the page keeps its
                // index-bearing name. Nothing is swapped when the new file is missing.
                if (data != null) {
                    String newPath = data.getStringExtra("path");
                    int currentItem = pager.getCurrentItem();
                    String oldPath = pages.get(currentItem).title;
                    File file1 = new File(newPath);
                    File file2 = new File(oldPath);
                    if (file1.exists()) {
                        file2.delete();
                        file1.renameTo(file2);
                    }
                }
                hasChanges = true;
                File f = new File(folderPath);
                if (f.exists()) {
                    reloadPages(f);
                }
            }
        } else if (requestCode == 802) {
            // From the page list: 850 only jumps to the chosen page, 851 closes this screen with
            // RESULT_OK, and RESULT_OK restores the returned position and reloads. UiHandler
            // clamps that position to the new page count.
            if (resultCode == 850) {
                if (data != null) {
                    int from = data.getIntExtra("position", 0);
                    pager.setCurrentItem(from, false);
                }
            } else if (resultCode == 851) {
                hasChanges = true;
                EditDocumentActivity.this.setResult(RESULT_OK);
                EditDocumentActivity.this.finish();
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("position")) {
                    position = data.getIntExtra("position", 0);
                } else {
                    position = 0;
                }
                hasChanges = true;
                File f = new File(folderPath);
                if (f.exists()) {
                    reloadPages(f);
                }
            }
        } else if (requestCode == 30011) {
            // The camera opens only if the permission is now granted.
            if (AppUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                openCamera();
            }
        } else if (requestCode == 708) {
            // From the system picker: several items arrive as ClipData and go to the multi-picture
            // editor, and a single item arrives as getData and goes through importImage. The data
            // intent must be non-null here.
            if (resultCode == Activity.RESULT_OK) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        if (uri != null) {
                            list.add(uri.toString());
                        }
                    }
                    int pageIndex = pages.get(pages.size() - 1).currentPage;
                    Log.e("last page index 2", pageIndex + "");
                    Intent editPageIntent = new Intent(this, EditMiltPictureActivity.class);
                    editPageIntent.setAction("add_page");
                    editPageIntent.putExtra("data_from", 0);
                    editPageIntent.putExtra("parent_path", folderPath);
                    editPageIntent.putExtra("page_index", pageIndex + 1);
                    editPageIntent.putStringArrayListExtra("data", list);
                    startActivityForResult(editPageIntent, 801);
                } else {
                    Uri intentData = data.getData();
                    importImage(intentData);

                }
            }
        }
    }

    /**
     * Only code 30010 is handled. When the permission is denied and the system no longer suggests
     * a rationale, a dialog offers to open settings. When denied with a rationale, the explanation
     * and retry dialog is shown again. When granted, the camera opens.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 30010) {
            if (!AppUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                if (!PermissionCompat.shouldShowRationale(this,Manifest.permission.CAMERA)) {
                    String message = EditDocumentActivity.this.getResources().getString(com.appxy.tinyfax.R.string.set_permissions_camera);
                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                    alertDialog.setMessage(message);
                    alertDialog.setNegativeButton(EditDocumentActivity.this.getResources().getString(com.appxy.tinyfax.R.string.not_now), new NoOpClickListener());
                    alertDialog.setPositiveButton(EditDocumentActivity.this.getResources().getString(com.appxy.tinyfax.R.string.go_set), new OpenSettingsClickListener(this));
                    alertDialog.create().show();
                } else {
                    String message = EditDocumentActivity.this.getResources().getString(com.appxy.tinyfax.R.string.permissions_camera);
                    showPermissionRationale(EditDocumentActivity.this, message, 30010);
                }
            } else {
                openCamera();
            }
        }
    }

    /**
     * Stores the screen size in app.scaleX and app.scaleY, then requests with code 4;
     * permissionCallback handles code 4 by launching the camera preview.
     */
    public final void openCamera() {
        MyApplication app = this.app;
        app.scaleX = screenWidth;
        app.scaleY = screenHeight;
        PermissionHelper.requestPermission(this, 4, permissionCallback);

    }

    /**
     * The positive button's RetryPermissionListener always re-requests camera permission with code
     * 30010, whatever requestCode is passed here.
     */
    public final void showPermissionRationale(final Context context, final String message, final int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(getResources().getString(com.appxy.tinyfax.R.string.not_now), new NoOpClickListener());
        alertDialog.setPositiveButton(getResources().getString(com.appxy.tinyfax.R.string.tryag), new RetryPermissionListener(this, context));
        alertDialog.create().show();
    }

    /**
     * A missing folder is ignored. Inside the task, loadPages posts the list swap to uiHandler
     * before message 0 is sent, and the looper runs them in that order, so the refresh always sees
     * the new list.
     */
    public final void reloadPages(final File folder) {
        if (folder.exists()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadPages(EditDocumentActivity.this, folder);
                    uiHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Lists the folder's JPG files and builds one page per file whose name has three underscore
     * parts, using the middle part as currentPage; an unparseable index becomes 0 and sorts first.
     * Each page gets a fresh random UUID in its path field. The pages are sorted ascending by
     * index. A missing or empty folder produces an empty list, which clears pages.
     */
    public static void loadPages(EditDocumentActivity activity, File parentFolder) {
        ArrayList<PdfRenderState> tempPages = new ArrayList<>();
        if (parentFolder.exists()) {
            File[] files = parentFolder.listFiles(activity.scanFileFilter);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String path = file.getPath();
                    String fileName = file.getName();
                    // page images are named <prefix>_<page index>_<page size type>
                    String[] split = fileName.split("_");
                    if (split.length == 3) {
                        String s2 = split[1];
                        Log.e("get file data", fileName + " " + s2);
                        int i1 = 0;
                        try {
                            i1 = Integer.parseInt(s2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String s = UUID.randomUUID().toString();
                        PdfRenderState pdfRenderState = new PdfRenderState();
                        pdfRenderState.title = path;
                        pdfRenderState.currentPage = i1;
                        pdfRenderState.path = s;
                        tempPages.add(pdfRenderState);
                    }
                }
                Collections.sort(tempPages, activity.pageComparator);
            }
        }
        // The swap runs on the looper thread, so pages is only changed where the adapter reads it;
        // the background list is copied before being added.
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.pages.clear();
                activity.pages.addAll((ArrayList<PdfRenderState>) tempPages.clone());
            }
        });
    }

    /**
     * Allows a send only while fewer than 5 faxes are pending; at 4 it proceeds, and at 5 it shows
     * the limit toast. The PDF is copied in 2 KB chunks to storageRoot/<time>.pdf, and the fax
     * screen is opened with that copy. A failed copy is only logged, and the screen still opens
     * with the copy's path.
     */
    public static void sendDocFax(EditDocumentActivity activity, String pdfPath) {
        if (FaxDao.countPendingFaxes(activity.database) < 5) {
            Log.e("send doc fax>>>", pdfPath + "  ");
            String fileName = AppUtils.formatFileTime(System.currentTimeMillis());
            File folder = new File(activity.storageRoot);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String copyPath = activity.storageRoot + "/" + fileName + ".pdf";
            try {
                FileInputStream input = new FileInputStream(pdfPath);
                FileOutputStream output = new FileOutputStream(copyPath);
                byte[] buffer = new byte[2048];
                while (true) {
                    int read = input.read(buffer);
                    if (-1 == read) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                input.close();
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.putExtra("path", copyPath);
            intent.putExtra("justPdf", true);
            intent.setClass(activity, SendFaxActivity.class);
            // The compose screen that is open takes the pages (its onNewIntent) and keeps its recipient.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 605);
        } else {
            Toast.makeText(activity, activity.getResources().getString(com.appxy.tinyfax.R.string.sending_over_limit),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the destination's parent folders first, because renameTo cannot create missing
     * directories.
     */
    public final void moveFile(File oldFile, File newFile) {
        String parent = newFile.getParent();
        File file = new File(parent);
        if (!file.exists()) {
            file.mkdirs();
        }
        oldFile.renameTo(newFile);
    }

    /**
     * Regenerates <folder>/<folderName>.pdf from pages in their current order and returns its
     * path. Each existing image becomes its own one-page PDF in a temporary file named by the
     * current time, sized by the third part of the image name. PdfSmartCopy appends that PDF, and
     * the temporary file is deleted. Page files that are missing are skipped.
     */
    public final String rebuildPdf() throws DocumentException, IOException {
        String folderName = new File(folderPath).getName();
        com.itextpdf.text.Document document = null;
        PdfCopy writer = null;
        String fileName = folderPath + "/" + folderName + ".pdf";
        File file = new File(fileName);
        Log.e("recreate pdf", fileName + " " + pages.size() + " " + file.exists());
        if (file.exists()) {
            file.delete();
        }
        com.itextpdf.text.Rectangle pagesize = com.itextpdf.text.PageSize.A4;
        document = new com.itextpdf.text.Document(pagesize);
        writer = new PdfSmartCopy(document, new FileOutputStream(fileName));
        document.open();
        for (PdfRenderState pdfRenderState : pages) {
            String path = pdfRenderState.title;
            String tempPath = folderPath + "/" + System.currentTimeMillis();
            File file1 = new File(path);
            if (file1.exists()) {
                // "p_3_2.jpg" becomes "p_3_2" and splits into ["p","3","2"], so the size type is
                // 2. A name without a numeric third part throws here and leaves the output
                // unfinished; updateSizeSubtitle catches and logs that.
                String[] filterSplit = file1.getName().replace(".jpg", "").split("_");
                int filterType = Integer.parseInt(filterSplit[2]);
                com.itextpdf.text.Rectangle rectangle = AppUtils.getPageSize(filterType);
                com.itextpdf.text.Document doc1 = new com.itextpdf.text.Document(rectangle);
                file = new File(tempPath);
                PdfWriter pdfWriter = null;
                pdfWriter = PdfWriter.getInstance(doc1, new FileOutputStream(tempPath));
                doc1.open();
                com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(path);
                // Images smaller than the page in both dimensions keep their size; any larger
                // image is scaled down to fit, keeping its proportions.
                if (image.getWidth() < doc1.getPageSize().getWidth() && image.getHeight() < doc1.getPageSize().getHeight()) {
                    //no scale
                } else {
                    image.scaleToFit(doc1.getPageSize());
                }
                // Centers the image on the page: a page 600 points wide with an image 400 wide
                // places it at x = 100.
                image.setAbsolutePosition(
                        (doc1.getPageSize().getWidth() - image.getScaledWidth()) / 2,
                        (doc1.getPageSize().getHeight() - image.getScaledHeight()) / 2);
                doc1.add(image);
                doc1.close();
                PdfReader reader = new PdfReader(tempPath);
                writer.addDocument(reader);
                reader.close();
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        document.close();
        return fileName;
    }

    /**
     * Finds the display name and MIME type through the content resolver, or through the URI path
     * as a plain file when no cursor is returned. If either the MIME type or a lower-case .png,
     * .jpg or .jpeg name marks the item as an image, it goes to Activity_Detect as the next page
     * (result 801). Anything else, or an unresolved name, is ignored.
     */
    public final void importImage(Uri uri) {
        if (uri == null) {
            return;
        }
        String fileName = null;
        String mimeType = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int typeIndex = cursor.getColumnIndex("mime_type");
            cursor.moveToFirst();
            fileName = cursor.getString(nameIndex);
            if (typeIndex >= 0) {
                mimeType = cursor.getString(typeIndex);
            }
            cursor.close();
        } else {
            fileName = uri.getPath();
            if (fileName != null) {
                File f = new File(fileName);
                if (f.exists()) {
                    fileName = f.getName();
                } else {
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // The substring keeps the slash, so "a/b.jpg" becomes "/b.jpg"; the suffix check below
        // still works.
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/"));
        }
        if ((mimeType != null && mimeType.startsWith("image/")) || fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {//import an image
            MyApplication app = this.app;
            // The image reaches Activity_Detect through MyApplication's shared fields, not through
            // intent extras.
            app.uri = uri;
            app.lastPath = null;
            app.isEnabled = false;
            int pageIndex = pages.get(pages.size() - 1).currentPage;
            Log.e("last page index 3", pageIndex + "");
            Intent detectIntent = new Intent(this, Activity_Detect.class);
            detectIntent.putExtra("parent_path", folderPath);
            detectIntent.setAction("add_page");
            detectIntent.putExtra("page_index", pageIndex + 1);
            startActivityForResult(detectIntent, 801);
        }
    }

    /**
     * Returns a free path "Doc <date>" under folderPath, adding (1), (2) and so on when the name
     * is taken, so an existing "Doc X" gives "Doc X(1)". Only the parent folder is created; the
     * document folder itself is left to the caller.
     */
    public final String newDocumentPath() {
        String nameString = "Doc " + AppUtils.formatMonthDayYear(System.currentTimeMillis());
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folderPath + "/" + nameString);
        if (file.exists()) {
            int it = 0;
            do {
                ++it;
                String newDate = nameString + "(" + it + ")";
                file = new File(folderPath + "/" + newDate);
            } while (file.exists());
            return file.getPath();
        } else {
            return file.getPath();
        }
    }


    /**
     * Sorts pages ascending by currentPage in loadPages.
     */
    public PageIndexComparator pageComparator = new PageIndexComparator();
}
