/*
 * Displays one stored fax record, either as a PDF rendered with Pdfium in a ViewPager or as one
 * image in a zoom view, with labels, icons and actions chosen by the dataType extra (4, 2 or 3).
 * The record arrives as a serialized map in the intent; its isEncode flag plus a stored passcode
 * decide the lock state, which FaxDao updates. Pages added on camera or gallery screens return as
 * results 721 (one bitmap) or 722 (a pending list), are merged into the PDF with iText, the new
 * count is saved, and handler message 0 reloads the pager.
 */
package com.example.faxtest;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.telephony.PhoneNumberUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.document.EditMiltPictureActivity;
import com.example.faxtest.view.gallery.LocalAlbumDetail;
import com.example.receiver.AlarmReceiver;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfWriter;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import app.adapter.PdfPagerAdapter2;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import app.base.StatusBarActivity;
import broadcast.LocalBroadcastHelper;
import app.callbacks.ClearReminderListener;
import app.callbacks.ConfirmDeleteDialogListener;
import app.callbacks.ConfirmDeleteListener;
import app.callbacks.DeleteReminderListener;
import app.callbacks.DetailDialogClickListener;
import app.callbacks.DetailSettingsClickListener;
import app.callbacks.DialogDismissListener;
import app.callbacks.ScheduleDialogListener;
import app.callbacks.ShowKeyboardListener;
import container.AppContainer;
import app.convert.MediaItem;
import app.crop.BitmapUtils;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.common.IntentFactory;
import app.model.PdfRenderState;
import permission.PermissionCompat;
import app.util.AppUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most state lives in public fields: onCreate fills them from the intent, preferences and
 * database, the click and result handlers update them, and the static scheduleAlarm reads spf, db,
 * map and faxUuid straight from the instance it is passed.
 */
