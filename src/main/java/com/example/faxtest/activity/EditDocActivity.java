/*
 * Lets the user edit one scanned page. The user can crop it with a four-corner perspective warp,
 * switch between gray and color filter levels or the unfiltered image, and place signature images
 * on it; the result is written back as a JPEG. Page data comes from the shared PageStore list at
 * the index given in the intent, and saving updates that same entry. The threads started here for
 * loading and cropping report back through messageHandler by message code, so their visible
 * effects happen on the main thread. Crop mode must start through loadBitmap, which fills
 * sourceBitmap and detectedCorners before message 0 builds cropView; the cut toggle and the crop
 * save both rely on that view.
 */
package com.example.faxtest.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import compat.ContextExecutors;

import app.base.ImageLoadTask;
import app.base.ImageSelectionListener;
import app.base.PageRenderTask;
import app.base.StatusBarActivity;
import app.crop.BitmapUtils;
import app.crop.CropView;
import app.model.PdfRenderState;
import app.util.AppUtils;
import app.util.EdgeDetector;
import app.util.ImageUtils;
import app.util.ProcessChangeListener;

import com.appxy.tinyfax.R;
import com.appxy.tools.LibImgFun;
import com.example.Signature.Activity_Edit_Signature;
import com.example.Signature.SingleTouchView;
import com.example.faxtest.MyApplication;
import com.example.faxtest.view.NavigationBtn;
import com.example.faxtest.view.ProcessMenu;

import app.filter.ImageEnhancer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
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
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;


public class EditDocActivity extends StatusBarActivity implements View.OnClickListener{
    public Toolbar toolbar;

    /**
     * Eight ints, x then y for top-left, top-right, bottom-right and bottom-left. Message 0 first
     * fills them in sourceBitmap pixels, then rescales them to cropBitmap pixels.
     */
    public int[] cornerPoints;
    public TextView saveButton;

    public Point pointTopLeft;
    public Point pointTopRight;
    public Point pointBottomRight;
    public Point pointBottomLeft;
    /**
     * Corner values from LibImgFun for the edge-detected image, in the same corner order. Message
     * 0 treats them as coordinates in an image 250 pixels wide, and treats null or all zeros as no
     * detection.
     */
    public int[] detectedCorners;
    public ImageView pageImageView;
    public Uri pictureUri;
    public String picturePath;
    public ArrayList<PdfRenderState> pages = new ArrayList<>();
    /**
     * Index of the edited page in pages, from the "id" extra; each later pages.get(pageIndex)
     * assumes onCreate found it in range.
     */
    public int pageIndex = -1;
    /**
     * Unfiltered page image. The crop save replaces it with the warped bitmap, the process_org
     * branches show it directly, and applyFilter and processListener do nothing while it is null.
     */
    public Bitmap originalBitmap;
    /**
     * Bitmap shown in pageImageView and written on save. Cached filter results, the enhanced crop
     * result and the original image all pass through it.
     */
    public Bitmap currentBitmap;
    /**
     * Filter results keyed by filterLabels[filterIndex]. Soft references let the garbage collector
     * drop entries under memory pressure, after which applyFilter computes the result again. The
     * cache is cleared when crop mode starts, because the base image is about to change.
     */
    public HashMap<String, SoftReference<Bitmap>> bitmapCache;
    /**
     * sourceBitmap scaled by imageScale to fit pageImageView; this is the image CropView draws
     * over.
     */
    public Bitmap cropBitmap;
    /**
     * Full page image decoded by loadBitmap from picturePath or pictureUri and reduced to the
     * memory budget. The crop save warps this bitmap, not currentBitmap.
     */
    public Bitmap sourceBitmap;
    public CropView cropView;
    /**
     * Factor from sourceBitmap pixels to cropBitmap pixels; the save thread divides the CropView
     * points by it to get back to source pixels.
     */
    public float imageScale = 1;
    /**
     * Thread running the current PageRenderTask; message 3 clears the reference.
     */
    public Thread workerThread;
    public String imagePath;
    public boolean autoDetect = false;
    public LinearLayout detectLayout;
    public ArrayList<Integer> sizeCache;
    public NavigationBtn cutButton;
    public NavigationBtn signButton;
    public NavigationBtn cropButton;
    public NavigationBtn grayscaleButton;
    public NavigationBtn colorfulButton;
    public NavigationBtn orgButton;
    public RelativeLayout grayscaleLayout;
    public ProcessMenu processMenu;
    public ProgressBar progressBar;
    public LinearLayout orgLayout;
    public ImageView processOrgIcon;
    /**
     * Filter level 0 to 4 picked in processMenu, or 5 while the original/gray panel is active. It
     * is stored in the page's threadCount field on save and read back in onCreate.
     */
    public int processMode = 2;
    /**
     * True from entering crop mode until message 2. While true, the save button and the back key
     * do crop handling instead of their usual actions.
     */
    public boolean isCropping = false;
    public CardView cardView;
    /**
     * Intent action. With "new_scan" or "add_page", the colorful and original buttons are shown
     * and save overwrites the page's existing file instead of writing a new one.
     */
    public String actionType;
    public RelativeLayout contentLayout;
    public int nightMode=0;

    public String appDirectory;
    public ImageView addSignatureButton;
    public LinearLayout signLayout;
    public LinearLayout signContent;
    public List<File> signatureFiles;
    public SignatureFileComparator signatureComparator = new SignatureFileComparator();
    /**
     * Paths of the signatures placed on the page, in placement order. Save reads contentLayout
     * child index + 1 for each entry, so this list and contentLayout's children must stay in the
     * same order.
     */
    public ArrayList<String> signaturePaths;

    /**
     * Cache keys indexed by filterIndex: 0 is the gray image from the original panel, 1 to 5 are
     * gray levels, 6 to 10 are color levels and 11 is the original image.
     */
    public String[] filterLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"};
    public static final int DEFAULT_VALUE = 0;
    /**
     * Must be set before calling applyFilter, which looks up the cache with this field rather than
     * with its parameters.
     */
    public int filterIndex = 3;
    /**
     * 0 for grayscale, 1 for color; saved in the page's rotation field and read back in onCreate.
     */
    public int colorMode = 0;
    public String signatureDirectory;
    /**
     * While true, the crop and filter buttons on a page with cropped set go through
     * showClearDialog first; that dialog's dismiss listener sets it to false.
     */
    public boolean signatureEnabled = true;
    /**
     * Mirrors the page's reused flag. Branches that replace the image through the dialog, the
     * original panel or a cache hit clear both together.
     */
    public boolean cropped = false;
    /**
     * While true, processListener ignores menu changes; message 3 sets it back to false.
     */
    public Boolean processing = false;
    /**
     * Set by crop and filter changes. With no change and no placed signature, save only closes the
     * activity.
     */
    public Boolean modified = false;
    public ImageView grayIcon;


