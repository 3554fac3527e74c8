/*
 * Takes a scanned page handed over through the application object, crops and filters it, lets the
 * user place saved signatures on it, and stores or returns the result. On create, message 41
 * either enhances the page at once (autoCut) or starts cropPerspective. cropPerspective warps the
 * page to its four corners, shrinks it to a memory budget, enhances it and caches it under
 * pagekeys[pageIndex]. Filter buttons and the process menu set filterMode, selectIndex and
 * pageIndex and start runFilterTask on a worker thread, and messageHandler case 5 shows the
 * result. Saving starts a thread that waits for the cached bitmap of the current pageIndex, draws
 * the placed signatures into it with mergeSignatures, and posts message 0, which writes a JPEG,
 * adds it as a PDF page and opens the next screen. The running and saving flags, worker,
 * currentBitmap and pageBmpCache are shared between the UI thread and these workers.
 */
package com.example.faxtest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.appxy.tinyfax.R;
import com.example.Signature.Activity_Edit_Signature;
import com.example.Signature.SingleTouchView;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.document.EditDocumentActivity;
import com.example.faxtest.view.NavigationBtn;
import com.example.faxtest.view.ProcessMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfWriter;

import app.base.StatusBarActivity;
import broadcast.LocalBroadcastHelper;
import app.callbacks.ImageSelectClickListener;
import app.callbacks.PageBitmapLoader;
import app.compat.ColorCompat;
import app.filter.ImageEnhancer;
import app.util.AppUtils;
import app.util.ProcessChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class Activity_Process extends StatusBarActivity {
    /**
     * Set true inside cropPerspective's worker and cleared by message 5 or errorHandler. While it
     * is true, menu filter changes, the two original-image buttons, cropPerspective and saving are
     * skipped.
     */
    public boolean running = false;
    /**
     * Stops a second save thread from starting. Message 0 clears it when the name is empty or
     * taken and on the SendFaxActivity path, and onSaveFailed clears it when the PDF step fails.
     */
    private boolean saving = false;
    public RelativeLayout contentLayout, fileNameRl, bwlayout, filterLl;
    public LinearLayout sign_content, signll, processOrgLl;
    /**
     * originalBitmap starts as the page from app.thumbnail and is replaced by the cropped,
     * downscaled page. currentBitmap is what processImage shows and what the save writes.
     */
    public Bitmap currentBitmap, originalBitmap;

    // 0: grayscale filters, 1: color filters
    public int filterMode = 0;

    public EditText fileNameEt;
    public ImageView cancelIv;
    public Toolbar toolbar;
    public CardView cardView;

    public ContentLoadingProgressBar progressBar;
    /**
     * Saved signature files sorted newest first by SignatureFileComparator. They fill the
     * thumbnail strip in onCreate.
     */
    public List<File> signatureFiles;
    public SignatureFileComparator comparator;
    public String signatureDir;
    /**
     * Paths of the signatures placed on the page. Entry i pairs with contentLayout child i+1 in
     * mergeSignatures, so entries and views must be added and removed together and in the same
     * order.
     */
    public ArrayList<String> signaturePaths;
    public NavigationBtn signBtn, grayscaleBtn, colorfulBtn;
    public NavigationBtn cutBtn;
    public NavigationBtn processOrgBtn;
    public ProcessMenu processMenu;
    /**
     * Most recent background thread. Each new task overwrites it, the save threads check it for
     * interruption, and onDestroy interrupts it.
     */
    public Thread worker;
    public Activity_Process activity;

    public ImageView signAddIv;
    public ImageView processOrgIv, processGrayIv;
    public String parentPath;
    public String action;
    /**
     * Selected filter position 0–4, or 5 while the original-image panel is active. The save stores
     * it in app.displayMode.
     */
    public int selectIndex = 2;
    // index into pagekeys of the bitmap that is currently shown
    public int pageIndex = 3;

    public static final int baseIndex = 0;
    // cache keys for the filtered bitmaps, one per pageIndex
    public String[] pagekeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"};

    public TextView saveText;
    /**
     * Posted from cropPerspective's worker when enhancement gives no bitmap. It re-enables the
     * save button and clears running so that another task can start.
     */
    public Handler errorHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            saveText.setClickable(true);
            running = false;
        }
    };
    /**
     * Filtered bitmaps keyed by pagekeys entry and held softly, so the system may clear them under
     * memory pressure. Readers must check both that the key is present and that the referent is
     * non-null, as the save threads do.
     */
    public HashMap<String, SoftReference<Bitmap>> pageBmpCache;
    public ArrayList<Integer> bmpHistory;
    /**
     * Bound to the looper of the thread that builds the activity. It receives the workers'
     * results: 0 saves, 5 shows currentBitmap, 41 does the first display, 111 shows the previous
     * cached page and 6 locks the menu.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentId = pageIndex;
            switch (msg.what) {

                case 0:
                    // save the processed page
                    if ("new_scan".equals(action) || "add_page".equals(action)) {
                        // A new scan must have a non-empty name. add_page skips this check because
                        // it saves into the existing parentPath.
                        if (!"new_scan".equals(action) || fileNameEt.getText().length() > 0) {
                            File pdfFolder;
                            if ("new_scan".equals(action)) {
                                String faxName = fileNameEt.getText().toString();
                                String folderPath = parentPath + "/" + faxName;
                                File faxFolder = new File(folderPath);
                                // A new scan gets its own folder named after the entered name. If
                                // the folder already exists, the save stops with a toast instead
                                // of writing into it.
                                if (faxFolder.exists()) {
                                    if (progressBar != null) {
                                        progressBar.hide();
                                    }
                                    saving = false;
                                    Toast.makeText(activity, R.string.file_exist, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                faxFolder.mkdirs();
                                pdfFolder = faxFolder;
                            } else {
                                // add_page writes into the existing document folder.
                                pdfFolder = new File(parentPath);
                            }

                            String prefixstringa = AppUtils.formatTimestampCompact(System.currentTimeMillis());
                            // The JPEG name is timestamp_fileIndex_pageSize.jpg. For example, with
                            // fileIndex 2 and pageSize 1 the name ends in "_2_1.jpg".
                            String prefixstring = prefixstringa + "_" + fileIndex + "_";
                            String fileName = prefixstring + pageSize + ".jpg";
                            String filePath = pdfFolder.getPath() + "/" + fileName;
                            Bitmap bitmap = currentBitmap;
                            try {
                                File imageFile = new File(filePath);
                                FileOutputStream fos = new FileOutputStream(imageFile);
                                // JPEG quality is 80. Write errors here are only logged, and the
                                // PDF step below reads the same file back, so a failure there
                                // reports through onSaveFailed.
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                                    fos.flush();
                                    fos.close();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Rectangle mPageSize;
                            // The page rectangle comes from the pageSize code, which is set by the
                            // intent or by the crop screen's result.
                            mPageSize = AppUtils.getPageSize(pageSize);
                            // The PDF sits inside the folder and takes the folder's name. For
                            // example, folder "Doc 1" holds "Doc 1/Doc 1.pdf".
                            String pdfName = pdfFolder.getName() + ".pdf";
                            File pdf = new File(pdfFolder, pdfName);
                            try {
                                // write the page into a temporary single-page pdf first
                                String tempPath = pdfFolder.getPath() + "/" + System.currentTimeMillis();
                                // The single-page temp file is named by the current time in
                                // milliseconds inside the same folder, and it is deleted after the
                                // merge.
                                Document mDocument = new Document(mPageSize);
                                OutputStream outputStream = new FileOutputStream(tempPath);
                                PdfWriter.getInstance(mDocument, outputStream);
                                mDocument.open();
                                Image currentImage = Image.getInstance(filePath);

                                if ((currentImage.getWidth() >= mDocument.getPageSize().getWidth() || currentImage.getHeight() >= mDocument.getPageSize().getHeight()))
                                    currentImage.scaleToFit(mDocument.getPageSize());
                                // scaleToFit keeps the aspect ratio. A 1000x2000 image on a
                                // 595x842 page scales by min(0.595, 0.421), giving 421x842, and
                                // the centering below then puts it at x = (595 − 421) / 2 = 87.
                                currentImage.scaleToFit(mDocument.getPageSize());
                                // center the image on the page
                                currentImage.setAbsolutePosition((mDocument.getPageSize().getWidth() - currentImage.getScaledWidth()) / 2, (mDocument.getPageSize().getHeight() - currentImage.getScaledHeight()) / 2);
                                mDocument.add(currentImage);
                                mDocument.close();
                                // This is the document's first page: the temp PDF is copied into a
                                // new PDF under the document's name.
                                if (!pdf.exists()) {
                                    Document document = new Document(PageSize.A4);
                                    PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(pdf));
                                    document.open();
                                    PdfReader reader1 = new PdfReader(tempPath);
                                    copy.addDocument(reader1);
                                    document.close();
                                    reader1.close();
                                    File tempPdf = new File(tempPath);
                                    if (tempPdf.exists()) {
                                        tempPdf.delete();
                                    }

                                } else {
                                    // append the new page to the existing pdf
                                    File pdfTemp = new File(pdfFolder, "temp.pdf");

                                    Document document = new Document(PageSize.A4);
                                    PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(pdfTemp));
                                    document.open();
                                    PdfReader reader = new PdfReader(pdf.getPath());
                                    copy.addDocument(reader);
                                    PdfReader reader1 = new PdfReader(tempPath);
                                    copy.addDocument(reader1);
                                    reader.close();
                                    reader1.close();
                                    document.close();
                                    File file = new File(tempPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    pdf.delete();
                                    // The merged file replaces the old PDF only after both readers
                                    // are closed: first the old PDF is deleted, then temp.pdf is
                                    // renamed into its place.
                                    pdfTemp.renameTo(pdf);
                                }
                                Intent intent = new Intent();
                                intent.setClass(Activity_Process.this, EditDocumentActivity.class);
                                // A new scan opens the editor on the new folder. add_page passes
                                // the image path and uses CLEAR_TOP with SINGLE_TOP, so an editor
                                // already in the task receives the intent instead of a new one
                                // being stacked.
                                if ("new_scan".equals(action)) {
                                    intent.putExtra("path", pdfFolder.getPath());
                                } else {
                                    intent.putExtra("path", filePath);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                }
                                intent.setAction(action);
                                startActivity(intent);
                                // The caller gets RESULT_OK before this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                onSaveFailed();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                                onSaveFailed();
                            } catch (IOException e) {
                                e.printStackTrace();
                                onSaveFailed();
                            }

                        } else {
                            if (progressBar != null) {
                                progressBar.hide();
                            }
                            saving = false;
                            Toast.makeText(activity, R.string.enter_file_name, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if ("add_draft_page".equals(action)) {
                        // A draft page returns result code 721. The image itself travels in
                        // app.thumbnail, which the save thread set before posting message 0.
                        setResult(721);
                        finish();
                    } else {
                        // Any other action broadcasts add_doc_pic locally. The same intent is then
                        // given a target class and brings SendFaxActivity forward, clearing the
                        // activities above it.
                        Intent intent = new Intent("add_doc_pic");
                        LocalBroadcastHelper.getInstance(Activity_Process.this).sendBroadcast(intent);
                        intent.setClass(Activity_Process.this, SendFaxActivity.class);
                        saving = false;
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case 5:
                    // filtering finished: show the result
                    progressBar.setVisibility(View.GONE);
                    // Clearing running here is what lets the next filter tap or save go ahead.
                    running = false;
                    processMenu.setClickable(true);
                    processImage.setImageBitmap(currentBitmap);
                    saveText.setClickable(true);
                    break;
                case 41:
                    // Posted once from onCreate. When there is no page, onCreate has already
                    // called finish, and this case does nothing.
                    if (originalBitmap == null) {
                        break;
                    }
                    // Without autoCut the page is shown uncropped while cropPerspective works on
                    // the corners. With autoCut no crop runs: the page gets enhancement mode 3
                    // here and is cached under the current pageIndex, which is 3 on first display.
                    if (!autoCut) {
                        processImage.setImageBitmap(originalBitmap);
                        cropPerspective();
                    } else {
                        currentBitmap = ImageEnhancer.enhance(activity, 3, originalBitmap);
                        processImage.setImageBitmap(currentBitmap);
                        Log.e("firest curryid", pageIndex + "<<<<<");
                        pageBmpCache.put(pagekeys[pageIndex], new SoftReference<Bitmap>(currentBitmap));
                    }
                    break;
                case 111:
                    // Shows the bitmap cached one index below pageIndex if it is still held. At
                    // index 0, or on a miss, it redisplays currentBitmap. pageIndex itself does
                    // not change.
                    if (currentId != 0 && pageBmpCache.containsKey(pagekeys[currentId - 1]) && pageBmpCache.get(pagekeys[currentId - 1]).get() != null) {
                        currentBitmap = pageBmpCache.get(pagekeys[currentId - 1]).get();
                    }
                    processImage.setImageBitmap(currentBitmap);
                    break;
                case 6:
                    // Makes the filter menu ignore taps until message 5 turns it back on.
                    processMenu.setClickable(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public FirebaseAnalytics analytics;
    /**
     * The menu's index runs opposite to selectIndex: menu index i gives selectIndex 4 − i.
     */
    public ProcessChangeListener processChangeListener = new ProcessChangeListener() {
        @Override
        public void onProcessChange(int index) {
            // the menu lists the filters in the opposite order of selectIndex
            selectIndex = 4 - index;
            Log.e("isRuning", running + "  " + selectIndex);

            // selectIndex k (0–4) runs filter k+1 and shows pageIndex k+1 in grayscale or k+6 in
            // color. For example, menu index 1 gives selectIndex 3, filter 4 and pageIndex 4 or 9.
            // Indexes outside 0–4 match no case and only change selectIndex.
            switch (selectIndex) {
                case 0:
                    if (!running) {
                        if (filterMode == 0) {
                            pageIndex = 1;
                        } else {
                            pageIndex = 6;
                        }
                        runFilterTask(1, filterMode);
                    }
                    break;
                case 1:
                    if (!running) {
                        if (filterMode == 0) {
                            pageIndex = 2;
                        } else {
                            pageIndex = 7;
                        }
                        runFilterTask(2, filterMode);
                    }
                    break;
                case 2:
                    if (!running) {
                        if (filterMode == 0) {
                            pageIndex = 3;
                        } else {
                            pageIndex = 8;
                        }
                        runFilterTask(3, filterMode);
                    }
                    break;
                case 3:
                    if (!running) {
                        if (filterMode == 0) {
                            pageIndex = 4;
                        } else {
                            pageIndex = 9;
                        }
                        runFilterTask(4, filterMode);
                    }
                    break;
                case 4:
                    if (!running) {
                        if (filterMode == 0) {
                            pageIndex = 5;
                        } else {
                            pageIndex = 10;
                        }
                        runFilterTask(5, filterMode);
                    }
                    break;
            }
        }
    };
    /**
     * Set to FIT_CENTER in onCreate. The padding arithmetic in mergeSignatures and
     * addSignatureView assumes that scale type.
     */
    public ImageView processImage;
    /**
     * Created in the constructor and told about OpenCV success from onResume.
     */
    public OpenCvLoaderCallback openCvCallback;
    // 0: light theme, 1: night theme
    public int theme = 0;
    /**
     * Page size code passed to AppUtils.getPageSize and written into the JPEG name.
     */
    public int pageSize = 1;
    /**
     * Taken from the page_index extra and written into the JPEG name.
     */
    public int fileIndex = 0;
    /**
     * Eight ints x0,y0,…,x3,y3 giving the four page corners in originalBitmap's pixel coordinates,
     * read in that order by cropPerspective.
     */
    public int cropPoints[];
    /**
     * Comes from the intent and from the crop screen. It chooses app.pixels or app.data for the
     * corners, shows the cut button and decides whether message 41 crops.
     */
    public boolean autoCut = false;
    public String dataDir;
    public MyApplication app;

    /**
     * Runs before onCreate, so the loader callback receives an activity whose views are not yet
     * inflated.
     */
    public Activity_Process() {
        openCvCallback = new OpenCvLoaderCallback(this);
        comparator = new SignatureFileComparator();
    }



    /**
     * One listener for every button, dispatching on the view id. The panel buttons toggle: tapping
     * the active one hides its panel, while tapping another shows its own panel and unchecks the
     * rest.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_colorful_rl:
                    // A second tap on the color button while its menu is open hides the filter
                    // panels. Otherwise the screen switches to color mode and reruns the selected
                    // filter.
                    if (processMenu.getVisibility() == View.VISIBLE && filterMode == 1) {
                        bwlayout.setVisibility(View.GONE);
                        filterLl.setVisibility(View.GONE);
                        processMenu.setVisibility(View.GONE);
                        colorfulBtn.setChecked(false);
                    } else {
                        bwlayout.setVisibility(View.VISIBLE);
                        filterLl.setVisibility(View.VISIBLE);

                        colorfulBtn.setChecked(true);
                        grayscaleBtn.setChecked(false);
                        signBtn.setChecked(false);
                        processOrgBtn.setChecked(false);
                        // selectIndex 5 means the original-image panel was active, so the
                        // selection falls back to the middle filter 2.
                        if (selectIndex == 5) {
                            selectIndex = 2;
                        }
                        filterMode = 1;
                        processMenu.setVisibility(View.VISIBLE);
                        processOrgLl.setVisibility(View.GONE);
                        processMenu.setSelectIndex(selectIndex);
                        // Color mapping: pageIndex = selectIndex + 6 and filter = selectIndex + 1.
                        switch (selectIndex) {
                            case 0:
                                pageIndex = 6;
                                runFilterTask(1, filterMode);
                                break;
                            case 1:
                                pageIndex = 7;
                                runFilterTask(2, filterMode);
                                break;
                            case 2:
                                pageIndex = 8;
                                runFilterTask(3, filterMode);
                                break;
                            case 3:
                                pageIndex = 9;
                                runFilterTask(4, filterMode);
                                break;
                            case 4:
                                pageIndex = 10;
                                runFilterTask(5, filterMode);
                                break;

                        }
                    }
                    // The signature strip is hidden whichever branch ran.
                    signll.setVisibility(View.GONE);
                    break;
                case R.id.grayscale_rl:
                    // Mirrors the color button in grayscale, with pageIndex = selectIndex + 1.
                    if (processMenu.getVisibility() == View.VISIBLE && filterMode == 0) {
                        bwlayout.setVisibility(View.GONE);
                        filterLl.setVisibility(View.GONE);
                        processMenu.setVisibility(View.GONE);
                        grayscaleBtn.setChecked(false);
                    } else {
                        filterLl.setVisibility(View.VISIBLE);
                        bwlayout.setVisibility(View.VISIBLE);
                        grayscaleBtn.setChecked(true);
                        signBtn.setChecked(false);
                        colorfulBtn.setChecked(false);
                        processOrgBtn.setChecked(false);
                        filterMode = 0;
                        if (selectIndex == 5) {
                            selectIndex = 2;
                        }
                        processMenu.setVisibility(View.VISIBLE);
                        processOrgLl.setVisibility(View.GONE);
                        processMenu.setSelectIndex(selectIndex);
                        switch (selectIndex) {
                            case 0:
                                pageIndex = 1;
                                runFilterTask(1, filterMode);
                                break;
                            case 1:
                                pageIndex = 2;
                                runFilterTask(2, filterMode);
                                break;
                            case 2:
                                pageIndex = 3;
                                runFilterTask(3, filterMode);
                                break;
                            case 3:
                                pageIndex = 4;
                                runFilterTask(4, filterMode);
                                break;
                            case 4:
                                pageIndex = 5;
                                runFilterTask(5, filterMode);
                                break;

                        }
                    }
                    signll.setVisibility(View.GONE);
                    break;
                case R.id.cut_rl:
                    // Opens the crop screen with the same action and autoCut flag. Its result
                    // (870) restarts cropping from the new corners in onActivityResult.
                    Intent intent = new Intent(Activity_Process.this, Activity_Detect.class);
                    intent.setAction(action);
                    intent.putExtra("auto_cut", autoCut);
                    startActivityForResult(intent, 870);
                    break;
                case R.id.sign_rl:
                    // When the signature folder is missing or empty, this goes straight to the
                    // signature editor (request 800). Otherwise it toggles the signature strip.
                    File signatureFolder = new File(dataDir + "/Signature/");
                    if (signatureFolder.exists()) {
                        File[] files = signatureFolder.listFiles();
                        if (files != null && files.length > 0) {
                            if (signll.getVisibility() == View.VISIBLE) {
                                bwlayout.setVisibility(View.GONE);
                                processOrgLl.setVisibility(View.GONE);
                                processMenu.setVisibility(View.GONE);
                                signll.setVisibility(View.GONE);
                                signBtn.setChecked(false);
                            } else {
                                bwlayout.setVisibility(View.VISIBLE);
                                signll.setVisibility(View.VISIBLE);
                                signBtn.setChecked(true);
                                colorfulBtn.setChecked(false);
                                grayscaleBtn.setChecked(false);
                                processOrgBtn.setChecked(false);
                            }
                            // The filter panels are hidden in either case, so only the signature
                            // strip can be open.
                            filterLl.setVisibility(View.GONE);
                            processOrgLl.setVisibility(View.GONE);
                            processMenu.setVisibility(View.GONE);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setClass(Activity_Process.this, Activity_Edit_Signature.class);
                            startActivityForResult(intent1, 800);
                        }
                    } else {
                        Intent intent1 = new Intent();
                        intent1.setClass(Activity_Process.this, Activity_Edit_Signature.class);
                        startActivityForResult(intent1, 800);
                    }
                    break;
                case R.id.sign_add:
                    // A ninth signature is refused with a dialog asking the user to delete one. A
                    // missing folder counts as empty.
                    File signatureDir1 = new File(signatureDir);
                    if (signatureDir1.exists()) {
                        File[] files = signatureDir1.listFiles();
                        // at most 8 saved signatures
                        if (files != null && files.length >= 8) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Process.this);
                            String s = getResources().getString(R.string.delete_signature);
                            dialog.setMessage(s);
                            String okey = getResources().getString(R.string.okey);
                            dialog.setPositiveButton(okey, null);
                            dialog.create().show();
                            return;
                        }
                    }
                    Intent intent1 = new Intent();
                    intent1.setClass(Activity_Process.this, Activity_Edit_Signature.class);
                    startActivityForResult(intent1, 800);
                    break;
                case R.id.menu_save:
                    analytics.logEvent("tap_photo_ensure", null);
                    progressBar.setVisibility(View.VISIBLE);
                    Log.e("process running", running + " ");
                    // While a crop, filter or another save is running, the tap only shows the
                    // progress bar.
                    if (!running && !saving) {
                        saving = true;
                        // The thread polls every 500 ms until the bitmap for pageIndex is cached.
                        // It then draws the placed signatures into that bitmap and posts message
                        // 0, which does the file work on the handler's thread.
                        worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (worker != null && !worker.isInterrupted()) {
                                    // wait until the bitmap of the selected filter is ready
                                    while (!pageBmpCache.containsKey(pagekeys[pageIndex]) || pageBmpCache.get(pagekeys[pageIndex]).get() == null) {
                                        try {
                                            Thread.currentThread();
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            Log.e("ERRO", e.toString());
                                        }
                                    }
                                    if (pageBmpCache.containsKey(pagekeys[pageIndex]) && pageBmpCache.get(pagekeys[pageIndex]).get() != null) {
                                        currentBitmap = pageBmpCache.get(pagekeys[pageIndex]).get();
                                    }
                                    mergeSignatures();
                                    // app.thumbnail and app.displayMode carry the result to
                                    // whichever screen message 0 leads to.
                                    app.thumbnail = currentBitmap;
                                    app.displayMode = selectIndex;
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }
                        });
                        worker.start();
                    }
                    break;
                case R.id.process_org_rl:
                    // Toggles the original-image panel. When the panel opens, the two option icons
                    // are set by filterMode and theme, and the original for the current mode is
                    // shown.
                    if (processOrgLl.getVisibility() == View.VISIBLE) {
                        filterLl.setVisibility(View.GONE);
                        bwlayout.setVisibility(View.GONE);
                        processOrgLl.setVisibility(View.GONE);
                        processOrgBtn.setChecked(false);
                    } else {
                        signll.setVisibility(View.GONE);
                        bwlayout.setVisibility(View.VISIBLE);
                        filterLl.setVisibility(View.VISIBLE);
                        processMenu.setVisibility(View.GONE);
                        processOrgLl.setVisibility(View.VISIBLE);
                        // Only the icon of the active option depends on the theme; the inactive
                        // option's icon is fixed.
                        if (filterMode == 0) {
                            processOrgIv.setImageResource(2131231602);
                            if (theme == 0) {
                                processGrayIv.setImageResource(2131231600);
                            } else {
                                processGrayIv.setImageResource(2131231601);
                            }
                        } else {
                            processGrayIv.setImageResource(2131231599);
                            if (theme == 0) {
                                processOrgIv.setImageResource(2131231603);
                            } else {
                                processOrgIv.setImageResource(2131231604);
                            }
                        }
                        // selectIndex 5 marks this panel. The grayscale original is filter 0 at
                        // pageIndex 0. The color original is originalBitmap itself, cached at
                        // pageIndex 11 and shown by posting message 5 without running a task.
                        selectIndex = 5;
                        if (filterMode == 0) {
                            pageIndex = 0;
                            runFilterTask(0, filterMode);
                        } else {
                            pageIndex = 11;
                            currentBitmap = originalBitmap;
                            pageBmpCache.put(pagekeys[pageIndex], new SoftReference<>(currentBitmap));
                            Message msg = new Message();
                            msg.what = 5;
                            messageHandler.sendMessage(msg);
                        }
                    }
                    // The original button ends up checked whether the panel was opened or closed.
                    signBtn.setChecked(false);
                    colorfulBtn.setChecked(false);
                    grayscaleBtn.setChecked(false);
                    processOrgBtn.setChecked(true);
                    break;

                case R.id.process_gray:
                    // Ignored while a task runs. Otherwise it selects the grayscale original, as
                    // process_org_rl does in mode 0.
                    if (running) return;
                    processOrgIv.setImageResource(2131231602);
                    if (theme == 0) {
                        processGrayIv.setImageResource(2131231600);
                    } else {
                        processGrayIv.setImageResource(2131231601);
                    }
                    filterMode = 0;

                    selectIndex = 5;
                    pageIndex = 0;
                    runFilterTask(0, 0);
                    break;
                case R.id.process_org:
                    // Ignored while a task runs. Otherwise it caches originalBitmap under
                    // pageIndex 11 and shows it through message 5, with no filter task.
                    if (running) return;
                    processGrayIv.setImageResource(2131231599);
                    if (theme == 0) {
                        processOrgIv.setImageResource(2131231603);
                    } else {
                        processOrgIv.setImageResource(2131231604);
                    }
                    filterMode = 1;

                    selectIndex = 5;
                    pageIndex = 11;
                    currentBitmap = originalBitmap;
                    pageBmpCache.put(pagekeys[11], new SoftReference<>(currentBitmap));
                    Message msg = new Message();
                    msg.what = 5;
                    messageHandler.sendMessage(msg);
                    break;
                case R.id.cancel_iv:
                    fileNameEt.setText("");
                    break;
            }
        }
    };

    /**
     * Resets saving so that the user can retry, hides the progress bar and shows a failure toast.
     * It is called from the PDF step of message 0.
     */
    private void onSaveFailed() {
        saving = false;
        if (progressBar != null) {
            progressBar.hide();
        }
        Toast.makeText(activity, R.string.failed_add_image, Toast.LENGTH_LONG).show();
    }

    /**
     * Draws the placed signatures onto the current bitmap.
     */
    public void mergeSignatures() {
        // With FIT_CENTER the matrix has no rotation, so entries 0 and 4 are the x and y scales
        // from bitmap pixels to view pixels.
        Matrix matrix = processImage.getImageMatrix();

        float[] values = new float[9];
        matrix.getValues(values);
        float x_scale = values[0];
        float y_scale = values[4];
        // the image is centered in the view (fit_center), so convert view offsets to bitmap offsets
        int bitHeight = currentBitmap.getHeight();
        int bitWidth = currentBitmap.getWidth();
        int imageHeight = processImage.getHeight();
        int imageWidth = processImage.getWidth();
        // For example, a 1000x1414 bitmap in a 600x1000 view at scale 0.6 fills 600x848.4, which
        // gives left_padding 0 and top_padding 75.8.
        float top_padding = (imageHeight - bitHeight * y_scale) / 2.0f;
        float left_padding = (imageWidth - bitWidth * x_scale) / 2.0f;
        // The merged page is RGB_565 and has no alpha. The background is drawn first with an
        // identity matrix, so the canvas starts as a copy of currentBitmap.
        Bitmap targetBitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.RGB_565);
        Bitmap backgroundBmp = currentBitmap;
        Bitmap finalBmp = targetBitmap;
        Canvas cv = new Canvas(finalBmp);

        Matrix backM = new Matrix();
        cv.drawBitmap(backgroundBmp, backM, null);
        // Signature i is paired with contentLayout child i+1, so this loop depends on
        // signaturePaths and the views being kept in the same order.
        for (int i = 0; i < signaturePaths.size(); i++) {
            String path = signaturePaths.get(i);
            // Each signature is decoded again from its file at full size, not taken from the
            // on-screen view.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // child 0 of the content layout is the page itself
            View sig = contentLayout.getChildAt(i + 1);
            SingleTouchView signatureView = sig.findViewById(R.id.signature_iv);
            float left_distance = signatureView.getLeft_distance();
            float top_distance = signatureView.gettop_distance();
            float mDegree = signatureView.getmDegree();
            float mScale = signatureView.getmScale();
            Matrix imageMatrix = signatureView.getImageMatrix();
            float[] objectsMatrixValues = new float[9];
            imageMatrix.getValues(objectsMatrixValues);
            float ObjectX_scale = objectsMatrixValues[0];
            float ObjcetY_scale = objectsMatrixValues[4];


            // Each signature is rotated, then scaled into bitmap space: its on-screen scale
            // (image-matrix scale times mScale) is divided by the page's view scale. For example,
            // 0.5 on screen over a page scale of 0.6 gives 0.833.
            Matrix signM = new Matrix();
            signM.setRotate(mDegree);
            float xScale = ObjectX_scale * mScale / x_scale;
            float yScale = ObjcetY_scale * mScale / y_scale;
            signM.preScale(xScale, yScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), signM, false);
            // The stored distances are in view pixels. Subtracting the letterbox padding and
            // dividing by the page scale gives bitmap coordinates: with top_padding 75.8 and scale
            // 0.6, a view top of 375.8 maps to y = 500.
            left_distance = left_distance - left_padding;
            top_distance = top_distance - top_padding;
            float signX = left_distance / x_scale;
            float signY = top_distance / y_scale;
            cv.drawBitmap(bitmap, signX, signY, null);
        }

        // currentBitmap now holds the merged page; the cached filtered bitmap is left unchanged.
        currentBitmap = finalBmp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        String m_szDevIDShort = MyApplication.deviceIdShort;
        app = (MyApplication) getApplicationContext();
        // The night layout and theme are used only below API 29 when app_theme is 1. From API 29
        // the light layout is always used and theme stays 0.
        int appTheme = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS).getInt("app_theme", 0);
        if (Build.VERSION.SDK_INT < 29 && appTheme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.process_photo_night);
            theme = 1;
        } else {
            setContentView(R.layout.process_photo);
            theme = 0;
            setStatusBarColor(getResources().getColor(R.color.activity_green_bg));
        }

        Intent intent = getIntent();
        action = intent.getAction();
        Log.e("frocess action", action + " ");
        // Each extra is read only when present, so the field defaults (autoCut false, pageSize 1,
        // fileIndex 0) hold otherwise.
        if (intent.hasExtra("auto_cut")) {
            autoCut = intent.getBooleanExtra("auto_cut", false);
        }
        if (intent.hasExtra("page_size")) {
            pageSize = intent.getIntExtra("page_size", 1);
        }
        if (intent.hasExtra("parent_path")) {
            parentPath = intent.getStringExtra("parent_path");
            fileIndex = intent.getIntExtra("page_index", 0);
        }
        analytics = FirebaseAnalytics.getInstance(this);

        bmpHistory = new ArrayList<>();
        signaturePaths = new ArrayList<>();
        pageBmpCache = new HashMap<String, SoftReference<Bitmap>>();

        // Both branches take the page from app.thumbnail. With autoCut the corners come from
        // app.pixels, otherwise from app.data.
        if (autoCut == true) {
            originalBitmap = app.thumbnail;
            cropPoints = app.pixels;
        } else {
            originalBitmap = app.thumbnail;
            cropPoints = app.data;
        }
        // finish only schedules closing, so onCreate keeps running. Message 41 then does nothing
        // because originalBitmap is null.
        if (originalBitmap == null) {
            finish();
        }
        dataDir = AppUtils.getFileDataPath(Activity_Process.this);
        // The same folder that the sign button checks and that the 8-signature limit counts.
        signatureDir = dataDir + "/Signature/";
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fileNameRl = findViewById(R.id.file_name_rl);
        fileNameEt = findViewById(R.id.file_name_et);
        cancelIv = findViewById(R.id.cancel_iv);
        bwlayout = findViewById(R.id.bwlayout);
        progressBar = findViewById(R.id.progress_bar);
        processImage = findViewById(R.id.process_image);
        // Required by the padding arithmetic in mergeSignatures and addSignatureView.
        processImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        saveText = findViewById(R.id.menu_save);
        saveText.setClickable(false);
        cutBtn = findViewById(R.id.cut_rl);
        bwlayout = findViewById(R.id.bwlayout);
        signll = findViewById(R.id.sign_ll);
        filterLl = findViewById(R.id.filter_ll);

        signBtn = findViewById(R.id.sign_rl);
        grayscaleBtn = findViewById(R.id.grayscale_rl);
        signAddIv = findViewById(R.id.sign_add);
        sign_content = findViewById(R.id.sign_content);
        contentLayout = findViewById(R.id.content_rl);
        cardView = findViewById(R.id.cardView);
        // keep the page card at A4 ratio within the available screen space
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // The card width is the screen width minus 48dp, and its height is width × 1.414. The
        // height is capped at the screen height minus 236dp, and when capped the width is
        // recomputed from it. For example, width 1032 gives height 1459; with a cap of 1300 the
        // card becomes 919x1300.
        int cardViewWidth = MyApplication.screenWidth - AppUtils.dpToPx(this, 48);
        int cardViewHeight = (int) (cardViewWidth * 1.414);
        int max_height = MyApplication.screenHeight - AppUtils.dpToPx(this, 236);
        if (cardViewHeight > max_height) {
            cardViewHeight = max_height;
            cardViewWidth = (int) (cardViewHeight / 1.414);
        }
        params.width = cardViewWidth;
        params.height = cardViewHeight;
        cardView.setLayoutParams(params);

        processOrgBtn = findViewById(R.id.process_org_rl);
        processMenu = findViewById(R.id.process_menu);
        processMenu.setIsNight(theme);
        processMenu.setSelectIndex(selectIndex);
        processOrgLl = findViewById(R.id.process_org_ll);
        processOrgIv = findViewById(R.id.process_org);
        processGrayIv = findViewById(R.id.process_gray);
        colorfulBtn = findViewById(R.id.filter_colorful_rl);

        // The cut button is offered only when the page arrived with autoCut.
        if (autoCut) {
            cutBtn.setVisibility(View.VISIBLE);
        } else {
            cutBtn.setVisibility(View.GONE);
        }
        // The color filters and the original-image button exist only for new_scan and add_page.
        if ("new_scan".equals(action) || "add_page".equals(action)) {
            colorfulBtn.setVisibility(View.VISIBLE);
            processOrgBtn.setVisibility(View.VISIBLE);
        } else {
            colorfulBtn.setVisibility(View.GONE);
            processOrgBtn.setVisibility(View.GONE);
        }
        if ("new_scan".equals(action) || "add_page".equals(action)) {
            if ("new_scan".equals(action)) {
                // A new scan proposes "Doc " plus a timestamp as the name. If that folder exists,
                // "(1)", "(2)" and so on are appended until a free name is found: with "Doc X" and
                // "Doc X(1)" taken, the result is "Doc X(2)".
                String docName = "Doc " + AppUtils.formatDocTimestamp(System.currentTimeMillis());
                String docPath = parentPath + "/" + docName;
                File newFolder = new File(docPath);
                int index = 0;
                // append "(n)" until the folder name is free
                if (newFolder.exists()) {
                    String newName;
                    boolean loop = true;
                    while (loop) {
                        index++;
                        newName = docName + "(" + index + ")";
                        String newPath = parentPath + "/" + newName;
                        File temp = new File(newPath);
                        if (!temp.exists()) {
                            docName = newName;
                            loop = false;
                        }
                    }

                }
                toolbar.setVisibility(View.GONE);
                fileNameRl.setVisibility(View.VISIBLE);
                fileNameEt.setText(docName);

            } else {
                // add_page shows the existing folder's name as the title and hides the name field.
                File f = new File(parentPath);
                String docName = f.getName();
                toolbar.setVisibility(View.VISIBLE);
                fileNameRl.setVisibility(View.GONE);
                toolbar.setTitle(docName);
                cancelIv.setVisibility(View.GONE);
            }

        }

        // Pressing Done on the keyboard starts the same save thread as the save button, under the
        // same running and saving guard.
        fileNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (!running && !saving) {
                        saving = true;
                        worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (worker != null && !worker.isInterrupted()) {
                                    // wait until the bitmap of the selected filter is ready
                                    while (!pageBmpCache.containsKey(pagekeys[pageIndex]) || pageBmpCache.get(pagekeys[pageIndex]).get() == null) {
                                        try {
                                            Thread.currentThread();
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            Log.e("ERRO", e.toString());
                                        }
                                    }
                                    if (pageBmpCache.containsKey(pagekeys[pageIndex]) && pageBmpCache.get(pagekeys[pageIndex]).get() != null) {
                                        currentBitmap = pageBmpCache.get(pagekeys[pageIndex]).get();
                                    }
                                    mergeSignatures();
                                    app.thumbnail = currentBitmap;
                                    app.displayMode = selectIndex;
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }
                        });
                        worker.start();
                    }
                }
                // Returning false lets the default handling of the editor action run as well.
                return false;
            }
        });

        // Posted rather than called directly, so the first display runs after onCreate returns.
        Message msg = new Message();
        msg.what = 41;
        messageHandler.sendMessage(msg);

        // list the saved signatures, newest first
        File dir = new File(signatureDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                signatureFiles = Arrays.asList(files);
                Collections.sort(signatureFiles, comparator);

                // Each thumbnail is tagged with its path and an unselected state, gets a white
                // background, and gets listeners for selection and for long-press deletion.
                int count = signatureFiles.size();
                for (int i = 0; i < count; i++) {
                    String path = signatureFiles.get(i).getPath();

                    ImageView imageView = new ImageView(Activity_Process.this);
                    ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 72), ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(AppUtils.dpToPx(this, 8), 0, 0, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setTag(R.id.img_tag_path, path);
                    imageView.setTag(R.id.img_tag_select, false);
                    imageView.setBackgroundColor(getResources().getColor(R.color.white));
                    // Force dark is turned off from Android Q so that the signature thumbnail
                    // keeps its colors in dark mode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageView.setForceDarkAllowed(false);
                    }
                    imageView.setImageBitmap(BitmapFactory.decodeFile(signatureFiles.get(i).getPath()));
                    sign_content.addView(imageView);
                    imageView.setOnClickListener(new ImageSelectClickListener(this, imageView, path));
                    imageView.setOnLongClickListener(new FileDeleteListener(this, path, imageView));
                }
            }
        }

        signBtn.setOnClickListener(clickListener);
        colorfulBtn.setOnClickListener(clickListener);
        grayscaleBtn.setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        cutBtn.setOnClickListener(clickListener);
        signAddIv.setOnClickListener(clickListener);
        cancelIv.setOnClickListener(clickListener);
        processOrgBtn.setOnClickListener(clickListener);
        processOrgIv.setOnClickListener(clickListener);
        processGrayIv.setOnClickListener(clickListener);
        // All buttons share clickListener, and the process menu reports through
        // processChangeListener.
        processMenu.setOnProcessChangeListener(processChangeListener);
        analytics.logEvent("enter_filter", null);
    }


    /**
     * Crops the original bitmap to the selected corners, scales it down to fit memory
     * and applies the default filter.
     */
    public final void cropPerspective() {
        Log.e("isRunning", running + ">>>>>>>>>>>>>>>");
        // When a task is already running, the call does nothing and no progress bar is shown.
        if (!running) {
            progressBar.setVisibility(View.VISIBLE);
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays true for the whole job and is cleared by message 5 on success or by
                    // errorHandler on failure.
                    running = true;
                    Bitmap source = originalBitmap;
                    int[] points = cropPoints;
                    Bitmap cropped;
                    try {
                        // bounding box of the four corner points
                        double minX = Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
                        double maxX = Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
                        double minY = Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
                        double maxY = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
                        // The corners keep the cropPoints order and map to (0,0), (w,0), (w,h),
                        // (0,h) of the bounding box. Their order therefore sets the output
                        // orientation. For example, corners (10,20), (510,30), (500,720), (0,700)
                        // give a 510x700 output.
                        ArrayList<Point> srcPoints = new ArrayList<>();
                        srcPoints.add(new Point(Math.round(points[0]), Math.round(points[1])));
                        srcPoints.add(new Point(Math.round(points[2]), Math.round(points[3])));
                        srcPoints.add(new Point(Math.round(points[4]), Math.round(points[5])));
                        srcPoints.add(new Point(Math.round(points[6]), Math.round(points[7])));
                        Mat srcMat = Converters.vector_Point2f_to_Mat(srcPoints);
                        double cropWidth = Math.abs(maxX - minX);
                        double cropHeight = Math.abs(maxY - minY);
                        ArrayList<Point> dstPoints = new ArrayList<>();
                        dstPoints.add(new Point(0.0, 0.0));
                        dstPoints.add(new Point(cropWidth, 0.0));
                        dstPoints.add(new Point(cropWidth, cropHeight));
                        dstPoints.add(new Point(0.0, cropHeight));
                        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(srcMat,
                                Converters.vector_Point2f_to_Mat(dstPoints));
                        Mat sourceMat = new Mat(source.getHeight(), source.getHeight(), CvType.CV_8UC4);
                        // A mutable ARGB_8888 copy is converted, and bitmapToMat sizes the Mat to
                        // that bitmap.
                        Utils.bitmapToMat(source.copy(Bitmap.Config.ARGB_8888, true), sourceMat);
                        Mat croppedMat = new Mat(new Size(cropWidth, cropHeight), CvType.CV_8UC4);
                        Imgproc.warpPerspective(sourceMat, croppedMat, perspectiveTransform, new Size(cropWidth, cropHeight));
                        cropped = Bitmap.createBitmap(croppedMat.cols(), croppedMat.rows(), Bitmap.Config.RGB_565);
                        Utils.matToBitmap(croppedMat, cropped);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cropped = source;
                    }
                    if (cropped != null) {
                        originalBitmap = cropped;
                    }
                    if (originalBitmap == null) {
                        return;
                    }
                    // limit the pixel count according to the available memory
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    int base = baseIndex;
                    // The pixel budget is the large memory class in MB × 130000 / 8, capped at
                    // 8,000,000. For example, 512 MB gives 8,320,000, which is capped to
                    // 8,000,000.
                    int memorysize = activityManager.getLargeMemoryClass() * 130000 / 8;
                    if (memorysize > 8000000) {
                        memorysize = 8000000;
                    }
                    int width = originalBitmap.getWidth();
                    int height = originalBitmap.getHeight();
                    float size = width * height;
                    // A page below the budget is kept as is. A larger one is scaled by sqrt(budget
                    // / pixels) on both axes, so its area lands on the budget: 4000x3000
                    // (12,000,000) with a budget of 8,000,000 scales by 0.816 to about 3266x2449.
                    if (size - memorysize < 0) {

                    } else {
                        float scale = (float) Math.sqrt(memorysize / size);
                        Matrix mScaleMatrix = new Matrix();
                        mScaleMatrix.postScale(scale, scale);
                        originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), mScaleMatrix, true);
                    }
                    // app.preview receives the cropped, downscaled page before any filtering.
                    app.preview = originalBitmap;
                    Bitmap enhanced = null;
                    if (originalBitmap != null) {
                        bmpHistory.add(pageIndex);
                        // Mode 3 is the default filter. An OutOfMemoryError is caught so that the
                        // failure reaches errorHandler instead of ending the thread.
                        try {
                            enhanced = ImageEnhancer.enhance(activity, 3, originalBitmap);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    }

                    // On success the result is cached under the current pageIndex, which is what
                    // the save threads wait for.
                    if (enhanced != null) {
                        currentBitmap = enhanced;
                        pageBmpCache.put(pagekeys[pageIndex], new SoftReference<>(currentBitmap));
                        messageHandler.sendEmptyMessage(5);
                    } else {
                        errorHandler.sendEmptyMessage(-1);
                    }

                }
            });
            worker.start();
        }
    }

    /**
     * Starts PageBitmapLoader on a new thread and replaces worker. The loader receives the color
     * mode before the filter mode, the reverse of this method's parameters. This method does not
     * check running itself.
     */
    public final void runFilterTask(int mode, int fModeColor) {
        progressBar.setVisibility(View.VISIBLE);
        worker = new Thread(new PageBitmapLoader(this, fModeColor, mode));
        worker.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
        // Interrupts a worker that is still alive, then drops the references to the bitmap and the
        // corners.
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }

        worker = null;

        currentBitmap = null;
        cropPoints = null;

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // delete returns RESULT_OK before closing; home closes without setting a result.
            case R.id.delete:
                setResult(RESULT_OK);
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes only the signature with the given path editable.
     */
    public final void selectSignatureView(String path) {
        // Children without a tag are skipped. Each signature view tagged with path becomes
        // editable and every other signature view stops being editable.
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = contentLayout.getChildAt(i);
            if (childAt.getTag() != null) {
                SingleTouchView singleTouchView = childAt.findViewById(R.id.signature_iv);
                if (childAt.getTag().equals(path)) {
                    singleTouchView.setEditable(true);
                } else {
                    singleTouchView.setEditable(false);
                }
            }
        }
    }

    /**
     * Places a signature on the page, near its bottom right corner.
     *
     * @param bitmap the signature image
     */
    public final void addSignatureView(final Bitmap bitmap, final String path) {
        // The view is inflated without a parent and tagged with path, which is how
        // selectSignatureView, removeSignatureView and the delete listener find it.
        View mSignatureView = LayoutInflater.from(Activity_Process.this).inflate(R.layout.signature_view, null);
        final SingleTouchView mSigaIv = mSignatureView.findViewById(R.id.signature_iv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSigaIv.setForceDarkAllowed(false);
        }

        mSignatureView.setTag(path);
        mSigaIv.setImageBitamp(bitmap);
        // A same-size ARGB bitmap filled with the sig_bg color is handed to the view as its second
        // image.
        Bitmap bitmap_fugai = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap_fugai.eraseColor(ColorCompat.getColor(this, R.color.sig_bg));
        mSigaIv.setImageBitamp_fugai(bitmap_fugai);
        int sigWidth = bitmap.getWidth();
        int sigHeight = bitmap.getHeight();
        int bigLength = Math.max(sigWidth, sigHeight);
        // The scale makes the signature's longer side 170dp. For example, a 400x200 signature at 3
        // px per dp (510 px) gets 1.275.
        float scaleSignature = (AppUtils.dpToPx(this, 170) * 1f) / bigLength;
        float left_dis, top_dis;
        Matrix signmMatrix = mSigaIv.getImageMatrix();
        float sign_scaleX;
        float sign_scaleY;
        float[] signValues = new float[9];
        signmMatrix.getValues(signValues);
        sign_scaleX = signValues[0];
        sign_scaleY = signValues[4];
        float picture_scaleX;
        float picture_scaleY;
        Matrix pictureMatrix = processImage.getImageMatrix();
        float[] pictureValues = new float[9];
        pictureMatrix.getValues(pictureValues);
        picture_scaleX = pictureValues[0];
        picture_scaleY = pictureValues[4];
        int currentPictureHeight = currentBitmap.getHeight();
        int currentPictureWidth = currentBitmap.getWidth();
        int imageviewHeight = processImage.getHeight();
        int imageviewWidth = processImage.getWidth();
        int imageviewHeight1 = imageviewHeight;
        int imageviewWidth1 = imageviewWidth;
        // center of the signature, 16dp from the right and 24dp from the bottom of the page
        float outsideImageRightSignatureLeft = imageviewWidth1 - (imageviewWidth1 - currentPictureWidth * picture_scaleX) / 2 - AppUtils.dpToPx(this, 16)
                - sigWidth * sign_scaleX * scaleSignature / 2;
        float outsideImageBottomSignatureLeft = imageviewHeight1 - (imageviewHeight1 - currentPictureHeight * picture_scaleY) / 2 - AppUtils.dpToPx(this, 24)
                - sigHeight * sign_scaleY * scaleSignature / 2;
        // The center is 16dp in from the page's right edge and 24dp up from its bottom, less half
        // the scaled signature size. For example, with a 600-px view fully covered by the page, 48
        // px for 16dp and a 400-px signature at image scale 1 and 1.275, x = 600 − 0 − 48 − 255 =
        // 297.
        left_dis = outsideImageRightSignatureLeft;
        top_dis = outsideImageBottomSignatureLeft;
        // The view box is 104dp wide and keeps the signature's aspect ratio: 400x200 gives
        // 104x52dp, with integer division truncating.
        int baseLineWidth = 104;
        int baseLineHeight = baseLineWidth * sigHeight / sigWidth;
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, baseLineWidth), AppUtils.dpToPx(this, baseLineHeight));
        mSigaIv.setLayoutParams(layoutParams);
        mSigaIv.setImageScale(scaleSignature);
        mSigaIv.setCenterPoint(new PointF(left_dis, top_dis));
        // The view is added at full size so that it can be dragged anywhere over the page. The new
        // signature then becomes the only editable one.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(mSignatureView, params);
        selectSignatureView(path);
        mSigaIv.setOnSelectListener(new SingleTouchView.OnSelectListener() {
            @Override
            public void onSelect() {
                selectSignatureView(path);
            }
        });
        // Cancelling removes the placed view and its path, then clears the selected look of the
        // matching thumbnail.
        mSigaIv.setOnCancelListener(new SingleTouchView.OnCancelListener() {

            @Override
            public void onCancel() {
                removeSignatureView(path);
                // deselect the matching thumbnail
                int imageChildCount = sign_content.getChildCount();
                if (imageChildCount > 0) {
                    for (int i = 0; i < imageChildCount; i++) {
                        ImageView imageView = (ImageView) sign_content.getChildAt(i);
                        if (path != null && path.equals(imageView.getTag(R.id.img_tag_path))) {
                            imageView.setTag(R.id.img_tag_select, false);
                            imageView.setBackgroundColor(getResources().getColor(R.color.white));
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the signature with the given path from the page.
     *
     * @param path path of the signature image
     */
    public final void removeSignatureView(String path) {
        // Removes only the first child tagged with path, together with one matching entry of
        // signaturePaths, which keeps the two in step for mergeSignatures.
        int count = contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = contentLayout.getChildAt(i);
            if (path.equals(childAt.getTag())) {
                contentLayout.removeViewAt(i);
                signaturePaths.remove(path);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any progress bar left visible when the screen returns.
        progressBar.setVisibility(View.GONE);
        // initDebug loads OpenCV from the app's own libraries. On success the callback is told
        // directly; on failure nothing happens here.
        if (OpenCVLoader.initDebug()) {
            openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 800 is the signature editor, and it returns the new file's path in the
            // "path" extra.
            case 800:
                if (resultCode == RESULT_OK) {
                    analytics.logEvent("tap_photo_sign", null);
                    // a new signature was created: show and select it
                    bwlayout.setVisibility(View.VISIBLE);
                    signll.setVisibility(View.VISIBLE);
                    sign_content.setVisibility(View.VISIBLE);
                    filterLl.setVisibility(View.GONE);
                    processMenu.setVisibility(View.GONE);
                    processOrgLl.setVisibility(View.GONE);
                    signBtn.setChecked(true);
                    colorfulBtn.setChecked(false);
                    grayscaleBtn.setChecked(false);
                    processOrgBtn.setChecked(false);
                    // The new signature is placed on the page and inserted first in the thumbnail
                    // strip, already marked selected, which matches the newest-first order.
                    final String path = data.getStringExtra("path");
                    signaturePaths.add(path);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    addSignatureView(bitmap, path);
                    final ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 72), LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(AppUtils.dpToPx(this, 8), 0, 0, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setTag(R.id.img_tag_select, true);
                    imageView.setTag(R.id.img_tag_path, path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageView.setForceDarkAllowed(false);
                    }
                    imageView.setImageBitmap(bitmap);
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sig_chose));
                    if (sign_content.getChildCount() > 0) {
                        sign_content.addView(imageView, 0);
                    } else {
                        sign_content.addView(imageView);
                    }
                    // Tapping the thumbnail toggles its selected look. It removes the placed view
                    // and its path when one is tagged with this path; otherwise it places the
                    // signature again and records the path.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int childCount = contentLayout.getChildCount();
                            boolean select = (boolean) imageView.getTag(R.id.img_tag_select);
                            if (select) {
                                imageView.setTag(R.id.img_tag_select, false);
                                imageView.setBackgroundColor(Activity_Process.this.getResources().getColor(R.color.white));
                            } else {
                                imageView.setTag(R.id.img_tag_select, true);
                                imageView.setBackgroundDrawable(Activity_Process.this.getResources().getDrawable(R.drawable.sig_chose));
                            }
                            if (childCount > 0) {
                                boolean isNew = true;
                                for (int i = 0; i < childCount; i++) {
                                    View childAt = contentLayout.getChildAt(i);
                                    if (path != null && path.equals(childAt.getTag())) {
                                        contentLayout.removeViewAt(i);
                                        signaturePaths.remove(path);
                                        isNew = false;
                                        break;
                                    }
                                }

                                if (isNew) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    addSignatureView(bitmap, path);
                                    signaturePaths.add(path);
                                }
                            }
                        }
                    });
                    // A long press offers to delete this signature, including its file.
                    imageView.setOnLongClickListener(new SignatureLongClickListener(Activity_Process.this, path, imageView));
                }
                break;
            case 870:
                // The crop screen leaves the new page and corners in app. The filter state is
                // reset to grayscale position 2 (pageIndex 3) before cropping again.
                if (resultCode == RESULT_OK) {
                    originalBitmap = app.thumbnail;
                    cropPoints = app.data;
                    filterMode = 0;
                    selectIndex = 2;
                    pageIndex = 3;
                    processMenu.setVisibility(View.GONE);
                    processOrgLl.setVisibility(View.GONE);
                    processMenu.setSelectIndex(selectIndex);
                    // The returned page size is read only for new_scan and add_page.
                    if (data != null && ("new_scan".equals(action) || "add_page".equals(action))) {
                        pageSize = data.getIntExtra("page_size", 1);
                    }
                    processImage.setImageBitmap(originalBitmap);
                    cropPerspective();
                }
                break;
        }
    }

}
