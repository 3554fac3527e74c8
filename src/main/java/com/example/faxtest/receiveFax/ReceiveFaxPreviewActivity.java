/*
 * Shows a received fax PDF page by page and lets the user lock, delete, print or share it, or copy
 * the sender's number. onCreate reads the local path, page count, local record id and remote fax
 * id from the launching intent, and sets the fax's isClear flag both in the local Faxinfo table
 * and remotely. It then either renders the PDF at once or downloads it on the single background
 * executor and signals loadHandler, which calls loadPdf on the main thread. Clicks on the four
 * bottom bars go through onClick, which updates the local database through FaxDao and pushes
 * changes through AwDbUtils on the same executor. The lock toggle keeps the locked flag, its
 * label, its icon and the record's encoded flag in step.
 */
package com.example.faxtest.receiveFax;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FilePrintAdapter;
import app.adapter.PdfPagerAdapter2;
import app.base.StatusBarActivity;
import app.phaxio.PhaxioClient;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.listener.PasscodeDismissListener;
import app.callbacks.ShowKeyboardListener;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwClearFax;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.phaxio.repositories.FaxRepository;
import com.phaxio.resources.Fax;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReceiveFaxPreviewActivity extends StatusBarActivity implements View.OnClickListener {

    /**
     * Spinner shown only while the PDF is being downloaded; loadHandler hides it again when the
     * download task ends.
     */
    public ContentLoadingProgressBar loadingBar;
    /**
     * Local PDF path from the intent's "path" extra; loadPdf, loadHandler, print and share all
     * read this value, not the download target that onCreate builds from faxId.
     */
    public String filePath;
    /**
     * Page count from the intent, 0 when missing; it drives the page label and the print adapter,
     * while loadPdf counts the pages on its own.
     */
    public int pageCount;
    /**
     * Local record id from the "uuid" extra, -1 when missing; the delete bar acts only for values
     * of 0 or more, and the lock flag is stored against this id.
     */
    public int recordId;
    public TextView pageText;
    public ImageView passcodeIcon;
    public TextView passcodeText;
    public RelativeLayout passcodeLayout;
    public RelativeLayout deleteLayout;
    public RelativeLayout shareLayout;
    public RelativeLayout printLayout;

    /**
     * Set to 1 when onCreate picks the night layout, else 0; later icon and dialog layout choices
     * follow it so they match the layout that was loaded.
     */
    public int themeMode = 0;

    /**
     * True only while the record is treated as encoded with a saved passcode; onClick flips it
     * together with the label, the icon and the database flag.
     */
    public boolean locked = false;
    public ViewPager viewPager;
    public PdfPagerAdapter2 pdfAdapter;
    public SharedPreferences prefs;
    public SQLiteDatabase database;
    /**
     * Single-threaded, so background tasks run one at a time in the order submitted: the isClear
     * upload queued in onCreate always runs before a download queued after it.
     */
    public ExecutorService executor;
    public FaxRepository faxRepository;
    public Toolbar toolbar;
    /**
     * Remote fax id from the "faxid" extra, 0 when missing; it selects the Faxinfo rows to update,
     * the remote record to change and the names of the downloaded files.
     */
    public int faxId;
    //FAX号码
    public String fromNumber;
    /**
     * 1 when the launching screen reports the fax as encoded; read only in onCreate to choose the
     * initial lock state.
     */
    public int encoded = 0;
    /**
     * User id from preferences, an empty string when unset; copied into the remote record when the
     * fax is deleted.
     */
    public String identityId;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * Kept as a field so onActivityResult can switch it off again when biometrics turn out to be
     * unusable.
     */
    public Switch biometricSwitch;
    /**
     * Base data directory; downloads go into its Receive and Thumbnails subfolders.
     */
    public String appDir;
    /**
     * Raw receive time as a yyyyMMddHHmmssSSS string, shown as the toolbar subtitle after
     * formatDate.
     */
    public String receiveDate;
    public String passcodeValue;

    /**
     * Built while the activity is constructed, which happens on the main thread, so handleMessage
     * runs there and loadPdf may touch views. The message content is ignored; the download task
     * sends -1 only as a signal. filePath is checked again because the download may have failed,
     * in which case only the spinner is hidden.
     */
    public Handler loadHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            loadingBar.setVisibility(View.GONE);
            File file = new File(filePath);
            if (file.exists()) {
                loadPdf(filePath);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before any findViewById, the extras must be
        // read before the toolbar and the database update use them, and the click listeners are
        // attached last, once every field they read is set.
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int mode = prefs.getInt("app_theme", 0);
        // The night theme and layout apply only below Android Q and with app_theme equal to 1;
        // from Q on, the normal layout is used whatever the preference says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mode == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.receive_fax_preview_activity_night);
            themeMode = 1;
        } else {
            setContentView(R.layout.receive_fax_preview_activity);
            themeMode = 0;
        }

        Intent intent = getIntent();

        // Each extra falls back to its default when missing: null for strings, 0 for page count,
        // fax id and encoded, and -1 for the record id.
        if (intent != null) {
            filePath = intent.getStringExtra("path");
            pageCount = intent.getIntExtra("pages", 0);
            recordId = intent.getIntExtra("uuid", -1);
            faxId = intent.getIntExtra("faxid", 0);
            intent.getStringExtra("thumbnail");
            fromNumber = intent.getStringExtra("fromNumber");
            encoded = intent.getIntExtra("isEncode", 0);
            receiveDate = intent.getStringExtra("date");
        }
        AppUtils.getFileDataPath(this);
        SharedPreferences tinyFax = this.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        identityId = tinyFax.getString("IdentityId", "");
        appDir = AppUtils.getFileDataPath(this);
        database = new FaxDatabaseHelper(this).getReadableDatabase();
        faxRepository = PhaxioClient.get(this).fax;
        executor = Executors.newSingleThreadExecutor();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(fromNumber);
        Log.e("receive date", receiveDate + " ");
        // formatDate returns null when the string cannot be parsed, which leaves the toolbar
        // without a subtitle.
        if (!TextUtils.isEmpty(receiveDate)) {
            toolbar.setSubtitle(formatDate(receiveDate));
        }

        setSupportActionBar(toolbar);


        loadingBar = findViewById(R.id.loading_pb);
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.actionbar_green), PorterDuff.Mode.MULTIPLY);
        passcodeIcon = findViewById(R.id.psw_iv);
        passcodeText = findViewById(R.id.psw_tv);
        pageText = findViewById(R.id.page_tv);
        viewPager = findViewById(R.id.viewPager);
        passcodeLayout = findViewById(R.id.psw_rl);
        deleteLayout = findViewById(R.id.delete_rl);
        printLayout = findViewById(R.id.print_rl);
        shareLayout = findViewById(R.id.share_rl);

        // Read from the same preferences file as prefs; a missing or empty passcode means the fax
        // cannot start out locked.
        String passcode = tinyFax.getString("pdf_passcode", null);

        // Starts locked only when both hold: the record is marked encoded and a passcode exists.
        // An encoded record with no saved passcode opens unlocked, and its stored flag is not
        // touched here.
        if (encoded == 1 && !TextUtils.isEmpty(passcode)) {
            locked = true;
            passcodeText.setText(getResources().getString(R.string.lock));
            if (themeMode == 1) {
                // lock icon, night theme
                passcodeIcon.setImageResource(2131231613);
            } else {
                // lock icon
                passcodeIcon.setImageResource(2131231612);
            }
        } else {
            locked = false;
            passcodeText.setText(getResources().getString(R.string.unlock));
            if (themeMode == 1) {
                // unlock icon, night theme
                passcodeIcon.setImageResource(2131231614);
            } else {
                // unlock icon
                passcodeIcon.setImageResource(2131231611);
            }
        }

        // Initial label: the page string followed by 1/N, so a five-page fax shows 1/5; N is the
        // intent's page count, and the pager listener refreshes the label while scrolling.
        pageText.setText(getResources().getString(R.string.page) + " " + 1 + "/" + pageCount);

        // Sets isClear, a fresh UTC updateAt and upload 0 on every Faxinfo row whose faxid
        // matches; upload only changes again if the background task below gets through.
        String date = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("isClear", true);
        values.put("updateAt", date);
        values.put("upload", 0);
        String selection = "faxid = ?";
        database.update("Faxinfo", values, selection, new String[]{faxId + ""});
        // Pushes the same isClear change to the remote table with a network-based timestamp.
        // FaxDao.markFaxUploadedByFaxId is reached only if AwDbUtils.clearFax did not throw, and
        // any exception is dropped without logging.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String faxid = "" + ReceiveFaxPreviewActivity.this.faxId;

                String time = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                try {
                    AwClearFax fax = new AwClearFax();
                    fax.setFaxID(faxid);
                    fax.setIsClear(1);
                    fax.setUpdateAt(time);
                    AwDbUtils.clearFax(fax);
                    FaxDao.markFaxUploadedByFaxId(database, faxid, time);
                } catch (Exception e) {
                }

            }
        });

        // A null or empty path skips loading altogether, leaving the pager without an adapter.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // An existing file is rendered at once on the main thread; otherwise the fax is
            // fetched in the background first and the spinner shows meanwhile.
            if (file.exists()) {
                loadPdf(filePath);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both folders are created on demand, because toFile writes into them.
                        File destDir = new File(appDir + "/Receive");
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }

                        File thumDir = new File(appDir + "/Thumbnails");
                        if (!thumDir.exists()) {
                            thumDir.mkdirs();
                        }

                        // Targets are named after faxId, so fax 42 gives Receive/42.pdf and
                        // Thumbnails/42 under appDir; the download is skipped when that PDF
                        // already exists, whatever filePath points to.
                        String path = appDir + "/Receive/" + faxId + ".pdf";
                        String path1 = appDir + "/Thumbnails/" + faxId;
                        try {
                            File file = new File(path);
                            if (!file.exists()) {
                                // Retrieves the fax by id, then writes the full PDF and a small
                                // JPEG thumbnail; an exception at any of these steps lands in the
                                // catch below.
                                Fax fax = faxRepository.retrieve(faxId);
                                fax.file().toFile(path);
                                fax.file().smallJpeg().toFile(path1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Remove a partial file left by a failed download
                            new File(path).delete();
                        }
                        // Sent after success and failure alike, so the spinner is hidden in both
                        // cases.
                        loadHandler.sendEmptyMessage(-1);
                    }
                });
            }
        }

        passcodeLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    public final void loadPdf(String filePath) {
        // Opens the file read-only with Pdfium and gives the open core and document to the pager
        // adapter, together with 1-based page numbers, so a three-page PDF yields 1, 2 and 3.
        int pageNum = 0;
        File pdfFile = new File(filePath);
        // A new adapter on each call, so a second load replaces the pages instead of adding to
        // them.
        pdfAdapter = new PdfPagerAdapter2(ReceiveFaxPreviewActivity.this);
        try {
            ArrayList<Integer> list = new ArrayList<>();
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfiumCore pdfiumCore = new PdfiumCore(this);
            PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);

            pageNum = pdfiumCore.getPageCount(pdfDocument);
            for (int i = 1; i <= pageNum; i++) {
                list.add(i);
            }
            pdfAdapter.pdfiumCore = pdfiumCore;
            pdfAdapter.pdfDocument = pdfDocument;
            pdfAdapter.pageNumbers.clear();
            pdfAdapter.pageNumbers.addAll(list);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
        viewPager.setAdapter(pdfAdapter);
        // The label changes during scrolling, so it follows the page being dragged, and it divides
        // by the intent's pageCount rather than the count Pdfium reported.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageText.setText(getResources().getString(R.string.page) + " " + (position + 1) + "/" + pageCount);
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 格式化日期
     *
     * @param date 待格式化的UTC日期
     * @return 格式化后的日期，解析失败时返回 null
     */

    private String formatDate(String date) {
        // Reads a yyyyMMddHHmmssSSS string in a zero-offset zone and writes it as MM/dd/yyyy HH:mm
        // in the device's default zone, since the output format is given no zone; seconds and
        // milliseconds are dropped.
        String datestr = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
        Date sdfDate = null;
        try {
            sdfDate = sdf.parse(date);
            SimpleDateFormat simpleformat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
            datestr = simpleformat.format(sdfDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datestr;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_copy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both handled items still fall through to the superclass call, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_copy:
                // Puts the sender's number on the clipboard as plain text and confirms with a long
                // toast.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", fromNumber);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "The fax number has been copied.", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the four bottom bars; any other view is ignored.
        switch (v.getId()) {
            case R.id.psw_rl:
                // Unlocking asks for no passcode here: it clears the flag, swaps label and icon
                // for the theme, and stores 0 as the encoded flag of the local record.
                if (locked) {
                    locked = false;
                    passcodeText.setText(getResources().getString(R.string.unlock));
                    if (themeMode == 1) {
                        // unlock icon, night theme
                        passcodeIcon.setImageResource(2131231614);
                    } else {
                        // unlock icon
                        passcodeIcon.setImageResource(2131231611);
                    }
                    FaxDao.setFaxEncoded(database, recordId + "", 0);
                    Toast.makeText(this, R.string.psw_close, Toast.LENGTH_LONG).show();
                } else {
                    // With no passcode saved yet, a dialog asks for one; with one saved, the fax
                    // is locked straight away in the else branch.
                    String existingPassode = prefs.getString("pdf_passcode", null);
                    if (TextUtils.isEmpty(existingPassode)) {
                        String recordUUID = recordId + "";

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ReceiveFaxPreviewActivity.this);
                        View dialogLayout = null;
                        // The night or day dialog layout follows themeMode, matching the
                        // activity's own layout.
                        if (themeMode == 1) {
                            dialogLayout = LayoutInflater.from(ReceiveFaxPreviewActivity.this)
                                    .inflate(R.layout.dialog_passcode_night, null);
                        } else {
                            dialogLayout = LayoutInflater.from(ReceiveFaxPreviewActivity.this)
                                    .inflate(R.layout.dialog_passcode, null);
                        }
                        LinearLayout contentLayout = dialogLayout.findViewById(R.id.content_ll);
                        TextView titleView = dialogLayout.findViewById(R.id.title_tv);
                        RelativeLayout codeLayout = dialogLayout.findViewById(R.id.code_ll);
                        View point1 = dialogLayout.findViewById(R.id.point_1);
                        View point2 = dialogLayout.findViewById(R.id.point_2);
                        View point3 = dialogLayout.findViewById(R.id.point_3);
                        View point4 = dialogLayout.findViewById(R.id.point_4);
                        EditText editPassword = dialogLayout.findViewById(R.id.psw_et);
                        RelativeLayout biomRl = dialogLayout.findViewById(R.id.biom_rl);
                        biometricSwitch = dialogLayout.findViewById(R.id.biom_sw);

                        builder.setView(dialogLayout);
                        builder.setNegativeButton(R.string.cancel, null);

                        BiometricManager biometricManager = BiometricManager.from(this);
                        int canAuthenticate;
                        // On Q and below only weak biometrics are checked; above Q a device PIN,
                        // pattern or password also counts as a way to authenticate.
                        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                        } else {
                            canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                        }
                        // Only a usable authenticator shows the biometric row and adds a Done
                        // button, whose null listener just closes the dialog; the other listed
                        // results only log, and unlisted ones such as none enrolled do nothing.
                        switch (canAuthenticate) {
                            case BiometricManager.BIOMETRIC_SUCCESS:
                                Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                                biomRl.setVisibility(View.VISIBLE);
                                builder.setPositiveButton(R.string.done, null);
                                break;
                            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                                break;
                            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                                break;
                        }

                        Dialog dialog = builder.create();
                        dialog.show();

                        // Resize mode lets the dialog shrink above the soft keyboard instead of
                        // being covered by it; getWindow can return null, hence the check.
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }

                        // Opens the keyboard through AppUtils' delayed call, and a tap on the
                        // content area opens it again.
                        AppUtils.showKeyboardDelayed(editPassword);

                        contentLayout.setOnClickListener(new ShowKeyboardListener(editPassword));

                        dialog.setOnDismissListener(new PasscodeDismissListener(this));

                        // The watcher receives the four dot views, the input, the title, the
                        // record id as text, the biometric row, the dialog and the code area, so
                        // passcode entry is handled outside this class.
                        PasscodeTextWatcher textWatcher = new PasscodeTextWatcher(
                                this,
                                point1,
                                point2,
                                point3,
                                point4,
                                editPassword,
                                titleView,
                                recordUUID,
                                biomRl,
                                dialog,
                                codeLayout);
                        editPassword.addTextChangedListener(textWatcher);
                        // The switch listener gets the code area and the input so it can act on
                        // them when biometrics are toggled.
                        biometricSwitch.setOnCheckedChangeListener(new BiometricToggleListener(this, codeLayout, editPassword));

                    } else {
                        try {
                            // A passcode already exists, so only the record's encoded flag changes
                            // to 1, along with the label and the themed icon.
                            locked = true;

                            FaxDao.setFaxEncoded(database, recordId + "", 1);
                            passcodeText.setText(getResources().getString(R.string.lock));

                            if (themeMode == 1) {
                                // lock icon, night theme
                                passcodeIcon.setImageResource(2131231613);
                            } else {
                                // lock icon
                                passcodeIcon.setImageResource(2131231612);
                            }
                            Toast.makeText(this, R.string.doc_locked_notice, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.delete_rl:
                // recordId is -1 when the intent carried no uuid; the delete bar then does
                // nothing.
                if (recordId >= 0) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ReceiveFaxPreviewActivity.this);
                    builder.setMessage(R.string.delete_doc_txt);
                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The local row is marked deleted right away, before the background
                            // sync is queued.
                            String deleteTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                            FaxDao.markFaxDeletedByUuid(database, recordId, deleteTime);

                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the executor after any earlier tasks; it rebuilds
                                    // the full remote record from the local row, marks it for the
                                    // trash and uploads it.
                                    int recordUUID = recordId;
                                    String identityId = ReceiveFaxPreviewActivity.this.identityId;

                                    Cursor cursor = FaxDao.queryFaxByUuid(database, recordUUID);
                                    // An unknown uuid gives an empty cursor, so nothing is
                                    // uploaded; the cursor is closed in both cases.
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        // Column indices follow the column order of the cursor
                                        // from FaxDao.queryFaxByUuid; indices 0, 21, 22, 24 and 25
                                        // are not copied, and a change in that order would put
                                        // values into the wrong fields.
                                        String date = cursor.getString(1);
                                        int pages = cursor.getInt(2);
                                        int cost = cursor.getInt(3);
                                        String toName = cursor.getString(4);
                                        int hasCover = cursor.getInt(5);
                                        int faxStatus = cursor.getInt(6);
                                        String comment = cursor.getString(7);
                                        String subject = cursor.getString(8);
                                        String path = cursor.getString(9);
                                        String toNumber = cursor.getString(10);
                                        String areaCode = cursor.getString(11);
                                        String faxid = cursor.getString(12);
                                        String fromname = cursor.getString(13);
                                        String fromnumber = cursor.getString(14);
                                        String email = cursor.getString(15);
                                        int isInterfax = cursor.getInt(16);
                                        int isClear = cursor.getInt(17);
                                        String thumbnail = cursor.getString(18);
                                        int infolder = cursor.getInt(19);
                                        String notice = cursor.getString(20);
                                        int isdelete = cursor.getInt(23);
                                        String error = cursor.getString(26);
                                        String folderId = cursor.getString(27);
                                        AwFaxTable updateData = new AwFaxTable();
                                        updateData.setFaxID(faxid);
                                        updateData.setUserID(identityId);
                                        updateData.setDate(date);
                                        updateData.setPages(pages);
                                        updateData.setCost(cost);
                                        updateData.setToName(toName);
                                        updateData.setHasCover(hasCover);
                                        updateData.setStatus(faxStatus);
                                        updateData.setComment(comment);
                                        updateData.setSubject(subject);
                                        updateData.setPath(path);
                                        Log.e("receive path?>>>>>>>", path + " ");
                                        updateData.setToNumber(toNumber);
                                        updateData.setAreaCode(areaCode);
                                        updateData.setFromName(fromname);
                                        updateData.setFromNumber(fromnumber);
                                        updateData.setEmail(email);
                                        updateData.setIsInterfax(isInterfax);
                                        updateData.setIsClear(isClear);
                                        updateData.setThumbnail(thumbnail);
                                        updateData.setInFolder(infolder);
                                        updateData.setNotice(notice);
                                        updateData.setFolderID(folderId);
                                        updateData.setError(error);
                                        updateData.setIsDelete(isdelete);
                                        // Type 0 and toTrash 1 are fixed values on this path,
                                        // whatever the local row holds.
                                        updateData.setType(0);
                                        updateData.setToTrash(1);
                                        String update = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                                        updateData.setUpdateAt(update);
                                        // markFaxUploaded runs only if insertFax and both number
                                        // parses succeed; otherwise the exception is printed and
                                        // the row keeps only its local delete mark.
                                        try {
                                            AwDbUtils.insertFax(updateData);
                                            FaxDao.markFaxUploaded(database, Long.parseLong(recordUUID + ""), Long.parseLong(update));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    cursor.close();
                                }
                            });
                            // The result and finish do not wait for the upload; finishing the
                            // activity does not cancel the task already queued on the executor.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);

                    builder.create().show();
                }
                break;
            case R.id.print_rl:
                // Hands filePath and the intent's pageCount to FilePrintAdapter; the system print
                // dialog takes over from there.
                PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
                FilePrintAdapter printAdapter = new FilePrintAdapter(this, filePath, pageCount);
                String jobName = getResources().getString(R.string.print_job);
                printManager.print(jobName, printAdapter, null);
                break;
            case R.id.share_rl:
                // Collects one URI per file: a directory path shares each child, a file path
                // shares the file itself, and a missing path leaves the list empty while the
                // chooser still opens.
                ArrayList<Uri> uriArrayList = new ArrayList<>();
                File receiveFile = new File(filePath);
                if (receiveFile.exists()) {
                    // From Android N, handing file URIs to another app throws
                    // FileUriExposedException, so content URIs from the FileProvider whose
                    // authority is the package name plus .fileprovider are used instead.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (receiveFile.isDirectory()) {
                            File[] listFiles = receiveFile.listFiles();
                            if (listFiles != null) {
                                for (File file : listFiles) {
                                    Uri shareUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                                    uriArrayList.add(shareUri);
                                }
                            }
                        } else {
                            Uri shareUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", receiveFile);
                            uriArrayList.add(shareUri);
                        }
                    } else {
                        // Below N, plain file URIs are used, and only a regular file is added,
                        // whereas the N branch adds any path that is not a directory.
                        if (receiveFile.isDirectory()) {
                            File[] listFiles = receiveFile.listFiles();
                            if (listFiles != null) {
                                for (File file : listFiles) {
                                    Uri shareUri = Uri.fromFile(file);
                                    uriArrayList.add(shareUri);
                                }
                            }
                        } else if (receiveFile.isFile()) {
                            Uri shareUri = Uri.fromFile(receiveFile);
                            uriArrayList.add(shareUri);
                        }
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                    shareIntent.setType("application/pdf");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    // The grant flags let the receiving app open the content URIs; the older
                    // branch shares file URIs and sets no flags.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Request code 700 has no case in onActivityResult, so the chooser's result is
                    // ignored.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), 700);

                } else {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("application/pdf");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), 700);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Handles only request 3333 with RESULT_OK, which is -1; any other request, the share
        // chooser included, is only passed to the superclass.
        if (req == 3333 && res == -1) {
            BiometricManager biometricManager = BiometricManager.from(this);
            // Only strong biometrics count here, a stricter check than the one made before the
            // dialog; biometricPrompt and promptInfo must already be set when it succeeds, each of
            // the three listed failures turns the switch back off, and any other result leaves it
            // as it is.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.e("MY_APP_TAG", "App can authenticate using biometrics.");
                    biometricPrompt.authenticate(promptInfo);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    biometricSwitch.setChecked(false);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    biometricSwitch.setChecked(false);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    biometricSwitch.setChecked(false);
                    break;
            }
        }
    }
}