public class Activity_Detail extends StatusBarActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAG;
    public Calendar reminderCalendar;
    public String filePath;
    public Toolbar toolbar;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the thread that
     * constructs the activity, which is the main thread; background jobs on mExecutorService send
     * it message 0 or post runnables to reach the views.
     */
    public handler handler = new handler();
    public ImageViewTouch image;
    public RelativeLayout datail_rl1;
    public RelativeLayout datail_rl2;
    public RelativeLayout detail_password_rl;
    public RelativeLayout detail_delete;
    public ImageView detail_iv1;
    public ImageView detail_iv2;
    public ImageView detail_image_password;
    public TextView detail_tv1;
    public TextView detail_tv2;
    public TextView passwordText;
    public ViewPager viewPager;
    public TextView pageIndStr;
    public Typeface robotoMedium;
    public Typeface mediumBold;
    public Intent intent=null;
    /**
     * Copied from the isEdit extra; sendFax forwards it to SendFaxActivity and, when true, skips
     * the add_doc_pdf broadcast.
     */
    public Boolean isEdit= false;
    /**
     * Reminder time in milliseconds from the map's remindTime entry; zero means none, and for type
     * 3 that hides the menu button.
     */
    public long remindTime=0;
    /**
     * Read only together with remindTime; 1 labels the menu button schedule and offers
     * delete_schedule, any other value labels it remind and offers delete_reminder.
     */
    public int remindType = 0;
    /**
     * Record id parsed from the map's uuid; -1 means no record, in which case scheduleAlarm skips
     * the database and map update. It also serves as the alarm PendingIntent request code.
     */
    public int faxUuid = -1;
    /**
     * 0 selects the day layouts and icons, 1 the night ones; forced to 0 on API 29 and above
     * regardless of the stored app_theme.
     */
    public int themeType=0;
    /**
     * Value of the dataType extra; only 4, 2 and 3 get labels, icons and actions, and -1 (extra
     * absent) leaves the layout defaults.
     */
    public int type=-1;
    public Activity_Detail activity;
    /**
     * sendFax does nothing until this is true; loadPdfPages sets it for PDFs and handler message 2
     * sets it once a single image is shown.
     */
    public boolean isPdf=false;
    public Switch biometricsSwitch;
    /**
     * One worker thread, so the receipt lookup and the 722 page merges submitted here queue behind
     * each other and two of those merges never write saveTemp.pdf at the same time.
     */
    public ExecutorService mExecutorService;
    public String appPath;
    /**
     * True while the record counts as locked; the detail_paw click flips it and writes the
     * matching isEncode value through FaxDao.
     */
    public boolean openPassLock =false;
    public MenuItem menuItem;
    public SQLiteDatabase db;
    /**
     * Record data from the faxData extra; keys read include path, uuid, pages, isEncode, number,
     * areaCode, deliveredAt, date, thumbnail and faxid. scheduleAlarm and the receipt lookup write
     * remindTime, remindType and deliveredAt back into it.
     */
    public Map<String, Object> map;
    public SharedPreferences spf;
    public PdfPagerAdapter2 pageAdapter;
    /**
     * Total page count: first the map's pages entry, then replaced by the Pdfium count in
     * loadPdfPages and raised by each page merge before being saved.
     */
    public int pageNumber=0;
    /**
     * 1-based index of the visible page; kept across loadPdfPages calls, so a reload after adding
     * pages reopens the same page.
     */
    public int currentPageNumber=1;
    public MyApplication app;
    /**
     * Copy of the map's isEncode value; 1 means the record was marked locked.
     */
    public int isEncoded=0;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public AlertDialog progressDialog;
    public String statusText, formattednum;
    /**
     * receiptImg holds the cover decoded for the receipt dialog and reused by its share button;
     * pageBitmap holds the image shown in the non-PDF path and may be handed to app.thumbnail by
     * sendFax.
     */
    public Bitmap receiptImg,pageBitmap=null;
    /**
     * Set in onCreate when app.isPaused is false; on a back press it makes onKeyDown delete the
     * file at app.lastPath.
     */
    public boolean deleteTemp=false;
    public long timestamp;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Builds the screen in order: theme and layout, database and fonts, view lookups, intent data,
     * lock indicator, type-specific labels, then either the single-image path (app.hasChanged
     * false) or loadPdfPages, and finally the click listeners.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(1);
        activity = this;
        String faxNumber = MyApplication.faxNumber;
        app = (MyApplication) getApplicationContext();
        // Keys read from these preferences in this class: app_theme, pdf_passcode, rec_subscribed
        // and account.
        spf = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS|Context.MODE_PRIVATE);
        int apptheme = spf.getInt("app_theme",0);//模式：0：白天 1：夜晚

        // From API 29 the stored night choice is ignored and the day layout is always used.
        if (Build.VERSION.SDK_INT>=29){
            setContentView(R.layout.detail);
            themeType = 0;
        }else {
            if (apptheme ==1){
                setTheme(R.style.AppTheme_night);
                setContentView(R.layout.detail_night);
                themeType = 1;
            }else {
                setContentView(R.layout.detail);
                themeType = 0;
            }
        }

        // One writable handle kept for the activity's life; every FaxDao call here and in
        // scheduleAlarm goes through it.
        FaxDatabaseHelper faxDatabaseHelper = new FaxDatabaseHelper(this);
        db = faxDatabaseHelper.getWritableDatabase();
        // appPath ends with a slash; the temp folder for camera output and page merges is built
        // beneath it.
        appPath = AppUtils.getFileDataPath(Activity_Detail.this)+"/";
        mediumBold = Typeface.createFromAsset(getAssets(), "fonts/Medium_Bold_Regular.ttf");
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");

        mExecutorService = Executors.newSingleThreadExecutor();
        //获取控件
        toolbar =  findViewById(R.id.toolbar);

        image = findViewById(R.id.detail_image);
        // Starts as FIT_IF_BIGGER; handler message 2 switches to FIT_TO_SCREEN once a single image
        // is shown.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        datail_rl1 = findViewById(R.id.detail_rl1);
        datail_rl2 = findViewById(R.id.detail_rl2);
        detail_password_rl = findViewById(R.id.detail_paw);
        detail_delete = findViewById(R.id.detail_delete);

        detail_iv1 = findViewById(R.id.detail_iv1);
        detail_iv2 = findViewById(R.id.detail_iv2);
        detail_tv1 = findViewById(R.id.detail_tv1);
        detail_tv2 = findViewById(R.id.detail_tv2);
        detail_image_password = findViewById(R.id.paw_iv);
        passwordText = findViewById(R.id.paw_tv);
        viewPager = findViewById(R.id.viewPager);
        pageIndStr = findViewById(R.id.page_index);

        intent = this.getIntent();

        if (intent.hasExtra("isEdit")){
            isEdit = intent.getBooleanExtra("isEdit",false);
        }

        // -1 when the extra is missing.
        type = intent.getIntExtra("dataType",-1);//fax的类型

        MyApplication.detailOpen=true;
        if(intent!=null && intent.hasExtra("faxData")) {
            Object obj = intent.getSerializableExtra("faxData");
            map= (Map<String, Object>) obj;
            filePath = IntentFactory.getMapString(map,"path",new StringBuilder(),"");
            Log.e("show pdf","path:   "+filePath);
            // uuid, isEncode and pages must be present and numeric: concatenating with "" turns a
            // missing value into the text null, which parseInt rejects with NumberFormatException.
            faxUuid = Integer.parseInt(""+map.get("uuid"));
            // A reminder is read only when the key exists and its text is non-empty; remindType is
            // then required as well.
            if (map.containsKey("remindTime")){
                if (!TextUtils.isEmpty(""+map.get("remindTime"))){
                    remindTime = Long.parseLong(""+map.get("remindTime"));
                    remindType = Integer.parseInt(""+map.get("remindType"));
                }
            }

            isEncoded = Integer.parseInt(""+map.get("isEncode"));
            pageNumber = Integer.parseInt(""+map.get("pages"));
        }
        String openpassword=spf.getString("pdf_passcode",null);
        // Locked only when the record is flagged 1 and a passcode exists in preferences; a flagged
        // record with no passcode shows as unlocked.
        if(isEncoded == 1 && !TextUtils.isEmpty(openpassword)){
            openPassLock = true;
            passwordText.setText(getResources().getString(R.string.lock));
            if (themeType==1){
                detail_image_password.setImageResource(2131231613);
            }else {
                detail_image_password.setImageResource(2131231612);
            }
        }else {
            openPassLock = false;
            passwordText.setText(getResources().getString(R.string.unlock));
            if (themeType==1){
                detail_image_password.setImageResource(2131231614);
            }else {
                detail_image_password.setImageResource(2131231611);
            }
        }
        // Types 4, 2 and 3 title the toolbar with the destination, e.g. areaCode 44 and number
        // 20123456 give "+44 20123456"; the same text is kept in formattednum for the clipboard
        // copy.
        if (type==4||type==2||type==3){
            //获取电话号码，用于设置toolbar标题。
            StringBuilder str = new StringBuilder();
            String number = IntentFactory.getMapString(map,"number",str,"");
            StringBuilder areaCodeStr = new StringBuilder();
            String areacode = IntentFactory.getMapString(map,"areaCode",areaCodeStr,"");
            formattednum = "+"+areacode+" "+number;
            toolbar.setTitle(getResources().getString(R.string.to1)+" "+formattednum);
        }
        if (type==4){
            // deliveredAt must parse as a long; the delivered subtitle appears only when it is
            // above zero.
            long delivtime = Long.parseLong(""+map.get("deliveredAt"));

            if (delivtime > 0) {
                toolbar.setSubtitle(getResources().getString(R.string.delivered) + " " + AppUtils.formatDateTime(delivtime));
            }

            detail_tv1.setText(getResources().getString(R.string.resend));
            detail_tv2.setText(getResources().getString(R.string.share));
            if (themeType==1){
                detail_iv1.setImageResource(2131231623);
                detail_iv2.setImageResource(R.drawable.icon_share_night);
            }else {
                detail_iv1.setImageResource(2131231622);
                detail_iv2.setImageResource(2131231647);
            }
        }else if (type==2){
            // Type 2 gets a red no-delivered subtitle and offers help instead of share on the
            // second button.
            toolbar.setSubtitle(getResources().getString(R.string.no_delivered));
            toolbar.setSubtitleTextAppearance(Activity_Detail.this,R.style.toolbar_subtitle_text_small_red);
            detail_tv1.setText(getResources().getString(R.string.resend));
            detail_tv2.setText(getResources().getString(R.string.help));
            if (themeType==1){
                detail_iv1.setImageResource(2131231623);
                detail_iv2.setImageResource(2131231547);
            }else {
                detail_iv1.setImageResource(2131231622);
                detail_iv2.setImageResource(2131231546);
            }

        }else if (type==3){
            // Type 3 offers add pages on the first button and send on the second.
            detail_tv1.setText(getResources().getString(R.string.add_pages));
            detail_tv2.setText(getResources().getString(R.string.send));
            if (themeType==1){
                detail_iv1.setImageResource(2131231450);
                detail_iv2.setImageResource(2131231643);
            }else {
                detail_iv1.setImageResource(2131231449);
                detail_iv2.setImageResource(2131231642);
            }
        }


        setSupportActionBar(toolbar);

        // deleteTemp is set when app.isPaused is false, so a later back press removes the
        // app.lastPath file.
        if (!app.isPaused){
            deleteTemp = true;
        }
        // hasChanged false selects the single-image path built from app.lastPath, and an empty
        // lastPath closes the screen. hasChanged true goes straight to loadPdfPages, which sets
        // the flag itself.
        if (!app.hasChanged) {
            if (app.lastPath == null || app.lastPath.length() <= 0) {
                finish();
            } else {
                image.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                // app.uri and app.isEnabled are set before Activity_Detect is started.
                app.uri = Uri.parse(app.lastPath);
                app.isEnabled = false;

                startActivity(new Intent(this, Activity_Detect.class));
                finish();

                File file = new File(app.lastPath);
                if (!file.exists()) {
                    Toast.makeText(this, getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                    finish();
                }
                app.hasChanged = false;
                // The bitmap is first decoded at its own reported size; a plain stream decode is
                // tried when that returns null.
                ArrayList<Integer> sizes = BitmapUtils.getImageSize(app.lastPath);
                pageBitmap = app.decodeSampledBitmap(app.lastPath, sizes.get(0), sizes.get(1));
                if (pageBitmap == null) {
                    try {
                        InputStream in = new FileInputStream(new File(app.lastPath));
                        pageBitmap = BitmapFactory.decodeStream(in);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (pageBitmap != null) {
                    ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    //最大分配内存
                    int memClass = mActivityManager.getLargeMemoryClass();
                    // The budget is a pixel count, not bytes: largeMemoryClass in MB times 130000
                    // / 8, capped at 8000000. For example 256 gives 4160000, and 512 gives
                    // 8320000, which the cap lowers to 8000000.
                    int newMaxSize = memClass * 130000 / 8;
                    if (newMaxSize > 8000000) {
                        newMaxSize = 8000000;
                    }
                    int width = pageBitmap.getWidth();
                    float bitLength = pageBitmap.getHeight() * width;
                    float maxSize = newMaxSize;
                    // Bitmaps under the budget are kept as they are. Above it, a long side over
                    // 2048 scales by 2048/max rounded down to two decimals, e.g. 4000x3000 gives
                    // 0.512 -> 0.51 and 2040x1530; rounding down keeps the long side at or under
                    // 2048.
                    if (!(bitLength < maxSize)) {
                        int width1 = pageBitmap.getWidth();
                        int height = pageBitmap.getHeight();
                        int max = Math.max(width1, height);
                        if (max > 2048) {
                            float temp = (float) 2048 / (float) max;
                            BigDecimal bigDecimal = new BigDecimal(temp);
                            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);

                            Matrix m = new Matrix();
                            float scale = bigDecimal.floatValue();
                            m.preScale(scale, scale);
                            pageBitmap = Bitmap.createBitmap(pageBitmap, 0, 0, width1, height, m, false);
                        } else {
                            // Otherwise the area is brought to the budget by scaling each side by
                            // sqrt(budget/pixels), e.g. 2048x2048 (4194304 pixels) against 4160000
                            // scales by about 0.996 to roughly 2039x2039.
                            float sqrt = (float) Math.sqrt(maxSize / bitLength);
                            Matrix m = new Matrix();
                            m.postScale(sqrt, sqrt);
                            pageBitmap = Bitmap.createBitmap(pageBitmap, 0, 0, pageBitmap.getWidth(), pageBitmap.getHeight(), m, true);
                        }
                    }
                    // Message 2 lets the handler put pageBitmap into the view from the main
                    // thread's queue, after onCreate returns.
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }else {
            loadPdfPages();
        }
        // Listeners are attached after both branches, so every click sees type, map and themeType
        // already set.
        datail_rl1.setOnClickListener(this);
        datail_rl2.setOnClickListener(this);
        detail_password_rl.setOnClickListener(this);
        detail_delete.setOnClickListener(this);
    }

    /**
     * Routes the four bottom controls: detail_rl1 and detail_rl2 act by type, detail_paw toggles
     * the lock and detail_delete asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detail_rl1:
                Log.e("detail_rl1 click",type+" ");
                // Types 4 and 2 resend through sendFax; type 3 opens the camera to add a page once
                // CAMERA is granted, under request code 750.
                if (type==4||type==2){
                    sendFax();
                }else if(type==3){
                    if (AppUtils.isPermissionGranted(Activity_Detail.this, "android.permission.CAMERA")){
                        File storageDir = new File(appPath+"/"+"temp");
                        if (!storageDir.exists()){
                            storageDir.mkdirs();
                        }
                        Intent cameraIntent = IntentFactory.create("add_draft_page");
                        cameraIntent.putExtra("parent_path", storageDir.getPath());
                        cameraIntent.setClass(Activity_Detail.this, Activity_CameraPreview.class);
                        startActivityForResult(cameraIntent, 750);

                    }else {
                        // When a rationale is due the explain dialog offers a retry; otherwise the
                        // system request runs directly. Both use request code 1111, answered in
                        // onRequestPermissionsResult.
                        if (PermissionCompat.shouldShowRequestPermissionRationale(Activity_Detail.this,"android.permission.CAMERA")){//引导用户开启
                            showPermissionDialog(Activity_Detail.this,getString(R.string.permissions_camera),1111);
                        }else {
                            PermissionCompat.requestPermissions(Activity_Detail.this, new String[]{"android.permission.CAMERA"}, 1111);
                        }
                    }
                }
                break;

            case R.id.detail_rl2:
                // Type 4 shares the stored document: a directory contributes each file inside it,
                // a plain file itself. From API 24 the items are content URIs from the package's
                // .fileprovider authority with read and write grant flags; older releases use file
                // URIs.
                if (type==4){
                    File file = new File(filePath);
                    if (file.exists()){
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        if (Build.VERSION.SDK_INT>=24) {
                            if (file.isDirectory()){
                                File[] files = file.listFiles();
                                for (File file1 : files) {
                                    Uri outputUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file1);
                                    imageUris.add(outputUri);
                                }
                            }else {
                                Uri outputUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
                                imageUris.add(outputUri);
                            }
                        } else {
                            if (file.isDirectory()){
                                File[] files = file.listFiles();
                                for (File file1 : files) {
                                    imageUris.add(Uri.fromFile(file1));
                                }
                            }else {
                                if (file.isFile()){
                                    imageUris.add(Uri.fromFile(file));
                                }
                            }
                        }
                        if(Build.VERSION.SDK_INT>=24) {
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("application/pdf");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(Intent.createChooser(shareIntent,getResources().getString(R.string.share)), 700);
                        } else {
                            final Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("application/pdf");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            startActivityForResult(Intent.createChooser(shareIntent,getResources().getString(R.string.share)), 700);
                        }
                    }
                }else if(type==2){
                    // Type 2 shows a help dialog whose get_btn dismisses it.
                    AlertDialog.Builder help_dialog = new AlertDialog.Builder(Activity_Detail.this);
                    View dia1 = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.dialog_failed_fax_help, null);
                    help_dialog.setView(dia1);
                    AlertDialog dialog = help_dialog.show();
                    TextView gotit = dia1.findViewById(R.id.get_btn);
                    gotit.setOnClickListener(new DismissDialogListener(dialog));

                }else if(type==3){
                    sendFax();
                }
                break;

            case R.id.detail_paw:
                // uuid is taken from the map here, so this case needs a non-null map.
                String uuid = map.get("uuid").toString();
                // Unlocked: with no stored passcode a dialog asks for one; with a passcode already
                // stored the record is locked at once. Locked: the record is unlocked without
                // asking for the passcode.
                if (!openPassLock){
                    String pswdText=spf.getString("pdf_passcode", null);
                    if(TextUtils.isEmpty(pswdText)){
                        AlertDialog.Builder add_password = new AlertDialog.Builder(Activity_Detail.this);
                        View dia;
                        if (themeType==1){
                            dia = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.dialog_passcode_night, null);
                        }else {
                            dia = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.dialog_passcode, null);
                        }

                        LinearLayout dialog_linear = dia.findViewById(R.id.content_ll);
                        TextView dia_label = dia.findViewById(R.id.title_tv);
                        RelativeLayout codell = dia.findViewById(R.id.code_ll);
                        View re_password1 = dia.findViewById(R.id.point_1);
                        View re_password2 = dia.findViewById(R.id.point_2);
                        View re_password3 = dia.findViewById(R.id.point_3);
                        View re_password4 = dia.findViewById(R.id.point_4);
                        EditText codeEdt = dia.findViewById(R.id.psw_et);
                        codeEdt.setClickable(false);
                        RelativeLayout setting_rl = dia.findViewById(R.id.biom_rl);
                        biometricsSwitch = dia.findViewById(R.id.biom_sw);
                        add_password.setView(dia);
                        // Not cancelable by back or outside taps; the Cancel button closes it.
                        add_password.setCancelable(false);
                        add_password.setNegativeButton(R.string.cancel,null);
                        BiometricManager bio = BiometricManager.from(Activity_Detail.this);

                        int biostatus;
                        // Up to API 29 only weak biometrics are checked; later releases also
                        // accept the device credential.
                        if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.Q){
                            biostatus = bio.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                        }else {
                            biostatus = bio.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                        }
                        // Only BIOMETRIC_SUCCESS shows the biometrics row and adds a Done button;
                        // the other listed statuses only log, and unlisted ones do nothing.
                        switch (biostatus) {
                            case BiometricManager.BIOMETRIC_SUCCESS:
                                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                                setting_rl.setVisibility(View.VISIBLE);
                                add_password.setPositiveButton(R.string.done,null);

                                break;
                            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                                break;
                            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                                break;
                        }

                        AlertDialog dialog1 = add_password.create();
                        dialog1.show();
                        // Once the dialog is shown its window exists, and ADJUST_RESIZE resizes it
                        // around the soft keyboard.
                        Window dialogwindow = dialog1.getWindow();
                        if (dialogwindow!=null){
                            dialogwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }

                        // The keyboard opens after a delay and reopens when the content area is
                        // tapped, because codeEdt receives the typed digits while being set
                        // non-clickable.
                        AppUtils.showKeyboardDelayed(codeEdt);
                        dialog1.setOnDismissListener(new DialogDismissListener(this));
                        dialog_linear.setOnClickListener(new ShowKeyboardListener(codeEdt));

                        // PasscodeWatcher receives the four dot views, the input, title, record
                        // uuid, biometrics row, dialog and code layout, so passcode entry is
                        // handled there; the switch listener gets the code layout and input.
                        codeEdt.addTextChangedListener(new PasscodeWatcher(this, re_password1, re_password2, re_password3, re_password4, codeEdt, dia_label, uuid, setting_rl, dialog1, codell));
                        biometricsSwitch.setOnCheckedChangeListener(new PasswordToggleListener(this, codell, codeEdt));


                    }else {
                        // Locking with an existing passcode sets the flag, stores isEncode 1, then
                        // updates label, icon and shows a toast; an exception only prints its
                        // trace.
                        try {
                            openPassLock = true;
                            FaxDao.setFaxEncoded(db, uuid, 1);
                            passwordText.setText(getResources().getString(R.string.lock));
                            if (themeType==1){
                                detail_image_password.setImageResource(2131231613);
                            } else {
                                detail_image_password.setImageResource(2131231612);
                            }
                            Toast.makeText(this,
                                    R.string.doc_locked_notice,
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }else {
                    openPassLock=false;
                    passwordText.setText(getResources().getString(R.string.unlock));
                    if (themeType==1){
                        detail_image_password.setImageResource(2131231614);
                    } else {
                        detail_image_password.setImageResource(2131231611);
                    }

                    FaxDao.setFaxEncoded(db, uuid, 0);
                    Toast.makeText(Activity_Detail.this,R.string.psw_close,Toast.LENGTH_LONG).show();

                }

                break;

            case R.id.detail_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Detail.this);

                String message = getResources().getString(R.string.delete_doc_txt);
                builder.setMessage(message);
                // Cancel sits on the positive button and does nothing; the confirming sure action
                // is on the negative button and runs FaxActionClickListener.
                builder.setPositiveButton(getResources().getString(R.string.cancel),null);
                builder.setNegativeButton(getResources().getString(R.string.sure),new FaxActionClickListener(this));
                builder.show();
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        pageBitmap = null;
    }

    /**
     * Opens filePath with Pdfium, gives a new adapter the core, document and page numbers 1..N,
     * and binds it to the ViewPager with an index label such as 1/3. It runs from onCreate,
     * handler message 0 and the 801/721 result.
     */
    public final void loadPdfPages(){
        if(TextUtils.isEmpty(filePath)){
            finish();
        }
        File file = new File(filePath);
        if (!file.exists()){
            Toast.makeText(this, getResources().getString(R.string.file_not_exist),Toast.LENGTH_SHORT).show();
            finish();
        }
        // Setting hasChanged true sends later onCreate calls down the PDF path and tells sendFax
        // not to hand pageBitmap over as the thumbnail.
        app.hasChanged = true;
        image.setVisibility(View.GONE);
        pageIndStr.setVisibility(View.VISIBLE);
        isPdf = true;

        pageAdapter = new PdfPagerAdapter2(this);

        Log.e("show pdf","get bitmap");
        try {
            if (file.exists()){
                ArrayList<Integer> list = new ArrayList<>();
                // The descriptor is opened read-only and handed to Pdfium, which keeps using it
                // through pdfDocument inside the adapter, so it is not closed here.
                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfiumCore pdfiumCore = new PdfiumCore(this);
                PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
                int total = pdfiumCore.getPageCount(pdfDocument);
                // Pages are numbered from 1, e.g. a 3-page file gives [1, 2, 3]; pageNumber then
                // takes the adapter count, replacing the value from the map.
                for (int n = 1; n <= total; n++){
                    list.add(n);
                }
                pageAdapter.pdfiumCore = pdfiumCore;
                pageAdapter.pdfDocument = pdfDocument;
                pageAdapter.pageNumbers.clear();
                pageAdapter.pageNumbers.addAll(list);
                pageNumber = pageAdapter.getCount();
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file prints its trace and finishes the activity.
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
        Log.e("show pdf","get bitmap 2");

        viewPager.setAdapter(pageAdapter);
        // The label and starting item are set only for a non-empty document; currentPageNumber is
        // 1-based while ViewPager items are 0-based, hence the minus one.
        if (pageNumber > 0) {
            pageIndStr.setText(currentPageNumber + "/" + pageNumber);
            viewPager.setCurrentItem(currentPageNumber - 1);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated on every scroll callback; position is the leftmost visible page, so
                // while dragging from page 2 to 3 the label reads 2/N until the next page settles.
                currentPageNumber = position+1;
                pageIndStr.setText(currentPageNumber + "/" + pageNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    /**
     * Handles request 1111 only: a permanent denial (no rationale left) offers the app settings, a
     * plain denial repeats the explain dialog, and a grant opens the camera exactly as the type 3
     * click does.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1111) {
            if (!AppUtils.isPermissionGranted(Activity_Detail.this, "android.permission.CAMERA")) {
                if (!PermissionCompat.shouldShowRequestPermissionRationale(Activity_Detail.this ,"android.permission.CAMERA")) {
                    //如果立即点击了【不再显示】
                    String message = getResources().getString(R.string.set_permissions_camera);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Detail.this);

                    dialog.setMessage(message);
                    dialog.setNegativeButton(getResources().getString(R.string.not_now), new NoOpDialogListener());
                    dialog.setPositiveButton(getResources().getString(R.string.go_set), new DetailSettingsClickListener(Activity_Detail.this));
                    dialog.show();
                } else {
                    showPermissionDialog(Activity_Detail.this, getResources().getString(R.string.permissions_camera), 1111);

                }
            } else {
                File storageDir = new File(appPath+"/"+"temp");
                if (!storageDir.exists()){
                    storageDir.mkdirs();
                }
                Intent cameraIntent = IntentFactory.create("add_draft_page");
                cameraIntent.putExtra("parent_path", storageDir.getPath());
                cameraIntent.setClass(Activity_Detail.this, Activity_CameraPreview.class);
                startActivityForResult(cameraIntent, 750);
            }
        }
    }

    /**
     * Shows an explain dialog; Not now does nothing, Try again hands off to
     * PermissionRetryListener, which uses request code 1111.
     */
    public final void showPermissionDialog(Context context, String message, int type) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setNegativeButton(getResources().getString(R.string.not_now), new NoOpDialogListener());
        dialog.setPositiveButton(getResources().getString(R.string.tryag), new PermissionRetryListener(this, context));
        dialog.show();
    }

    /**
     * Back deletes the app.lastPath file when deleteTemp is set and the path contains the marker
     * string checked below, then finishes and consumes the key; other keys go to the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (deleteTemp){
                File file = new File(app.lastPath);
                if (file.exists()){
                    if (file.getPath().contains("TinyFax")){
                        file.delete();
                    }
                }
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * menu_bt reads confirmation for type 4, copy for type 2, and for type 3 schedule or remind
     * depending on remindType; type 3 with no reminder hides it.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        menuItem = menu.findItem(R.id.menu_bt);

        if (type==4){
            menuItem.setTitle(getResources().getString(R.string.confirmation));
        }else if (type==2){
            menuItem.setTitle(getResources().getString(R.string.copy));
        }else if (type==3){
            if (remindTime>0){
                if (remindType==1){
                    menuItem.setTitle(getResources().getString(R.string.schedule));
                }else {
                    menuItem.setTitle(getResources().getString(R.string.remind));
                }
            }else {
                menuItem.setVisible(false);
            }
        }else if (type==4){
            menuItem.setTitle(getResources().getString(R.string.confirmation));
        }
        Log.e("create menu",">>>>>>>>>>>>>");

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes; menu_bt shows the delivery receipt for type 4, copies the number for type 2
     * and opens the reminder time picker for type 3. Every path falls through to the superclass
     * result.
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.menu_bt){
            if (type==4){
                final long delivtime = Long.parseLong(""+map.get("deliveredAt"));
                Log.e("deliveredAt",delivtime+" ");
                // Without a stored delivery time the completion time is fetched off the main
                // thread using the map's faxid; with one, the receipt opens at once.
                if (delivtime<=0){
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder firstId = new StringBuilder();
                            String id = IntentFactory.getMapString(map,"faxid",firstId,"");
                            StringBuilder uuid2 = new StringBuilder();
                            String uuid = IntentFactory.getMapString(map,"uuid",uuid2,"");
                            long delivered;
                            try {
                                // Any failure, including a null completedAt or a non-numeric
                                // faxid, ends the job silently, so no receipt appears.
                                delivered = AppContainer.get(Activity_Detail.this).fax.retrieve(Integer.parseInt(id)).completedAt.getTime();
                            } catch (Exception e) {
                                // No completion time is available yet, or the fax could not be retrieved.
                                return;
                            }
                            // The fetched time goes into the map before the dialog is posted,
                            // since showReceiptDialog parses deliveredAt from it; the handler post
                            // moves the view work to the main thread.
                            map.put("deliveredAt", delivered);
                            handler.post(() -> showReceiptDialog(map));
                            // The database gets the completion time plus a UTC stamp built from
                            // network time, fetched here on the worker thread.
                            long date = AppUtils.getNetworkTimeMillis();
                            String deliver = AppUtils.formatUtcTimestamp(date);
                            FaxDao.setFaxDelivered(db, uuid,  delivered, deliver);
                        }
                    });

                }else {
                    showReceiptDialog(map);
                }
            }else if (type==2){
                // Copies formattednum, the "+areaCode number" text built in onCreate.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("label", formattednum));
                Toast.makeText(Activity_Detail.this,"The fax number has been copied.", Toast.LENGTH_LONG).show();

            }else if (type==3){
                //今天下午 或者 明天下午
                Calendar now = IntentFactory.createCalendar(Calendar.MINUTE, 0, Calendar.SECOND, 0);
                // Builds the quick-pick times from now: today 13:30, tomorrow 09:00 and 13:30, and
                // the next Monday at hour 9. hour keeps the current hour to choose between this
                // afternoon and tomorrow afternoon.
                now.set(Calendar.MILLISECOND, 0);
                int hour = now.get(Calendar.HOUR_OF_DAY);//现在是几点
                now.set(Calendar.HOUR_OF_DAY, 13); now.set(Calendar.MINUTE, 30); long todayafternoon = now.getTimeInMillis();
                //明天上午 下午 ，下周一上午
                now.add(Calendar.DATE, 1);
                now.set(Calendar.HOUR_OF_DAY, 9); now.set(Calendar.MINUTE, 0); long tomoagmorn = now.getTimeInMillis();
                now.set(Calendar.HOUR_OF_DAY, 13); now.set(Calendar.MINUTE, 30); long tomoarrafter = now.getTimeInMillis();
                // Back to today before reading the weekday.
                now.add(Calendar.DATE, -1);
                int day = now.get(Calendar.DAY_OF_WEEK);

                // Next Monday: for day >= MONDAY (2) add 9 - day, so Wednesday (4) adds 5 and
                // Monday adds 7; Sunday (1) adds 1. The minutes keep their last setting.
                now.add(Calendar.DATE,day >= Calendar.MONDAY ? (9 - day) : 1);
                now.set(Calendar.HOUR_OF_DAY, 9);
                long monmor = now.getTimeInMillis();
                //日期选择框


                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Detail.this);
                View dialog ;
                if (themeType==1){
                    dialog = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.pick_time_dialog_night,null);
                }else {
                    dialog = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.pick_time_dialog,null);
                }

                builder.setView(dialog);
                // remindType 0 gets a delete-reminder button handled by ClearReminderListener; any
                // other type gets delete-schedule handled by DeleteReminderListener.
                if (remindType==0){
                    builder.setPositiveButton(R.string.delete_reminder,new ClearReminderListener(this));
                }else {
                    builder.setPositiveButton(R.string.delete_schedule,new DeleteReminderListener(this));

                }

                final AlertDialog pop = builder.show();
                LinearLayout to_am_btn = dialog.findViewById(R.id.to_am);
                LinearLayout to_pm_btn = dialog.findViewById(R.id.to_pm);
                LinearLayout mon_morn_btn = dialog.findViewById(R.id.monday);
                LinearLayout pic_date_btn = dialog.findViewById(R.id.pick_date);

                TextView time_tv1 = dialog.findViewById(R.id.time_tv1);
                TextView time_tv2 = dialog.findViewById(R.id.time_tv2);
                TextView time_tv3 = dialog.findViewById(R.id.time_tv3);
                TextView between_to_pm = dialog.findViewById(R.id.to_pm_txt);
                time_tv1.setText(AppUtils.formatMonthDayTimeShort(tomoagmorn));
                time_tv3.setText(AppUtils.formatMonthDayTimeShort(monmor));
                // Before noon the middle choice is shown as this afternoon at 13:30; from noon on,
                // tomorrow at 13:30.
                if (hour<12){
                    between_to_pm.setText("This\n" +
                            "afternoon");
                    time_tv2.setText(AppUtils.formatMonthDayTimeShort(todayafternoon));
                }else {
                    between_to_pm.setText("Tomorrow\n" +
                            "afternoon");
                    time_tv2.setText(AppUtils.formatMonthDayTimeShort(tomoarrafter));
                }

                //点击事件
                to_am_btn.setOnClickListener(new ConfirmDeleteDialogListener(this, tomoagmorn,pop));//to_am
                // Each option listener receives the dialog pop along with its time; the afternoon
                // one also gets the hour and both afternoon times.
                to_pm_btn.setOnClickListener(new DetailDialogClickListener(this, hour,todayafternoon,tomoarrafter,pop));//to_pm
                mon_morn_btn.setOnClickListener(new ConfirmDeleteListener(this,monmor,pop));//下周一上午
                pic_date_btn.setOnClickListener(new ScheduleDialogListener(this,pop));//custom
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds the delivery receipt dialog from the map: destination, sender number, send and
     * delivery times, page count and optional cover thumbnail, plus a share button that draws the
     * same data into a JPEG and shares it.
     */
    public final void showReceiptDialog(Map<String, Object> map){

        AlertDialog.Builder buildReceiptDialog = new AlertDialog.Builder(Activity_Detail.this, R.style.trans_dialog);
        View receiptDialog = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.dialog_receipt,null);
        buildReceiptDialog.setView(receiptDialog);

        AlertDialog receiptD = buildReceiptDialog.create();
        // Looks up the platform titleDivider id by name; when found it is painted with the trans
        // colour, and when absent the null check skips it.
        View receiptDialdiv = receiptD.findViewById(receiptD.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));

        if (receiptDialdiv != null) receiptDialdiv.setBackgroundColor(getResources().getColor(R.color.trans));
        receiptD.show();
        ImageView receiptDcancel = receiptDialog.findViewById(R.id.cancel_iv);
        TextView receiptDTo = receiptDialog.findViewById(R.id.to_num_tv);
        TextView receiptDFrom = receiptDialog.findViewById(R.id.from_num_tv);
        TextView receiptDSendTime = receiptDialog.findViewById(R.id.send_time_tv);
        TextView receiptDDeliTime = receiptDialog.findViewById(R.id.delivered_time_tv);
        TextView receiptDPages = receiptDialog.findViewById(R.id.page_tv);
        TextView receiptDShare = receiptDialog.findViewById(R.id.share_bt);
        TextView receiptDetime = receiptDialog.findViewById(R.id.del_info);
        ImageView receiptDCover = receiptDialog.findViewById(R.id.cover_iv);

        receiptDShare.setTypeface(robotoMedium);

        String areacode = ""
                ,num = ""
                ,remotePrint=null;
        String sendTime="",delivTime=null;
        long deliveredAt=0;

        if (map.get("areaCode")!=null){
            areacode = map.get("areaCode").toString();
        }
        if (map.get("number")!=null){
            num = map.get("number").toString();
        }
        String tonumberall = "+"+areacode+" "+num;
        if (map.get("date")!=null){
            sendTime = map.get("date").toString();
        }

        // deliveredAt and pages must be numeric in the map, or parsing throws before the fields
        // are filled.
        deliveredAt = Long.parseLong(""+map.get("deliveredAt"));
        int numpages = Integer.parseInt(""+map.get("pages"));

        receiptImg = null;
        // The cover is loaded only when the thumbnail path exists as a file; otherwise receiptImg
        // stays null and the shared image has no cover.
        if (map.get("thumbnail")!=null){
            remotePrint = map.get("thumbnail").toString();
            File file = new File(remotePrint);
            if (file.exists()){
                receiptImg = AppUtils.loadBitmap(Uri.fromFile(file), Activity_Detail.this);

                receiptDCover.setImageDrawable(new BitmapDrawable(getResources(),receiptImg));
            }
        }

        boolean purchased = spf.getBoolean("rec_subscribed",false);
        // The sender is the app's own fax number only when the subscription flag is set and a
        // number is known; otherwise a fixed fallback number is shown.
        String purcfax = !TextUtils.isEmpty(MyApplication.faxNumber) && purchased?MyApplication.faxNumber:"+12015550100";
        // Every "+1" is stripped, the rest formatted with US rules, and +1 put back in front.
        String fromfax = "+1"+PhoneNumberUtils.formatNumber(purcfax.replace("+1",""), "US");
        receiptDTo.setText(tonumberall);
        receiptDFrom.setText(fromfax);
        // The stored date string is parsed to a timestamp and reformatted the same way as the
        // delivery time.
        sendTime = AppUtils.formatDateTime(AppUtils.parseTimestamp(sendTime));

        delivTime = AppUtils.formatDateTime(deliveredAt);
        receiptDSendTime.setText(sendTime);
        receiptDDeliTime.setText(delivTime);
        receiptDPages.setText(""+numpages);

        receiptDetime.setTypeface(robotoMedium);
        String rectinfo = getResources().getString(R.string.deliver_msg)+AppUtils.formatDateSlash(deliveredAt);
        receiptDetime.setText(rectinfo);
        // sendTime and delivTime are reassigned above, so they are not effectively final; these
        // copies let the anonymous listener capture the values.
        String finalTonumberall = tonumberall;
        String finalFromfax = fromfax;
        String finalSendTime = sendTime;
        String finalDelivTime = delivTime;
        int finalNumpages = numpages;
        receiptDShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws the receipt onto an RGB_565 bitmap as wide as the screen minus 48dp and
                // 500dp high: a 120px title, then 48px label/value rows where labels sit at the
                // margin and values start at width/2 - margin, then the cover, a fixed image and
                // the delivery note.
                Bitmap cover = receiptImg;
                int width = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 48.0f);
                int height = AppUtils.dpToPx(activity, 500.0f);
                Log.e("del  size", width + "   " + height);
                int margin = AppUtils.dpToPx(activity, 24.0f);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(activity.getResources().getColor(R.color.white));
                int valueColor = Color.rgb(117, 117, 117);
                int labelColor = Color.rgb(168, 168, 168);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                paint.setColor(Color.rgb(33, 33, 33));
                paint.setTypeface(robotoMedium);
                paint.setTextSize(120.0f);
                paint.setTextAlign(Paint.Align.LEFT);
                String receiptTitle = activity.getResources().getString(R.string.fax_receipt);
                float left = margin;
                // drawText takes a baseline; adding -ascent to a row's top puts the text's top
                // edge at that top. Each later row starts at the previous line's bottom (baseline
                // plus descent) plus 36px.
                canvas.drawText(receiptTitle, left, left - paint.ascent(), paint);
                // The first row begins 28dp under the title.
                int top = (int) (paint.descent() + left - paint.ascent() + AppUtils.dpToPx(activity, 28.0f));
                paint.setColor(labelColor);
                paint.setTextSize(48.0f);
                paint.setColor(labelColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String toLabel = activity.getResources().getString(R.string.to_);
                float toTop = top;
                canvas.drawText(toLabel, left, toTop - paint.ascent(), paint);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(Color.BLACK);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                float valueLeft = width / 2 - margin;
                canvas.drawText(finalTonumberall, valueLeft, toTop - paint.ascent(), paint);
                int rowTop = (int) (paint.descent() + toTop - paint.ascent()) + 36;
                // The From row is skipped for an empty sender, moving the later rows up.
                if (!TextUtils.isEmpty(finalFromfax)) {
                    paint.setColor(labelColor);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTypeface(robotoMedium);
                    String fromLabel = activity.getResources().getString(R.string.from_);
                    float fromTop = rowTop;
                    canvas.drawText(fromLabel, left, fromTop - paint.ascent(), paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(valueColor);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    canvas.drawText(finalFromfax, valueLeft, fromTop - paint.ascent(), paint);
                    rowTop = (int) (paint.descent() + fromTop - paint.ascent()) + 36;
                }
                paint.setTypeface(robotoMedium);
                paint.setColor(labelColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String sendLabel = activity.getResources().getString(R.string.send_);
                float sendTop = rowTop;
                canvas.drawText(sendLabel, left, sendTop - paint.ascent(), paint);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(valueColor);
                canvas.drawText(finalSendTime, valueLeft, sendTop - paint.ascent(), paint);
                int deliveredRow = (int) (paint.descent() + sendTop - paint.ascent()) + 36;
                paint.setTypeface(robotoMedium);
                paint.setColor(labelColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String deliveredLabel = activity.getResources().getString(R.string.delivered_);
                float deliveredTop = deliveredRow;
                canvas.drawText(deliveredLabel, left, deliveredTop - paint.ascent(), paint);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(valueColor);
                canvas.drawText(finalDelivTime, valueLeft, deliveredTop - paint.ascent(), paint);
                int pageRow = (int) (paint.descent() + deliveredTop - paint.ascent()) + 36;
                paint.setTypeface(robotoMedium);
                paint.setColor(labelColor);
                paint.setTextAlign(Paint.Align.LEFT);
                String pageLabel = activity.getResources().getString(R.string.page_);
                float pageTop = pageRow;
                canvas.drawText(pageLabel, left, pageTop - paint.ascent(), paint);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(valueColor);
                canvas.drawText("" + finalNumpages, valueLeft, pageTop - paint.ascent(), paint);
                int pageBottom = (int) (paint.descent() + pageTop - paint.ascent());
                // Images start 20dp under the page row.
                int imageTop = AppUtils.dpToPx(activity, 20.0f) + pageBottom;
                Uri uri = null;
                if (cover != null) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    int coverWidth = AppUtils.dpToPx(activity, 90.0f);
                    int coverHeight = AppUtils.dpToPx(activity, 127.0f);
                    RectF coverRect = new RectF();
                    coverRect.top = imageTop;
                    coverRect.left = left;
                    // left is the margin, so the cover rectangle is exactly 90dp wide and 127dp
                    // high; the content after it moves 28dp below.
                    coverRect.right = coverWidth + margin;
                    int coverBottom = imageTop + coverHeight;
                    coverRect.bottom = coverBottom;
                    canvas.drawBitmap(cover, null, coverRect, paint);
                    imageTop = coverBottom + AppUtils.dpToPx(activity, 28.0f);
                }
                canvas.save();
                canvas.translate(left, imageTop);
                // Drawn unscaled at its decoded size with its top-left corner at (margin,
                // imageTop).
                canvas.drawBitmap(BitmapFactory.decodeResource(activity.getResources(), 2131231677), new Matrix(), paint);
                canvas.restore();
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setDither(true);
                textPaint.setTextSize(24.0f);
                textPaint.setColor(activity.getResources().getColor(R.color.ac_blue));
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(mediumBold);
                canvas.save();
                // The note wraps within 120dp and uses only the first 10 characters of the
                // formatted delivery time, so that string must be at least 10 characters long.
                Layout layout = new StaticLayout(activity.getResources().getString(R.string.deliver_msg)
                        + finalDelivTime.substring(0, 10), textPaint, AppUtils.dpToPx(activity, 120.0f),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                float textLeft = AppUtils.dpToPx(activity, 100.0f) + margin;
                imageTop += 8;
                canvas.translate(textLeft, imageTop);
                layout.draw(canvas);
                canvas.restore();
                // The previous fax_receipt.jpg is deleted and rewritten at JPEG quality 100, then
                // exposed through the .fileprovider authority.
                String path = AppUtils.getFileDataPath(activity) + "/fax_receipt.jpg";
                File imgfile = new File(path);
                if (imgfile.exists()){
                    imgfile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imgfile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sharing needs a URI; if writing or the URI lookup failed, the tap ends after
                // printing the trace.
                if (uri != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(shareIntent, "Share"), 700);
                    } else {
                        final Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivityForResult(Intent.createChooser(shareIntent, "Share"), 700);
                    }
                }
            }
        });
        receiptDcancel.setOnClickListener(new DismissDialogListener(receiptD));

    }
    /**
     * Only acts when isPdf is true. Without hasChanged the shown pageBitmap becomes app.thumbnail;
     * outside edit mode an add_doc_pdf broadcast carries app.lastPath; then SendFaxActivity starts
     * with the map and isEdit and this screen finishes.
     */
    public final void sendFax(){
        if (isPdf){
            if (!app.hasChanged){
                app.thumbnail = pageBitmap;
            }
            if (!isEdit) {
                Intent editIntent = IntentFactory.create("add_doc_pdf");
                editIntent.putExtra("path", app.lastPath);
                LocalBroadcastHelper.getInstance(this).sendBroadcast(editIntent);
            }
            Intent intentSend = new Intent();
            if (map!=null){
                Bundle bundle = new Bundle();
                bundle.putSerializable("faxData", (Serializable) map);
                // The map goes back as a Serializable under faxData, the same form onCreate reads.
                bundle.putBoolean("isEdit", isEdit);
                intentSend.putExtras(bundle);
            }
            intentSend.setClass(activity, SendFaxActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP 可以将这一行代码执行后面的Activity都销毁掉
            intentSend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSend);
            finish();
        }
    }
    /**
     * Sizes the shown window to 120dp square; the 722 result paths show it only when none is
     * showing, and handler message 0 dismisses it.
     */
    public final void showProgressDialog(){
        AlertDialog.Builder progressD = new AlertDialog.Builder(Activity_Detail.this);
        View lockView = LayoutInflater.from(Activity_Detail.this).inflate(R.layout.dialog_progress,null);
        progressD.setView(lockView);

        progressDialog= progressD.show();
        final int size = AppUtils.dpToPx(this,120.0f);
        Window dialogwindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        lp.width = size;
        lp.height = size;
        dialogwindow.setAttributes(lp);
    }
    /**
     * Runs on the main thread: message 0 follows a finished page merge, message 2 follows the
     * single-image decode in onCreate.
     */
    class handler extends Handler {
        @Override
        public final void handleMessage(Message msg) {

            switch (msg.what) {
                // Clears the consumed pending pages, rebuilds the pager from the rewritten file
                // and closes the progress dialog; dismiss failures are only printed.
                case 0:
                    app.pendingPages=null;
                    loadPdfPages();
                    try {
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows pageBitmap fitted to the screen and sets isPdf so sendFax proceeds for a
                // single-image record.
                case 2:
                    Log.e("show pdf","show image");
                    image.setDisplayType( ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    image.setImageBitmap(pageBitmap, image.getDisplayMatrix(), -1, -1);
                    isPdf = true;
                    break;
            }
        }
    }

    /**
     * Cancels the alarm scheduleAlarm set for the same record and type: the rebuilt intent matches
     * on action, AlarmReceiver class and request code, and extras are not part of the match. For
     * example id 42 with type 1 targets the send-fax action with request code 42. The id must fit
     * in an int, or parseInt throws.
     */
    public static void cancelAlarm(Activity_Detail activity_detail, long id, int type) {

        AlarmManager am = (AlarmManager) activity_detail.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();

        if (type == 1){
            intent.setAction("TINYFAX_SEND_FAX");
        } else {
            intent.setAction("TINYFAX_REMIND_FAX");
        }
        intent.putExtra("id", id);
        intent.setClass(activity_detail, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity_detail, Integer.parseInt(""+id),
                intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
    }

    /**
     * Does nothing without a stored account or when MyApplication.isBanned is 1. For a valid
     * faxUuid it saves time and type to the database and map, then sets an RTC_WAKEUP alarm at
     * time that broadcasts to AlarmReceiver with the uuid as id; type 1 uses the send-fax action,
     * others the remind action.
     */
    public static void scheduleAlarm(Activity_Detail activity_detail, long time, int type){
        SharedPreferences pref = activity_detail.spf;
        if (TextUtils.isEmpty(pref.getString("account",null)) || MyApplication.isBanned == 1) return;

        if (activity_detail.faxUuid >= 0) {
            String uuid = activity_detail.faxUuid + "";
            FaxDao.setReminder(activity_detail.db, time, type, uuid);
            activity_detail.map.put("remindTime", time);
            activity_detail.map.put("remindType", type);
        }

        AlarmManager am = (AlarmManager) activity_detail.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        if (type == 1){
            intent.setAction("TINYFAX_SEND_FAX");
        }else {
            intent.setAction("TINYFAX_REMIND_FAX");
        }

        intent.putExtra("id", Long.parseLong(activity_detail.faxUuid + ""));
        intent.setClass(activity_detail, AlarmReceiver.class);
        // Same action, class and request code as cancelAlarm builds, so that call matches this
        // alarm; setting it again with an equal intent replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity_detail, activity_detail.faxUuid, intent, PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

    }

    /**
     * Routes results by request code: 750 camera, 801 edit or crop screens, 880 gallery picker,
     * 1112 permission recheck and 3333 biometrics setup. Results 722 and 721 under 750 and 801
     * append pages to the PDF at filePath.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("detail result",requestCode+"   "+resultCode);
        switch (requestCode){
            case 750:
                // 760 from the camera switches to the gallery picker, whose result arrives as 880.
                if (resultCode == 760) {
                    Intent photoIntent = new Intent(this, LocalAlbumDetail.class);
                    startActivityForResult(photoIntent, 880);
                } else if (resultCode == 722) {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showProgressDialog();
                    }
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Read once into a local, so the loop uses the list present when the
                            // job runs; message 0 later sets app.pendingPages to null.
                            final ArrayList<PdfRenderState> pendingPages = app.pendingPages;
                            try {
                                File file = new File(filePath);
                                // The merged copy is written next to the original as saveTemp.pdf
                                // and moved over it only after all pages are added.
                                String tempPath  =file.getParent()+"/"+"saveTemp.pdf";
                                Document document = new Document(PageSize.A4);
                                PdfCopy copy2 = new PdfSmartCopy(document, new FileOutputStream(tempPath));
                                document.open();
                                // Existing pages are copied first, so new pages always follow
                                // them.
                                PdfReader reader2 = new PdfReader(filePath);
                                copy2.addDocument(reader2);
                                reader2.close();

                                File filed1 = new File(appPath + "/" + "temp");
                                if (!filed1.exists()){
                                    filed1.mkdirs();
                                }
                                // Each page's image path is read from the state's errorMessage
                                // field and its preview path from title. The image becomes a
                                // one-page A4 PDF (595x842 points), which is copied in and then
                                // deleted together with the image and preview.
                                for (PdfRenderState state:pendingPages) {
                                    // Temporary names come from the current millisecond.
                                    String fileName = filed1.getPath() + "/" + System.currentTimeMillis();
                                    String pendingImg =  state.errorMessage;
                                    document.newPage();
                                    Document pdfDocument1 = new Document(PageSize.A4);
                                    PdfWriter.getInstance(pdfDocument1, new FileOutputStream(fileName));
                                    pdfDocument1.open();
                                    Image image = Image.getInstance(pendingImg);
                                    // Only images reaching the page size on either side are
                                    // scaled, e.g. 1200x900 gives factor min(595/1200, 842/900) ≈
                                    // 0.496, about 595x446; smaller ones keep their size.
                                    if (image.getWidth() >= pdfDocument1.getPageSize().getWidth() || image.getHeight() >= pdfDocument1.getPageSize().getHeight()) {
                                        image.scaleToFit(pdfDocument1.getPageSize());
                                    }
                                    // Centres the image: for 595x446 the lower-left corner is
                                    // about (0, 198); a 400x300 image sits at (97.5, 271).
                                    image.setAbsolutePosition((pdfDocument1.getPageSize().getWidth() - image.getScaledWidth()) / 2.0f, (pdfDocument1.getPageSize().getHeight() - image.getScaledHeight()) / 2.0f);
                                    pdfDocument1.add(image);
                                    pdfDocument1.close();
                                    PdfReader reader3 = new PdfReader(fileName);
                                    copy2.addDocument(reader3);
                                    reader3.close();
                                    File file3 = new File(fileName);
                                    if (file3.exists()){
                                        file3.delete();
                                    }
                                    File file1 = new File(pendingImg);
                                    if (file1.exists()){
                                        file1.delete();
                                    }

                                    String previewPath = state.title;
                                    if (!TextUtils.isEmpty(previewPath)) {
                                        File previewFile = new File(previewPath);
                                        previewFile.delete();
                                    }

                                }
                                // The original is deleted and the temp file renamed into its
                                // place.
                                document.close();
                                file.delete();
                                new File(tempPath).renameTo(file);

                                // The count grows by the number of merged pages, e.g. 3 + 2 = 5,
                                // and is saved with a compact updated_at and a UTC stamp from
                                // network time before message 0 is sent.
                                pageNumber+= pendingPages.size();
                                String uuid = ""+map.get("uuid");
                                long date = AppUtils.getNetworkTimeMillis();
                                String deliver = AppUtils.formatUtcTimestamp(date);
                                String updated_at = AppUtils.formatTimestampCompact(date);
                                FaxDao.updateFaxPages(db, uuid, pageNumber, updated_at, deliver);
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (resultCode == 721) {
                    // 721: one page from app.thumbnail is appended on the main thread: written as
                    // JPEG at quality 80, wrapped as a one-page A4 PDF, merged the same way, then
                    // the image, its PDF and the app.lastPath preview are deleted.
                    final Bitmap thumbnail = app.thumbnail;
                    String tempDir = appPath + "/temp";
                    File filed = new File(tempDir);
                    if (!filed.exists()){
                        filed.mkdirs();
                    }
                    String bitmatName = tempDir+"/"+System.currentTimeMillis()+".jpg";
                    try {
                        FileOutputStream out = new FileOutputStream(bitmatName);
                        // The stream is flushed and closed only when compress succeeds.
                        if (thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                            out.flush();
                            out.close();
                        }

                        File file = new File(filePath);
                        String tempPath  =file.getParent()+"/"+"saveTemp.pdf";
                        Document document = new Document(PageSize.A4);
                        PdfCopy copy2 = new PdfSmartCopy(document, new FileOutputStream(tempPath));
                        document.open();
                        PdfReader reader2 = new PdfReader(filePath);
                        copy2.addDocument(reader2);
                        reader2.close();
                        document.newPage();
                        String fileName =   filed.getPath()+"/"+System.currentTimeMillis();
                        Document pdfDocument = new Document(PageSize.A4);//创建一个PDF文档对象，页面大小为 A4
                        PdfWriter.getInstance(pdfDocument, new FileOutputStream(fileName));
                        pdfDocument.open();

                        Image image = Image.getInstance(bitmatName);
                        if (image.getWidth() >= pdfDocument.getPageSize().getWidth() || image.getHeight() >= pdfDocument.getPageSize().getHeight()) {
                            image.scaleToFit(pdfDocument.getPageSize());
                        }
                        image.setAbsolutePosition((pdfDocument.getPageSize().getWidth() - image.getScaledWidth()) / 2.0f, (pdfDocument.getPageSize().getHeight() - image.getScaledHeight()) / 2.0f);
                        pdfDocument.add(image);
                        pdfDocument.close();
                        PdfReader reader = new PdfReader(fileName);
                        copy2.addDocument(reader);
                        reader.close();
                        File photoFile = new File(fileName);
                        if (photoFile.exists()){
                            photoFile.delete();
                        }
                        File bitmatFile = new File(bitmatName);
                        if (bitmatFile.exists()){
                            bitmatFile.delete();
                        }
                        String previewPath = app.lastPath;
                        if (!TextUtils.isEmpty(previewPath)){
                            File previewFile = new File(previewPath);
                            previewFile.delete();
                        }

                        document.close();
                        // The thumbnail is recycled once its JPEG is written, so app.thumbnail
                        // must not be drawn again.
                        thumbnail.recycle();

                        file.delete();
                        new File(tempPath).renameTo(file);

                        // One page added; message 0 reloads and dismisses any progress dialog.
                        pageNumber++;
                        String uuid = ""+map.get("uuid");
                        long date = AppUtils.getNetworkTimeMillis();
                        String deliver = AppUtils.formatUtcTimestamp(date);
                        String updated_at = AppUtils.formatTimestampCompact(date);
                        Log.e("update fax page",""+pageNumber+" ");
                        FaxDao.updateFaxPages(db, uuid, pageNumber, updated_at, deliver);
                        handler.sendEmptyMessage(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 801:
                // 722 from the edit or crop screen repeats the 750/722 merge; the logged page
                // number comes from the merge document.
                if (resultCode == 722) {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showProgressDialog();
                    }
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<PdfRenderState> pendingPages = app.pendingPages;
                            try {
                                File file = new File(filePath);
                                String tempPath  =file.getParent()+"/"+"saveTemp.pdf";
                                Document document = new Document(PageSize.A4);
                                PdfCopy copy2 = new PdfSmartCopy(document, new FileOutputStream(tempPath));
                                document.open();
                                PdfReader reader2 = new PdfReader(filePath);
                                copy2.addDocument(reader2);
                                reader2.close();

                                File filed1 = new File(appPath + "/" + "temp");
                                if (!filed1.exists()){
                                    filed1.mkdirs();
                                }
                                for (PdfRenderState state:pendingPages) {
                                    String fileName = filed1.getPath() + "/" + System.currentTimeMillis();
                                    String pendingImg =  state.errorMessage;
                                    document.newPage();
                                    Document pdfDocument1 = new Document(PageSize.A4);
                                    PdfWriter.getInstance(pdfDocument1, new FileOutputStream(fileName));
                                    pdfDocument1.open();
                                    Image image = Image.getInstance(pendingImg);
                                    if (image.getWidth() >= pdfDocument1.getPageSize().getWidth() || image.getHeight() >= pdfDocument1.getPageSize().getHeight()) {
                                        image.scaleToFit(pdfDocument1.getPageSize());
                                    }
                                    image.setAbsolutePosition((pdfDocument1.getPageSize().getWidth() - image.getScaledWidth()) / 2.0f, (pdfDocument1.getPageSize().getHeight() - image.getScaledHeight()) / 2.0f);
                                    pdfDocument1.add(image);
                                    pdfDocument1.close();
                                    PdfReader reader3 = new PdfReader(fileName);
                                    copy2.addDocument(reader3);
                                    reader3.close();
                                    File file3 = new File(fileName);
                                    if (file3.exists()){
                                        file3.delete();
                                    }
                                    File file1 = new File(pendingImg);
                                    if (file1.exists()){
                                        file1.delete();
                                    }

                                    String previewPath = state.title;
                                    if (!TextUtils.isEmpty(previewPath)) {
                                        File previewFile = new File(previewPath);
                                        previewFile.delete();
                                    }

                                }
                                Log.e("doc page",document.getPageNumber()+" ");
                                document.close();
                                file.delete();
                                new File(tempPath).renameTo(file);

                                pageNumber+= pendingPages.size();
                                String uuid = ""+map.get("uuid");
                                long date = AppUtils.getNetworkTimeMillis();
                                String deliver = AppUtils.formatUtcTimestamp(date);
                                String updated_at = AppUtils.formatTimestampCompact(date);
                                FaxDao.updateFaxPages(db, uuid, pageNumber, updated_at, deliver);
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if(resultCode == 721){
                    // 721 here writes the JPEG at quality 100, clears app.thumbnail after
                    // recycling it and reloads directly with loadPdfPages instead of through the
                    // handler; the app.lastPath preview is left in place.
                    Bitmap thumbnail = app.thumbnail;
                    File filed = new File(appPath+"/"+"temp");

                    if (!filed.exists()){
                        filed.mkdirs();
                    }
                    try {
                        File myFilee = new File(filed, System.currentTimeMillis() + ".jpg");
                        FileOutputStream out = new FileOutputStream(myFilee);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        File file = new File(filePath);
                        String tempPath  =file.getParent()+"/"+"saveTemp.pdf";
                        Document document = new Document(PageSize.A4);
                        PdfCopy copy2 = new PdfSmartCopy(document, new FileOutputStream(tempPath));
                        document.open();
                        PdfReader reader2 = new PdfReader(filePath);
                        copy2.addDocument(reader2);
                        reader2.close();

                        String fileName = filed.getPath()+"/"+System.currentTimeMillis();
                        Document pdfDocument1 = new Document(PageSize.A4);//创建一个PDF文档对象，页面大小为 A4
                        PdfWriter.getInstance(pdfDocument1, new FileOutputStream(fileName));
                        pdfDocument1.open();

                        Image image = Image.getInstance(myFilee.getPath());
                        if (image.getWidth() >= pdfDocument1.getPageSize().getWidth() || image.getHeight() >= pdfDocument1.getPageSize().getHeight()) {
                            image.scaleToFit(pdfDocument1.getPageSize());
                        }
                        image.setAbsolutePosition((pdfDocument1.getPageSize().getWidth() - image.getScaledWidth()) / 2.0f, (pdfDocument1.getPageSize().getHeight() - image.getScaledHeight()) / 2.0f);
                        pdfDocument1.add(image);

                        pdfDocument1.close();

                        PdfReader reader3 = new PdfReader(fileName);
                        copy2.addDocument(reader3);
                        reader3.close();

                        document.close();
                        file.delete();
                        new File(tempPath).renameTo(file);
                        myFilee.delete();
                        File file3 = new File(fileName);
                        if (file3.exists()){
                            file3.delete();
                        }
                        thumbnail.recycle();
                        app.thumbnail = null;

                        pageNumber++;
                        String uuid = ""+map.get("uuid");
                        long date = AppUtils.getNetworkTimeMillis();
                        String deliver = AppUtils.formatUtcTimestamp(date);
                        String updated_at = AppUtils.formatTimestampCompact(date);
                        Log.e("update fax page",""+pageNumber+" ");
                        FaxDao.updateFaxPages(db, uuid, pageNumber, updated_at, deliver);
                        loadPdfPages();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 880:
                // RESULT_OK: the picked items' uri strings are copied from app.cachedItems, which
                // is then cleared; with none picked the method returns.
                if(resultCode == RESULT_OK){
                    ArrayList<String> paths = new ArrayList<>();
                    for (MediaItem item : app.cachedItems) {
                        paths.add(item.uri);
                    }

                    app.clearItems();
                    if (paths.size()<=0){
                        return;
                    }
                    // Several picks go to EditMiltPictureActivity with the add_draft_page action
                    // and the temp folder; its result returns under 801.
                    if (paths.size() > 1) {
                        File storageDir = new File(appPath + "/" + "temp");
                        if (!storageDir.exists()) {
                            storageDir.mkdirs();
                        }
                        Intent editIntent = new Intent(this, EditMiltPictureActivity.class);
                        editIntent.setAction("add_draft_page");
                        editIntent.putExtra("dataType", 0);
                        editIntent.putExtra("data_from", 0);
                        editIntent.putExtra("parent_path", ""+storageDir.getPath());
                        editIntent.putStringArrayListExtra("data", paths);
                        startActivityForResult(editIntent, 801);
                    } else {
                        // One pick is first checked as an image, through the content resolver's
                        // display name and mime_type, or, when no cursor comes back, through the
                        // name of the file at the URI path.
                        Uri originUri = Uri.parse(paths.get(0));
                        if (originUri != null) {
                            String fileName = null;
                            String mimeType = null;
                            Cursor cursor = null;
                            try {
                                ContentResolver resolver = getContentResolver();
                                cursor = resolver.query(originUri, null, null, null, null);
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
                                String path = originUri.getPath();
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        fileName = file.getName();
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(fileName)) {
                                if (fileName.contains("/")) {
                                    // Keeps the last segment with its slash, e.g. a/b.jpg becomes
                                    // /b.jpg; the extension checks still work.
                                    fileName = fileName.substring(fileName.lastIndexOf("/"));
                                }
                                // An image/ mime type passes; otherwise only lower-case .png, .jpg
                                // or .jpeg names do. Anything else is ignored without a message.
                                if ((mimeType != null && mimeType.startsWith("image/")) || fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {

                                    // Activity_Detect is started with app.uri set and lastPath
                                    // cleared; its result comes back as 801.
                                    app.uri = originUri;
                                    app.lastPath = null;
                                    app.isEnabled = false;
                                    Intent cropIntent = new Intent(Activity_Detail.this, Activity_Detect.class);
                                    cropIntent.setAction("add_draft_page");
                                    startActivityForResult(cropIntent, 801);
                                }
                            }
                        }
                    }
                }
                break;
            case 1112:
                // 1112 only rechecks CAMERA and, if granted, opens the camera as the type 3 click
                // does; the result code is not checked.
                if (AppUtils.isPermissionGranted(Activity_Detail.this, "android.permission.CAMERA")) {
                    File storageDir = new File(appPath+"/"+"temp");
                    if (!storageDir.exists()){
                        storageDir.mkdirs();
                    }
                    Intent cameraIntent = IntentFactory.create("add_draft_page");
                    cameraIntent.putExtra("parent_path", storageDir.getPath());
                    cameraIntent.setClass(Activity_Detail.this, Activity_CameraPreview.class);
                    startActivityForResult(cameraIntent, 750);
                }
                break;
            case 3333:
                // After RESULT_OK the prompt runs only when strong biometrics are available; the
                // three failure statuses listed turn the biometrics switch back off, and other
                // statuses leave it as is.
                if (resultCode == RESULT_OK) {
                    switch (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                        case BiometricManager.BIOMETRIC_SUCCESS:
                            Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                            biometricPrompt.authenticate(promptInfo);
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                            Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                            biometricsSwitch.setChecked(false);
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                            biometricsSwitch.setChecked(false);
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                            Log.e("MY_APP_TAG", "No biometric features available on this device.");
                            biometricsSwitch.setChecked(false);
                            break;
                    }
                }
                break;
        }

    }

}
