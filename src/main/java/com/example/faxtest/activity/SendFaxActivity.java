/*
 * Builds one outgoing fax on a single screen and hands it off for sending. Documents from intent
 * extras, local broadcasts and activity results all go through addDocument into docList, where
 * each entry is either a picture page or one page of a PDF. refreshPages and updateDocViews then
 * recompute the count, the empty view and whether send is enabled. Every send path runs checkSend;
 * saveFax then merges the cover and pages into one PDF and stores or updates a Faxinfo row, and
 * sendFax either runs SendFaxTask now or sets an alarm. Billing, consent and a server probe start
 * in onCreate and report back through listeners and the main-thread handler.
 */
package com.example.faxtest.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Welcome;
import com.example.faxtest.MyApplication;
import com.example.faxtest.view.ClearEditText;
import com.example.receiver.AlarmReceiver;
import com.google.ads.consent.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.CountryCodeAdapter;
import app.adapter.DocumentPageAdapter;
import app.adapter.RecipientSearchAdapter;
import app.base.ClearFaxDialogListener;
import app.base.ConsentUpdateListener2;
import app.base.ContactsPermissionClickListener;
import app.base.CountryPopupItemClickListener;
import app.base.FaxDeleteListener;
import app.base.FaxDialogActionListener;
import app.base.FaxFocusListener;
import app.base.NewFaxNameFocusListener;
import app.base.PopupToggleClickListener;
import app.base.RecipientItemClickListener;
import app.base.SearchTextListener;
import app.base.SendFaxActionListener;
import app.base.SendFaxClickListener;
import app.base.SendFaxConfirmListener;
import app.base.SendFaxEventListener;
import app.base.SendFaxResultListener;
import app.base.SendFaxStateListener;
import app.base.PurchaseRestoreListener;
import app.base.ServerConnectThread;
import app.base.SubscribeLimitListener;
import app.base.SubscriptionRefreshListener;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingClientImpl;
import app.billing.ConsumeParams;
import app.db.FaxDao;
import app.db.FaxDatabaseHelper;
import app.model.PdfRenderState;
import app.net.ServerInfo;
import app.send.SendFaxTask;
import app.util.AppUtils;
import billing.verify.NoOpPurchaseUpdateListener;
import broadcast.LocalBroadcastHelper;

/**
 * Compose and send a fax: the recipient (country code, number, name, recent recipients, contacts),
 * the pages (documents arriving from the scanner, album, files and cloud pickers), an optional
 * cover page, and sending now, on a schedule or with a reminder.
 */
public class SendFaxActivity extends AppCompatActivity {
    /**
     * The idle value of sendStatus, restored by resetSendState.
     */
    public static final int DEFAULT_STATE = 0;
    /** Pages a user without a subscription may put into one fax. */
    public static final int PAGE_LIMIT = 30;
    /** Send modes of sendFax. */
    public static final int MODE_NOW = 0, MODE_SCHEDULE = 1, MODE_REMIND = 2;

    /** Country of each entry of CountryCodeAdapter, for number formatting. */
    public static final String[] COUNTRY_ISO = {"US", "CA", "GB", "JP", "FR", "DE", "AR", "BR", "IL", "IN", "PT",
            "IT", "HK", "PR", "AU", "CN", "AT", "BE", "DK", "GR", "IE", "LU", "NL", "NO", "RO", "ES", "ZA", "SE", "JE", "CH"};

    // recipient
    public ClearEditText faxNumberEdit;
    public EditText recipientNameEdit;
    public TextView countryCodeText;
    public ImageView countryFlagImage;
    /**
     * Dial code as digits without a plus sign; starts as 1 with countryIndex 0, and setCountryCode
     * and onCountrySelected keep countryIndex, areaCode and the number formatter in step with it.
     */
    public String countryCode = "1";
    public String areaCode = "1";
    public int countryIndex = 0;
    /**
     * Filled in onCreate from the adapter's dial codes in the same order, so a position here is
     * also a position in the popup and in numberFormats; indexOf returns the first entry for a
     * code that several entries share.
     */
    public List<Integer> countryCodes = new ArrayList<>();
    /**
     * The same array object as COUNTRY_ISO; numberFormats[countryIndex] is the region handed to
     * the number field's formatter.
     */
    public String[] numberFormats = COUNTRY_ISO;
    public CountryCodeAdapter countryAdapter;
    public PopupWindow countryPopup;
    public PopupWindow recipientPopup;
    public AlertDialog dmaDialog;
    public View countryAnchor;
    public RecipientSearchAdapter recipientAdapter;
    public View suggestionView;
    public View clearButton;

    // pages
    public ArrayList<PdfRenderState> docList = new ArrayList<>();
    public DocumentPageAdapter pageAdapter;
    public RecyclerView pageList;
    /**
     * Position in docList of the page being worked on, or -1; the add_signature broadcast replaces
     * the document found at this position.
     */
    public int selectedDoc = -1;
    public int pageCount = 0;
    public boolean isLoadingDocs = false;
    public boolean isExpanded = false;
    /**
     * Cleared by addImage, and by addPdf only when all of a PDF's pages fit.
     */
    public boolean docsUnchanged = true;
    public String docSaveDir;
    public String downloadDir;
    public Comparator<String> menuComparator = String::compareTo;
    public TextView pageCountText;

    // cover
    public boolean hasCover = false;
    public String coverName, coverPhone, coverEmail, coverSubject, coverComment, coverNotice;

    // schedule and remind
    public Calendar selectedCalendar = Calendar.getInstance();
    public long selectedTimeMillis = System.currentTimeMillis();
    public long remindTime = 0L;
    public int remindType = 0;
    public View remindLayout;
    public TextView remindText;

    // sending
    public String faxId;
    public String callerId;
    public int sendStatus = 0;
    public int elapsedTime = 0;
    public View confirmBar;
    public View emptyView;
    public Dialog progressDialog;
    public ArrayList<String> selectedFiles = new ArrayList<>();
    public boolean canSend = false;
    /**
     * Set by sendFax while a fax is being sent now; while it is true, updateDocViews keeps the
     * send button disabled, and resetSendState clears it.
     */
    public boolean sendLocked = false;
    public boolean hasContent = false;
    public String inputText;
    public String senderName;
    public String recipientNumber;
    public Button sendButton;
    /**
     * Bound to the main looper (see SendHandler), so messages and runnables posted from background
     * threads run on the UI thread.
     */
    public Handler handler = new SendHandler(this);
    /**
     * One worker thread: every SendFaxTask started from this screen runs on it, one after another.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Set when this screen opened a stored fax (draft or resend): its Faxinfo uuid. */
    public long draftUuid = -1;

