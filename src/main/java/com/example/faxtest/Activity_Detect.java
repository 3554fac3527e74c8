/*
 * Lets the user mark the four corners of a document photo before it goes on to processing. The
 * photo comes from a file path, a content or http URI, or bitmap and corner data already held on
 * the application object. loadImage decodes, sizes and rotates the photo on a worker thread, runs
 * edge detection and a native corner finder, and posts message 0 to handler. On the main thread,
 * handler turns the corners into cornerCoords, fits bitmap and corners to the screen with one
 * factor kept in scale, and puts a CropView into imageLayout. The Next button divides the crop
 * points by that same scale and either opens Activity_Process for request 900 or returns the page
 * size to the caller.
 */
package com.example.faxtest;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appxy.tinyfax.R;
import com.appxy.tools.LibImgFun;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.PageSizeAdapter;
import app.base.StatusBarActivity;
import app.callbacks.DetectDialogListener;
import app.callbacks.DetectResultRunnable;
import app.callbacks.ItemPickListener;
import app.crop.BitmapUtils;
import app.crop.CropView;
import app.util.AppUtils;
import app.util.EdgeDetector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most fields are public, and three parties share them: the load thread writes bitmap and
 * imgResult, handler reads those and writes the scaled view state, and the click listener reads
 * that state when the user moves on.
 */
public class Activity_Detect extends StatusBarActivity {
    /**
     * The worker started by loadImage. Its runnable reads this field at start and skips all work
     * if it is null or interrupted. onDestroy interrupts it and sets it to null.
     */
    public Thread loadThread;
    public ProgressBar progressBar;
    /**
     * bitmap is the working image at detection resolution and the one handed on to the next
     * screen. scaledBitmap is the screen-fitted copy shown in CropView, and may be the same object
     * as bitmap. enhancedBitmap is the size-limited input to EdgeDetector. outputBitmap is the
     * detector's result, written to a temporary JPEG.
     */
    public Bitmap bitmap, scaledBitmap,enhancedBitmap, outputBitmap;
    /**
     * imgResult holds the eight ints from the corner finder, or from the application object.
     * handler multiplies them by the bitmap width divided by 250, so they are read as x,y pairs in
     * a frame 250 pixels wide. cornerCoords holds eight ints in the order top-left, top-right,
     * bottom-right, bottom-left, with x before y.
     */
    public int[] imgResult,cornerCoords;
    public Point topLeft, topRight, bottomRight, bottomLeft;
    public CropView cropView;
    /**
     * True while the crop frame has been reset to the whole image with the detect button. On Next
     * it is logged as "all_select", and rotating clears it.
     */
    public boolean autoDetect = false;
    public String tempPath;
    /**
     * Ratio from bitmap pixels to scaledBitmap pixels, set by handler each time it builds a
     * CropView. Next divides the crop points by it to map them back onto bitmap. A value of 1
     * means the image is shown at full size.
     */
    public float scale = 1;
    /**
     * Fallback size for CropView, used when imageLayout has not been measured yet and reports a
     * width of 0.
     */
    public int layoutWidth, layoutHeight;
    public FirebaseAnalytics analytics; // for log
    /**
     * rotation is in degrees (0, 90, 180 or 270 from EXIF, or the media store value) and is
     * applied to the bitmap in loadImage. nightMode 1 selects the night layout and the night icon
     * variants.
     */
    public int screenWidth, screenHeight, rotation = 0,nightMode = 0;
    /**
     * The intent action. "new_scan" and "add_page" show the page size picker and send parent_path,
     * page_size and page_index on to Activity_Process.
     */
    public String action;
    public String parentPath; // for new_scan & add_page mode
    public LinearLayout imageLayout;
    public LinearLayout tabBar;
    public RelativeLayout cancelButton;
    public RelativeLayout detectButton;
    public ImageView detectImage;
    public TextView detectLabel;
    public RelativeLayout rotateButton;
    public RelativeLayout nextButton;
    public TextView titleView;
    public TextView docSizeView;
    public List<String> docSizeList;  // page size string list
    /**
     * Set once the rotate button is pressed. It is only read when logging the Next event.
     */
    public Boolean rotated = false;
    public Activity_Detect context;
    public MyApplication app;
    public File pictureDir;
    /**
     * Position in docSizeList, default 1. It is preselected in the size dialog and passed on as
     * page_size.
     */
    public int pageSize = 1; // index in docSizeList
    public int pageIndex = 0;
    /**
     * From the auto_cut extra. It picks which application fields seed the screen when
     * app.isEnabled is set, and whether Next returns to the caller instead of opening
     * Activity_Process.
     */
    public boolean autoCut = false;
    /**
     * While true, presses on the rotate button are ignored, so only one DetectResultRunnable
     * thread is started at a time.
     */
    public boolean rotating = false;
    public static final int ZERO_VALUE = 0;