    /**
     * Created during activity construction, so it runs on the main thread. It applies background
     * results by message code: 0 builds the crop view, 1 sets result 604 and closes, 2 leaves crop
     * mode, 3 shows a finished filter result and 4 locks the filter menu.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the progress bar first, whatever its code.
            progressBar.setVisibility(View.GONE);
            if(msg.what == 0){
                if(sourceBitmap!=null){
                    // Detection values are scaled by sourceBitmap width / 250. For a
                    // 1000-pixel-wide source, window_ratio is 4, so a detected x of 50 becomes
                    // 200.
                    float detect_width = 250;
                    float window_ratio= sourceBitmap.getWidth()/detect_width;
                    int bw = sourceBitmap.getWidth();
                    int bh = sourceBitmap.getHeight();
                    // With no detection result, the crop quad is the whole image, clockwise from
                    // the top-left corner.
                    if (detectedCorners == null) {
                        cornerPoints[0] = 0;
                        cornerPoints[1] = 0;
                        cornerPoints[2] = bw;
                        cornerPoints[3] = 0;
                        cornerPoints[4] = bw;
                        cornerPoints[5] = bh;
                        cornerPoints[6] = 0;
                        cornerPoints[7] = bh;
                    } else {
                        // An all-zero result also counts as nothing found, so the quad falls back
                        // to the full frame.
                        if(detectedCorners[0] == 0 && detectedCorners[1] == 0 && detectedCorners[2] == 0
                                && detectedCorners[3] == 0 && detectedCorners[4] == 0 && detectedCorners[5] == 0
                                && detectedCorners[6] == 0 && detectedCorners[7] == 0){
                            cornerPoints[0] = 0;
                            cornerPoints[1] = 0;
                            cornerPoints[2] = bw;
                            cornerPoints[3] = 0;
                            cornerPoints[4] = bw;
                            cornerPoints[5] = bh;
                            cornerPoints[6] = 0;
                            cornerPoints[7] = bh;
                        }else{
                            for (int i = 0; i < 8; i++){
                                cornerPoints[i] = (int) (detectedCorners[i] * window_ratio);
                            }
                        }
                    }
                    pointTopLeft = new Point(cornerPoints[0], cornerPoints[1]);
                    pointTopRight = new Point(cornerPoints[2], cornerPoints[3]);
                    pointBottomRight =  new Point(cornerPoints[4], cornerPoints[5]);
                    pointBottomLeft =  new Point(cornerPoints[6], cornerPoints[7]);
                    int margin = 0;
                    float containerWidth = pageImageView.getWidth();
                    float containerHeight = pageImageView.getHeight();
                    // Fit the image to the view: scale by height first, and switch to width if the
                    // scaled width overflows. Example: a 1000x1500 source in a 600x800 view gives
                    // 800 / 1500 = 0.533, and the width of 533 fits, so 0.533 stays. margin is 0,
                    // so it changes nothing.
                    imageScale = (containerHeight-2*margin)/(float)sourceBitmap.getHeight();
                    if(sourceBitmap.getWidth()*imageScale > containerWidth){
                        imageScale = (containerWidth-2*margin)/(float)sourceBitmap.getWidth();
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(imageScale, imageScale);
                    try {
                        // Math.max(1, ...) keeps createBitmap from getting a zero size. If
                        // creation throws, cropBitmap keeps its previous value.
                        cropBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, Math.max(1, bw), Math.max(1, bh), matrix, true);
                    } catch (Exception  e) {
                        e.printStackTrace();
                    }

                    // Moves the corners into cropBitmap pixels so they line up with the drawn
                    // image; at scale 0.533, an x of 200 becomes 106.
                    for (int i = 0; i < 8; i++){
                        cornerPoints[i] = (int) (cornerPoints[i] * imageScale);
                    }
                    Log.e("recrop data>>>",cornerPoints[0]+"  "+cornerPoints[1]
                            +"  "+cornerPoints[2]
                            +"  "+cornerPoints[3]);
                    pointTopLeft = new Point(cornerPoints[0], cornerPoints[1]);
                    pointTopRight = new Point(cornerPoints[2], cornerPoints[3]);
                    pointBottomRight = new Point(cornerPoints[4], cornerPoints[5]);
                    pointBottomLeft = new Point(cornerPoints[6], cornerPoints[7]);
                    try
                    {
                        // Hides the page card and replaces whatever detectLayout holds with a new
                        // CropView sized to that layout. The cut toggle and the crop save read
                        // this view later.
                        cardView.setVisibility(View.INVISIBLE);
                        cropView = new CropView(EditDocActivity.this,
                                cropBitmap,
                                pointTopLeft,
                                pointTopRight,
                                pointBottomRight,
                                pointBottomLeft,
                                detectLayout.getWidth(),
                                detectLayout.getHeight());

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        detectLayout.removeAllViewsInLayout();
                        detectLayout.addView(cropView, p);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }else if(msg.what == 1){
                // The same result code 604 is set after deleting the page in
                // onOptionsItemSelected.
                setResult(604);
                finish();
            }else if(msg.what == 2){
                // Leaves crop mode. It drops the CropView, shows the card with currentBitmap, and
                // brings back the buttons that setToolbarState hid. This runs after a crop save
                // and also when crop mode is abandoned with back or home, and it marks the page
                // modified in both cases.
                detectLayout.removeAllViewsInLayout();
                cardView.setVisibility(View.VISIBLE);
                pageImageView.setImageBitmap(currentBitmap);
                cutButton.setVisibility(View.GONE);
                signButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.VISIBLE);
                // The colorful and original buttons come back only for new scans and added pages,
                // matching onCreate.
                if("new_scan".equals(actionType) || "add_page".equals(actionType)){
                    colorfulButton.setVisibility(View.VISIBLE);
                    orgButton.setVisibility(View.VISIBLE);
                }
                grayscaleButton.setVisibility(View.VISIBLE);
                modified = true;
                isCropping = false;
            }else if(msg.what == 3){
                // A filter has finished: unlock the menu and show currentBitmap, which the sender
                // sets before sending.
                progressBar.setVisibility(View.GONE);
                processing = false;
                processMenu.setClickable(true);
                workerThread = null;
                pageImageView.setImageBitmap(currentBitmap);
            }else if(msg.what == 4){
                // Locks processMenu until message 3 unlocks it.
                processMenu.setClickable(false);
            }
        }
    };
    /**
     * Receives SUCCESS from onResume when the bundled OpenCV library loads.
     */
    public OpenCvLoaderCallback openCvLoader = new OpenCvLoaderCallback(this);
    /**
     * Handles filter-menu selections. They are ignored until originalBitmap exists and while
     * processing is true. The menu index maps to processMode; filterIndex is then processMode + 1
     * for gray or + 6 for color, and applyFilter gets processMode + 1. Example: index 1 gives
     * processMode 3, filterIndex 4 in gray or 9 in color, and applyFilter(4, colorMode).
     */
    public ProcessChangeListener processListener = newIndex -> {
        if (originalBitmap == null) {
            return;
        }
        if(processing){
            return;
        }
        modified = true;
        // the menu lists the filters in reverse order
        int newPorcessMode = 4 - newIndex;
        processMode = newPorcessMode;
        switch (newPorcessMode) {
            case 0:
                if(colorMode == 0){
                    filterIndex = 1;
                }else{
                    filterIndex = 6;
                }
                applyFilter(1,colorMode);
                break;
            case 1:
                if(colorMode == 0){
                    filterIndex = 2;
                }else{
                    filterIndex = 7;
                }
                applyFilter(2,colorMode);
                break;
            case 2:
                if(colorMode == 0){
                    filterIndex = 3;
                }else{
                    filterIndex = 8;
                }
                applyFilter(3,colorMode);
                break;
            case 3:
                if(colorMode == 0){
                    filterIndex = 4;
                }else{
                    filterIndex = 9;
                }
                applyFilter(4,colorMode);
                break;
            case 4:
                if(colorMode == 0){
                    filterIndex = 5;
                }else{
                    filterIndex = 10;
                }
                applyFilter(5,colorMode);
                break;
        }
    };

