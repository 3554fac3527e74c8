/*
 * Lets the user place saved signature images on one document page and writes the result to a new
 * file. On create it either renders the chosen PDF page off the main thread or takes an in-memory
 * thumbnail, then fills a strip of thumbnails from the signature folder. Tapping a thumbnail
 * toggles a movable SingleTouchView over the page, and signaturePaths is kept in the same order as
 * those views. Saving runs on a worker thread that maps each view's on-screen position, scale and
 * rotation to page coordinates and writes either a stamped PDF or a composited JPEG into the
 * sigDoc folder. The worker then posts the new path to resultHandler, which broadcasts it and
 * returns to SendFaxActivity.
 */
package com.example.Signature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.appxy.tinyfax.R;
import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.SendFaxActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import compat.ContextExecutors;
import app.model.SizedBitmap;
import app.util.AppUtils;
import broadcast.LocalBroadcastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own click listener only for the add-signature button; every other control gets its
 * own listener object.
 */
public class AddSignatureActivity extends AppCompatActivity
        implements View.OnClickListener {

    public ImageView addSignatureButton;
    public MyApplication app;
    public RelativeLayout contentLayout;
    public LinearLayout signatureContainer;
    public ImageView pageImage;
    /**
     * Page image shown behind the signatures; while it is null, addSignatureView does nothing and
     * no path is recorded.
     */
    public Bitmap pageBitmap;

    /**
     * Page size in PDF points, filled by renderTask; it stays 0 when the page comes from the
     * thumbnail (type 1).
     */
    public int pageWidth;
    public int pageHeight;
    /**
     * 1-based page number of the shown page: renderTask subtracts 1 for Pdfium, and saving looks
     * it up in pageNumbers.
     */
    public int pageIndex;
    /**
     * 0 renders the page from pdfPath and saves a PDF; 1 shows app.thumbnail and saves a JPEG; any
     * other value, including the default -1, loads no page.
     */
    public int type;
    /**
     * Only forwarded in the result broadcast; 2 unless the intent carries a process extra.
     */
    public int processMode;
    public String pdfPath;

    public ContentLoadingProgressBar progressBar;

    /**
     * Paths of the signatures placed on the page, in the same order as their views in
     * contentLayout after its first child; saving pairs entry i with child i + 1, so adds and
     * removals must change both together.
     */
    public ArrayList<String> signaturePaths;

    public ArrayList<Integer> pageNumbers;
    public String storageDir;

    /**
     * storageDir + "/Signature/"; every file in it is offered as a thumbnail, and onClick refuses
     * to create a new one once it holds 8 entries.
     */
    public String signatureDir;

    public List<File> signatureFiles;

    /**
     * Built in the constructor, so it runs on the thread that creates the activity; it receives
     * the save result posted by the worker thread in onOptionsItemSelected.
     */
    public Handler resultHandler;
    /**
     * Created once in the constructor; an AsyncTask can only be executed once, so onCreate starts
     * it a single time and only for type 0.
     */
    public AsyncTask renderTask;
    public SignatureFileComparator fileComparator;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public FirebaseAnalytics firebaseAnalytics;

    public AddSignatureActivity() {
        this.processMode = 2;
        // Announces the saved file to local receivers, hides the spinner and goes back to the fax
        // screen.
        this.resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String newPath = bundle.getString("path");
                // Size in megabytes of the replaced earlier output, or 0 when the source was not a
                // file inside sigDoc.
                double oldFileSize = bundle.getDouble("size");
                Intent intent = new Intent();
                intent.setAction("add_signature");
                intent.putExtra("newPath", newPath);
                intent.putExtra("oldFileSize", oldFileSize);
                intent.putExtra("type", AddSignatureActivity.this.type);
                intent.putExtra("process", AddSignatureActivity.this.processMode);
                LocalBroadcastHelper.getInstance(AddSignatureActivity.this).sendBroadcast(intent);

                AddSignatureActivity.this.progressBar.setVisibility(View.GONE);

                Intent intent1 = new Intent();
                // If SendFaxActivity is already in the task, CLEAR_TOP finishes the activities
                // above it, this one included, instead of stacking a new copy.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.setClass(AddSignatureActivity.this, SendFaxActivity.class);
                AddSignatureActivity.this.startActivity(intent1);

            }
        };
        this.renderTask = new AsyncTask<Integer, Integer, SizedBitmap>() {
            // Renders page pageIndex of pdfPath into a bitmap and records the page size in points;
            // returns null when the file is missing or any step throws.
            public SizedBitmap doInBackground(Integer... vals) {
                SizedBitmap val = new SizedBitmap();
                int pageNum = AddSignatureActivity.this.pageIndex - 1;
                ParcelFileDescriptor descriptor = null;
                PdfiumCore core = null;
                PdfDocument document = null;
                try {
                    File pdfFile = new File(AddSignatureActivity.this.pdfPath);
                    if (pdfFile.exists()) {
                        descriptor =
                                ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        core = new PdfiumCore(AddSignatureActivity.this);
                        document = core.newDocument(descriptor);
                        core.openPage(document, pageNum);

                        // Point sizes are what the PDF is later stamped in; the pixel sizes below
                        // are only for the on-screen bitmap.
                        AddSignatureActivity.this.pageWidth = core.getPageWidthPoint(document, pageNum);
                        AddSignatureActivity.this.pageHeight = core.getPageHeightPoint(document, pageNum);

                        int imgRenderWidth = core.getPageWidth(document, pageNum);
                        int imgRenderHeight = core.getPageHeight(document, pageNum);

                        // Scale the render size so the bitmap stays near a fixed pixel budget
                        float maxMemory = 2250000.0f;
                        // k is how far the full render exceeds a budget of 2,250,000 pixels; below
                        // 1 the page is shrunk, at 1 or more the Pdfium size is kept unchanged.
                        float k = maxMemory / ((float) (imgRenderWidth * imgRenderHeight));

                        // Example: 2000 x 3000 px = 6,000,000, k = 0.375, sqrt(k) ≈ 0.612, giving
                        // about 1224 x 1837 ≈ 2.25 million pixels.
                        if (((double) k) >= 0.25d && k < 1.0f) {
                            imgRenderWidth = (int) (((float) imgRenderWidth) * Math.sqrt((double) k));
                            imgRenderHeight = (int) (((float) imgRenderHeight) * Math.sqrt((double) k));
                        } else if (((double) k) >= 0.04d && ((double) k) < 0.25d) {
                            // Pages from 9 to 56.25 million pixels are shrunk to a larger
                            // 5,000,000-pixel budget instead; example 4000 x 3000: k = 0.4167,
                            // sqrt ≈ 0.645, giving about 2582 x 1936.
                            k = 5000000.0f / ((float) (imgRenderWidth * imgRenderHeight));
                            imgRenderWidth = (int) (((float) imgRenderWidth) * Math.sqrt((double) k));
                            imgRenderHeight = (int) (((float) imgRenderHeight) * Math.sqrt((double) k));
                        } else if (((double) k) < 0.04d) {
                            // Above 56.25 million pixels the render falls back to the page size in
                            // points, one pixel per point.
                            imgRenderWidth = AddSignatureActivity.this.pageWidth;
                            imgRenderHeight = AddSignatureActivity.this.pageHeight;
                        }

                        // RGB_565 takes two bytes per pixel and no alpha, halving memory against
                        // ARGB_8888 for the opaque page.
                        Bitmap bg =
                                Bitmap.createBitmap(imgRenderWidth, imgRenderHeight, Bitmap.Config.RGB_565);
                        core.renderPageBitmap(document, bg, pageNum, 0, 0, imgRenderWidth, imgRenderHeight);
                        val.bitmap = bg;
                        return val;
                    }
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // When a document was opened, closeDocument is the only cleanup done here; the
                    // descriptor is closed directly only when opening the document failed.
                    if (document != null) {
                        core.closeDocument(document);
                    } else if (descriptor != null) {
                        try {
                            descriptor.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }

            // Runs on the main thread; thumbnails are loaded only after the page bitmap exists,
            // since placing a signature needs pageBitmap, and nothing loads if rendering returned
            // null.
            public void onPostExecute(SizedBitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    AddSignatureActivity.this.pageBitmap = result.bitmap;
                    AddSignatureActivity.this.pageImage.setImageBitmap(AddSignatureActivity.this.pageBitmap);
                    loadSignatures();
                }
            }
        };
        this.fileComparator = new SignatureFileComparator();
    }

    /**
     * Request 10 comes from onClick and returns the new signature's path; the signature is placed
     * on the page at once and a selected thumbnail is put at the front of the strip, matching the
     * newest-first order of loadSignatures.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            addSignatureView(bitmap, path);
            // Same condition addSignatureView checks, so a path is only recorded when a view was
            // actually added for it.
            if (this.pageBitmap != null && bitmap != null) {
                signaturePaths.add(path);
            }
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            AppUtils.dpToPx(this, 72.0f), ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(AppUtils.dpToPx(this, 8.0f), 0, 0, 0);
            imageView.setLayoutParams(params);
            // img_tag_select holds the highlight state the click handler toggles; img_tag_path
            // lets onCancel find this thumbnail again.
            imageView.setTag(R.id.img_tag_select, true);
            imageView.setTag(R.id.img_tag_path, path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                imageView.setForceDarkAllowed(false);
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sig_chose));
            if (this.signatureContainer.getChildCount() > 0) {
                this.signatureContainer.addView(imageView, 0);
            } else {
                this.signatureContainer.addView(imageView);
            }
            // Toggles both the highlight and the placed view: a contentLayout child tagged with
            // this path is removed together with its list entry, otherwise the file is decoded
            // again and placed anew.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int childCount = AddSignatureActivity.this.contentLayout.getChildCount();
                    if (((Boolean) imageView.getTag(R.id.img_tag_select)).booleanValue()) {
                        imageView.setTag(R.id.img_tag_select, false);
                        imageView.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        imageView.setTag(R.id.img_tag_select, true);
                        imageView.setBackgroundDrawable(
                                AddSignatureActivity.this.getResources().getDrawable(R.drawable.sig_chose));
                    }
                    // With no children in contentLayout only the highlight flips and nothing is
                    // placed.
                    if (childCount <= 0) {
                        return;
                    }
                    boolean existed = false;
                    for (int i = 0; i < childCount; i++) {
                        View linearLayout = AddSignatureActivity.this.contentLayout.getChildAt(i);
                        if (path != null && path.equals(linearLayout.getTag())) {
                            AddSignatureActivity.this.contentLayout.removeViewAt(i);
                            AddSignatureActivity.this.signaturePaths.remove(path);
                            existed = true;
                            break;
                        }
                    }
                    if (!existed) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        AddSignatureActivity.this.addSignatureView(bitmap, path);
                        if (AddSignatureActivity.this.pageBitmap != null && bitmap != null) {
                            AddSignatureActivity.this.signaturePaths.add(path);
                        }
                    }
                }
            });
            // Long press offers deletion of this signature file, its thumbnail and any placed
            // copy.
            imageView.setOnLongClickListener(new DeleteLongClickListener(this, path, imageView));
        }
    }

    /**
     * Opens the signature editor with request 10, unless the signature folder already holds 8 or
     * more files, in which case only the delete_signature message is shown.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.add_signature) {
            File fileDir = new File(this.signatureDir);
            if (fileDir.exists()) {
                File[] files = fileDir.listFiles();
                if (files != null && files.length >= 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String msg = getResources().getString(R.string.delete_signature);
                    builder.setMessage(msg);
                    builder.setPositiveButton(getResources().getString(R.string.okey), null);
                    builder.create().show();
                    return;
                }
            }
            Intent intent = new Intent();
            intent.setClass(this, Activity_Edit_Signature.class);
            startActivityForResult(intent, 10);
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        int app_theme = 0;
        super.onCreate(savedInstanceState);
        // Below Android Q the stored app_theme picks the night theme and layout; from Q on the
        // default layout is always used.
        SharedPreferences pushUpdate = getSharedPreferences("TinyFax", MODE_MULTI_PROCESS);
        app_theme = pushUpdate.getInt("app_theme", 0);
        this.app = MyApplication.instance;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (app_theme == 1) {
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.add_signature_layout_night);
            } else {
                setContentView(R.layout.add_signature_layout);
            }
        } else {
            setContentView(R.layout.add_signature_layout);
        }
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intent intent = getIntent();
        this.pdfPath = intent.getStringExtra("path");
        // A missing pageIndex gives 0, which renderTask turns into page -1.
        this.pageIndex = intent.getIntExtra("pageIndex", 0);
        this.pageNumbers = intent.getIntegerArrayListExtra("pageNums");
        this.type = intent.getIntExtra("type", -1);
        if (intent.hasExtra("process")) {
            this.processMode = intent.getIntExtra("process", 2);
        }
        this.storageDir = AppUtils.getFileDataPath(this);
        this.signatureDir = this.storageDir + "/Signature/";
        this.addSignatureButton = (ImageView) findViewById(R.id.add_signature);
        this.contentLayout = (RelativeLayout) findViewById(R.id.content_rl);
        this.pageImage = (ImageView) findViewById(R.id.listdecimage);
        this.signatureContainer = (LinearLayout) findViewById(R.id.signature_ll);
        this.progressBar = (ContentLoadingProgressBar) findViewById(R.id.progress);
        Toolbar ToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(ToolBar);
        CardView cardView = (CardView) findViewById(R.id.cardView);
        ViewGroup.LayoutParams cardLayoutParams = cardView.getLayoutParams();
        // Sizes the page card: width is screen width minus 48dp and height 1.414 times that,
        // capped by screen height minus 236dp; example 1080 x 2000 px at density 3: 936 x 1323
        // capped to 1292, width becomes 913.
        int availableWidth = MyApplication.screenWidth - AppUtils.dpToPx(this, 48.0f);
        int availableHeight = (int) (((double) availableWidth) * 1.414d);
        int availableHeight2 = MyApplication.screenHeight - AppUtils.dpToPx(this, 236.0f);
        if (availableHeight > availableHeight2) {
            availableHeight = availableHeight2;
            availableWidth = (int) (((double) availableHeight2) / 1.414d);
        }
        cardLayoutParams.width = availableWidth;
        cardLayoutParams.height = availableHeight;
        cardView.setLayoutParams(cardLayoutParams);
        // Must exist before loadSignatures or renderTask can lead to paths being added.
        this.signaturePaths = new ArrayList<>();
        if (this.type == 0) {
            // The page is rendered on the single-thread executor; the thumbnails wait for
            // onPostExecute.
            this.renderTask.executeOnExecutor(this.executor, new Integer[0]);
        } else if (this.type == 1) {
            this.pageBitmap = this.app.thumbnail;
            this.pageImage.setImageBitmap(this.pageBitmap);
            this.pageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadSignatures();
        }
        // A touch down anywhere on the page area turns editing off for every placed signature;
        // SingleTouchView.onSelect turns it back on for the touched one.
        this.contentLayout.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int count = AddSignatureActivity.this.contentLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = AddSignatureActivity.this.contentLayout.getChildAt(i);
                        if (view.getTag() != null) {
                            ((SingleTouchView) view.findViewById(R.id.signature_iv)).setEditable(false);
                        }
                    }
                }
                // Returning false lets the touch go on to the child views, so the signature views
                // can still react.
                return false;
            }
        });
        this.addSignatureButton.setOnClickListener(this);
    }

    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // With no signature placed, saving simply closes the screen without producing a
                // file or broadcast.
                if (this.signaturePaths.size() > 0) {
                    this.firebaseAnalytics.logEvent("S_signature", null);
                    this.progressBar.setVisibility(View.VISIBLE);
                    // File writing happens off the main thread; the view geometry is read here
                    // while the views stay on screen under the progress bar.
                    new Thread() {
                        public void run() {
                            String resultPath = "";
                            double oldFileSize = 0.0d;
                            if (AddSignatureActivity.this.type == 0) {
                                File outputFolder = new File(AddSignatureActivity.this.storageDir + "/sigDoc");
                                if (!outputFolder.exists()) {
                                    outputFolder.mkdirs();
                                }
                                String outputPath = outputFolder.getPath();
                                // The millisecond timestamp keeps each output name distinct.
                                resultPath = outputPath + "/" + System.currentTimeMillis() + ".pdf";
                                PdfReader reader = null;
                                PdfStamper stamper = null;
                                try {
                                    reader = new PdfReader(AddSignatureActivity.this.pdfPath);
                                    // The output keeps only the pages in pageNumbers, so page
                                    // numbers in it are positions in that list.
                                    reader.selectPages(AddSignatureActivity.this.pageNumbers);
                                    try {
                                        stamper = new PdfStamper(reader, new FileOutputStream(resultPath));
                                        // Over-content draws above the page; example pageNumbers
                                        // [2, 5, 7] with pageIndex 5: indexOf gives 1, so page 2
                                        // of the output is stamped.
                                        PdfContentByte content = stamper.getOverContent((AddSignatureActivity.this.pageNumbers.indexOf(Integer.valueOf(AddSignatureActivity.this.pageIndex)) + 1));
                                        int i = 0;
                                        while (i < AddSignatureActivity.this.signaturePaths.size()) {

                                            String signaturePath = AddSignatureActivity.this.signaturePaths.get(i);
                                            // Child i + 1 is taken because child 0 of
                                            // contentLayout is not a signature view; this relies
                                            // on signaturePaths matching the view order.
                                            SingleTouchView touchView = (SingleTouchView) AddSignatureActivity.this.contentLayout.getChildAt(i + 1).findViewById(R.id.signature_iv);
                                            float left_distance = touchView.getLeft_distance();
                                            float bottom_distance = touchView.getBottom_distance();
                                            float degree = -touchView.getmDegree();
                                            float scale = touchView.getmScale();
                                            float[] imageprms = new float[9];
                                            AddSignatureActivity.this.pageImage.getImageMatrix().getValues(imageprms);
                                            // Entries 0 and 4 of the FIT_CENTER image matrix are
                                            // the x and y scale from page-bitmap pixels to view
                                            // pixels.
                                            float scaleY = imageprms[4];
                                            float scaleX = imageprms[0];
                                            int imgHeight = AddSignatureActivity.this.pageBitmap.getHeight();
                                            int imgWidth = AddSignatureActivity.this.pageBitmap.getWidth();
                                            float viewHeight1 = imgHeight * scaleY;
                                            float viewWidth1 = imgWidth * scaleX;
                                            float viewHeight2 = AddSignatureActivity.this.pageImage.getHeight();
                                            int viewWidth2 = AddSignatureActivity.this.pageImage.getWidth();
                                            // FIT_CENTER letterboxes the page, so the displayed
                                            // page starts this many pixels in from the view's
                                            // edges.
                                            float paddingY = (viewHeight2 - viewHeight1) / 2.0f;
                                            float paddingX = (viewWidth2 - viewWidth1) / 2.0f;
                                            Matrix sigMatrix = touchView.getImageMatrix();
                                            float[] sigPrms = new float[9];
                                            sigMatrix.getValues(sigPrms);
                                            float sigScaleX = sigPrms[0];
                                            float sigScaleY = sigPrms[4];
                                            // Points per displayed pixel on each axis; example a
                                            // 612 x 792 point page shown at 306 x 396 px gives 2
                                            // on both.
                                            float screenScale = (float) (((double) AddSignatureActivity.this.pageHeight) * 1.0d) / viewHeight1;
                                            float pdfScale = (float) (((double) AddSignatureActivity.this.pageWidth) * 1.0d) / viewWidth1;
                                            // The smaller of the two factors scales the image
                                            // evenly so its aspect ratio is kept.
                                            float ratio = Math.min(screenScale, pdfScale);
                                            Image ll = Image.getInstance(signaturePath);
                                            // PDF coordinates start at the bottom left, so the
                                            // vertical position is measured up from the bottom of
                                            // the displayed page and converted to points; the
                                            // horizontal one is the distance from the page's left
                                            // edge converted the same way.
                                            ll.setAbsolutePosition((left_distance - paddingX) * pdfScale, (viewHeight2 - bottom_distance - paddingY) * screenScale);
                                            // Percent of the image's native size: points per
                                            // pixel, times the view's fitting scale, times the
                                            // user's zoom; example ratio 2, sigScaleX 0.5, scale
                                            // 1.2 gives 120 percent.
                                            ll.scalePercent((ratio * sigScaleX) * scale * 100.0f, (ratio * sigScaleY) * scale * 100.0f);
                                            // Negated because the view's angle and the PDF image
                                            // rotation turn in opposite directions.
                                            ll.setRotationDegrees(degree);
                                            content.addImage(ll);
                                            content.stroke();
                                            i++;
                                        }
                                        // When the source is an earlier output in sigDoc, its size
                                        // is reported and it is deleted, so repeated signing
                                        // leaves one file.
                                        if (AddSignatureActivity.this.pdfPath.startsWith(AddSignatureActivity.this.storageDir + "/sigDoc/")) {
                                            File oldDocFile = new File(AddSignatureActivity.this.pdfPath);
                                            // Bytes to megabytes; example 2,097,152 bytes gives
                                            // 2.0.
                                            oldFileSize = (((double) oldDocFile.length()) / 1024.0d) / 1024.0d;
                                            if (oldDocFile.exists()) {
                                                oldDocFile.delete();
                                            }
                                        }
                                    } catch (DocumentException e2) {
                                        e2.printStackTrace();
                                    } catch (Throwable th) {
                                        // Release the document before passing the error on
                                        try {
                                            if (stamper != null) {
                                                stamper.close();
                                            }
                                            reader.close();
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                        }
                                        throw th;
                                    }

                                    // Normal-path release of the stamper and reader; closing the
                                    // stamper is what finishes writing the output PDF.
                                    try {
                                        if (stamper != null) {
                                            stamper.close();
                                        }
                                        reader.close();
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                } catch (IOException e5) {
                                    e5.printStackTrace();
                                }

                            } else {
                                // Image path: signatures are drawn straight into a copy of the
                                // page bitmap, so positions are converted from view pixels to
                                // bitmap pixels by dividing by the page's display scale.
                                File outputFolder1 = new File(AddSignatureActivity.this.storageDir + "/sigDoc");
                                if (!outputFolder1.exists()) {
                                    outputFolder1.mkdirs();
                                }
                                Matrix imagematrixc = AddSignatureActivity.this.pageImage.getImageMatrix();
                                float[] imageprmsc = new float[9];
                                imagematrixc.getValues(imageprmsc);
                                float scaleXc = imageprmsc[0];
                                float scaleYc = imageprmsc[4];
                                int imgWidthc = AddSignatureActivity.this.pageBitmap.getWidth();
                                int imgHeightc = AddSignatureActivity.this.pageBitmap.getHeight();
                                float viewWidthc1 = imgWidthc * scaleXc;
                                float viewHeightc = imgHeightc * scaleYc;
                                int viewWidthc2 = AddSignatureActivity.this.pageImage.getWidth();
                                int viewHeightc2 = AddSignatureActivity.this.pageImage.getHeight();
                                float paddingXc = (viewWidthc2 - viewWidthc1) / 2.0f;
                                float paddingYc = (viewHeightc2 - viewHeightc) / 2.0f;
                                // A fresh RGB_565 bitmap of the same size; drawing the page with
                                // an identity matrix copies it pixel for pixel.
                                Bitmap newImage = Bitmap.createBitmap(imgWidthc, imgHeightc, Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(newImage);
                                canvas.drawBitmap(AddSignatureActivity.this.pageBitmap, new Matrix(), null);
                                int i2 = 0;
                                while (i2 < AddSignatureActivity.this.signaturePaths.size()) {
                                    Bitmap sigBitmap = BitmapFactory.decodeFile(AddSignatureActivity.this.signaturePaths.get(i2));
                                    SingleTouchView touchView1 = (SingleTouchView) AddSignatureActivity.this.contentLayout.getChildAt(i2 + 1).findViewById(R.id.signature_iv);
                                    float left_distance1 = touchView1.getLeft_distance();
                                    float top_distance = touchView1.gettop_distance();
                                    float degree1 = touchView1.getmDegree();
                                    float scale1 = touchView1.getmScale();
                                    Matrix sigMatrixc = touchView1.getImageMatrix();
                                    float[] sigPrmsc = new float[9];
                                    sigMatrixc.getValues(sigPrmsc);
                                    float sigScaleXc = sigPrmsc[0];
                                    float sigScaleYc = sigPrmsc[4];
                                    Matrix m = new Matrix();
                                    m.setRotate(degree1);
                                    // Signature size in bitmap pixels is its displayed size
                                    // divided by the page's display scale; example sigScaleXc 0.5
                                    // times zoom 1.2 over a page scale of 0.4 gives 1.5.
                                    m.preScale((sigScaleXc * scale1) / scaleXc, (sigScaleYc * scale1) / scaleYc);
                                    Bitmap b1 = Bitmap.createBitmap(sigBitmap, 0, 0, sigBitmap.getWidth(), sigBitmap.getHeight(), m, false);
                                    // The offset is the view position minus the letterbox padding,
                                    // converted to page-bitmap pixels.
                                    canvas.drawBitmap(b1, (left_distance1 - paddingXc) / scaleXc, (top_distance - paddingYc) / scaleYc, null);
                                    i2++;
                                }

                                resultPath = outputFolder1.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                                FileOutputStream stream = null;
                                try {
                                    stream = new FileOutputStream(new File(resultPath));
                                    if (newImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                                        stream.flush();
                                        stream.close();
                                    }
                                    // As in the PDF path, an earlier output in sigDoc is measured
                                    // and deleted so it is replaced.
                                    if (AddSignatureActivity.this.pdfPath.startsWith(AddSignatureActivity.this.storageDir + "/sigDoc/")) {
                                        File oldImageFile = new File(AddSignatureActivity.this.pdfPath);
                                        oldFileSize = (((double) oldImageFile.length()) / 1024.0d) / 1024.0d;
                                        if (oldImageFile.exists()) {
                                            oldImageFile.delete();
                                        }
                                    }
                                } catch (FileNotFoundException e6) {
                                    e6.printStackTrace();
                                } catch (IOException e7) {
                                    e7.printStackTrace();
                                }
                            }
                            // The message is sent whatever happened above; resultPath stays empty
                            // only when type 0 never reached the timestamped name.
                            Message message = new Message();
                            Bundle data = new Bundle();
                            data.putString("path", resultPath);
                            data.putDouble("size", oldFileSize);
                            message.what = 0;
                            message.setData(data);
                            AddSignatureActivity.this.resultHandler.sendMessage(message);
                        }
                    }.start();
                    break;
                } else {
                    finish();
                    break;
                }
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Places a movable SingleTouchView for the signature, sized to fit within 170dp and centred
     * near the lower right of the displayed page, and makes it the one being edited. Does nothing
     * unless both the page and the signature bitmap exist.
     */
    public final void addSignatureView(Bitmap bitmap, final String path) {
        if (this.pageBitmap != null && bitmap != null) {
            View signatureView = LayoutInflater.from(this).inflate(R.layout.signature_view, null);
            final SingleTouchView touchView = (SingleTouchView) signatureView.findViewById(R.id.signature_iv);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                touchView.setForceDarkAllowed(false);

            // The path tag is how removeSignatureView, setActiveSignature and the thumbnail
            // handlers find this view again.
            signatureView.setTag(path);
            touchView.setImageBitamp(bitmap);
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            int maxBmpLength = Math.max(bWidth, bHeight);
            // An opaque layer of the signature's size filled with the sig_bg colour, handed to the
            // view alongside the signature itself.
            Bitmap apa = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            apa.eraseColor(ContextExecutors.getColor(this, R.color.sig_bg));
            touchView.setImageBitamp_fugai(apa);
            int maxShowLength = AppUtils.dpToPx(this, 170.0f);
            float d = ((float) maxShowLength) * 1.0f;
            // Fits the longest side into 170dp; example 170dp = 510 px at density 3 and a 1020 x
            // 400 bitmap gives 0.5.
            float scale = d / ((float) maxBmpLength);

            float[] sigPrms = new float[9];
            touchView.getImageMatrix().getValues(sigPrms);
            float sigScaleX = sigPrms[0];
            float sigScaleY = sigPrms[4];

            float[] imageprms = new float[9];
            this.pageImage.getImageMatrix().getValues(imageprms);
            float scaleX = imageprms[0];
            float scaleY = imageprms[4];
            int imgHeightc = this.pageBitmap.getHeight();
            int imgWidthc = this.pageBitmap.getWidth();
            float viewHeightc2 = this.pageImage.getHeight();
            float viewWidthc2 = this.pageImage.getWidth();

            float viewHeightc = imgHeightc * scaleY;
            float viewWidthc = imgWidthc * scaleX;

            // Centre x so the signature's right edge sits 16dp inside the displayed page's right
            // edge: view width minus letterbox padding, minus 16dp, minus half the shown signature
            // width.
            float right_distance = viewWidthc2 - (bWidth * sigScaleX * scale / 2.0f + ((viewWidthc2 - viewWidthc) / 2.0f + AppUtils.dpToPx(this, 16.0f)));
            // Centre y worked out the same way, leaving 24dp above the displayed page's bottom
            // edge.
            float nursery_distance = viewHeightc2 - (bHeight * sigScaleY * scale / 2.0f + ((viewHeightc2 - viewHeightc) / 2.0f + AppUtils.dpToPx(this, 24.0f)));


            int centerSize = AppUtils.dpToPx(this, 104.0f);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    centerSize, AppUtils.dpToPx(this, ((bHeight * 104) / bWidth)));
            touchView.setLayoutParams(params);


            touchView.setImageScale(scale);
            touchView.setCenterPoint(new PointF(right_distance, nursery_distance));
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -1);
            // The wrapper fills contentLayout so the signature can be dragged anywhere over the
            // page.
            this.contentLayout.addView(signatureView, contentParams);
            // A newly placed signature becomes the only editable one.
            setActiveSignature(path);
            touchView.setOnSelectListener(new SingleTouchView.OnSelectListener() {
                public void onSelect() {
                    setActiveSignature(path);
                }
            });
            // Cancelling a signature removes its view and path and clears the highlight of the
            // matching thumbnail, stopping at the first match.
            touchView.setOnCancelListener(new SingleTouchView.OnCancelListener() {
                public void onCancel() {
                    removeSignatureView(path);
                    int childCount = AddSignatureActivity.this.signatureContainer.getChildCount();
                    if (childCount > 0) {
                        for (int i = 0; i < childCount; i++) {
                            ImageView imageView = (ImageView) AddSignatureActivity.this.signatureContainer.getChildAt(i);
                            if (path != null && path.equals(imageView.getTag(R.id.img_tag_path))) {
                                imageView.setTag(R.id.img_tag_select, false);
                                imageView.setBackgroundColor(AddSignatureActivity.this.getResources().getColor(R.color.white));
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the first contentLayout child tagged with path and its entry in signaturePaths,
     * keeping both lists in step; does nothing when none matches.
     */
    public final void removeSignatureView(String path) {
        int count = this.contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View linearLayout = this.contentLayout.getChildAt(i);
            if (path.equals(linearLayout.getTag())) {
                this.contentLayout.removeViewAt(i);
                this.signaturePaths.remove(path);
                return;
            }
        }
    }

    /**
     * Fills the strip with one unselected thumbnail per file in the signature folder, newest
     * first; does nothing when the folder is missing or empty.
     */
    public final void loadSignatures() {
        File fileDir = new File(this.signatureDir);
        if (fileDir.exists()) {
            File[] mFiles = fileDir.listFiles();
            if (mFiles != null && mFiles.length > 0) {
                // Sorting happens in place over the array's list view, using the name timestamps
                // read by SignatureFileComparator.
                this.signatureFiles = Arrays.asList(mFiles);
                Collections.sort(this.signatureFiles, this.fileComparator);
                int size = this.signatureFiles.size();
                for (int i = 0; i < size; i++) {
                    final String signaturePath = this.signatureFiles.get(i).getPath();
                    final ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    AppUtils.dpToPx(this, 72.0f), ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(AppUtils.dpToPx(this, 8.0f), 0, 0, 0);
                    imageView.setLayoutParams(params);
                    imageView.setTag(R.id.img_tag_path, signaturePath);
                    imageView.setTag(R.id.img_tag_select, false);
                    imageView.setBackgroundColor(getResources().getColor(R.color.white));
                    imageView.setImageBitmap(BitmapFactory.decodeFile(this.signatureFiles.get(i).getPath()));
                    this.signatureContainer.addView(imageView);
                    // Same toggle as the thumbnails added in onActivityResult: remove the placed
                    // copy if one exists, otherwise place it.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int childCount = AddSignatureActivity.this.contentLayout.getChildCount();
                            if (((Boolean) imageView.getTag(R.id.img_tag_select)).booleanValue()) {
                                imageView.setTag(R.id.img_tag_select, false);
                                imageView.setBackgroundColor(AddSignatureActivity.this.getResources().getColor(R.color.white));
                            } else {
                                imageView.setTag(R.id.img_tag_select, true);
                                imageView.setBackgroundDrawable(
                                        AddSignatureActivity.this.getResources().getDrawable(R.drawable.sig_chose));
                            }
                            if (childCount <= 0) {
                                return;
                            }
                            boolean existed = false;
                            for (int i = 0; i < childCount; i++) {
                                View linearLayout = AddSignatureActivity.this.contentLayout.getChildAt(i);
                                if (signaturePath != null && signaturePath.equals(linearLayout.getTag())) {
                                    AddSignatureActivity.this.contentLayout.removeViewAt(i);
                                    AddSignatureActivity.this.signaturePaths.remove(signaturePath);
                                    existed = true;
                                    break;
                                }
                            }
                            if (!existed) {
                                Bitmap bitmap = BitmapFactory.decodeFile(signaturePath);
                                AddSignatureActivity.this.addSignatureView(bitmap, signaturePath);
                                if (AddSignatureActivity.this.pageBitmap != null && bitmap != null) {
                                    AddSignatureActivity.this.signaturePaths.add(signaturePath);
                                }
                            }
                        }
                    });
                    // Long press offers deletion through ThumbnailDeleteListener.
                    imageView.setOnLongClickListener(
                            new ThumbnailLongClickListener(this, signaturePath, imageView));
                }
            }
        }
    }

    /**
     * Makes only the views tagged with path editable and all other tagged views read-only;
     * untagged children are skipped.
     */
    public final void setActiveSignature(String path) {
        int count = this.contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View linearLayout = contentLayout.getChildAt(i);
            if (linearLayout.getTag() != null) {
                SingleTouchView touchView = (SingleTouchView) linearLayout.findViewById(R.id.signature_iv);
                if (linearLayout.getTag().equals(path)) {
                    touchView.setEditable(true);
                } else {
                    touchView.setEditable(false);
                }
            }
        }
    }

}
