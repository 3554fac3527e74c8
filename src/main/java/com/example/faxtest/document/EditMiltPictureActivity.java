/*
 * Lets the user review a set of picked or captured images as a page grid, turns each into a
 * rotated JPEG inside a document folder, and builds the document PDF from them. onCreate picks or
 * creates the folder and queues a loading job on a single-thread executor. The job posts numbered
 * messages to UiHandler, which shows and dismisses dialogs and refreshes the adapter on the UI
 * thread. Saving happens through the save button, or in onDestroy while saveOnDestroy is still
 * set. It may first rename the folder and its PDF, then queues DocumentHelper.mergePages on the
 * same executor, so a merge runs only after loading work already queued.
 */
package com.example.faxtest.document;

import app.document.listeners.DeleteConfirmListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;

import app.util.AppUtils;
import app.util.DocumentHelper;
import app.util.ImageUtils;

import app.crop.BitmapUtils;
import app.model.PdfRenderState;
import app.adapter.ScanPreviewAdapter;
import app.base.StatusBarActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditMiltPictureActivity extends StatusBarActivity implements View.OnClickListener {

    public EditText fileNameEdit;
    public ImageView cancelButton;
    public ImageView saveButton;
    public RecyclerView recyclerView;
    public ScanPreviewAdapter adapter;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;

    public ArrayList<String> imagePaths;
    public ArrayList<PdfRenderState> pages;
    public MyApplication app;

    public String parentPath;
    public String docPath;
    public String pdfPath;
    public String docName;
    public String originalPath;

    public String action;

    /**
     * Starts true; the save button and the discard choice clear it, and onDestroy builds the PDF
     * only while it is still true.
     */
    public boolean saveOnDestroy = true;
    /**
     * Set by message 1 once the loading job has run through every page; until then the save button
     * does nothing.
     */
    public boolean loaded = false;

    /**
     * Added to each page's list position when naming its JPEG, so new pages continue the numbering
     * of an existing document.
     */
    public int pageIndex;
    /**
     * Chooses what message 2 does after a save: 0 returns the folder path as the result, any other
     * value may open EditDocumentActivity.
     */
    public int dataFrom = 0;

    /**
     * Single thread, so the loading job, a save-button merge and the onDestroy merge run one after
     * another in the order queued.
     */
    public ExecutorService executor;
    /**
     * Set in onDestroy so the handler skips dismissing dialogs of a finished window.
     */
    public boolean destroyed = false;

    public RelativeLayout scanBar;

    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so the
     * worker's messages are handled where views may be touched.
     */
    public UiHandler messageHandler = new UiHandler(Looper.myLooper());

    // Dismisses the dialogs and refreshes the preview list for messages posted by the worker thread.
    private class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 4 rebinds the grid and ends the adapter's scanning state.
            if (msg.what == 4) {
                adapter.setPages(pages);
                adapter.isScanning = false;
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                if (null != progressDialog) {
                    if (progressDialog.isShowing() && !destroyed) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.e("add mil>>>>", action+"  "+dataFrom);
                // With dataFrom 0 the caller receives the document folder under "path" with
                // RESULT_OK.
                if (dataFrom == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("path", docPath);
                    setResult(RESULT_OK, intent);
                } else {
                    // For add_page the editor is brought back with CLEAR_TOP, which removes the
                    // activities stacked above it, and is told it received several pictures.
                    if ("add_page".equals(action)) {
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("path", docPath);
                        intent.setClass(EditMiltPictureActivity.this, EditDocumentActivity.class);
                        intent.putExtra("miltPic", true);
                        startActivity(intent);
                    } else if ("new_scan".equals(action)) {
                        // a new scan needs no further navigation
                    }
                }
                // Every successful save ends the activity, whatever dataFrom and action are.
                finish();
            } else if (msg.what == 3) {
                if (null != progressDialog) {
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Toast.makeText(EditMiltPictureActivity.this, R.string.failed_add_image, Toast.LENGTH_LONG).show();
            } else if (msg.what == 1) {
                loaded = true;
                adapter.isScanning = true;
                adapter.notifyDataSetChanged();
            } else if (msg.what == 0) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    if (!destroyed) {
                        loadingDialog.dismiss();
                    }
                }
                adapter.setPages(pages);
                adapter.notifyDataSetChanged();
            } else if (msg.what == -1) {
                loadingDialog = ProgressDialog.show(EditMiltPictureActivity.this, null, "Loading...");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("edit mil restult", requestCode + " " + resultCode);
        // Returning from request 802 may have changed pages, so the grid is rebound.
        if (requestCode == 802) {
            adapter.setPages(pages);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_iv :
                fileNameEdit.setText("");
                break;
            case R.id.save_iv:
                // Cleared before the checks below, so even a tap that is then ignored (still
                // loading, empty or taken name) turns off the onDestroy save.
                saveOnDestroy = false;
                if (!loaded ) return;
                Log.e("add mile>>>", action+" ");
                String name = fileNameEdit.getText() == null ? null
                        : fileNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.enter_file_name, Toast.LENGTH_LONG).show();
                    return;
                }
                // A new name renames the folder, then renames the PDF that carries the folder's
                // original name; a folder Doc A holding Doc A.pdf, renamed to Report, ends as
                // Report/Report.pdf.
                if (!name.equals(docName)) {
                    Log.e("save test", docPath+" ");
                    File sourceFolder = new File(docPath);
                    String parentPath = sourceFolder.getParent();
                    File newPath = new File(parentPath+"/"+name);
                    // An existing folder with that name stops the save without touching any file.
                    if (newPath.exists()) {
                        Toast.makeText(EditMiltPictureActivity.this, R.string.file_exist, Toast.LENGTH_LONG).show();
                        return;
                    }

                    sourceFolder.renameTo(newPath);
                    docPath = newPath.getPath();
                    pdfPath = docPath+"/"+name+".pdf";

                    File original = new File(originalPath);
                    File newPdf = new File(docPath, original.getName()+".pdf");
                    newPdf.renameTo(new File(pdfPath));
                } else {
                    pdfPath = docPath+"/"+name+".pdf";
                }

                // Closed by message 2 or 3 when the merge below finishes.
                progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.saving));

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the executor after any loading still queued; it posts
                            // message 2 on success and 3 on any exception.
                            DocumentHelper.mergePages(EditMiltPictureActivity.this, new File(docPath), new File(pdfPath), pages);
                            messageHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(3);
                        }
                    }
                });

                break;
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences setting = getSharedPreferences("TinyFax",
                MODE_MULTI_PROCESS);
        int app_themes = setting.getInt("app_theme", 0);

        // The night theme and layout are used only below Android 10 with theme setting 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && app_themes == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.activity_milt_picutre_night);
        } else {
            setContentView(R.layout.activity_milt_picutre);
            setStatusBarColor(getResources().getColor(R.color.activity_green_bg));
        }


        app = (MyApplication) getApplicationContext();

        pages = new ArrayList<>();

        AppUtils.getFileDataPath(this);

        executor = Executors.newSingleThreadExecutor();

        Intent intent = getIntent();
        int dataType = intent.getIntExtra("dataType", 0);
        // dataType 0 passes image URI strings in "data". Any other value reuses the application's
        // page list object directly, so edits here are seen through app.pageList.
        if (dataType == 0) {
            imagePaths = intent.getStringArrayListExtra("data");
        } else {
            pages = app.pageList;
        }

        parentPath = intent.getStringExtra("parent_path");
        action =  intent.getAction();
        pageIndex = intent.getIntExtra("page_index", 0);
        dataFrom = intent.getIntExtra("data_from", 0);
        scanBar = findViewById(R.id.scan_bar);
        fileNameEdit = findViewById(R.id.file_name_et);
        cancelButton = findViewById(R.id.cancel_iv);
        saveButton = findViewById(R.id.save_iv);
        recyclerView = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        // Drafts reuse parent_path as the document folder and hide the name bar; docName and
        // originalPath stay unset and the file name field stays empty.
        if (action.equals("add_draft_page")) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(getResources().getString(R.string.add_pages));
            setSupportActionBar(toolbar);

            scanBar.setVisibility(View.GONE);
            docPath = parentPath;
        } else {
            File sourceFolder = new File(parentPath);
            // A new scan gets "Doc " plus the formatted date. If that folder exists, "(1)", "(2)"
            // and so on are tried until a name is free; with "Doc X" and "Doc X(1)" taken it
            // becomes "Doc X(2)".
            if ("new_scan".equals(action)) {
                String baseName = "Doc "+AppUtils.formatMonthDayYear(System.currentTimeMillis());
                docName = baseName;
                // Only the parent is created here; the document folder itself is not made in this
                // branch.
                if (!sourceFolder.exists()) sourceFolder.mkdirs();

                File folder = new File(parentPath+"/"+baseName);
                if (folder.exists()) {
                    int index = 0;
                    while (true) {
                        index++;
                        docName = baseName+"("+index+")";
                        File temp = new File( parentPath+"/"+docName);
                        if (temp.exists()) {
                            continue;
                        }
                        docPath = temp.getPath();
                        break;
                    }
                } else {
                    docPath = folder.getPath();
                }

            } else {
                // Editing an existing document keeps its folder and name.
                docName = sourceFolder.getName();
                docPath = parentPath;
            }

            // Remembers the folder before any rename, because the PDF inside is named after this
            // folder's name.
            originalPath = docPath;
            fileNameEdit.setText(docName);
        }

        // Three columns, each cell with 8 dp above it and 4 dp on either side.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int margin = AppUtils.dpToPx(EditMiltPictureActivity.this, 8);
                outRect.top = margin;
                margin = AppUtils.dpToPx(EditMiltPictureActivity.this, 4);
                outRect.left = margin;
                outRect.right = margin;
            }
        });
        int width = AppUtils.getScreenWidth(this);
        adapter = new ScanPreviewAdapter(this, width);
        recyclerView.setAdapter(adapter);

        adapter.listener = new PageListener(this);

        if (dataType == 0) {
            // Two passes. The first decodes quick 300x400 thumbnails for every URI so the grid can
            // appear. The second fully decodes each page and saves it as a rotated JPEG in the
            // document folder.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(-1);
                    ArrayList<String> datas = imagePaths;
                    Log.e("show doc", ">>>>>>>>>>>>>>>>>>>>>11122");
                    pages.clear();
                    PdfRenderState renderState;

                    for (String s: datas) {
                        Uri uri = Uri.parse(s);
                        renderState = new PdfRenderState();
                        renderState.uri = uri;
                        // Disabled marks a page whose full image has not been saved yet.
                        renderState.enabled = Boolean.FALSE;
                        renderState.pageCount = 1;
                        Bitmap bitmap = BitmapUtils.decodeUri(EditMiltPictureActivity.this, uri, 300, 400);
                        renderState.cachedBitmap = bitmap;
                        pages.add(renderState);
                    }
                    messageHandler.sendEmptyMessage(0);

                    for (PdfRenderState meta: pages) {
                        Uri uri = meta.uri;
                        // The name is timestamp, page number and "_1.jpg"; the second page with
                        // pageIndex 3 gets number 4.
                        String displayName = AppUtils.formatTimestampCompact(System.currentTimeMillis())+"_"+(pages.indexOf(meta)+pageIndex)+"_1.jpg";
                        try {
                            InputStream stream = getContentResolver().openInputStream(uri);
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            stream.close();
                            String path = ImageUtils.saveRotatedBitmap(EditMiltPictureActivity.this, bitmap, ImageUtils.getRotation(EditMiltPictureActivity.this, uri), docPath, displayName);
                            bitmap = BitmapUtils.decodeFileRotated(path);
                            // The saved JPEG's path is kept in errorMessage, which the relocation
                            // loop below reads as the page's file.
                            meta.enabled = Boolean.TRUE;
                            meta.pageBitmap = bitmap;
                            meta.errorMessage = path;
                            meta.threadCount = 2;
                            messageHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    messageHandler.sendEmptyMessage(1);
                }
            });
        } else {
            // Pages from the shared list. The first loop moves images that are already saved into
            // the document folder under their new numbers. The second loop converts the pages not
            // yet enabled.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    int index = 0;

                    File destFolder = new File(docPath);
                    if (!destFolder.exists()) {
                        destFolder.mkdirs();
                    }

                    for (PdfRenderState meta: pages) {
                        String path = meta.errorMessage;
                        // Pages with no saved file, or whose file is gone, are left alone here.
                        if (TextUtils.isEmpty(path)) continue;

                        File temp = new File(path);
                        if (!temp.exists()) continue;
                        index = pages.indexOf(meta)+pageIndex;
                        String name = AppUtils.formatTimestampCompact(System.currentTimeMillis())+"_"+index+"_1.jpg";
                        File newF = new File(docPath, name);
                        // If the move fails, the page keeps its old path.
                        if (temp.renameTo(newF)) {
                            meta.errorMessage = newF.getPath();
                        }
                    }
                    Log.e("show doc", ">>>>>>>>>>>>>>>>>>>>>11122");
                    messageHandler.sendEmptyMessage(0);
                    for (PdfRenderState meta: pages) {
                        if (meta.enabled) {
                            continue;
                        }

                        Uri uri = meta.uri;
                        String titlePath = meta.title;
                        int rotation = 0;

                        String displayName = AppUtils.formatTimestampCompact(System.currentTimeMillis())+"_"+(pages.indexOf(meta)+pageIndex)+"_1.jpg";
                        try {
                            InputStream stream = null;
                            // A page has either a content URI or a file path in title, and the
                            // rotation is read from that same source.
                            if (uri != null) {
                                stream = getContentResolver().openInputStream(uri);
                                rotation = ImageUtils.getRotation(EditMiltPictureActivity.this, uri);
                            } else {
                                stream = new FileInputStream(titlePath);
                                rotation = ImageUtils.getRotationFromPath(titlePath);
                            }

                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            stream.close();
                            String path = ImageUtils.saveRotatedBitmap(EditMiltPictureActivity.this, bitmap, rotation, docPath, displayName);
                            bitmap = BitmapUtils.decodeFileRotated(path);
                            meta.enabled = Boolean.TRUE;
                            meta.pageBitmap = bitmap;
                            meta.errorMessage = path;
                            meta.threadCount = 2;
                            messageHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    messageHandler.sendEmptyMessage(1);
                }
            });
        }
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The adapter's own executor is stopped as well.
        adapter.executor.shutdown();

        // Save and discard both clear this flag, so this path runs only when the activity ends some
        // other way, such as through the save menu item.
        if (!saveOnDestroy) return;

        String name = fileNameEdit.getText() == null ? null
                : fileNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            pdfPath = docPath+"/"+name+".pdf";
        } else {
            // Uses the same rename steps as the save button, except that a taken name is skipped
            // without a message and the folder keeps its old name.
            if (!name.equals(docName)) {
                File sourceFolder = new File(docPath);
                String parentPath = sourceFolder.getParent();
                File newPath = new File(parentPath+"/"+name);
                if (!newPath.exists()) {
                    sourceFolder.renameTo(newPath);
                    docPath = newPath.getPath();
                    pdfPath = newPath.getPath()+"/"+name+".pdf";

                    File original = new File(originalPath);
                    File newPdf = new File(docPath, original.getName()+".pdf");
                    newPdf.renameTo(new File(pdfPath));
                }
            } else {
                pdfPath = docPath+"/"+name+".pdf";
            }
        }


        // Queued behind any loading still running; the activity is already gone, so a failure is
        // only logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DocumentHelper.mergePages(EditMiltPictureActivity.this, new File(docPath), new File(pdfPath), pages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never reaches super.onKeyDown, and discarding disables the PDF write in onDestroy.
            final DeleteConfirmListener discardListener = new DeleteConfirmListener(EditMiltPictureActivity.this);
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.discard_page);
            b.setMessage(R.string.discard_message);
            b.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveOnDestroy = false;
                    discardListener.onClick(dialog, which);
                }
            });
            // The positive button only closes the dialog, and editing continues.
            b.setPositiveButton(R.string.cancel, null);
            b.create().show();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves with saveOnDestroy still set, so onDestroy builds the PDF.
                finish();
                break;
            case R.id.save:
                // Hands the page list to the application and returns code 722; onDestroy still
                // builds the PDF as well.
                app.recivedPages = pages;
                setResult(722);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The preview adapter's listener: its page click and delete handlers work on this activity's
     * pages, adapter and document folder.
     */
    public static final class PageListener implements ScanPreviewAdapter.PreviewListener {
        public final EditMiltPictureActivity activity;

        public PageListener(EditMiltPictureActivity activity) {
            this.activity = activity;
        }
    }
}