    /**
     * Sets the theme and layout, loads the page's stored state from PageStore, sizes the page
     * card, shows the current image and builds the saved-signature strip, then wires the
     * listeners. finish() only schedules closing, so the checks that call it do not stop the rest
     * of this method from running.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night layout is used only below API 29 with app_theme 1. On API 29 and above, the
        // stored value is ignored here and the normal layout is always loaded.
        SharedPreferences sharedPreferences = getSharedPreferences("TinyFax", MODE_MULTI_PROCESS);
        int is_night=sharedPreferences.getInt("app_theme", 0);
        if(Build.VERSION.SDK_INT<29 && is_night==1){
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.pic_job_layout_night);
            nightMode=1;
        }else {
            setContentView(R.layout.pic_job_layout);
            nightMode=0;
            setStatusBarColor(getResources().getColor(R.color.activity_green_bg));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        appDirectory = AppUtils.getFileDataPath(this);
        // Signature images are read from <appDirectory>/Signature/, the same folder the sign
        // buttons list.
        signatureDirectory = appDirectory + "/Signature/";
        signaturePaths = new ArrayList<>();
        Intent intent = getIntent();
        actionType = intent.getAction();
        pageIndex = intent.getIntExtra("id", -1);
        if (pageIndex < 0) {
            finish();
        }
        intent.getBooleanExtra("hasCover", false);
        String oriServer = MyApplication.faxNumber;
        MyApplication application = (MyApplication) getApplicationContext();
        cornerPoints = new int[8];
        // pages is the same list object held by PageStore. Removing or editing entries here
        // changes the caller's list.
        pages = (ArrayList) model.PageStore.getInstance().pages;
        if (pages.size() <= 0) {
            finish();
        } else if (pageIndex >= 0 && pages.size() > pageIndex) {
            // Fields of the page entry are read as follows: title as the source file path,
            // errorMessage as the edited image path, thumbnail as the original bitmap, threadCount
            // as processMode, reused as cropped and rotation as colorMode. Save writes the same
            // fields back.
            pictureUri = pages.get(pageIndex).uri;
            picturePath = pages.get(pageIndex).title;
            imagePath = pages.get(pageIndex).errorMessage;
            originalBitmap = pages.get(pageIndex).thumbnail;
            processMode = pages.get(pageIndex).threadCount;
            cropped = pages.get(pageIndex).reused;
            colorMode = pages.get(pageIndex).rotation;

            if (originalBitmap == null) {
                // Without a stored thumbnail, ImageLoadTask is started on its own thread with the
                // source path and uri.
                ImageLoadTask decodeImageTask = new ImageLoadTask(this, picturePath, pictureUri);
                Thread decodeTaskThread = new Thread(decodeImageTask);
                decodeTaskThread.start();
            }
            // A page with no edited image path cannot be shown, so the activity closes.
            if (TextUtils.isEmpty(imagePath)) {
                finish();
            }
        } else {
            finish();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the page string followed by the one-based page number, so index 0 shows 1.
        String title = getResources().getString(R.string.page) + " " + (pageIndex + 1);
        toolbar.setTitle(title);
        bitmapCache = new HashMap<>();
        sizeCache = new ArrayList<>();
        saveButton = findViewById(R.id.save_bt);
        cutButton = findViewById(R.id.cut_rl);
        signButton = findViewById(R.id.sign_rl);
        cropButton = findViewById(R.id.crop_rl);
        grayscaleButton = findViewById(R.id.grayscale_rl);
        pageImageView = findViewById(R.id.listdecimage);
        colorfulButton = findViewById(R.id.process_colorful_rl);
        grayscaleLayout = findViewById(R.id.grayscale_ll);
        orgButton = findViewById(R.id.process_org_rl);
        signLayout = findViewById(R.id.sign_ll);
        signContent = findViewById(R.id.sign_content);
        contentLayout = findViewById(R.id.content_rl);
        addSignatureButton = findViewById(R.id.sign_add);
        // The colorful and original modes are offered only for new scans and added pages; other
        // actions hide those buttons.
        if("new_scan".equals(actionType) || "add_page".equals(actionType)){
            colorfulButton.setVisibility(View.VISIBLE);
            orgButton.setVisibility(View.VISIBLE);
        }else{
            colorfulButton.setVisibility(View.GONE);
            orgButton.setVisibility(View.GONE);
        }
        detectLayout = findViewById(R.id.listdetect_layout);
        progressBar = findViewById(R.id.progress_bar);
        processMenu = findViewById(R.id.process_menu);
        orgLayout = findViewById(R.id.process_org_ll);
        processOrgIcon = findViewById(R.id.process_org);
        grayIcon = findViewById(R.id.process_gray);
        processMenu.setIsNight(nightMode);
        Log.e("edit doc",processMode+"  ");
        Log.e("show pic", imagePath + "  " + MyApplication.screenWidth);
        cardView = findViewById(R.id.cardView);

        ViewGroup.LayoutParams cardViewParam = cardView.getLayoutParams();
        // The card keeps height = 1.414 × width, with width set to the screen width minus 48dp. If
        // that height is more than the screen height minus 236dp, the height is capped and the
        // width is derived from it. On a 1080-pixel screen at density 3, the width is 936 and the
        // height 1323.
        int picWidth = MyApplication.screenWidth - AppUtils.dpToPx(this, 48);
        int picHeight = (int)(picWidth*1.414);
        int realHeight = MyApplication.screenHeight - AppUtils.dpToPx(this, 236);
        if(picHeight>realHeight){
            picHeight = realHeight;
            picWidth = (int) (picHeight/1.414);
        }
        cardViewParam.width = picWidth;
        cardViewParam.height = picHeight;
        cardView.setLayoutParams(cardViewParam);
        // Decodes the edited image at its full size. If that returns null and the file exists, it
        // falls back to a plain stream decode.
        if (imagePath != null) {
            ArrayList<Integer> sizes = BitmapUtils.getImageSize(imagePath);
            currentBitmap = BitmapUtils.decodeSampledFile(imagePath, sizes.get(0), sizes.get(1));
            if(currentBitmap == null){
                try {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        InputStream inputStream = new FileInputStream(file);
                        currentBitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            pageImageView.setImageBitmap(currentBitmap);
        }
        // Fills the signature strip newest first using SignatureFileComparator. Each thumbnail
        // carries its path and an unselected flag in view tags, which the cancel handler in
        // addSignatureView matches on.
        File signatureFileDirectory = new File(signatureDirectory);
        if(signatureFileDirectory.exists()){
            File[] signatureFilePaths = signatureFileDirectory.listFiles();
            if(signatureFilePaths!=null && signatureFilePaths.length > 0){
                signatureFiles = Arrays.asList(signatureFilePaths);
                Collections.sort(signatureFiles, signatureComparator);
                int length = signatureFiles.size();
                for (int i = 0; i < length; i++){
                    String filePath = signatureFiles.get(i).getPath();
                    ImageView mImageView = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(AppUtils.dpToPx(this,72),ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(AppUtils.dpToPx(this,8),0,0,0);
                    mImageView.setLayoutParams(layoutParams);
                    mImageView.setTag(R.id.img_tag_path,filePath);
                    mImageView.setTag(R.id.img_tag_select,false);
                    mImageView.setBackgroundColor(getResources().getColor(R.color.white));
                    if(Build.VERSION.SDK_INT>=29){
                        mImageView.setForceDarkAllowed(false);
                    }
                    mImageView.setImageBitmap(BitmapFactory.decodeFile(signatureFiles.get(i).getPath()));
                    signContent.addView(mImageView);
                    mImageView.setOnClickListener(new ImageSelectionListener(this, mImageView, filePath));
                    mImageView.setOnLongClickListener(new DeleteDocLongClickListener(this, filePath, mImageView));

                }
            }
        }
        // All buttons route to onClick, and processMenu changes go to processListener.
        cutButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        colorfulButton.setOnClickListener(this);
        grayscaleButton.setOnClickListener(this);
        orgButton.setOnClickListener(this);
        processOrgIcon.setOnClickListener(this);
        grayIcon.setOnClickListener(this);
        processMenu.setOnProcessChangeListener(processListener);
        addSignatureButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Adds a movable signature over the page in contentLayout. It needs currentBitmap and a
     * laid-out pageImageView, since their sizes decide where the signature goes. The new signature
     * becomes the only editable one; tapping it makes it active again, and cancelling removes it
     * and unselects its thumbnail.
     */
    public final void addSignatureView(Bitmap bitmap, String path){
        final View newSignature = LayoutInflater.from(this).inflate(R.layout.signature_view, null);
        final SingleTouchView touchView = newSignature.findViewById(R.id.signature_iv);
        if(Build.VERSION.SDK_INT>=29){
            touchView.setForceDarkAllowed(false);
        }
        // The path tag is how removeSignatureView, setActiveSignature and the thumbnail handlers
        // find this view among contentLayout's children.
        newSignature.setTag(path);
        touchView.setImageBitamp(bitmap);
        Bitmap bitmap_fugai = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap_fugai.eraseColor(ContextExecutors.getColor(this,R.color.sig_bg));
        touchView.setImageBitamp_fugai(bitmap_fugai);


        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The initial scale fits the longer side to 170dp; a 600x300 signature at density 3 gives
        // 510 / 600 = 0.85.
        int maxBitmapSize = Math.max(bitmapWidth, bitmapHeight);
        int distanceToEdge = AppUtils.dpToPx(this, 170);
        float scale = distanceToEdge * 1.0f / maxBitmapSize;


        Matrix matrix = touchView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float scale_x = values[Matrix.MSCALE_X];
        float scale_y = values[Matrix.MSCALE_Y];

        Matrix matrix_page = pageImageView.getImageMatrix();
        float[] values_page = new float[9];
        matrix_page.getValues(values_page);
        float scale_x_page = values_page[0];
        float scale_y_page = values_page[4];
        int imageHeight = currentBitmap.getHeight();
        int imageWidth = currentBitmap.getWidth();
        int screenHeight = pageImageView.getHeight();
        int screenWidth = pageImageView.getWidth();

        // The view box is 104dp wide with a proportional height. 104*bitmapHeight/bitmapWidth is
        // integer division, so a 600x300 signature gets 52dp.
        float widthPx = AppUtils.dpToPx(this, 104);
        float heightPx = AppUtils.dpToPx(this, 104*bitmapHeight/bitmapWidth);


        // The centre point puts the signature's right edge 16dp inside the page image's right edge
        // and its bottom edge 24dp above the page image's bottom. x_page adds half the scaled
        // signature width, the gap between the view and the centred image, and the 16dp inset;
        // subtracting x_page from the view width gives the centre. y uses the same steps with
        // 24dp.
        float erro_left = AppUtils.dpToPx(this, 16);
        float erro_top = AppUtils.dpToPx(this, 24);
        float x_page = bitmapWidth*scale_x*scale/2.0f+((screenWidth - imageWidth * scale_x_page) / 2.0f + erro_left);
        float y_page = bitmapHeight*scale_y*scale/2.0f+((screenHeight - imageHeight * scale_y_page) / 2.0f + erro_top);


        float x = screenWidth - x_page;
        float y = screenHeight - y_page;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)widthPx,(int)heightPx);
        touchView.setLayoutParams(layoutParams);
        touchView.setImageScale(scale);
        touchView.setCenterPoint(new PointF(x, y));

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(newSignature, p);
        setActiveSignature(path);
        touchView.setOnSelectListener(() ->{
            setActiveSignature(path);
        });
        touchView.setOnCancelListener(() -> {
            // Cancelling drops the view and its path from signaturePaths, then clears the selected
            // look of the first thumbnail with the same path.
            removeSignatureView(path);
            int viewCount_ = signContent.getChildCount();
            if(viewCount_ > 0){
                for (int i = 0; i < viewCount_; i++){
                    ImageView viewTemp = (ImageView) signContent.getChildAt(i);
                    if(path != null && path.equals(viewTemp.getTag(R.id.img_tag_path))){
                        viewTemp.setTag(R.id.img_tag_select,false);
                        viewTemp.setBackgroundColor(getResources().getColor(R.color.white));
                        return ;
                    }
                }
            }
        });
    }

    /**
     * Removes the first contentLayout child tagged with path and one occurrence of path from
     * signaturePaths; it does nothing if no child matches. path must not be null.
     */
    public final void removeSignatureView(String path){
        int viewCount = contentLayout.getChildCount();
        for (int i = 0; i < viewCount; i++){
            View viewTemp = contentLayout.getChildAt(i);
            if(path.equals(viewTemp.getTag())){
                contentLayout.removeViewAt(i);
                signaturePaths.remove(path);
                break;
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // initDebug loads OpenCV from the app's bundled libraries, which the Imgproc calls in the
        // crop save need; only success is passed to the callback.
        if (OpenCVLoader.initDebug()) {
            openCvLoader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the crop result file written by the save thread; imagePath can point to it while
        // the activity runs.
        File oldDecFile = new File(appDirectory+"/temp/reDecFile");
        if(oldDecFile.exists()){
            oldDecFile.delete();
        }
    }

    /**
     * Makes the child tagged with path editable and every other tagged child not editable,
     * skipping children without a tag. Each tagged child must contain a signature_iv view.
     */
    public final void setActiveSignature(String path){
        int componentCount = contentLayout.getChildCount();
        int i = 0;
        while(i < componentCount){
            final View comp = contentLayout.getChildAt(i);
            if(comp.getTag() == null){
                i++;
                continue;
            }
            SingleTouchView singleTouchView = comp.findViewById(R.id.signature_iv);
            if(comp.getTag().equals(path)){
                singleTouchView.setEditable(true);
            }else{
                singleTouchView.setEditable(false);
            }
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the bar and panel buttons. While signatureEnabled is true, crop and filter
        // actions on a page whose cropped flag is set go through showClearDialog first, which
        // repeats the same steps on confirm.
        switch(v.getId()){
            case R.id.crop_rl:
                if(cropped&&signatureEnabled){
                    showClearDialog(0);
                    return;
                }
                // Enters crop mode. It resets to gray, level 2 and filter 3, and hides the panels.
                // Then, on a worker thread, it drops the cached filters and runs loadBitmap, which
                // ends by sending message 0 to build the crop view.
                isCropping = true;
                setToolbarState(true);
                signLayout.setVisibility(View.GONE);
                grayscaleLayout.setVisibility(View.GONE);
                processMenu.setVisibility(View.GONE);
                orgLayout.setVisibility(View.GONE);
                colorMode = 0;
                processMode = 2;
                filterIndex = 3;
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bitmapCache.clear();
                        loadBitmap(picturePath, pictureUri);
                        // cropped and the page's flag are cleared on the worker thread after
                        // loadBitmap returns.
                        cropped = false;
                        if(pageIndex < pages.size()){
                            pages.get(pageIndex).reused = false;
                        }
                    }
                }).start();

                break;
            case R.id.sign_rl:
                // If saved signatures exist, this toggles the signature panel. Otherwise it opens
                // the signature editor, whose result comes back in onActivityResult with request
                // code 800.
                String signatureFolder = appDirectory + "/Signature/";
                File file = new File(signatureFolder);
                if(file.exists()){
                    File[] files = file.listFiles();
                    if(files != null && files.length > 0){
                        if(signLayout.getVisibility()==View.GONE){
                            grayscaleLayout.setVisibility(View.VISIBLE);
                            signLayout.setVisibility(View.VISIBLE);
                            processMenu.setVisibility(View.GONE);
                            orgLayout.setVisibility(View.GONE);
                            orgButton.setChecked(false);
                            colorfulButton.setChecked(false);
                            grayscaleButton.setChecked(false);
                            signButton.setChecked(true);
                        }else{
                            grayscaleLayout.setVisibility(View.GONE);
                            signLayout.setVisibility(View.GONE);
                            signButton.setChecked(false);
                        }
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.setClass(this, Activity_Edit_Signature.class);
                startActivityForResult(intent, 800);
                break;
            case R.id.sign_add:
                File file01 = new File(signatureDirectory);
                if(file01.exists()){
                    File[] list_sig = file01.listFiles();
                    // At 8 or more saved signatures, the editor is not opened; a dialog with the
                    // delete_signature message is shown instead.
                    if(list_sig != null && list_sig.length >= 8){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String msg = getResources().getString(R.string.delete_signature);
                        builder.setMessage(msg);
                        builder.setPositiveButton(getResources().getString(R.string.okey),null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else{
                        Intent intent02 = new Intent();
                        intent02.setClass(this, Activity_Edit_Signature.class);
                        startActivityForResult(intent02, 800);
                    }
                }else{
                    Intent intent02 = new Intent();
                    intent02.setClass(this, Activity_Edit_Signature.class);
                    startActivityForResult(intent02, 800);
                }

                break;
            case R.id.cut_rl:
                // Toggles autoDetect, the button label and icon, and whether cropView shows the
                // detected corners or the whole image.
                if(autoDetect){
                    // The icon IDs are picked by nightMode. cropView is built only by message 0,
                    // so this branch needs crop mode to be showing.
                    if(nightMode==1){
                        cutButton.setIcon(2131230992);
                    }else {
                        cutButton.setIcon(2131230991);
                    }
                    String title = getResources().getString(R.string.all);
                    cutButton.setTitle(title);
                    cropView.syncCropPoints();
                    autoDetect = false;
                }else{
                    if(nightMode==1){
                        cutButton.setIcon(2131230994);
                    }else {
                        cutButton.setIcon(2131230993);
                    }
                    String title = getResources().getString(R.string.auto);
                    cutButton.setTitle(title);
                    cropView.resetToImage();
                    autoDetect = true;
                }
                break;
            case R.id.grayscale_rl:
                signLayout.setVisibility(View.GONE);
                // A second press while the gray menu is open closes it; otherwise the view
                // switches to gray.
                if(processMenu.getVisibility() == View.VISIBLE && colorMode == 0){
                    grayscaleButton.setChecked(false);
                    signButton.setChecked(false);
                    processMenu.setVisibility(View.GONE);
                    grayscaleLayout.setVisibility(View.GONE);
                }else{
                    if(cropped&&signatureEnabled){
                        showClearDialog(1);
                        return;
                    }
                    orgButton.setChecked(false);
                    colorfulButton.setChecked(false);
                    grayscaleButton.setChecked(true);
                    signButton.setChecked(false);
                    // Mode 5 belongs to the original/gray panel, so it falls back to level 2
                    // before a menu level is selected. Gray levels use filterIndex = processMode +
                    // 1, so level 2 gives filter 3.
                    if(processMode == 5){
                        processMode = 2;
                    }
                    grayscaleLayout.setVisibility(View.VISIBLE);
                    processMenu.setVisibility(View.VISIBLE);
                    orgLayout.setVisibility(View.GONE);
                    processMenu.setSelectIndex(processMode);
                    colorMode = 0;
                    switch(processMode){
                        case 0:
                            filterIndex = 1;
                            applyFilter(1, colorMode);
                            break;
                        case 1:
                            filterIndex = 2;
                            applyFilter(2, colorMode);
                            break;
                        case 2:
                            filterIndex = 3;
                            applyFilter(3, colorMode);
                            break;
                        case 3:
                            filterIndex = 4;
                            applyFilter(4, colorMode);
                            break;
                        case 4:
                            filterIndex = 5;
                            applyFilter(5, colorMode);
                            break;
                    }
                    modified=true;
                }
                break;
            case R.id.process_colorful_rl:
                signLayout.setVisibility(View.GONE);
                // Works like the gray branch but with colorMode 1. Color levels use filterIndex =
                // processMode + 6, so level 2 gives filter 8, while applyFilter still gets
                // processMode + 1.
                if(processMenu.getVisibility() == View.VISIBLE && colorMode == 1){
                    colorfulButton.setChecked(false);
                    signButton.setChecked(false);
                    grayscaleLayout.setVisibility(View.GONE);
                    processMenu.setVisibility(View.GONE);
                }else{
                    if(cropped&&signatureEnabled){
                        showClearDialog(2);
                        return;
                    }
                    orgButton.setChecked(false);
                    colorfulButton.setChecked(true);
                    grayscaleButton.setChecked(false);
                    signButton.setChecked(false);
                    if(processMode == 5){
                        processMode = 2;
                    }
                    grayscaleLayout.setVisibility(View.VISIBLE);
                    processMenu.setVisibility(View.VISIBLE);
                    orgLayout.setVisibility(View.GONE);
                    processMenu.setSelectIndex(processMode);
                    colorMode = 1;
                    switch(processMode){
                        case 0:
                            filterIndex = 6;
                            applyFilter(1, colorMode);
                            break;
                        case 1:
                            filterIndex = 7;
                            applyFilter(2, colorMode);
                            break;
                        case 2:
                            filterIndex = 8;
                            applyFilter(3, colorMode);
                            break;
                        case 3:
                            filterIndex = 9;
                            applyFilter(4, colorMode);
                            break;
                        case 4:
                            filterIndex = 10;
                            applyFilter(5, colorMode);
                            break;
                    }
                    modified=true;
                }
                break;
            case R.id.process_org:
                // Shows the unfiltered originalBitmap and caches it under key index 11; message 3
                // then refreshes the view and unlocks the menu. Unlike the panel branch, this
                // leaves cropped unchanged.
                if (originalBitmap == null) {
                    return;
                }
                modified = true;
                colorMode = 1;
                processMode = 5;
                filterIndex = 11;
                grayIcon.setImageResource(2131231599);
                if(nightMode==0){
                    processOrgIcon.setImageResource(2131231603);
                }else {
                    processOrgIcon.setImageResource(2131231604);
                }
                currentBitmap = originalBitmap;
                bitmapCache.put(filterLabels[filterIndex], new SoftReference<>(currentBitmap));
                Message numm = new Message();
                numm.what = 3;
                messageHandler.sendMessage(numm);
                break;
            case R.id.process_gray:
                // Gray side of the original panel: filter index 0, computed or taken from the
                // cache through applyFilter with process 0.
                if (originalBitmap == null) {
                    return;
                }
                modified = true;
                colorMode = 0;
                processMode = 5;
                filterIndex = 0;
                processOrgIcon.setImageResource(2131231602);
                if(nightMode==0){
                    grayIcon.setImageResource(2131231600);
                }else {
                    grayIcon.setImageResource(2131231601);
                }
                applyFilter(0,colorMode);
                break;
            case R.id.process_org_rl:
                // Toggles the original/gray panel. Opening it keeps the current colorMode: gray
                // applies filter 0 again, while color shows originalBitmap directly and clears the
                // cropped flag on both the activity and the page.
                signLayout.setVisibility(View.GONE);
                if(orgLayout.getVisibility() == View.VISIBLE){
                    grayscaleLayout.setVisibility(View.GONE);
                    orgLayout.setVisibility(View.GONE);
                    orgButton.setChecked(false);
                    signButton.setChecked(false);
                }else{
                    if(cropped&&signatureEnabled){
                        showClearDialog(3);
                        return;
                    }
                    orgButton.setChecked(true);
                    colorfulButton.setChecked(false);
                    grayscaleButton.setChecked(false);
                    signButton.setChecked(false);
                    grayscaleLayout.setVisibility(View.VISIBLE);
                    processMenu.setVisibility(View.GONE);
                    orgLayout.setVisibility(View.VISIBLE);
                    if(colorMode == 0){
                        processOrgIcon.setImageResource(2131231602);
                        if(nightMode==0){
                            grayIcon.setImageResource(2131231600);
                        }else {
                            grayIcon.setImageResource(2131231601);
                        }
                    }else{
                        grayIcon.setImageResource(2131231599);
                        if(nightMode==0){
                            processOrgIcon.setImageResource(2131231603);
                        }else {
                            processOrgIcon.setImageResource(2131231604);
                        }
                    }
                    processMode = 5;
                    if(colorMode == 0){
                        filterIndex = 0;
                        applyFilter(0,colorMode);
                    }else{
                        filterIndex = 11;
                        currentBitmap = originalBitmap;
                        bitmapCache.put(filterLabels[filterIndex], new SoftReference<>(currentBitmap));
                        cropped = false;
                        pages.get(pageIndex).reused = false;

                        Message numm0 = new Message();
                        numm0.what = 3;
                        messageHandler.sendMessage(numm0);
                    }
                    modified = true;
                }
                break;
            case R.id.save_bt:
                // In crop mode, a worker thread warps the chosen quad out of sourceBitmap,
                // enhances it, writes it to temp/reDecFile and points imagePath there; message 2
                // then leaves crop mode.
                if (isCropping) {
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // CropView points are in cropBitmap pixels. Dividing by imageScale
                            // returns them to sourceBitmap pixels, so 106 / 0.533 becomes 198.
                            int[] points = cropView.getPoint();
                            for (int k = 0; k < points.length; k++) {
                                points[k] = (int)(points[k] / imageScale);
                            }
                            // If anything below throws, resultBitmap stays the uncropped
                            // sourceBitmap, and that bitmap is what gets used.
                            Bitmap resultBitmap = sourceBitmap;
                            try {
                                // bounding box of the four corners
                                Point point0 = new Point();
                                Point point1 = new Point();
                                Point point2 = new Point();
                                Point point3 = new Point();
                                point0.x = points[0];
                                point0.y = points[1];
                                point1.x = points[2];
                                point1.y = points[3];
                                point2.x = points[4];
                                point2.y = points[5];
                                point3.x = points[6];
                                point3.y = points[7];

                                double left_x;
                                double right_x;
                                double top_y;
                                double bottom_y;

                                // The output size is the width and height of the corners' bounding
                                // box. Corners (100,50), (900,80), (880,1200) and (120,1180) give
                                // top 50, bottom 1200, left 100 and right 900, so the result is
                                // 800x1150.
                                if (point0.y < point1.y)
                                    top_y = point0.y;
                                else
                                    top_y = point1.y;

                                if (top_y > point2.y)
                                    top_y = point2.y;

                                if (top_y > point3.y)
                                    top_y = point3.y;

                                if (point0.y > point1.y)
                                    bottom_y = point0.y;
                                else
                                    bottom_y = point1.y;

                                if (bottom_y < point2.y)
                                    bottom_y = point2.y;

                                if (bottom_y < point3.y)
                                    bottom_y = point3.y;

                                if (point0.x < point1.x)
                                    left_x = point0.x;
                                else
                                    left_x = point1.x;

                                if (left_x > point2.x)
                                    left_x = point2.x;

                                if (left_x > point3.x)
                                    left_x = point3.x;

                                if (point0.x > point1.x)
                                    right_x = point0.x;
                                else
                                    right_x = point1.x;

                                if (right_x < point2.x)
                                    right_x = point2.x;

                                if (right_x < point3.x)
                                    right_x = point3.x;
                                // The source quad in TL, TR, BR, BL order maps to the output
                                // rectangle's corners in the same order; a different order would
                                // mirror or twist the warp.
                                org.opencv.core.Point mSrc0 = new org.opencv.core.Point(Math.round(points[0]), Math.round(points[1]));
                                org.opencv.core.Point mSrc1 = new org.opencv.core.Point(Math.round(points[2]), Math.round(points[3]));
                                org.opencv.core.Point mSrc2 = new org.opencv.core.Point(Math.round(points[4]), Math.round(points[5]));
                                org.opencv.core.Point mSrc3 = new org.opencv.core.Point(Math.round(points[6]), Math.round(points[7]));

                                List<org.opencv.core.Point> source = new ArrayList<org.opencv.core.Point>();
                                source.add(mSrc0);
                                source.add(mSrc1);
                                source.add(mSrc2);
                                source.add(mSrc3);
                                Mat startM = Converters.vector_Point2f_to_Mat(source);
                                org.opencv.core.Point ocvPOut0 = new org.opencv.core.Point(0, 0);
                                org.opencv.core.Point ocvPOut1 = new org.opencv.core.Point(Math.abs(right_x - left_x), 0);
                                org.opencv.core.Point ocvPOut2 = new org.opencv.core.Point(Math.abs(right_x - left_x), Math.abs(bottom_y - top_y));
                                org.opencv.core.Point ocvPOut3 = new org.opencv.core.Point(0, Math.abs(bottom_y - top_y));
                                List<org.opencv.core.Point> dest = new ArrayList<org.opencv.core.Point>();
                                dest.add(ocvPOut0);
                                dest.add(ocvPOut1);
                                dest.add(ocvPOut2);
                                dest.add(ocvPOut3);
                                Mat endM = Converters.vector_Point2f_to_Mat(dest);
                                Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
                                Mat src = new Mat(resultBitmap.getHeight(), resultBitmap.getHeight(), CvType.CV_8UC4);
                                // The warp runs on a four-channel Mat made from an ARGB_8888 copy,
                                // and the result is converted into an RGB_565 bitmap.
                                Bitmap bmp32 = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                Utils.bitmapToMat(bmp32, src);
                                Mat dst = new Mat(new Size(Math.abs(right_x - left_x), Math.abs(bottom_y - top_y)),
                                        CvType.CV_8UC4);
                                Imgproc.warpPerspective(src, dst, perspectiveTransform, new Size(Math.abs(right_x - left_x), Math.abs(bottom_y - top_y)));
                                Bitmap warpedBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.RGB_565);
                                Utils.matToBitmap(dst, warpedBitmap);
                                resultBitmap = warpedBitmap;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The warped image becomes the new originalBitmap. The displayed image
                            // is ImageEnhancer.enhance called with argument 3 on it.
                            originalBitmap = resultBitmap;
                            currentBitmap = ImageEnhancer.enhance(EditDocActivity.this, 3, originalBitmap);

                            String tmeFilePath = appDirectory+"/temp";
                            File tempDir = new File(tmeFilePath);
                            if(!tempDir.exists()){
                                tempDir.mkdirs();
                            }
                            // Any earlier reDecFile is deleted before writing. The JPEG at quality
                            // 80 becomes imagePath, and onDestroy deletes it.
                            String reDecodeFile = tempDir.getPath() + "/reDecFile";
                            File oldReDecFile = new File(reDecodeFile);
                            if(oldReDecFile.exists()){
                                oldReDecFile.delete();
                            }
                            try {
                                OutputStream outputStream = new FileOutputStream(reDecodeFile);
                                outputStream = new BufferedOutputStream(outputStream);
                                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            imagePath = reDecodeFile;
                            Message decdone = new Message();
                            decdone.what = 2;
                            messageHandler.sendMessage(decdone);
                        }
                    }).start();
                } else {
                    // Outside crop mode, nothing is written unless the image changed or a
                    // signature is placed; finish() runs either way.
                    if (modified || signaturePaths.size()>0) {
                        PdfRenderState pdfRenderState = pages.get(pageIndex);
                        String targetFilename;
                        // New scans and added pages overwrite their existing file. Other actions
                        // get a new Documents/<yyyyMMddHHmmssSSS> file, so the old one can be
                        // deleted after a successful write.
                        if ("new_scan".equals(actionType) || "add_page".equals(actionType)) {
                            targetFilename = pdfRenderState.errorMessage;
                        } else {
                            Timestamp ts = new Timestamp(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            String date = sdf.format(ts);
                            String rootDir = appDirectory + "/Documents";
                            File rootFile = new File(rootDir);
                            if(!rootFile.exists()){
                                rootFile.mkdirs();
                            }
                            targetFilename = rootDir + "/" + date;
                        }
                        Matrix sigMatrix = pageImageView.getImageMatrix();
                        float[] sigValues = new float[9];
                        sigMatrix.getValues(sigValues);
                        // page_left and page_top are the gaps between the view and the centred,
                        // scaled page image. A view coordinate v maps to an image pixel as (v -
                        // gap) / scale; with scale 0.5 and page_left 40, a signature at 240 lands
                        // at x 400.
                        float scale_x = sigValues[Matrix.MSCALE_X];
                        float scale_y = sigValues[Matrix.MSCALE_Y];
                        int imageHeight = currentBitmap.getHeight();
                        int imageWidth = currentBitmap.getWidth();
                        int screenHeight = pageImageView.getHeight();
                        int screenWidth = pageImageView.getWidth();
                        float page_top = (screenHeight - imageHeight * scale_y) / 2.0f;
                        float page_left = (screenWidth - imageWidth * scale_x) / 2.0f;
                        // Composes at full image resolution into a new RGB_565 bitmap: the page
                        // first, then each signature on top.
                        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                        Canvas resultCanvas = new Canvas(resultBitmap);
                        resultCanvas.drawBitmap(currentBitmap, new Matrix(), null);
                        for(int i_path=0;i_path<signaturePaths.size();i_path++){
                            String path_sig = signaturePaths.get(i_path);
                            Bitmap bitmap_sig = BitmapFactory.decodeFile(path_sig);
                            // Child i_path + 1 is taken as the view for signaturePaths[i_path].
                            // This relies on contentLayout holding one child before the signatures
                            // and on both lists being in the same order.
                            SingleTouchView signature_iv = contentLayout.getChildAt(i_path + 1).findViewById(R.id.signature_iv);
                            float left_distance = signature_iv.getLeft_distance();
                            float top_distance = signature_iv.gettop_distance();
                            float degree = signature_iv.getmDegree();
                            float scale_view = signature_iv.getmScale();
                            Matrix matrix = signature_iv.getImageMatrix();
                            float[] sigValues_sig = new float[9];
                            matrix.getValues(sigValues_sig);
                            float scale_x_sig = sigValues_sig[Matrix.MSCALE_X];
                            float scale_y_sig = sigValues_sig[Matrix.MSCALE_Y];
                            // Each signature is rotated by the user's angle. Its scale is its own
                            // matrix scale times the user scale, divided by the page scale, so it
                            // keeps the same size relative to the page as on screen.
                            Matrix sigMatrix_to_start = new Matrix();
                            sigMatrix_to_start.setRotate(degree);
                            sigMatrix_to_start.preScale(scale_x_sig*scale_view/scale_x,scale_y_sig*scale_view/scale_y);
                            bitmap_sig = Bitmap.createBitmap(bitmap_sig,0,0,bitmap_sig.getWidth(),bitmap_sig.getHeight(),sigMatrix_to_start,false);
                            resultCanvas.drawBitmap(bitmap_sig,(left_distance-page_left)/scale_x,(top_distance-page_top)/scale_y, null);
                        }
                        currentBitmap = resultBitmap;
                        // written stays false on any write failure. The page entry is then left
                        // unchanged and no result is set, but the activity still closes.
                        boolean written = false;
                        try {
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFilename));
                            boolean compressed = currentBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                            os.flush();
                            os.close();
                            written = compressed;
                        } catch (FileNotFoundException ffe) {
                            ffe.printStackTrace();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        // After a successful write, other actions delete the old file named in
                        // errorMessage. That must happen before errorMessage is overwritten below.
                        // Then the new path, images and modes are stored in the shared page entry.
                        if (written && currentBitmap != null) {
                            if (!"new_scan".equals(actionType) && !"add_page".equals(actionType)) {
                                String mMessage = pdfRenderState.errorMessage;
                                File mFile = new File(mMessage);
                                if(mFile.exists()) {
                                    mFile.delete();
                                }
                            }
                            Log.e("save oldid", +processMode + " ");
                            pdfRenderState.errorMessage = targetFilename;
                            pdfRenderState.pageBitmap = currentBitmap;
                            pdfRenderState.thumbnail = originalBitmap;
                            pdfRenderState.threadCount = processMode;
                            pdfRenderState.rotation = colorMode;
                            setResult(RESULT_OK);
                        }
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * Switches the bottom bar to crop mode. It clears every check, hides the filter, sign and crop
     * buttons and shows only cut_rl; message 2 restores them. INVISIBLE keeps those buttons'
     * space, while GONE on signButton removes its space.
     */
    public final void setToolbarState(boolean isCropping) {
        orgButton.setChecked(false);
        colorfulButton.setChecked(false);
        grayscaleButton.setChecked(false);
        signButton.setChecked(false);
        if("new_scan".equals(actionType) || "add_page".equals(actionType)){
            orgButton.setVisibility(View.INVISIBLE);
            colorfulButton.setVisibility(View.INVISIBLE);
        }
        grayscaleButton.setVisibility(View.INVISIBLE);
        signButton.setVisibility(View.GONE);
        cropButton.setVisibility(View.INVISIBLE);
        cutButton.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a filter result. It comes from bitmapCache when the soft reference for
     * filterLabels[filterIndex] still holds a bitmap; otherwise a PageRenderTask starts on
     * workerThread with the given colorMode and process. The key comes from the filterIndex field,
     * so callers set it first. A cache hit also clears the cropped flag on the activity and the
     * page, and a miss does nothing without originalBitmap.
     */
    public final void applyFilter(int process, int colorMode) {

        if ((bitmapCache.containsKey(filterLabels[filterIndex]))
                && bitmapCache.get(filterLabels[filterIndex]).get() != null) {
            currentBitmap = bitmapCache.get(filterLabels[filterIndex]).get();
            cropped = false;
            pages.get(pageIndex).reused = false;
            Message numm = new Message();
            numm.what = 3;
            messageHandler.sendMessage(numm);
        } else {
            Log.e("change process", originalBitmap + " " + colorMode);
            if (originalBitmap == null) {
                return;
            }
            // messageHandler hides the progress bar again for any message it handles.
            progressBar.setVisibility(View.VISIBLE);
            PageRenderTask pageRenderTask = new PageRenderTask(this, colorMode, process);
            workerThread = new Thread(pageRenderTask);
            workerThread.start();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the night or the normal menu; its R.id.delete item is handled in
        // onOptionsItemSelected.
        if(nightMode==1){
            getMenuInflater().inflate(R.menu.menu_delete_pic_night, menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_delete_pic, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in crop mode sends message 2, which returns to editing instead of closing the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCropping) {
            Message msg = new Message();
            msg.what = 2;
            messageHandler.sendMessage(msg);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home in crop mode leaves crop mode; otherwise the activity closes with its exit
                // transition, and no result is set here.
                if (isCropping) {
                    Message msg = new Message();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                } else {
                    finishAfterTransition();
                }
                break;
            case R.id.delete:
                // The source file is deleted only when it sits directly in <appDirectory>/picture
                // and its name has no dot. The edited image file and the page entry are then
                // removed, and result 604 is set before closing.
                if (pages.size() > 0 && pageIndex < pages.size()) {
                    PdfRenderState pdfRenderState = pages.get(pageIndex);
                    String position = pdfRenderState.title;
                    String errorMessage = pdfRenderState.errorMessage;
                    if (position != null) {
                        File mFile = new File(position);
                        if (mFile.exists() && mFile.getParent().equals(appDirectory + "/picture")
                                && !mFile.getName().contains(".")) {
                            mFile.delete();
                        }
                    }
                    File handleFile = new File(errorMessage);
                    if (handleFile.exists()) {
                        handleFile.delete();
                    }
                    // This also removes the page from PageStore's list, because pages is the
                    // same object.
                    pages.remove(pageIndex);
                    setResult(604);
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a worker thread. It decodes the page source into sourceBitmap and shrinks it to a
     * memory-based pixel budget. It then runs edge detection and LibImgFun on a temporary JPEG to
     * fill detectedCorners, and sends message 0. picturePath is used when set, otherwise uri.
     */
    @SuppressLint("SimpleDateFormat")
    public final void loadBitmap(String picturePath, Uri uri) {

        if (picturePath != null) {
            ArrayList<Integer> sizes = BitmapUtils.getImageSize(picturePath);
            sourceBitmap = BitmapUtils.decodeSampledFile(picturePath, sizes.get(0), sizes.get(1));
        } else if (uri != null) {

            // For a uri, it first reads only the bounds, then decodes with a sample size computed
            // for that same full size, then rotates by ImageUtils.getRotation for the uri. If
            // reading the bounds throws, sizes stays empty; sizes.get(0) in the next block then
            // throws, its catch absorbs it, and sourceBitmap is left null.
            ArrayList<Integer> sizes = new ArrayList<>();
            InputStream inputStream;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                Rect rect = new Rect();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, rect, options);
                inputStream.close();
                sizes.add(options.outWidth);
                sizes.add(options.outHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bitmap rotatedBitmap = null;
            try {
                int fullWidth = sizes.get(0);
                int fullHeight = sizes.get(1);
                inputStream = getContentResolver().openInputStream(uri);
                Rect rect = new Rect();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, rect, options);
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, fullWidth, fullHeight);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), rect, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int rotation = ImageUtils.getRotation(this, uri);
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sourceBitmap = rotatedBitmap;

        }
        // Fallback: a plain full decode when the earlier decode gave nothing.
        if (sourceBitmap == null) {
            InputStream inputStream;
            try {
                if (picturePath != null) {
                    inputStream = new FileInputStream(new File(picturePath));
                    sourceBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } else if (uri != null) {
                    inputStream = getContentResolver().openInputStream(uri);
                    sourceBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // With no current page image or no decoded source, detection is skipped and message 0
        // reuses whatever corners are already stored.
        if (currentBitmap == null || sourceBitmap == null) {
            Message msg = new Message();
            msg.what = 0;
            messageHandler.sendMessage(msg);
            return;
        }
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The pixel budget is largeMemoryClass (in MB) × 130000 / 8, capped at 8,000,000. At 256
        // MB the budget is 4,160,000. A 4000x3000 source (12,000,000 pixels) is then scaled by
        // sqrt(4,160,000 / 12,000,000) ≈ 0.589, to about 2355x1766.
        int originSize = mActivityManager.getLargeMemoryClass() * 130000 / 8;
        if (originSize > 8000000) {
            originSize = 8000000;
        }
        int origin = sourceBitmap.getWidth() * sourceBitmap.getHeight();
        if (origin >= originSize) {
            float scale = (float) Math.sqrt((float) originSize / (float) (origin));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

        }

        // The edge-detection result is written to a timestamped .temp JPEG in
        // <appDirectory>/picture, since LibImgFun takes a file path.
        File pictureFileDir = new File(appDirectory + "/picture");
        pictureFileDir.mkdirs();
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = sdf.format(ts);
        File temp = new File(pictureFileDir.getPath() + "/" + date + ".temp");

        try {
            OutputStream outputStream = new FileOutputStream(temp);
            outputStream = new BufferedOutputStream(outputStream);
            Bitmap bitmap = BitmapUtils.limitSize(sourceBitmap);
            EdgeDetector mEdgeDetector = new EdgeDetector(this);
            bitmap = mEdgeDetector.detectEdges(bitmap);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // LibImgFun reads the temp JPEG and returns the corner values that message 0 converts; the
        // temp file is deleted afterwards if it exists.
        detectedCorners = LibImgFun.ImgFunInt(temp.getPath());
        if (temp.exists()) {
            temp.delete();
        }
        Message msg = new Message();
        msg.what = 0;
        messageHandler.sendMessage(msg);

    }
    /**
     * Handles a new signature from the editor (request 800). It opens the signature panel, places
     * the signature on the page, and adds its thumbnail, already selected, at the front of the
     * strip. Tapping that thumbnail toggles its placed signature on or off, and a long press
     * offers deletion.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 800 && resultCode == RESULT_OK){
            grayscaleLayout.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            processMenu.setVisibility(View.GONE);
            orgButton.setChecked(false);
            colorfulButton.setChecked(false);
            grayscaleButton.setChecked(false);
            signButton.setChecked(true);
            String path = data.getStringExtra("path");
            // The path is recorded before the view is placed; addSignatureView then makes the new
            // signature the active one.
            signaturePaths.add(path);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            addSignatureView(bitmap, path);


            ImageView mImageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 72),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(AppUtils.dpToPx(this,8),0,0,0);
            mImageView.setLayoutParams(layoutParams);
            mImageView.setTag(R.id.img_tag_select,true);
            mImageView.setTag(R.id.img_tag_path,path);
            if(Build.VERSION.SDK_INT>=29){
                mImageView.setForceDarkAllowed(false);
            }
            mImageView.setImageBitmap(bitmap);
            mImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sig_chose));

            if(signContent.getChildCount() > 0){
                signContent.addView(mImageView, 0);
            }else{
                signContent.addView(mImageView);
            }
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewCount = contentLayout.getChildCount();
                    if((Boolean)mImageView.getTag(R.id.img_tag_select)){
                        mImageView.setTag(R.id.img_tag_select,false);
                        mImageView.setBackgroundColor(getResources().getColor(R.color.white));
                    }else{
                        mImageView.setTag(R.id.img_tag_select,true);
                        mImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sig_chose));
                    }
                    // The toggle runs only when contentLayout has children. It removes the placed
                    // view with this path if there is one; otherwise it places the signature again
                    // and records the path.
                    if(viewCount > 0){
                        boolean has = false;
                        for (int i = 0; i < viewCount; i++){
                            View viewTemp = contentLayout.getChildAt(i);
                            if(path != null && path.equals(viewTemp.getTag())){
                                contentLayout.removeViewAt(i);
                                signaturePaths.remove(path);
                                has = true;
                                break;
                            }
                        }
                        if(!has){
                            Bitmap bitmapTemp = BitmapFactory.decodeFile(path);
                            addSignatureView(bitmapTemp, path);
                            signaturePaths.add(path);
                        }
                    }
                }
            });
            mImageView.setOnLongClickListener(new SignatureLongClickListener(this, path, mImageView));
        }
    }

    /**
     * Confirmation shown before crop or filter changes on a page whose cropped flag is set. The
     * action code picks what runs on confirm: 0 crop mode, 1 gray menu, 2 color menu, 3
     * original/gray panel. Each repeats the matching onClick branch.
     */
    public final void showClearDialog(final int action){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.waring);
        builder.setMessage(R.string.clear_sign_waring);
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (action){
                            case 0:
                                // Same as the crop_rl branch, except that cropped is cleared after
                                // the switch instead of on the worker thread.
                                isCropping = true;
                                setToolbarState(true);
                                grayscaleLayout.setVisibility(View.GONE);
                                colorMode = 0;
                                processMode = 2;
                                filterIndex = 3;
                                progressBar.setVisibility(View.VISIBLE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bitmapCache.clear();
                                        loadBitmap(picturePath, pictureUri);

                                    }
                                }).start();
                                break;
                            case 1:
                                orgButton.setChecked(false);
                                colorfulButton.setChecked(false);
                                grayscaleButton.setChecked(true);
                                if(processMode == 5){
                                    processMode = 2;
                                }
                                grayscaleLayout.setVisibility(View.VISIBLE);
                                processMenu.setVisibility(View.VISIBLE);
                                orgLayout.setVisibility(View.GONE);
                                processMenu.setSelectIndex(processMode);
                                colorMode = 0;
                                switch(processMode){
                                    case 0:
                                        filterIndex = 1;
                                        applyFilter(1, colorMode);
                                        break;
                                    case 1:
                                        filterIndex = 2;
                                        applyFilter(2, colorMode);
                                        break;
                                    case 2:
                                        filterIndex = 3;
                                        applyFilter(3, colorMode);
                                        break;
                                    case 3:
                                        filterIndex = 4;
                                        applyFilter(4, colorMode);
                                        break;
                                    case 4:
                                        filterIndex = 5;
                                        applyFilter(5, colorMode);
                                        break;
                                }
                                modified=true;
                                break;
                            case 2:
                                orgButton.setChecked(false);
                                colorfulButton.setChecked(true);
                                grayscaleButton.setChecked(false);
                                if(processMode == 5){
                                    processMode = 2;
                                }
                                grayscaleLayout.setVisibility(View.VISIBLE);
                                processMenu.setVisibility(View.VISIBLE);
                                orgLayout.setVisibility(View.GONE);
                                processMenu.setSelectIndex(processMode);
                                colorMode = 1;
                                switch(processMode){
                                    case 0:
                                        filterIndex = 6;
                                        applyFilter(1, colorMode);
                                        break;
                                    case 1:
                                        filterIndex = 7;
                                        applyFilter(2, colorMode);
                                        break;
                                    case 2:
                                        filterIndex = 8;
                                        applyFilter(3, colorMode);
                                        break;
                                    case 3:
                                        filterIndex = 9;
                                        applyFilter(4, colorMode);
                                        break;
                                    case 4:
                                        filterIndex = 10;
                                        applyFilter(5, colorMode);
                                        break;
                                }
                                modified=true;
                                break;
                            case 3:
                                colorfulButton.setChecked(false);
                                grayscaleButton.setChecked(false);
                                grayscaleLayout.setVisibility(View.VISIBLE);
                                processMenu.setVisibility(View.GONE);
                                orgLayout.setVisibility(View.VISIBLE);
                                if(colorMode == 0){
                                    processOrgIcon.setImageResource(2131231602);
                                    if(nightMode==0){
                                        grayIcon.setImageResource(2131231600);
                                    }else {
                                        grayIcon.setImageResource(2131231601);
                                    }
                                }else{
                                    grayIcon.setImageResource(2131231599);
                                    if(nightMode==0){
                                        processOrgIcon.setImageResource(2131231603);
                                    }else {
                                        processOrgIcon.setImageResource(2131231604);
                                    }
                                }
                                processMode = 5;
                                if(colorMode == 0){
                                    filterIndex = 0;
                                    applyFilter(0,colorMode);
                                }else{
                                    filterIndex = 11;
                                    currentBitmap = originalBitmap;
                                    bitmapCache.put(filterLabels[filterIndex], new SoftReference<>(currentBitmap));
                                    Message algDone = new Message();
                                    algDone.what = 3;
                                    messageHandler.sendMessage(algDone);
                                }
                                modified = true;
                                break;
                        }
                        // Runs for every action code, so once the user confirms, the page is no
                        // longer marked cropped.
                        cropped = false;
                        pages.get(pageIndex).reused = false;
                    }
                });
        // Dismissal follows either button. After this dialog closes, signatureEnabled is false, so
        // the onClick checks skip the dialog while it stays false.
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                signatureEnabled = false;
            }
        };
        builder.setOnDismissListener(onDismissListener);
        builder.create().show();
    }
}