    // billing: the send plans' prices for the upgrade offer, and bought plans still to acknowledge
    public BillingClientImpl billingManager;
    /**
     * Send-plan product ids from resources; handlePurchase acts only on purchases whose first
     * product is in this list.
     */
    public List<String> subscriptionSkus;
    public SkuDetails mainSkuDetails;
    public String mainPrice = "";
    public String otherPrice = "";

    public SharedPreferences prefs;
    public SQLiteDatabase database;
    public FirebaseAnalytics analytics;
    public int themeMode = 0;
    /**
     * Registered in onCreate for six local actions and unregistered in onDestroy.
     */
    public final BroadcastReceiver docReceiver = new DocReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // has_subscribed and credits are read from these preferences at each check instead of
        // being cached on the screen.
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        database = new FaxDatabaseHelper(this).getWritableDatabase();
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.send_fax_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Pages this screen copies or saves (picked pictures and PDFs, scans, built fax PDFs) go
        // to sendDoc; mkdirs creates both folders on first use and does nothing when they already
        // exist.
        docSaveDir = AppUtils.getFileDataPath(this) + "/sendDoc";
        downloadDir = AppUtils.getFileDataPath(this) + "/download";
        new File(docSaveDir).mkdirs();
        new File(downloadDir).mkdirs();

        faxNumberEdit = findViewById(R.id.fax_number_et);
        recipientNameEdit = findViewById(R.id.recipient_name_et);
        countryCodeText = findViewById(R.id.country_code_tv);
        countryFlagImage = findViewById(R.id.country_flag_iv);
        countryAnchor = findViewById(R.id.country_ll);
        clearButton = findViewById(R.id.clear_iv);
        pageList = findViewById(R.id.page_rv);
        pageCountText = findViewById(R.id.page_count_tv);
        sendButton = findViewById(R.id.send_bt);
        confirmBar = findViewById(R.id.confirm_bar);
        emptyView = findViewById(R.id.empty_view);
        remindLayout = findViewById(R.id.remind_ll);
        remindText = findViewById(R.id.remind_tv);

        // country codes
        countryAdapter = new CountryCodeAdapter(this, themeMode);
        // countryCodes must be filled before readIntent runs, because setCountryCode looks codes
        // up in it.
        for (int code : countryAdapter.dialCodes) {
            countryCodes.add(code);
        }
        countryPopup = new PopupWindow(this);
        ListView countryListView = new ListView(this);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener(new CountryPopupItemClickListener(this));
        countryPopup.setContentView(countryListView);
        // The popup size is given in dp and converted to pixels for this display.
        countryPopup.setHeight(AppUtils.dpToPx(this, 298));
        countryPopup.setWidth(AppUtils.dpToPx(this, 230));
        countryPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        countryPopup.setOutsideTouchable(true);
        countryAnchor.setOnClickListener(new PopupToggleClickListener(this));