    /**
     * Shows the spinner, then starts loadThread to decode, size, rotate and analyse the image off
     * the main thread. Each way of ending without a bitmap posts message 2 and returns early.
     * Every other path, including one that ends in a caught exception, finishes by posting message
     * 0, so handler lays out whatever bitmap and imgResult then hold.
     */
    public final void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading the field here, rather than a captured reference, lets onDestroy's
                // interrupt or null stop the work. The check runs only once, before any decoding
                // starts.
                Thread thread = loadThread;
                if (thread != null && !thread.isInterrupted()) {
                    try {
                        // When app.isEnabled is false, the image is read from app.lastPath or
                        // app.uri with its recorded orientation. When it is true, the else branch
                        // reads app.lastPath, ignores EXIF and forces portrait instead.
                        if (!app.isEnabled){
                            String lastPath = app.lastPath;
                            Uri uri = app.uri;
                            // With neither a path nor a URI there is nothing to load, so message 2
                            // shows the error toast and no CropView is built.
                            if (lastPath == null && uri == null) {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                                return;
                            }
                            // app.lastPath takes precedence when both sources are set. A path that
                            // no longer exists ends the same way as a missing source.
                            if (lastPath != null) {
                                if (new File(app.lastPath).exists()) {
                                    // The EXIF orientation is read before decoding, so rotation is
                                    // ready for the matrix applied further down.
                                    readExifRotation(app.lastPath);
                                    bitmap = BitmapFactory.decodeStream(new FileInputStream(app.lastPath));
                                } else {
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    return;
                                }
                            } else if (uri != null) {
                                Log.e("import doc",uri+"  ");

                                // Orientation is read through its own stream or query, separate
                                // from the stream used to decode below.
                                readUriRotation(uri);

                                InputStream is;
                                // Any scheme starting with "http" is fetched with URL.openStream;
                                // everything else goes through the content resolver. A URI without
                                // a scheme makes getScheme return null, which throws inside this
                                // try and ends as message 2.
                                String cloudScheme = uri.getScheme();
                                try {
                                    if (!cloudScheme.startsWith("http") && !cloudScheme.startsWith("https")) {
                                        is = getContentResolver().openInputStream(uri);
                                    } else {
                                        URL url = new URL(uri.toString());
                                        is = url.openStream();
                                    }

                                    // decodeStream returns null for data it cannot decode, and the
                                    // null check below then reports the failure.
                                    bitmap = BitmapFactory.decodeStream(is);

                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    return;
                                }
                            }

                            // Covers both sources, because decoding from a path can also yield
                            // null.
                            if (bitmap == null) {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                                return;
                            }

                            // Pixel budget for the decoded image: the large memory class in
                            // megabytes times 130000, divided by 8, capped at 8,000,000. Example:
                            // a class of 256 gives 4,160,000 pixels, while 512 gives 8,320,000,
                            // which the cap lowers to 8,000,000.
                            int screen_size = 8000_000;
                            ActivityManager activityManager = (ActivityManager) Activity_Detect.this.context.getSystemService(ACTIVITY_SERVICE);
                            int lgMemSize = activityManager.getLargeMemoryClass();
                            int size = lgMemSize * 130_000 / 8;

                            if (size > screen_size) {
                                size = screen_size;
                            }
                            // The image is shrunk by the square root of budget over pixel count,
                            // so its area lands near the budget and the aspect ratio is kept.
                            // Example: 4000x3000 is 12,000,000 pixels; with a budget of 8,000,000
                            // the scale is about 0.8165, giving about 3266x2449.
                            if ((bitmap.getWidth() * bitmap.getHeight()) >= size) {
                                float scale = (float) Math.sqrt((float) size
                                        / (bitmap.getWidth() * bitmap.getHeight()));
                                Matrix scaleMatrix = new Matrix();
                                scaleMatrix.postScale(scale, scale);
                                // Rotation goes into the same matrix as the scaling, so only one
                                // new bitmap is created. Because postRotate comes after postScale,
                                // the image is rotated after it is shrunk.
                                scaleMatrix.postRotate(rotation);
                                bitmap = Bitmap.createBitmap(bitmap,
                                        0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                            } else {
                                // An image already inside the budget only gets the orientation
                                // correction.
                                Matrix rotateMatrix = new Matrix();
                                rotateMatrix.postRotate(rotation);
                                bitmap = Bitmap.createBitmap(bitmap,
                                        0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
                            }
                        } else {
                            // Same budget as above, but here app.lastPath is decoded without an
                            // EXIF read or an existence check. If the file is missing, the
                            // exception is caught at the end, bitmap keeps its previous value, and
                            // message 0 is still posted.
                            int screen_size = 8000_000;
                            ActivityManager activityManager = (ActivityManager) Activity_Detect.this.context.
                                    getSystemService(ACTIVITY_SERVICE);
                            int lgMemSize = activityManager.getLargeMemoryClass();
                            int size = lgMemSize * 130_000 / 8;

                            if (size > screen_size) {
                                size = screen_size;
                            }

                            bitmap = BitmapFactory.decodeStream(new FileInputStream(app.lastPath));

                            if ((bitmap.getWidth() * bitmap.getHeight()) >= size) {
                                float scale = (float) Math.sqrt((float) size
                                        / (bitmap.getWidth() * bitmap.getHeight()));
                                Matrix scaleMatrix = new Matrix();
                                scaleMatrix.postScale(scale, scale);
                                bitmap = Bitmap.createBitmap(bitmap,
                                        0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                            }
                            // force portrait
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                // A landscape result is turned a quarter turn, so the width never
                                // exceeds the height. Example: 3000x2000 becomes 2000x3000.
                                Matrix rotateMatrix = new Matrix();
                                rotateMatrix.postRotate(90);
                                bitmap = Bitmap.createBitmap(bitmap,
                                        0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
                            }
                        }

                        // The temporary name is 17 digits of time down to milliseconds plus
                        // ".temp", placed in pictureDir, so loads that start in different
                        // milliseconds do not share a file.
                        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        String date = format.format(timestamp);
                        File f = new File(pictureDir.getPath() + "/" + date + ".temp");
                        OutputStream fOut = new BufferedOutputStream(new FileOutputStream(f));

                        // The image is size-limited and edge-detected, then saved as JPEG at
                        // quality 80, because the native corner finder below takes a file path
                        // rather than a bitmap.
                        enhancedBitmap = BitmapUtils.limitSize(bitmap);
                        EdgeDetector detector = new EdgeDetector(Activity_Detect.this);
                        outputBitmap = detector.detectEdges(enhancedBitmap);
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                        fOut.flush();
                        fOut.close();
                        tempPath = f.getPath();
                        // The corner finder fills imgResult from the saved file, and the file is
                        // deleted right after.
                        imgResult = LibImgFun.ImgFunInt(tempPath);
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Posted even when the interrupt check skipped all work. After onDestroy, handler
                // sees a null cornerCoords and returns at once.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        loadThread.start();
    }

    /**
     * Maps the EXIF orientation tag to degrees in rotation. A missing tag (default 1), a mirrored
     * value or any other value gives 0. If the file cannot be read, rotation keeps its previous
     * value.
     */
    public final void readExifRotation(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses EXIF from the file when the URI's path names an existing local file. Otherwise, on API
     * 24 and later it reads EXIF from the content stream, which needs the InputStream constructor
     * of ExifInterface added in that level. Earlier versions ask the media store for its
     * orientation column.
     */
    public final void readUriRotation(Uri uri){
        String pathUri= uri.getPath();
        if (pathUri!=null && new File(pathUri).exists()){
            readExifRotation(pathUri);
        }else {
            // no local file: read the orientation from the content stream or the media store
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    InputStream inputStream=getContentResolver().openInputStream(uri);
                    ExifInterface exifInterface = new ExifInterface(inputStream);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    // Same mapping as readExifRotation. Any exception leaves rotation as it was.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            rotation = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                        default:
                            rotation = 0;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // rotation is first reset to 0 unless the query returns exactly one row. Then, if
                // there is any row, the first row's orientation column overrides it. Example: with
                // two rows, rotation becomes 0 and is then set from the first row.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor == null || cursor.getCount() != 1) {
                    rotation = 0;
                }
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int orientationColumnIndex = cursor.getColumnIndex(
                                MediaStore.Images.ImageColumns.ORIENTATION);
                        cursor.getColumnNames();
                        // A missing orientation column also means no rotation.
                        if (orientationColumnIndex >= 0) {
                            rotation = cursor.getInt(orientationColumnIndex);
                        } else {
                            rotation = 0;
                        }
                    }
                    cursor.close();
                }
            }

        }
    }

    // 获取状态栏高度
    public final int  getStatusBarHeight() {
        // The internal field holds a resource id, not a size, so it is passed to
        // getDimensionPixelSize to get the pixel height for this device. Any reflection failure
        // returns 0, and layouts then reserve no space for the status bar.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Request 900 is Activity_Process, started from Next. RESULT_OK or 721 is passed back to this
     * screen's caller and this screen closes. Any other result, such as a cancel, leaves the user
     * here to adjust the corners again.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("crop activity res", requestCode + "  " + resultCode);
        if (requestCode == 900) {
            if (resultCode == RESULT_OK || resultCode == 721) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        context = this;

        String targetName = MyApplication.faxNumber;

        app = (MyApplication) getApplicationContext();

        SharedPreferences settingPrefs = getSharedPreferences("TinyFax", MODE_MULTI_PROCESS);
        // The stored theme is read here, but the branch below only applies it before API 29.
        int mode = settingPrefs.getInt("app_theme", 0);  // 1 means night mode

        // From API 29 the day layout is always used and nightMode stays 0, whatever the stored
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            setContentView(R.layout.cropimage);
            nightMode = 0;
            setStatusBarColor(getResources().getColor(R.color.activity_green_bg));
        }else {
            if (mode == 1) {
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.cropimage_night);
                nightMode = 1;

            } else {
                setContentView(R.layout.cropimage);
                nightMode = 0;
                setStatusBarColor(getResources().getColor(R.color.activity_green_bg));
            }
        }

        Intent currentIntent = getIntent();
        action = currentIntent.getAction();
        // page_index is only read together with parent_path. Otherwise it stays 0.
        if (currentIntent.hasExtra("parent_path")) {
            parentPath = currentIntent.getStringExtra("parent_path");
            pageIndex = currentIntent.getIntExtra("page_index", 0);
        }
        if (currentIntent.hasExtra("auto_cut")) {
            autoCut = currentIntent.getBooleanExtra("auto_cut", false);
        }
        analytics = FirebaseAnalytics.getInstance(this);
        docSizeList = Arrays.asList(getResources().getStringArray(R.array.doc_size_array));

        Typeface f = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        // Holds the temporary JPEGs written by loadImage. It is created here so the directory
        // exists before the worker thread runs.
        pictureDir = new File(AppUtils.getFileDataPath(this) + "/picture");
        pictureDir.mkdirs();

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The layout extends under the status bar, and the window's status bar color is set last,
        // after any color set above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // app.scaleX and app.scaleY are seeded with the screen size only while scaleY is still 0,
        // so values already stored on the application object are kept. handler uses them as the
        // space available for the image.
        if (app.scaleY == 0.0f) {
            app.scaleX = screenWidth;
            app.scaleY = screenHeight;
        }

        // handler returns at once when this array is null, which is how a message that arrives
        // after onDestroy is ignored.
        cornerCoords = new int[8];

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        imageLayout = (LinearLayout) findViewById(R.id.detect_image_layout);
        cancelButton = (RelativeLayout) findViewById(R.id.cancel_bt);
        detectImage = (ImageView) findViewById(R.id.detect_full);
        detectButton = (RelativeLayout) findViewById(R.id.detect_bt);
        detectLabel = (TextView) findViewById(R.id.detect_tv);
        rotateButton = (RelativeLayout) findViewById(R.id.rotate_bt);
        nextButton = (RelativeLayout) findViewById(R.id.next_bt);
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        titleView = (TextView) findViewById(R.id.tv);
        docSizeView = (TextView) findViewById(R.id.doc_size_bt);

        titleView.setTypeface(f);
        docSizeView.setTypeface(f);

        layoutWidth = screenWidth;
        // Fallback height for CropView: the screen height minus the status bar and 122dp for the
        // bars above and below the image.
        layoutHeight = screenHeight - getStatusBarHeight() -
                AppUtils.dpToPx(context, 122.0f);

        // The page size picker replaces the title only when the result becomes a page of a
        // document.
        if ("new_scan".equals(action) || "add_page".equals(action)) {
            titleView.setVisibility(View.GONE);
            docSizeView.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(clickListener);
        detectButton.setOnClickListener(clickListener);
        rotateButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        docSizeView.setOnClickListener(clickListener);

        // When app.isEnabled is set, bitmap and corners are taken from the application object and
        // no worker runs. With autoCut, placeholder and pixels are used; otherwise thumbnail and
        // data. Message 0 is posted directly, so the view is still built on the next pass of the
        // main loop.
        if (app.isEnabled){
            if (autoCut){
                bitmap = app.placeholder;
                imgResult = app.pixels;
            }else {
                bitmap = app.thumbnail;
                imgResult = app.data;
            }
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }else {
            loadImage();
        }
        // Logged once per creation, whichever way the image was obtained.
        analytics.logEvent("enter_edge", null);
    }

    /**
     * The interrupt only stops loadThread if it arrives before the runnable's single check. Later
     * work still completes, but it finds cornerCoords null in handler and stops there.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            if (loadThread.isAlive()) {
                loadThread.interrupt();
            }
        }
        loadThread = null;
        progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            bitmap.isRecycled();
        }
        bitmap = null;
        if (scaledBitmap != null) {
            scaledBitmap.isRecycled();
        }
        scaledBitmap = null;
        // Only the intermediate detection bitmaps and the CropView's bitmap are recycled here.
        if (enhancedBitmap!=null &&!enhancedBitmap.isRecycled())
        {
            enhancedBitmap.recycle();
        }
        enhancedBitmap = null;
        if (outputBitmap!=null&&!outputBitmap.isRecycled())
        {
            outputBitmap.recycle();
        }
        outputBitmap = null;
        if (cropView != null) {
            if (cropView.bitmap != null && !cropView.bitmap.isRecycled()) {
                cropView.bitmap.recycle();
            }
            cropView.bitmap = null;
            cropView.cropOverlay = null;
        }
        cropView = null;
        imgResult = null;
        topLeft = null;
        bottomRight = null;
        bottomLeft = null;
        topRight = null;
        cornerCoords = null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back, a photo at app.lastPath is deleted only if it sits under the app's own data
        // directory, so files picked from elsewhere are left alone. The default handling then runs
        // and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String path = AppUtils.getFileDataPath(this);
            String lastPath = app.lastPath;
            if (lastPath != null) {
                if (lastPath.startsWith(path)) {
                    File file = new File(lastPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles all five buttons. Every action that depends on the crop frame does nothing until
     * handler has built cropView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancel_bt: {
                    finish();
                    break;
                }
                // Toggles between the detected corners and the whole image. resetToImage moves the
                // frame to the image bounds and sets autoDetect. syncCropPoints returns the frame
                // to the detected corners and clears the flag. The icon and label are swapped to
                // match, with a separate icon in night mode.
                case R.id.detect_bt: {
                    if (cropView != null) {
                        if (autoDetect) {
                            if (nightMode==1){
                                detectImage.setImageResource(2131230992);
                            }else {
                                detectImage.setImageResource(2131230991);
                            }
                            detectLabel.setText(getResources().getString(R.string.all));
                            cropView.syncCropPoints();
                            autoDetect = false;
                        } else {
                            if (nightMode==1){
                                detectImage.setImageResource(2131230994);
                            }else {
                                detectImage.setImageResource(2131230993);
                            }
                            detectLabel.setText(getResources().getString(R.string.auto));
                            cropView.resetToImage();
                            autoDetect = true;
                        }
                    }
                    break;
                }
                case R.id.rotate_bt: {
                    // The rotation runs on a new thread through DetectResultRunnable. The detect
                    // button is set back to its detected-corners state, with the "all" label and
                    // autoDetect false.
                    if (!rotating) {
                        rotating = true;
                        rotated = true;
                        new Thread(new DetectResultRunnable(Activity_Detect.this)).start();
                        if (nightMode==1){
                            detectImage.setImageResource(2131230992);
                        }else {
                            detectImage.setImageResource(2131230991);
                        }
                        detectLabel.setText(getResources().getString(R.string.all));
                        autoDetect = false;
                    }
                    break;
                }
                case R.id.doc_size_bt: {
                    // Builds a list dialog of docSizeList with pageSize preselected. The item
                    // click listener and the adapter listener both get this activity and the
                    // dialog, so they can change the choice and close the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Detect.this);
                    final Dialog dialogTitle;
                    LayoutInflater inflater = LayoutInflater.from(Activity_Detect.this);
                    View choiceView = inflater.inflate(R.layout.simple_list_dialog_layout, null);
                    ListView choiceListView = (ListView) choiceView.findViewById(R.id.listview);

                    builder.setView(choiceView);
                    builder.setNegativeButton(R.string.cancel, null);
                    dialogTitle = builder.create();

                    PageSizeAdapter adapter = new PageSizeAdapter(Activity_Detect.this,
                            docSizeList, nightMode);

                    adapter.selectedPosition = pageSize;

                    choiceListView.setAdapter(adapter);

                    choiceListView.setOnItemClickListener(new ItemPickListener(Activity_Detect.this,dialogTitle));
                    adapter.listener = new DetectDialogListener(Activity_Detect.this,dialogTitle);

                    dialogTitle.show();
                    break;
                }
                case R.id.next_bt: {
                    if (cropView != null) {

                        // The crop points are in scaledBitmap coordinates, and dividing by scale
                        // maps them onto bitmap. Example: with scale 0.5, a point at x 300 becomes
                        // 600. The int cast truncates any fraction.
                        int[] points = cropView.getPoint();

                        for (int i = 0; i < points.length; i++) {
                            points[i] = (int)(points[i] / scale);
                        }
                        ArrayList<Integer> maxCoord = cropView.getMax();

                        int imgW = maxCoord.get(0);
                        int imgH = maxCoord.get(1);
                        // The full-resolution bitmap and the mapped points are left on the
                        // application object for the next step to read.
                        app.thumbnail = bitmap;
                        app.setData(points);

                        // Without autoCut, Activity_Process opens for request 900, and
                        // onActivityResult closes this screen once it succeeds. With autoCut, this
                        // screen returns page_size with RESULT_OK straight away.
                        if (!autoCut) {
                            Intent intent = new Intent(context, Activity_Process.class);
                            intent.setAction(action);
                            if ("new_scan".equals(action) || "add_page".equals(action)) {
                                intent.putExtra("parent_path", parentPath);
                                intent.putExtra("page_size", pageSize);
                                intent.putExtra("page_index", pageIndex);
                            }
                            startActivityForResult(intent, 900);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("page_size", pageSize);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        // Each action that applies is logged as its own event, and "next" is
                        // logged only when none of rotate, select-all or drag happened.
                        if (rotated) {
                            Bundle rotateBundle = new Bundle();
                            rotateBundle.putString("scan_action", "rotate");
                            analytics.logEvent("Scan_behavior", rotateBundle);
                        }
                        if (autoDetect) {
                            Bundle allBundle = new Bundle();
                            allBundle.putString("scan_action", "all_select");
                            analytics.logEvent("Scan_behavior", allBundle);
                        }
                        if (cropView.getReSize()) {
                            Bundle reBundle = new Bundle();
                            reBundle.putString("scan_action", "drag");
                            analytics.logEvent("Scan_behavior", reBundle);
                        }
                        if (!rotated && !autoDetect && !cropView.getReSize()) {
                            Bundle nextBundle = new Bundle();
                            nextBundle.putString("scan_action", "next");
                            analytics.logEvent("Scan_behavior", nextBundle);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * on the main thread. Message 0 lays out a newly loaded image, 1 rebuilds the view from the
     * current cornerCoords, 2 reports a load failure, and 7 loads the image again.
     */
    public Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // cornerCoords is null only after onDestroy, so late results from the worker
                    // are dropped here.
                    if (cornerCoords==null) {
                        return;
                    }

                    progressBar.setVisibility(View.GONE);

                    if (bitmap != null) {
                        int oldWidth = bitmap.getWidth();
                        int oldHeight = bitmap.getHeight();
                        // The corner finder's values are scaled from a frame 250 pixels wide up to
                        // the bitmap. Example: a bitmap 1000 wide gives a ratio of 4, so a corner
                        // at x 50 becomes 200.
                        float scaleRatio = oldWidth / 250f;
                        // With no result, or eight zeros, the frame starts at the image bounds.
                        if (imgResult==null){
                            cornerCoords[0] = 0;
                            cornerCoords[1] = 0;
                            cornerCoords[2] = oldWidth;
                            cornerCoords[3] = 0;
                            cornerCoords[4] = oldWidth;
                            cornerCoords[5] = oldHeight;
                            cornerCoords[6] = 0;
                            cornerCoords[7] = oldHeight;
                        }else if (imgResult[0]==0 && imgResult[1]==0&&imgResult[2]==0&&imgResult[3]==0
                                &&imgResult[4]==0&& imgResult[5]==0&&imgResult[6]==0&& imgResult[7]==0){
                            cornerCoords[0] = 0;
                            cornerCoords[1] = 0;
                            cornerCoords[2] = oldWidth;
                            cornerCoords[3] = 0;
                            cornerCoords[4] = oldWidth;
                            cornerCoords[5] = oldHeight;
                            cornerCoords[6] = 0;
                            cornerCoords[7] = oldHeight;

                        }else {
                            for (int i = 0; i < 8; i++) {
                                cornerCoords[i] = (int)(imgResult[i] * scaleRatio);
                            }
                        }

                        topLeft = new Point(cornerCoords[0], cornerCoords[1]);
                        topRight = new Point(cornerCoords[2], cornerCoords[3]);
                        bottomRight = new Point(cornerCoords[4], cornerCoords[5]);
                        bottomLeft = new Point(cornerCoords[6], cornerCoords[7]);

                        // In portrait, the image may use the stored width, and the stored height
                        // less the tab bar, the status bar and 72dp.
                        if (context.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) {
                            float maxWidth, maxHeight;
                            if (app.getScaleX() > app.getScaleY()) {
                                maxWidth = app.getScaleX();
                                maxHeight = app.getScaleY() - tabBar.getMeasuredHeight() - getStatusBarHeight();
                                maxHeight -= AppUtils.dpToPx(context, 72.0f);
                            } else {
                                maxWidth = app.getScaleX();
                                maxHeight = app.getScaleY() - tabBar.getMeasuredHeight() - getStatusBarHeight();
                                maxHeight -= AppUtils.dpToPx(context, 72.0f);
                            }

                            // The scale first fits the height, then the width if the image is
                            // still too wide. Example: 2000x3000 with 1080x1700 available gives
                            // 1700/3000 ≈ 0.567; the width would then be 1133, more than 1080, so
                            // scale becomes 1080/2000 = 0.54 and the view shows 1080x1620.
                            if (bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth) {
                                Log.e("crop test", ">>>>>>>>>>>>>>1");
                                scale = (maxHeight - 0 ) / bitmap.getHeight();

                                if (bitmap.getWidth() * scale > maxWidth) {
                                    scale = (maxWidth - 0) / bitmap.getWidth();
                                }

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);

                                try {
                                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            Math.max(1, oldWidth) , Math.max(1, oldHeight),
                                            matrix, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The corners are scaled by the same factor as the image, so they
                                // stay on the same features of the shown copy.
                                for (int i = 0; i < 8; i++) {
                                    cornerCoords[i] = (int)(cornerCoords[i] * scale);
                                }

                                topLeft = new Point(cornerCoords[0], cornerCoords[1]);
                                topRight = new Point(cornerCoords[2], cornerCoords[3]);
                                bottomRight = new Point(cornerCoords[4], cornerCoords[5]);
                                bottomLeft = new Point(cornerCoords[6], cornerCoords[7]);

                                try {
                                    // Before the first layout pass imageLayout reports a width of
                                    // 0, so the precomputed layoutWidth and layoutHeight are used
                                    // instead.
                                    if (imageLayout.getWidth() > 0) {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                imageLayout.getWidth(), imageLayout.getHeight());
                                    } else {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                layoutWidth, layoutHeight);
                                    }
                                    // On API 29 and later, force-dark is switched off so the
                                    // system does not recolor the photo or the frame.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                        cropView.setForceDarkAllowed(false);
                                    }
                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT);
                                    // Clears any earlier CropView, so only the newest one is
                                    // shown.
                                    imageLayout.removeAllViewsInLayout();
                                    imageLayout.addView(cropView, layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("crop test", ">>>>>>>>>>>>>>2");
                                // The image already fits, so it is shown at full size and Next's
                                // division by scale changes nothing.
                                scale = 1;
                                scaledBitmap = bitmap;

                                try {
                                    if (imageLayout.getWidth() > 0) {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                imageLayout.getWidth(), imageLayout.getHeight());
                                    } else {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                layoutWidth, layoutHeight);
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                        cropView.setForceDarkAllowed(false);
                                    }
                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT);
                                    imageLayout.removeAllViewsInLayout();
                                    imageLayout.addView(cropView, layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (context.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape, when the stored width exceeds the stored height, the
                            // whole stored area is used. Otherwise the stored values are swapped
                            // and reduced by the bars and 72dp.
                            float maxWidth, maxHeight;
                            if (app.getScaleY() < app.getScaleX()) {
                                maxWidth = app.getScaleX();
                                maxHeight = app.getScaleY();
                            } else {
                                maxWidth = app.getScaleY() + tabBar.getMeasuredHeight() - getStatusBarHeight() -
                                        AppUtils.dpToPx(context, 72.0f);
                                maxHeight = app.getScaleX()- tabBar.getMeasuredHeight() - getStatusBarHeight() -
                                        AppUtils.dpToPx(context, 72.0f);
                            }

                            // Same height-then-width fitting as in portrait.
                            if (bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth) {
                                scale = (maxHeight - 0) / bitmap.getHeight();

                                if (bitmap.getWidth() * scale > maxWidth) {
                                    scale = (maxWidth - 0) / bitmap.getWidth();
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight,
                                        matrix, true);

                                for (int i = 0; i < 8; i++) {
                                    cornerCoords[i] = (int)(cornerCoords[i] * scale);
                                }

                                topLeft = new Point(cornerCoords[0], cornerCoords[1]);
                                topRight = new Point(cornerCoords[2], cornerCoords[3]);
                                bottomRight = new Point(cornerCoords[4], cornerCoords[5]);
                                bottomLeft = new Point(cornerCoords[6], cornerCoords[7]);

                                try {
                                    if (imageLayout.getWidth() > 0) {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                imageLayout.getWidth(), imageLayout.getHeight());
                                    } else {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                layoutWidth, layoutHeight);
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                        cropView.setForceDarkAllowed(false);
                                    }
                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT);
                                    imageLayout.removeAllViewsInLayout();
                                    imageLayout.addView(cropView, layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else { // small image
                                scale = 1;
                                scaledBitmap = bitmap;

                                try {
                                    if (imageLayout.getWidth() > 0) {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                imageLayout.getWidth(), imageLayout.getHeight());
                                    } else {
                                        cropView = new CropView(context, scaledBitmap,
                                                topLeft, topRight, bottomRight, bottomLeft,
                                                layoutWidth, layoutHeight);
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                        cropView.setForceDarkAllowed(false);
                                    }
                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT);
                                    imageLayout.removeAllViewsInLayout();
                                    imageLayout.addView(cropView, layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    // cornerCoords are used as they are, not multiplied by scale, so whatever
                    // fills them must already give them in the coordinates of the scaled copy
                    // built here. Otherwise the sizing is the same as case 0.
                    int oldWidth = bitmap.getWidth();
                    int oldHeight = bitmap.getHeight();
                    topLeft = new Point(cornerCoords[0], cornerCoords[1]);
                    topRight = new Point(cornerCoords[2], cornerCoords[3]);
                    bottomRight = new Point(cornerCoords[4], cornerCoords[5]);
                    bottomLeft = new Point(cornerCoords[6], cornerCoords[7]);

                    if (context.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                        float maxWidth, maxHeight;
                        if (app.getScaleX() > app.getScaleY()) {
                            maxWidth = app.getScaleX();
                            maxHeight = app.getScaleY() - tabBar.getMeasuredHeight() - getStatusBarHeight();
                            maxHeight -= AppUtils.dpToPx(context, 72.0f);
                        } else {
                            maxWidth = app.getScaleX();
                            maxHeight = app.getScaleY() - tabBar.getMeasuredHeight() - getStatusBarHeight();
                            maxHeight -= AppUtils.dpToPx(context, 72.0f);
                        }

                        // Same fitting as case 0. scale is recalculated, so Next maps points with
                        // the factor of this newest view.
                        if (bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth) {
                            scale = (maxHeight - 0) / bitmap.getHeight();

                            if (bitmap.getWidth() * scale > maxWidth) {
                                scale = (maxWidth - 0) / bitmap.getWidth();
                            }

                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            try {
                                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        Math.max(1, oldWidth), Math.max(1, oldHeight),
                                        matrix, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (imageLayout.getWidth() > 0) {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, imageLayout.getWidth(),
                                            imageLayout.getHeight());
                                } else {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, layoutWidth,
                                            layoutHeight);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                    cropView.setForceDarkAllowed(false);
                                }
                                LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                imageLayout.removeAllViewsInLayout();
                                imageLayout.addView(cropView, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The image fits, so the view shows bitmap itself at scale 1.
                            scale = 1;
                            scaledBitmap = bitmap;
                            try {
                                if (imageLayout.getWidth() > 0) {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, imageLayout.getWidth(),
                                            imageLayout.getHeight());
                                } else {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, layoutWidth,
                                            layoutHeight);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                    cropView.setForceDarkAllowed(false);
                                }
                                LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                imageLayout.removeAllViewsInLayout();
                                imageLayout.addView(cropView, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (context.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) {
                        float maxWidth, maxHeight;
                        // Same landscape limits as case 0.
                        if (app.getScaleY() < app.getScaleX()) {
                            maxWidth = app.getScaleX();
                            maxHeight = app.getScaleY();
                        } else {
                            maxWidth = app.getScaleY() + tabBar.getMeasuredHeight() - getStatusBarHeight() -
                                    AppUtils.dpToPx(context, 72.0f);
                            maxHeight = app.getScaleX()- tabBar.getMeasuredHeight() - getStatusBarHeight() -
                                    AppUtils.dpToPx(context, 72.0f);
                        }

                        if (bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth) {
                            scale = (maxHeight - 0) / bitmap.getHeight();
                            if (bitmap.getWidth() * scale > maxWidth) {
                                scale = (maxWidth - 0) / bitmap.getWidth();
                            }
                            Matrix matrix = new Matrix();

                            matrix.postScale(scale, scale);
                            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight,
                                    matrix, true);

                            try {
                                if (imageLayout.getWidth() > 0) {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, imageLayout.getWidth(),
                                            imageLayout.getHeight());
                                } else {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, layoutWidth,
                                            layoutHeight);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                    cropView.setForceDarkAllowed(false);
                                }

                                LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                imageLayout.removeAllViewsInLayout();
                                imageLayout.addView(cropView, layoutParams);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The image fits in landscape, so scale goes back to 1.
                            scale = 1;
                            scaledBitmap = bitmap;

                            try {
                                if (imageLayout.getWidth() > 0) {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, imageLayout.getWidth(),
                                            imageLayout.getHeight());
                                } else {
                                    cropView = new CropView(context, scaledBitmap, topLeft,
                                            topRight, bottomRight, bottomLeft, layoutWidth,
                                            layoutHeight);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                    cropView.setForceDarkAllowed(false);
                                }

                                LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                imageLayout.removeAllViewsInLayout();
                                imageLayout.addView(cropView, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }

                case 2: {
                    // The spinner is hidden and a toast is shown. No CropView is built, so the
                    // detect, rotate and next buttons do nothing.
                    progressBar.setVisibility(View.GONE);
                    Toast toast1 = Toast.makeText(context, "Image is incorrect!!", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();
                    break;
                }
                case 7: {
                    // Starts a new worker with the current app path or URI.
                    loadImage();
                    break;
                }

                default:
                    break;
            }

            // Passed on to the base handler after the local handling for every message.
            super.handleMessage(message);

        }
    };
}
