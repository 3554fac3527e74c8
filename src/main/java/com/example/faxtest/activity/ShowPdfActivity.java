/*
 * Shows a PDF one page at a time in a ViewPager, rendered by Pdfium through PdfPagerAdapter, and
 * lets the user delete pages or the whole document, open signature editing, and save. The list
 * pageNumbers holds the original 1-based numbers of the pages still shown and drives the adapter.
 * Single-page deletions are only recorded in deletedPages until save, when iText copies the
 * surviving pages into a new timestamped file. The shared PageStore list documentPages is edited
 * in place: entries for the selected document are removed, then replaced by entries for the new
 * file, and result code 609 tells the caller the list changed.
 */
package com.example.faxtest.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.appxy.tinyfax.R;
import com.example.Signature.Activity_Edit_Signature;
import com.example.Signature.AddSignatureActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import app.adapter.PdfPagerAdapter;
import model.PageStore;
import app.model.PdfRenderState;
import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ShowPdfActivity extends AppCompatActivity {
    public PdfPagerAdapter pageAdapter;
    public ViewPager pageViewPager;
    /**
     * The same list object as PageStore's pages, assigned without copying in onCreate, so every
     * removal or insertion here is seen by other code reading PageStore.
     */
    public ArrayList<PdfRenderState> documentPages;
    public String pdfPath, baseDir, editedPdfPath;
    public TextView pageIndicator, saveButton;
    public ImageView backButton;
    public RelativeLayout signItem, deleteItem;
    /**
     * startIndex is the 1-based page from the intent, currentPage is a 0-based position in
     * pageNumbers, selectedIndex indexes documentPages, and totalPages mirrors the number of pages
     * still shown.
     */
    public int totalPages = 0, startIndex, selectedIndex, currentPage;
    /**
     * pageNumbers keeps original page numbers in view order; deletedPages collects original
     * numbers removed by the user, which deleteTargetPages skips when rewriting.
     */
    public ArrayList<Integer> pageNumbers, deletedPages;
    /**
     * 1 selects the night layouts for the screen and the delete dialog; set once in onCreate.
     */
    public int nightMode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences taskShare = this.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        int isCheck = taskShare.getInt("app_theme", 0);
        // The night theme is used only below API 29 with the stored preference equal to 1;
        // setTheme has to run before setContentView to affect the inflated views.
        if (Build.VERSION.SDK_INT < 29 && isCheck == 1) {
            nightMode = 1;
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.show_fax_layout_night);
        } else {
            nightMode = 0;
            setContentView(R.layout.show_fax_layout);
        }

        PageStore mgr = PageStore.getInstance();
        documentPages = (ArrayList<PdfRenderState>) mgr.pages;
        pageNumbers = new ArrayList<>();
        deletedPages = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        // The trailing slash makes the later startsWith checks match only files inside this
        // directory.
        baseDir = AppUtils.getFileDataPath(this) + "/";

        pageIndicator = findViewById(R.id.page_tv);
        backButton = findViewById(R.id.backpress);
        pageViewPager = findViewById(R.id.viewpager);
        saveButton = findViewById(R.id.save_iv);
        signItem = findViewById(R.id.item_sign);
        deleteItem = findViewById(R.id.item_delete);

        // Get data from intent.
        Intent intent = getIntent();
        pdfPath = intent.getStringExtra("pdfPath");
        startIndex = intent.getIntExtra("index", 0);
        selectedIndex = intent.getIntExtra("select", 0);
        // The "index" extra is 1-based, so page 3 becomes position 2; a missing extra gives -1,
        // which ViewPager's setCurrentItem treats as the first page.
        currentPage = startIndex - 1;

        // Use fonts
        Typeface pageIndicatorFont = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");

        pageIndicator.setTypeface(pageIndicatorFont);

        pageAdapter = new PdfPagerAdapter(this);
        try {
            // If the path is null or the file is absent, nothing is loaded: the adapter and
            // pageNumbers stay empty and the screen still opens.
            if (pdfPath != null) {
                File f = new File(pdfPath);
                if (f.exists()) {
                    ParcelFileDescriptor fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfiumCore core = new PdfiumCore(this);
                    PdfDocument document = core.newDocument(fd);
                    int pageCount = core.getPageCount(document);
                    // A 3-page file yields pageNumbers [1, 2, 3], which are copied into the
                    // adapter alongside the Pdfium core and document it renders from.
                    for (int i = 1; i <= pageCount; i++) {
                        pageNumbers.add(i);
                    }
                    pageAdapter.pdfiumCore = core;
                    pageAdapter.pdfDocument = document;
                    pageAdapter.pages.clear();
                    pageAdapter.pages.addAll(pageNumbers);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }

        pageViewPager.setAdapter(pageAdapter);
        // Read after setAdapter so it reflects the pages just loaded; it is then decremented by
        // hand on each single-page deletion.
        totalPages = pageAdapter.getCount();
        pageViewPager.setCurrentItem(currentPage);
        pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling keeps currentPage and the indicator in step, e.g. position 0 of a
                // 3-page file shows page 1 of 3.
                currentPage = position;
                pageIndicator.setText(getResources().getString(R.string.page) + " " + (position + 1) + " of " + totalPages);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowPdfActivity.this);
                View dialog_layout;
                if (nightMode == 1) {
                    dialog_layout = LayoutInflater.from(ShowPdfActivity.this).inflate(R.layout.dialog_delete_doc_layout_night, null);
                } else {
                    dialog_layout = LayoutInflater.from(ShowPdfActivity.this).inflate(R.layout.dialog_delete_doc_layout, null);
                }
                String title = getResources().getString(R.string.delete);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setView(dialog_layout);
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                Dialog dialog = alertDialogBuilder.create();
                dialog.show();
                TextView delAll = dialog_layout.findViewById(R.id.delete_whole);
                TextView delCurrent = dialog_layout.findViewById(R.id.delete_page);
                delAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes every documentPages entry sharing the selected entry's path, one
                        // per page of that document, and deletes the file only when it lies inside
                        // baseDir.
                        if (documentPages.size() > 0) {
                            String itemPath = documentPages.get(selectedIndex).path;
                            for (Iterator<PdfRenderState> it = documentPages.iterator(); it.hasNext(); ) {
                                PdfRenderState item = it.next();
                                if (itemPath.equals(item.path)) {
                                    it.remove();
                                }
                            }
                            if (pdfPath.startsWith(baseDir)) {
                                File deletedFile = new File(pdfPath);
                                if (deletedFile.exists()) {
                                    deletedFile.delete();
                                }
                            }
                        }
                        setResult(609);
                        finish();
                    }
                });
                delCurrent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single page can be removed only while more than one remains; deleting
                        // the last page falls through to deleting the whole document.
                        if (pageNumbers.size() > 1) {
                            totalPages--;
                            // Mark the page for removal on save.
                            deletedPages.add(pageNumbers.get(currentPage));
                            // Delete the page in adapter.
                            pageNumbers.remove(currentPage);
                            pageAdapter.pages.clear();
                            pageAdapter.pages.addAll(pageNumbers);
                            pageAdapter.notifyDataSetChanged();
                            // Stays on the same position, which now shows the page that slid into
                            // it.
                            pageViewPager.setCurrentItem(currentPage);
                            pageIndicator.setText(getResources().getString(R.string.page) + " " + (currentPage + 1) + " of " + totalPages);
                            dialog.dismiss();
                        } else {
                            // Unlike the whole-document path, this checks that selectedIndex is
                            // within the list before reading it.
                            if (documentPages.size() > selectedIndex) {
                                String itemPath = documentPages.get(selectedIndex).path;
                                for (Iterator<PdfRenderState> it = documentPages.iterator(); it.hasNext(); ) {
                                    PdfRenderState item = it.next();
                                    if (itemPath.equals(item.path)) {
                                        it.remove();
                                    }
                                }
                                if (pdfPath.startsWith(baseDir)) {
                                    File deletedFile = new File(pdfPath);
                                    if (deletedFile.exists()) {
                                        deletedFile.delete();
                                    }
                                }
                            }
                            setResult(609);
                            finish();
                        }
                    }
                });
            }
        });

        // Go back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Edit the pdf file.
        signItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means no PDF was loaded, so there is nothing to sign.
                if (pageNumbers.size() <= 0) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    // Current page number.
                    int pageNumIntent = pageNumbers.get(currentPage);
                    intent.putExtra("pageIndex", pageNumIntent);
                    intent.putIntegerArrayListExtra("pageNums", pageNumbers);
                    if (editedPdfPath != null) {
                        intent.putExtra("path", editedPdfPath);
                    } else {
                        intent.putExtra("path", pdfPath);
                    }
                    intent.putExtra("type", 0);
                    String sigPath = baseDir + "Signature/";
                    File sigDir = new File(sigPath);
                    // The first-signature editor is opened unless the Signature folder exists and
                    // holds at least one file, in which case the signature picker is used.
                    if (sigDir.exists()) {
                        if (sigDir.listFiles() != null && sigDir.listFiles().length > 0) {
                            intent.setClass(ShowPdfActivity.this, AddSignatureActivity.class);
                            startActivity(intent);
                        } else {
                            intent.putExtra("add_first_sig", true);
                            intent.setClass(ShowPdfActivity.this, Activity_Edit_Signature.class);
                            startActivity(intent);
                        }
                    } else {
                        intent.putExtra("add_first_sig", true);
                        intent.setClass(ShowPdfActivity.this, Activity_Edit_Signature.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Create a new pdf file for output if there are deleted pages.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no pending deletions, save just goes back without setting a result.
                if (deletedPages.size() > 0) {
                    String srcPath = pdfPath;
                    editedPdfPath = deleteTargetPages(srcPath);
                    // On failure the screen stays open and documentPages is left unchanged.
                    if (editedPdfPath == null) {
                        return;
                    }
                    File editedFile = new File(editedPdfPath);
                    if (editedFile.exists()) {
                        try {
                            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(editedFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            PdfiumCore pdfiumCore = new PdfiumCore(ShowPdfActivity.this);
                            PdfDocument pdfDocument = pdfiumCore.newDocument(pfd);
                            int editCount = pdfiumCore.getPageCount(pdfDocument);
                            // Becomes the index of the old document's page-1 entry so the new
                            // pages take the same slot; it is read as that entry is found,
                            // counting only earlier entries still present, and stays 0 if no entry
                            // has page 1.
                            int insertLocation = 0;
                            if (documentPages.size() > selectedIndex) {
                                String itemPath = documentPages.get(selectedIndex).path;
                                for (Iterator<PdfRenderState> it = documentPages.iterator(); it.hasNext(); ) {
                                    PdfRenderState item = it.next();
                                    String pdfPath = item.path;
                                    if (pdfPath != null && pdfPath.equals(itemPath)) {
                                        if (item.currentPage == 1) {
                                            insertLocation = documentPages.indexOf(item);
                                        }
                                        it.remove();
                                    }
                                }
                                // Example: editCount 2 and insertLocation 4 insert pages 1 and 2
                                // at indices 4 and 5; path keeps the old key so later matching
                                // still groups them, while title carries the new file.
                                for (int i = 1; i <= editCount; i++) {
                                    PdfRenderState state = new PdfRenderState();
                                    state.title = editedPdfPath;
                                    state.pageCount = 0;
                                    state.currentPage = i;
                                    state.core = pdfiumCore;
                                    state.document = pdfDocument;
                                    state.path = itemPath;
                                    documentPages.add(insertLocation + i - 1, state);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Set only when there were deletions, after documentPages has been rebuilt.
                    setResult(609);
                }
                onBackPressed();
            }
        });
    }

    /**
     * Writes a new PDF into baseDir, named from the current time, containing every page of path
     * whose 1-based number is not in deletedPages; returns its path, or null if any step throws.
     */
    private String deleteTargetPages(String path) {
        String outputFilename;
        Document document;
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String currentTime = AppUtils.formatTimestampCompact(System.currentTimeMillis());
        outputFilename = baseDir + currentTime + ".pdf";
        try {
            document = new Document(PageSize.A4);
            PdfSmartCopy copy;
            PdfReader reader;
            copy = new PdfSmartCopy(document, new FileOutputStream(outputFilename));
            document.open();
            reader = new PdfReader(path);
            int n = reader.getNumberOfPages();
            PdfImportedPage page;
            for (int i = 1; i <= n; i++) {
                // i is boxed to Integer for contains, so with n 3 and deletedPages [2] pages 1 and
                // 3 are copied in order.
                if (!deletedPages.contains(i)) {
                    document.newPage();
                    page = copy.getImportedPage(reader, i);
                    copy.addPage(page);
                }
            }
            // Closing writes the file out; the caller opens it with Pdfium only after this
            // returns.
            document.close();
            // Only a source inside the sigDoc folder under baseDir is removed after copying; other
            // sources stay on disk.
            if (path.startsWith(baseDir + "sigDoc/")) {
                File deleteFile = new File(path);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
        } catch (FileNotFoundException e) {
            outputFilename = null;
            e.printStackTrace();
        } catch (DocumentException e) {
            outputFilename = null;
            e.printStackTrace();
        } catch (IOException e) {
            outputFilename = null;
            e.printStackTrace();
        } catch (IllegalArgumentException t) {
            outputFilename = null;
            String message = t.getMessage();
            if (message.contains("not opened with owner password")) {
                Toast.makeText(this, "Can not edit the pdf without password.", Toast.LENGTH_LONG).show();
            }
        }
        return outputFilename;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only forwards to super; the signature screens are started with startActivity, so no result
     * from them arrives here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