        // number and name
        faxNumberEdit.areaCode = numberFormats[countryIndex];
        faxNumberEdit.setWatch(numberFormats[countryIndex]);
        faxNumberEdit.formatEnabled = true;
        faxNumberEdit.setTextChangeListener(new SearchTextListener(this));
        faxNumberEdit.setOnFocusChangeListener(new FaxFocusListener(this));
        recipientNameEdit.setOnFocusChangeListener(new NewFaxNameFocusListener(this));
        clearButton.setOnClickListener(v -> faxNumberEdit.setText(""));
        recipientAdapter = new RecipientSearchAdapter(this);
        recipientAdapter.listener = new SendFaxEventListener(this);
        // earlier recipients whose numbers match the typed digits (searchRecipients), listed in a
        // popup under the number; a tap fills the recipient in
        suggestionView = LayoutInflater.from(this).inflate(R.layout.recipient_suggestions, null);
        ListView suggestionList = (ListView) suggestionView;
        suggestionList.setAdapter(recipientAdapter);
        suggestionList.setOnItemClickListener(new RecipientItemClickListener(this));
        // Full width under the number field and as tall as its rows; touching outside closes it.
        recipientPopup = new PopupWindow(suggestionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recipientPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        recipientPopup.setOutsideTouchable(true);
        findViewById(R.id.history_iv).setOnClickListener(v -> openHistory());
        findViewById(R.id.contact_iv).setOnClickListener(v -> pickContact());

        // pages
        // the screens that open a page (ShowPdfActivity, EditDocActivity) read the list here
        model.PageStore.getInstance().pages = docList;
        pageAdapter = new DocumentPageAdapter(this, themeMode);
        pageAdapter.pageAction = new SendFaxActionListener(this);
        pageAdapter.actionListener = new SendFaxResultListener(this);
        pageAdapter.itemSource = new SendFaxStateListener(this);
        // Three page thumbnails per row.
        pageList.setLayoutManager(new GridLayoutManager(this, 3));
        pageList.setAdapter(pageAdapter);
        findViewById(R.id.delete_pages_bt).setOnClickListener(v -> showDeleteDialog());

        // send, schedule, remind
        sendButton.setOnClickListener(v -> confirmSend());
        findViewById(R.id.schedule_bt).setOnClickListener(new SendFaxClickListener(this));
        // Tapping the shown reminder asks whether to clear it; only the positive button acts.
        remindLayout.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.send_clear_remind)
                .setNegativeButton(R.string.cancel, new SendFaxCancelClickListener())
                .setPositiveButton(R.string.send_ok, new ClearFaxDialogListener(this))
                .create().show());

        // add_doc_pdf, add_doc_pic, add_auto_pic and add_signature add pages in DocReceiver; the
        // two refresh actions reach only its final refreshPages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_doc_pdf");
        filter.addAction("add_doc_pic");
        filter.addAction("add_auto_pic");
        filter.addAction("add_signature");
        filter.addAction("refresh_doc_list");
        filter.addAction("refresh_list_finish");
        LocalBroadcastHelper.getInstance(this).registerReceiver(docReceiver, filter);

        // Must come after every view, the country list and the page adapter are set up, since
        // reading the extras fills the fields and adds pages.
        readIntent(getIntent());
        updateDocViews();

        // Billing: once connected, the send plans' prices are read (SubscriptionRefreshListener).
        subscriptionSkus = Arrays.asList(getResources().getStringArray(R.array.iab_sub_sku));
        billingManager = new BillingClientImpl(this, new NoOpPurchaseUpdateListener());
        billingManager.startConnection(new SubscriptionRefreshListener(this));

        // Is the fax server reachable? (handler message 1 or 2)
        new ServerConnectThread(this).start();

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[]{Activity_Welcome.CONSENT_PUBLISHER_ID},
                new ConsentUpdateListener2(this, consentInformation));
    }

    @Override
    public void onDestroy() {
        // Stops page broadcasts from reaching a screen that is going away, then closes the billing
        // connection opened in onCreate.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(docReceiver);
        billingManager.endConnection();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The broadcast that came with this intent has already added the pages.
        if (intent.getAction() == null) {
            readIntent(intent);
        }
    }

    /**
     * Extras of the screens that open this one: a stored fax, its files, or one PDF path. A stored
     * fax without files brings its own file; a draft (status 3) not opened to resend is sent as
     * itself, any other stored fax is sent as a new fax.
     */
    public void readIntent(Intent intent) {
        // A null intent adds nothing and skips refreshPages.
        if (intent == null) {
            return;
        }
        Object data = intent.getSerializableExtra("faxData");
        ArrayList<String> files = intent.getStringArrayListExtra("files");
        if (data instanceof Map) {
            Map faxData = (Map) data;
            // Each field is optional and is read with toString, so a number stored as an Integer
            // still works; a missing key leaves that field as it was.
            String number = faxData.get("number") == null ? null : faxData.get("number").toString();
            String code = faxData.get("areaCode") == null ? null : faxData.get("areaCode").toString();
            String name = faxData.get("recipient") == null ? null : faxData.get("recipient").toString();
            // An empty code keeps the current country; otherwise setCountryCode strips a plus sign
            // and moves the flag and the format with it.
            if (!TextUtils.isEmpty(code)) {
                setCountryCode(code);
            }
            if (number != null) {
                faxNumberEdit.setText(number);
            }
            if (name != null) {
                recipientNameEdit.setText(name);
            }
            Object uuid = faxData.get("uuid");
            // The status is compared as text, so a stored 3 counts whether it is a number or the
            // string "3"; with reSend true, draftUuid stays -1 and saveFax inserts a new row.
            if (uuid != null && !intent.getBooleanExtra("reSend", false) && "3".equals("" + faxData.get("status"))) {
                try {
                    // An id that is not a number leaves draftUuid at -1 and faxId untouched, so
                    // the fax is saved as a new one.
                    draftUuid = Long.parseLong(uuid.toString());
                    faxId = uuid.toString();
                } catch (NumberFormatException e) {
                    draftUuid = -1;
                }
            }
            Object remind = faxData.get("remindTime");
            // Only a Long above zero counts; a reminder stored as another number type is not
            // shown.
            if (remind instanceof Long && (Long) remind > 0) {
                remindTime = (Long) remind;
                showRemindTime();
            }
            // A files list in the extras takes the place of the stored fax's own path.
            if (files == null && faxData.get("path") != null) {
                files = new ArrayList<>();
                files.add(faxData.get("path").toString());
            }
        }
        if (files != null) {
            for (String file : files) {
                addDocument(file);
            }
        }
        // A single path extra is added as well, after any files.
        String path = intent.getStringExtra("path");
        if (path != null) {
            addDocument(path);
        }
        refreshPages();
    }

    // ------------------------------------------------------------------ recipient

    public void setCountryCode(String code) {
        // Example: "+44 " becomes "44". Code 1 always selects entry 0, any other code the first
        // entry with that dial code, and an unknown or non-numeric code falls back to entry 0.
        countryCode = code.replace("+", "").trim();
        if ("1".equals(countryCode)) {
            countryIndex = 0;
        } else {
            try {
                countryIndex = Math.max(0, countryCodes.indexOf(Integer.parseInt(countryCode)));
            } catch (NumberFormatException e) {
                countryIndex = 0;
            }
        }
        onCountrySelected();
    }

    /** After a country is picked: the code label, the flag and the number's format follow it. */
    public void onCountrySelected() {
        // Unlike setCountryCode, this keeps countryIndex when the code is 1 or not in the list, so
        // for code 1 whichever entry the caller set stays selected.
        areaCode = countryCode;
        int index;
        try {
            index = countryCodes.indexOf(Integer.parseInt(countryCode));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (!"1".equals(countryCode) && index >= 0) {
            countryIndex = index;
        }
        countryCodeText.setText("+" + countryCode);
        // Flag, prefix label and formatter all read countryIndex, so they always show the same
        // entry.
        countryFlagImage.setImageResource(countryAdapter.getFlagResource(countryIndex));
        faxNumberEdit.areaCode = numberFormats[countryIndex];
        faxNumberEdit.setWatch(numberFormats[countryIndex]);
        faxNumberEdit.formatEnabled = true;
    }

    /**
     * As the number is typed: earlier faxes' recipients (country code, number, name) whose numbers
     * hold the typed digits, newest first, one row per code and number.
     */
    public void searchRecipients() {
        // Example: typing "(212) 555" searches for "212555" anywhere in the stored numbers. Empty
        // input clears the rows and closes the popup.
        String digits = getNumberDigits();
        recipientAdapter.rows.clear();
        if (digits.length() > 0) {
            // In SQLite, "is not 1" also lets NULL through, so rows without those flags set count;
            // status 0 rows are left out. Grouping by tittle (the stored country code, see
            // saveFax) and number gives one row per recipient, and max(date) orders them by their
            // latest fax.
            Cursor cursor = database.rawQuery("select number, tittle, recipient, max(date) from Faxinfo"
                    + " where isDelete is not 1 and toTrash is not 1 and status is not 0 and number like ?"
                    + " group by tittle, number order by max(date) desc", new String[]{"%" + digits + "%"});
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                row.put("number", cursor.getString(0));
                row.put("title", cursor.getString(1));
                row.put("recipient", cursor.getString(2));
                // Rows go straight into the adapter's list, which was cleared above, so each
                // search replaces the previous one.
                recipientAdapter.rows.add(row);
            }
            cursor.close();
        }
        recipientAdapter.notifyDataSetChanged();
        if (recipientAdapter.rows.isEmpty()) {
            recipientPopup.dismiss();
        } else if (faxNumberEdit.isAttachedToWindow()) {
            suggestionView.setVisibility(View.VISIBLE);
            if (!recipientPopup.isShowing()) {
                recipientPopup.showAsDropDown(faxNumberEdit);
            }
        }
    }

    public void openHistory() {
        // HistoryActivity gets what has been typed so far; its answer arrives in onActivityResult
        // with result code 600.
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("areaCode", countryCode);
        intent.putExtra("faxNum", getNumberDigits());
        intent.putExtra("recipient", recipientNameEdit.getText().toString());
        startActivityForResult(intent, 600);
    }

    /** Picking a contact needs READ_CONTACTS (request 230); a refusal explains and asks again. */
    public void pickContact() {
        // If the permission is already granted, the contacts picker (607) opens at once; otherwise
        // the explanation dialog's allow button leads to the request that
        // onRequestPermissionsResult handles.
        if (checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 607);
            return;
        }
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.send_permission_dialog, null);
        dialog.setContentView(view);
        view.findViewById(R.id.allow_bt).setOnClickListener(new ContactsPermissionClickListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 230 with a grant opens the picker; a refusal or an empty result does
        // nothing here.
        if (requestCode == 230 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 607);
        }
    }

    /** The number as digits only: spaces, dashes and parentheses dropped. */
    public String getNumberDigits() {
        if (faxNumberEdit.getText() == null) {
            return "";
        }
        // Example: " (212) 555-1234" becomes "2125551234"; other characters, such as a plus sign,
        // are kept, and isValidNumber then rejects them.
        return faxNumberEdit.getText().toString().trim().replace(" ", "").replace("-", "")
                .replace("(", "").replace(")", "");
    }

    /** A country code and a fax number, both digits (the provider checks the rest). */
    public static boolean isValidNumber(String countryCode, String number) {
        // Both must be non-empty and digits only: "44" with "2071234567" passes, while "+44"
        // fails.
        return !TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(number)
                && countryCode.matches("[0-9]+") && number.matches("[0-9]+");
    }

    // ------------------------------------------------------------------ pages

    /** A document by its path: a PDF adds each of its pages, a picture one page. */
    public void addDocument(String path) {
        // A null path or missing file is ignored without a message. Only the lower-cased extension
        // is tested, so "SCAN.PDF" is read as a PDF and anything else, whatever its content, as a
        // picture.
        if (path == null || !new File(path).exists()) {
            return;
        }
        if (path.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            addPdf(path);
        } else {
            addImage(path);
        }
    }

    public void addPdf(String path) {
        try {
            // One PdfiumCore and one opened document are shared by all the pages of this file;
            // each page entry records only its 1-based number in currentPage.
            PdfiumCore core = new PdfiumCore(this);
            PdfDocument document = core.newDocument(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            int count = core.getPageCount(document);
            for (int i = 0; i < count; i++) {
                // Stops at the first page that does not fit, and pages already added stay: with 28
                // pages listed and no subscription, a 5-page PDF adds its first two, then the
                // limit dialog shows.
                if (!roomForPage()) {
                    return;
                }
                PdfRenderState state = new PdfRenderState();
                // pageCount 0 marks a PDF page; buildFaxPdf treats only pageCount 1 as a picture.
                state.pageCount = 0;
                state.title = path;
                state.path = path;
                state.currentPage = i + 1;
                state.core = core;
                state.document = document;
                docList.add(state);
            }
            docsUnchanged = false;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.send_file_error, Toast.LENGTH_LONG).show();
        }
    }

    public void addImage(String path) {
        if (!roomForPage()) {
            return;
        }
        PdfRenderState state = new PdfRenderState();
        state.pageCount = 1;
        state.title = path;
        state.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes the preview at a quarter of each side, so 4000x3000 becomes
        // 1000x750; imagePdf reads the full file again when the fax is built.
        options.inSampleSize = 4;
        state.pageBitmap = BitmapFactory.decodeFile(path, options);
        state.enabled = true;
        docList.add(state);
        docsUnchanged = false;
    }

    /** Adds a scanned picture held in memory (the single-page scan) as a page file. */
    public void addBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Named by the current millisecond and saved as JPEG at quality 90; if writing fails, no
        // page is added.
        File file = new File(docSaveDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        addImage(file.getPath());
    }

    /**
     * Without a subscription a fax holds at most PAGE_LIMIT pages; one more shows the upgrade
     * offer.
     */
    public boolean roomForPage() {
        // Example: with 29 pages one more is allowed, with 30 it is refused; subscribers always
        // pass.
        if (prefs.getBoolean("has_subscribed", false) || docList.size() < PAGE_LIMIT) {
            return true;
        }
        showPageLimitDialog();
        return false;
    }

    public Dialog pageLimitDialog;

    public void showPageLimitDialog() {
        // Several refusals in a row, such as one per file of a multi-file intent, open only one
        // dialog while it is showing.
        if (pageLimitDialog != null && pageLimitDialog.isShowing()) {
            return;
        }
        analytics.logEvent("tap_newfax_pagelimit", null);
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.send_page_limit_dialog, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.page_limit_tv)).setText(getString(R.string.send_page_limit, PAGE_LIMIT));
        view.findViewById(R.id.not_now_bt).setOnClickListener(v -> dialog.dismiss());
        // The upgrade path goes through SubscribeLimitListener; the return with request 712 then
        // triggers restorePurchases.
        view.findViewById(R.id.upgrade_bt).setOnClickListener(new SubscribeLimitListener(this, dialog));
        pageLimitDialog = dialog;
        dialog.show();
    }

    /**
     * After the upgrade offer (712): bought send plans that are not acknowledged yet are looked up
     * in the purchase history and handled (PurchaseRestoreListener → handlePurchase).
     */
    public void restorePurchases() {
        billingManager.queryPurchasesAsync(new PurchaseRestoreListener(this, 0));
    }

    /**
     * A bought send plan: acknowledged with the store (up to 3 tries), then stored as the
     * subscription (has_subscribed, my_subscription, sku), which lifts the page limit and the cost.
     */
    public void handlePurchase(final Purchase purchase, final int attempt) {
        // attempt counts from 0, so at most three acknowledgements are tried; purchases without
        // products, or whose first product is not a send plan, are ignored.
        if (attempt >= 3 || purchase.getSkus().isEmpty() || !subscriptionSkus.contains(purchase.getSkus().get(0))) {
            return;
        }
        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = purchase.getPurchaseToken();
        billingManager.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Any code other than 0 (OK) queries purchases again with the next attempt number
                // instead of storing the plan.
                if (billingResult.getResponseCode() != 0) {
                    billingManager.queryPurchasesAsync(new PurchaseRestoreListener(SendFaxActivity.this, attempt + 1));
                    return;
                }
                // commit writes synchronously, so the next roomForPage or checkSend already sees
                // has_subscribed.
                prefs.edit().putBoolean("has_subscribed", true)
                        .putString("my_subscription", purchase.getOriginalJson())
                        .putString("sku", purchase.getSkus().get(0)).commit();
                // Posted to the main-looper handler, so the views are touched on the UI thread
                // whichever thread delivers the answer.
                handler.post(() -> updateDocViews());
            }
        });
    }

    /**
     * An entry of the add-pages sheet (R.array.resource_menu, then R.array.drive_menu): scan with
     * the camera, a picture or a PDF/text file from the device, the scanned documents, or a cloud
     * drive. The screens opened hand the pages back by the broadcasts DocReceiver handles.
     */
    public void openSource(String item) {
        // Matching is by displayed text against both arrays, so their entries must keep this
        // order: resource 0 is the camera, 1 pictures (861), 2 PDFs (862), 3 the scanned
        // documents; drives 0 and 1 open the same Google Drive screen with
        // MyApplication.isSelected true or false, drive 2 opens OneDrive, and anything else opens
        // the file picker.
        String[] resources = getResources().getStringArray(R.array.resource_menu);
        String[] drives = getResources().getStringArray(R.array.drive_menu);
        Intent intent = new Intent();
        if (item.equals(resources[0])) {
            intent.setClass(this, com.example.faxtest.Activity_CameraPreview.class);
            intent.setAction("add_fax_page");
            startActivity(intent);
        } else if (item.equals(resources[1])) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 861);
        } else if (item.equals(resources[2])) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            startActivityForResult(intent, 862);
        } else if (item.equals(resources[3])) {
            intent.setClass(this, com.example.faxtest.document.DocumentActivity.class);
            startActivity(intent);
        } else if (item.equals(drives[0])) {
            ((MyApplication) getApplication()).isSelected = true;
            intent.setClass(this, com.example.faxtest.Activity_GoogleDrive.class);
            startActivity(intent);
        } else if (item.equals(drives[1])) {
            ((MyApplication) getApplication()).isSelected = false;
            intent.setClass(this, com.example.faxtest.Activity_GoogleDrive.class);
            startActivity(intent);
        } else if (item.equals(drives[2])) {
            intent.setClass(this, com.example.faxtest.Activity_OneDrive.class);
            startActivity(intent);
        } else {
            intent.setClass(this, com.pridenix.FilePickerActivity.class);
            startActivity(intent);
        }
    }

    /** A picked picture or PDF is copied into the screen's folder and added as pages. */
    public void copyAndAdd(Uri uri, String suffix) {
        // The picked content is copied because a content Uri need not be a file path, and
        // addDocument works only on files; the suffix that the request code chose decides how the
        // copy is read.
        File file = new File(docSaveDir, System.currentTimeMillis() + suffix);
        try (java.io.InputStream in = getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; a null stream from
            // the resolver fails here and leads to the error toast.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.send_file_error, Toast.LENGTH_LONG).show();
            return;
        }
        addDocument(file.getPath());
        refreshPages();
    }

    /**
     * Hands the current list to the adapter, redraws it, and then recomputes the count, the empty
     * view and the send button.
     */
    public void refreshPages() {
        pageCount = docList.size();
        pageAdapter.setPages(docList);
        pageAdapter.notifyDataSetChanged();
        updateDocViews();
    }

    /** Page count label, the empty view and the send button follow the page list. */
    public void updateDocViews() {
        pageCount = docList.size();
        hasContent = pageCount > 0;
        if (pageCountText != null) {
            // Example: 3 pages with a cover show 4, the same total that getFaxPages charges for.
            pageCountText.setText(getString(R.string.send_page_count, pageCount + (hasCover ? 1 : 0)));
        }
        emptyView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        // Send is enabled only with at least one page, some digits in the number and no send in
        // progress; the number itself is checked later by checkSend.
        updateSendButton(hasContent && getNumberDigits().length() > 0 && !sendLocked);
    }

    public void showDeleteDialog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.send_delete_dialog, null);
        dialog.setContentView(view);
        view.findViewById(R.id.delete_bt).setOnClickListener(new FaxDeleteListener(this, dialog));
        dialog.show();
    }

    /** Leaves the delete mode of the page list. */
    public void setEditMode(boolean edit) {
        // Sets the adapter's delete controls on or off and redraws every row.
        pageAdapter.showDelete = edit;
        pageAdapter.notifyDataSetChanged();
    }

    public void updateSendButton(boolean enabled) {
        canSend = enabled;
        sendButton.setEnabled(enabled);
    }

    public void resetSendState() {
        // Undoes what sendFax sets: the status returns to DEFAULT_STATE, the elapsed time to 0,
        // and the lock is released, so updateDocViews may enable send again.
        sendStatus = DEFAULT_STATE;
        elapsedTime = 0;
        sendLocked = false;
        confirmBar.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // History answers with result code 600 whatever the request code; the other branches match
        // on the request code, or, for covers and edited pages, on the result code.
        if (resultCode == 600 && data != null) {
            // a recent recipient (or a contact picked there)
            Bundle info = data.getBundleExtra("faxinfo");
            if (info != null) {
                // The history bundle keeps the country code under title; a missing one falls back
                // to 1, and a name stored as the text "null" is shown empty.
                setCountryCode(info.getString("title", "1"));
                faxNumberEdit.setText(info.getString("number", ""));
                String name = info.getString("recipient");
                recipientNameEdit.setText(name == null || "null".equals(name) ? "" : name);
            }
        } else if (requestCode == 712) {
            // Request 712 restores purchases whatever the result code, so a cancelled store screen
            // also triggers a lookup.
            restorePurchases();
        } else if ((requestCode == 861 || requestCode == 862) && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // 861 was opened for a picture and 862 for a PDF; the suffix chosen here decides how
            // addDocument reads the copy.
            copyAndAdd(data.getData(), requestCode == 861 ? ".jpg" : ".pdf");
        } else if (requestCode == 607 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            readContact(data.getData());
        } else if (resultCode == 709 || resultCode == 608) {
            // Results 709 and 608 carry the cover under coverinfor; without it nothing changes.
            Bundle cover = data == null ? null : data.getBundleExtra("coverinfor");
            if (cover != null) {
                applyCover(cover);
            }
        } else if (resultCode == 721 || resultCode == 722 || resultCode == 604 || resultCode == 609) {
            // pages edited in another screen come back through MyApplication's page list
            MyApplication app = (MyApplication) getApplication();
            // Only result 722 imports MyApplication's page list, adding each entry again by its
            // file path; clearing the list stops a second import. The other three results only
            // refresh.
            if (app.pageList != null && resultCode == 722) {
                for (PdfRenderState state : app.pageList) {
                    addDocument(state.title);
                }
                app.pageList = null;
            }
            refreshPages();
        }
    }

    public void readContact(Uri uri) {
        // Reads the picked contact's name and id, then all its phone rows; the loop keeps the last
        // number, so a contact with two numbers fills in the second. Any failure is only printed.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String number = "";
            try (Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                // A contact without phone rows sets the number field to empty.
                while (phone != null && phone.moveToNext()) {
                    number = phone.getString(phone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            }
            faxNumberEdit.setText(number);
            recipientNameEdit.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** AddCoverActivity's answer: the cover fields, and the recipient typed there. */
    public void applyCover(Bundle cover) {
        // hasCover false clears every cover field, so the cover drops out of the page count and
        // the built PDF.
        hasCover = cover.getBoolean("hasCover", false);
        if (!hasCover) {
            coverName = coverPhone = coverEmail = coverSubject = coverComment = coverNotice = null;
            updateDocViews();
            return;
        }
        coverName = cover.getString("name");
        coverPhone = cover.getString("phone");
        coverEmail = cover.getString("email");
        coverSubject = cover.getString("subject");
        coverComment = cover.getString("comment");
        coverNotice = cover.getString("notice");
        // Recipient values typed on the cover screen overwrite the fields only when they are
        // non-empty.
        if (!TextUtils.isEmpty(cover.getString("areaCode"))) {
            setCountryCode(cover.getString("areaCode"));
        }
        if (!TextUtils.isEmpty(cover.getString("toNumber"))) {
            faxNumberEdit.setText(cover.getString("toNumber"));
        }
        if (!TextUtils.isEmpty(cover.getString("toName"))) {
            recipientNameEdit.setText(cover.getString("toName"));
        }
        updateDocViews();
    }

    // ------------------------------------------------------------------ send

    /** Pages of the fax as sent: the cover counts as one. */
    public int getFaxPages() {
        // Example: 3 pages and a cover give 4.
        return docList.size() + (hasCover ? 1 : 0);
    }

    /**
     * Credits a page costs. The ledger's checks (SyncRunnable, BuyCreditsActivity) take a send's
     * "Reduce" amount and a failed fax's "Add" refund as multiples of 10 or 15 credits.
     */
    public static final int CREDITS_PER_PAGE = 10;

    /** CREDITS_PER_PAGE a page, the cover included; a subscription sends at no cost (as SendFaxTask records it). */
    public static int getCost(int pages, boolean subscribed) {
        // Example: 4 pages cost 40 credits without a subscription and 0 with one.
        return subscribed ? 0 : pages * CREDITS_PER_PAGE;
    }

    /**
     * Why this fax may not be sent now, or null: a valid number, pages, credits for its cost
     * (subscribers pay nothing) and fewer than 5 faxes still sending.
     */
    public String checkSend() {
        // The checks run in order and the first failure is returned, so a bad number hides missing
        // pages or credits.
        if (!isValidNumber(countryCode, getNumberDigits())) {
            return getString(R.string.send_invalid_number);
        }
        if (docList.isEmpty()) {
            return getString(R.string.send_no_pages);
        }
        boolean subscribed = prefs.getBoolean("has_subscribed", false);
        int cost = getCost(getFaxPages(), subscribed);
        // Example: 4 pages need 40 credits; with 30 stored, the message shows 40 and 30. A missing
        // credits value reads as 0.
        if (!subscribed && cost > prefs.getLong("credits", 0)) {
            return getString(R.string.send_no_credits, cost, prefs.getLong("credits", 0));
        }
        // Five or more faxes still sending, as FaxDao counts them, block a new one whatever the
        // credits.
        if (FaxDao.countPendingFaxes(database) >= 5) {
            return getString(R.string.send_too_many_pending);
        }
        return null;
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.send_ok, new SendFaxNoOpClickListener()).create().show();
    }

    /** The send button: the rules first, then a confirmation with the number and the cost. */
    public void confirmSend() {
        analytics.logEvent("tap_newfax_send", null);
        String refusal = checkSend();
        if (refusal != null) {
            showMessage(refusal);
            return;
        }
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.send_confirm_dialog, null);
        dialog.setContentView(view);
        // The confirmation shows +code and digits, the page count including any cover, and the
        // cost that checkSend just allowed.
        int cost = getCost(getFaxPages(), prefs.getBoolean("has_subscribed", false));
        ((TextView) view.findViewById(R.id.confirm_tv)).setText(getString(R.string.send_confirm,
                "+" + countryCode + " " + getNumberDigits(), getFaxPages(), cost));
        view.findViewById(R.id.confirm_bt).setOnClickListener(new SendFaxConfirmListener(this, MODE_NOW, dialog));
        dialog.show();
    }

    /**
     * After the confirmation: a banned user never gets here (SendFaxConfirmListener). The fax is
     * stored and then sent now (mode 0), or scheduled (1) or reminded (2) at the chosen time.
     */
    public void openPage(int page, int mode) {
        // Checked again because credits, pages or pending faxes may have changed while the dialog
        // was open.
        String refusal = checkSend();
        if (refusal != null) {
            showMessage(refusal);
            return;
        }
        // The fax must be stored before sending, since sendFax and the alarms work on its row id.
        long id = saveFax();
        if (id < 0) {
            showMessage(getString(R.string.send_file_error));
            return;
        }
        sendFax(this, id, mode);
    }

    /**
     * Builds the fax's PDF (cover first, then the pages) and stores it with its first page's
     * thumbnail as a Faxinfo row (status 3, a draft until SendFaxTask sends it), or updates the
     * draft this screen was opened with. Returns its uuid or -1.
     */
    public long saveFax() {
        // The stamp names the PDF and is also stored as date and updateAt.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        File pdf = new File(docSaveDir, stamp + ".pdf");
        try {
            // A failed build stores nothing and returns -1.
            buildFaxPdf(pdf);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        String thumbnail = firstPageThumbnail(pdf);
        int pages = getFaxPages();
        boolean subscribed = prefs.getBoolean("has_subscribed", false);
        int cost = getCost(pages, subscribed);
        String number = getNumberDigits();
        String name = recipientNameEdit.getText().toString();
        recipientNumber = number;
        // Opened on a draft, or already saved once on this screen: the same row is updated with
        // the new PDF and fields, so confirming twice or scheduling after a save keeps one Faxinfo
        // row.
        if (draftUuid > 0) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("date", stamp);
            values.put("pages", pages);
            values.put("cost", cost);
            values.put("recipient", name);
            values.put("iscover", hasCover);
            values.put("commitext", coverComment);
            values.put("subject", coverSubject);
            values.put("path", pdf.getPath());
            values.put("number", number);
            // The country code goes into tittle, the column that searchRecipients groups by.
            values.put("tittle", countryCode);
            values.put("name", coverName);
            values.put("phone", coverPhone);
            values.put("email", coverEmail);
            values.put("notice", coverNotice);
            values.put("thumbnail", thumbnail);
            values.put("updateAt", stamp);
            database.update("Faxinfo", values, "uuid = ?", new String[]{draftUuid + ""});
            faxId = draftUuid + "";
            return draftUuid;
        }
        // A new row starts with status 3; the last argument records whether the sender had a
        // subscription.
        long id = FaxDao.insertFax(database, stamp, pages, cost, name, hasCover, 3, coverComment, coverSubject,
                pdf.getPath(), number, countryCode, "", coverName, coverPhone, coverEmail, thumbnail, coverNotice,
                0L, 0, null, stamp, subscribed ? 1 : 0);
        // Remembering the new id makes the next save an update of this row.
        if (id > 0) {
            draftUuid = id;
            faxId = id + "";
        }
        return id;
    }

    /** The fax's first page as the lists' preview (FaxDao.saveThumbnail), at half its point size. */
    public String firstPageThumbnail(File pdf) {
        try {
            PdfiumCore core = new PdfiumCore(this);
            PdfDocument document = core.newDocument(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
            // Pdfium needs the page opened before its size is read or it is rendered. Example: a
            // Letter page of 612 by 792 points becomes a 306 by 396 bitmap.
            core.openPage(document, 0);
            int width = core.getPageWidthPoint(document, 0) / 2;
            int height = core.getPageHeightPoint(document, 0) / 2;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            core.renderPageBitmap(document, bitmap, 0, 0, 0, width, height);
            core.closeDocument(document);
            return FaxDao.saveThumbnail(this, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** One PDF of the fax: the cover page (when there is one), then every page in order. */
    public void buildFaxPdf(File out) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Document document = new Document(PageSize.LETTER);
        // PdfCopy copies whole pages from other PDFs into the file, so the cover and every picture
        // are first turned into one-page PDFs in memory.
        PdfCopy copy = new PdfCopy(document, new FileOutputStream(out));
        document.open();
        if (hasCover) {
            appendPdf(copy, new PdfReader(coverPdf()), 1);
        }
        for (PdfRenderState state : docList) {
            // pageCount 1 marks a picture; any other entry is page currentPage of the PDF at
            // title, which is read again from disk for each page.
            if (state.pageCount == 1) {
                appendPdf(copy, new PdfReader(imagePdf(state.title)), 1);
            } else {
                appendPdf(copy, new PdfReader(state.title), state.currentPage);
            }
        }
        // Closing the document finishes the file; an exception from any page aborts the whole
        // build, and saveFax then returns -1.
        document.close();
        bytes.close();
    }

    private static void appendPdf(PdfCopy copy, PdfReader reader, int page) throws Exception {
        copy.addPage(copy.getImportedPage(reader, page));
        // freeReader releases what was kept for that reader once its page is copied; each entry
        // has its own reader.
        copy.freeReader(reader);
    }

    public byte[] coverPdf() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Letter size with 54-point margins on every side.
        Document document = new Document(PageSize.LETTER, 54, 54, 54, 54);
        PdfWriter.getInstance(document, bytes);
        document.open();
        document.add(new Paragraph("FAX"));
        document.add(new Paragraph(" "));
        // Today's date in MM/dd/yyyy; the To line uses the current fields, not the stored row.
        document.add(new Paragraph("Date: " + new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime())));
        document.add(new Paragraph("To: " + recipientNameEdit.getText() + "  +" + countryCode + " " + getNumberDigits()));
        document.add(new Paragraph("From: " + nullToEmpty(coverName)));
        document.add(new Paragraph("Phone: " + nullToEmpty(coverPhone)));
        document.add(new Paragraph("Email: " + nullToEmpty(coverEmail)));
        document.add(new Paragraph("Pages: " + getFaxPages()));
        document.add(new Paragraph("Subject: " + nullToEmpty(coverSubject)));
        // A notice that is empty or exactly "[]" is left off.
        if (!TextUtils.isEmpty(coverNotice) && !"[]".equals(coverNotice)) {
            document.add(new Paragraph(coverNotice));
        }
        document.add(new Paragraph(" "));
        document.add(new Paragraph(nullToEmpty(coverComment)));
        document.close();
        return bytes.toByteArray();
    }

    public static byte[] imagePdf(String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // 18-point margins; the image is scaled to fit 36 points less than the page in each
        // direction, so it stays inside them and keeps its proportions: a 2000x1000 picture on
        // Letter (612x792) becomes 576x288.
        Document document = new Document(PageSize.LETTER, 18, 18, 18, 18);
        PdfWriter.getInstance(document, bytes);
        document.open();
        Image image = Image.getInstance(path);
        image.scaleToFit(PageSize.LETTER.getWidth() - 36, PageSize.LETTER.getHeight() - 36);
        image.setAlignment(Image.ALIGN_CENTER);
        document.add(image);
        document.close();
        return bytes.toByteArray();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Sends the stored fax now (mode 0) through SendFaxTask and returns to the home screen, or
     * sets the alarm that sends it (mode 1) or reminds of it (mode 2) at selectedTimeMillis.
     */
    public static void sendFax(SendFaxActivity activity, long faxId, int mode) {
        if (mode == MODE_NOW) {
            // Locks sending before the task starts, so updateDocViews cannot enable the button
            // again; the user cannot cancel the progress dialog.
            activity.sendLocked = true;
            activity.updateSendButton(false);
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.send_sending));
            progress.setCancelable(false);
            activity.progressDialog = progress;
            progress.show();
            activity.analytics.logEvent("send_fax", null);
            // Runs on the screen's single-thread executor with the stored row id.
            new SendFaxTask(activity).executeOnExecutor(activity.executor, faxId);
            // Posted to the main looper, so SendFaxResetTask runs after this call returns.
            activity.handler.post(new SendFaxResetTask(new SendFaxCallback(activity)));
            return;
        }
        long when = activity.selectedTimeMillis;
        // A time that is now or earlier is refused, and nothing is stored or scheduled.
        if (when <= System.currentTimeMillis()) {
            activity.showMessage(activity.getString(R.string.send_time_past));
            return;
        }
        activity.remindTime = when;
        activity.remindType = mode;
        // The row is updated first, then the alarm is set, then the label shows the new time.
        FaxDao.setReminder(activity.database, when, mode, faxId + "");
        setAlarm(activity, faxId, mode, when);
        activity.showRemindTime();
        Toast.makeText(activity, activity.getString(mode == MODE_SCHEDULE ? R.string.send_scheduled : R.string.send_reminded), Toast.LENGTH_LONG).show();
        activity.handler.post(new SendFaxResetTask(new SendFaxCallback(activity)));
    }

    /** The alarm that AlarmReceiver answers; FaxDao.cancelFaxAlarm matches it to cancel. */
    public static void setAlarm(Context context, long faxId, int mode, long when) {
        Intent intent = new Intent();
        // Mode 1 gets the send action; any other mode gets the remind action.
        intent.setAction(mode == MODE_SCHEDULE ? "TINYFAX_SEND_FAX" : "TINYFAX_REMIND_FAX");
        intent.putExtra("id", faxId);
        intent.setClass(context, AlarmReceiver.class);
        // The request code is the fax id as an int; together with the action it keeps the alarms
        // of different faxes and modes apart, and setting an alarm again for the same fax and mode
        // replaces the earlier one.
        PendingIntent sender = PendingIntent.getBroadcast(context, (int) faxId, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes a wall-clock time and wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, sender);
    }

    public void showRemindTime() {
        // The reminder row shows only for a time above zero.
        if (remindTime > 0) {
            remindLayout.setVisibility(View.VISIBLE);
            remindText.setText(AppUtils.formatMonthDayYearTime(remindTime));
        } else {
            remindLayout.setVisibility(View.GONE);
        }
    }

    /** The schedule dialog: pick a date and time, then schedule the send or a reminder. */
    public void showRemindDialog(int kind, int currentType) {
        // Same checks as sending; the fax is then saved first, so both dialog buttons already have
        // its row id.
        String refusal = checkSend();
        if (refusal != null) {
            showMessage(refusal);
            return;
        }
        long id = saveFax();
        if (id < 0) {
            return;
        }
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.send_schedule_dialog, null);
        dialog.setContentView(view);
        // A time not in the future defaults to one hour from now; opened at 14:20, the dialog
        // shows 15:20.
        if (selectedTimeMillis <= System.currentTimeMillis()) {
            selectedTimeMillis = System.currentTimeMillis() + 60 * 60 * 1000L;
        }
        selectedCalendar.setTimeInMillis(selectedTimeMillis);
        DecimalFormat format = new DecimalFormat("00");
        TextView dateView = view.findViewById(R.id.date_tv);
        TextView timeView = view.findViewById(R.id.time_tv);
        dateView.setText(AppUtils.formatWeekdayMonthDay(selectedTimeMillis));
        // Hours and minutes are padded to two digits by the 00 pattern, so 9:05 shows as 09:05.
        timeView.setText(format.format(selectedCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + format.format(selectedCalendar.get(Calendar.MINUTE)));
        dateView.setOnClickListener(new DateClickListener(this, timeView, format, dateView));
        timeView.setOnClickListener(new TimeClickListener(this, timeView, format, dateView));
        view.findViewById(R.id.schedule_send_bt).setOnClickListener(new FaxDialogActionListener(this, id, MODE_SCHEDULE, dialog));
        view.findViewById(R.id.remind_bt).setOnClickListener(new FaxDialogActionListener(this, id, MODE_REMIND, dialog));
        dialog.show();
    }

    public void cancelRemind(long id, int type) {
        FaxDao.cancelFaxAlarm(this, id, type);
    }

    public void resetFax(long id, int status) {
        // Clears the stored reminder and cancels both kinds of alarm, since the row may hold
        // either.
        FaxDao.clearReminder(database, id + "");
        cancelRemind(id, MODE_SCHEDULE);
        cancelRemind(id, MODE_REMIND);
    }

    /** The DMA consent dialog, as on the home screen (ConsentUpdateListener2 asks for it). */
    public void showConsentDialog() {
        dmaDialog = Activity_Welcome.showDmaDialog(this, prefs, dmaDialog);
    }

    /**
     * The host of the fax server this screen's reachability probe connects to; its port is then
     * read from ServerInfo.Holder.instance, which this call brings up to date with the setting.
     */
    public static String getServerHost(SendFaxActivity activity) {
        ServerInfo.Holder.instance = ServerInfo.from(AppUtils.getServerUrl(activity));
        return ServerInfo.Holder.instance.host;
    }

    /** Hands the screen to SendFaxResetTask once the send has started. */
    public static final class SendFaxCallback {
        public final SendFaxActivity activity;

        public SendFaxCallback(SendFaxActivity activity) {
            this.activity = activity;
        }
    }

    /** Message 1: the fax server answered; 2: it did not. */
    public static final class SendHandler extends Handler {
        public final SendFaxActivity activity;

        public SendHandler(SendFaxActivity activity) {
            // Main looper, so the toast is shown on the UI thread even when the probe thread sends
            // the message.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 needs no action.
            if (msg.what == 2) {
                Toast.makeText(activity, R.string.fax_service_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Documents that other screens hand over by local broadcast. */
    public static final class DocReceiver extends BroadcastReceiver {
        public final SendFaxActivity activity;

        public DocReceiver(SendFaxActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action ends in refreshPages, so the list and the send button update once per
            // broadcast.
            MyApplication app = (MyApplication) activity.getApplication();
            if ("add_doc_pdf".equals(action)) {
                activity.addDocument(intent.getStringExtra("path"));
            } else if ("add_doc_pic".equals(action)) {
                // The scanned picture travels in MyApplication.thumbnail, not in the intent; a
                // null there adds nothing.
                activity.addBitmap(app.thumbnail);
            } else if ("add_auto_pic".equals(action)) {
                if (app.pageList != null) {
                    for (PdfRenderState state : app.pageList) {
                        activity.addDocument(state.title);
                    }
                    // Cleared after use, so a later broadcast or result 722 does not add the same
                    // pages again.
                    app.pageList = null;
                }
            } else if ("add_signature".equals(action)) {
                // the signed copy takes the place of the page it was made from
                String newPath = intent.getStringExtra("newPath");
                int selected = activity.selectedDoc;
                if (selected >= 0 && selected < activity.docList.size()) {
                    String old = activity.docList.get(selected).title;
                    // Removal runs from the end, so deleting an entry does not shift the ones not
                    // yet visited. Every entry with the selected one's file is removed, so all
                    // pages of a PDF are replaced: with titles a, a, b and 1 selected, only b is
                    // left, and the new file is then added at the end.
                    for (int i = activity.docList.size() - 1; i >= 0; i--) {
                        if (old != null && old.equals(activity.docList.get(i).title)) {
                            activity.docList.remove(i);
                        }
                    }
                }
                // The new file is added even when no valid page was selected.
                activity.addDocument(newPath);
            }
            activity.refreshPages();
        }
    }
}
