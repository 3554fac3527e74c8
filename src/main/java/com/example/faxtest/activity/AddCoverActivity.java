/*
 * Shows a fax cover-page form and returns what the user entered to the calling screen. The form is
 * filled from a "coverInfor" bundle passed in the launching intent. If that bundle marks an
 * existing cover, every field comes from it and a delete button is shown. Otherwise the sender
 * name, phone and email come from shared preferences. Saving collects every field into a bundle,
 * writes the sender details back to preferences, and finishes with result code 709. Confirming
 * delete finishes with 608 and a bundle holding only hasCover false. The four notice checkboxes
 * feed selectedNotices through onCheckedChanged. The area-code popup is driven by listener classes
 * that receive this activity.
 */
package com.example.faxtest.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.CountryCodeAdapter;
import app.base.CoverItemClickListener;
import app.base.NoOpDialogClickListener;
import app.base.PopupToggleListener;
import app.base.TruncateTextListener;
import app.util.AppUtils;

import com.appxy.tinyfax.R;
import com.example.faxtest.view.ClearEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the checked-change listener itself, so all four notice checkboxes report to the
 * single onCheckedChanged below.
 */
public class AddCoverActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    public CheckBox urgentCb;
    public CheckBox reviewCb;
    public CheckBox replyCb;
    public CheckBox commentCb;
    public EditText fromNameEt;
    public EditText phoneEt;
    public EditText emailEt;
    public EditText subjectEt;
    public EditText commentEt;
    /**
     * Labels of the checked notice boxes, in the order they were checked. On save it is stored as
     * its toString, so boxes labelled A and B give "[A, B]".
     */
    public ArrayList<String> selectedNotices;

    public ClearEditText faxNumberEt;
    public EditText toNameEt;
    public LinearLayout pageCard;
    public TextView areaSp;
    public  TextView dateTv;
    public  TextView pageTv;


    public   String fromName;
    public   String phone;
    public   String email;
    public   String subject;
    public   String comment;
    public   String notice;
    public   String toName;
    public   String toNumber;
    public   String areaCode;
    /**
     * Stays null if the activity starts without an intent, because it is only assigned inside the
     * intent check.
     */
    public  Boolean hasCover;

    public SharedPreferences prefs;


    /**
     * Index into countryCodes that picks the region handed to the fax-number formatter. Index 0 is
     * "US".
     */
    public static final int DEFAULT_POSITION=0; //默认显示的国家代码：美国
    /**
     * Region codes for the formatter; this file reads only the element at DEFAULT_POSITION.
     */
    public final String[] countryCodes={"US","CA","GB","JP","FR","DE","AR","BR","IL","IN","PT",
            "IT","HK","PR","AU","CN","AT","BE","DK","GR","IE","LU","NL","NO","RO","ES","ZA","SE","JE","CH"};

    //Location Pop
    public PopupWindow areaPopup;
    public CountryCodeAdapter countryCodeAdapter;

    /**
     * Read from the incoming bundle and only displayed; it is not written back on save.
     */
    public int pageCount=0;
    public FirebaseAnalytics analytics;

    /**
     * 1 when the night layout was inflated, otherwise 0; passed to CountryCodeAdapter so the popup
     * rows match the theme.
     */
    public int nightMode=0;
    public TextView deleteButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "TinyFax" preference file holds the app_theme flag read next and the sender
        // details written on save.
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);

        int isnightmode=prefs.getInt("app_theme", 0);
        // On Android Q and later the light layout is used whatever app_theme holds. The night
        // theme and layout are chosen only below Q when app_theme is 1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            setContentView(R.layout.add_cover_layout);
            nightMode=0;
        }else if (isnightmode==1){
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.add_cover_layout_night);
            nightMode=1;
        }else {
            setContentView(R.layout.add_cover_layout);
            nightMode=0;
        }


        analytics = FirebaseAnalytics.getInstance(AddCoverActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new ArrayList<>();
        selectedNotices=new ArrayList<>();

        int screenWidth = AppUtils.getScreenWidth(this);
        int width = AppUtils.dpToPx(this, 32.0F);
        double a4Ratio = 1.414;
        // Gives the page card an A4 aspect: usable width (screen minus 32dp) times 1.414,
        // truncated. On a 1080 px screen where 32dp is 96 px, (1080 - 96) * 1.414 = 1391.376, so
        // the height is 1391.
        final int cardHeight = (int) ((screenWidth - width) * a4Ratio);


        areaSp = (TextView) findViewById(R.id.area_sp);
        faxNumberEt = (ClearEditText) findViewById(R.id.fax_et);
        fromNameEt = (EditText) findViewById(R.id.from_name_et);
        pageCard = findViewById(R.id.page_card);

        toNameEt = (EditText) findViewById(R.id.to_name_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        emailEt = (EditText) findViewById(R.id.email_et);
        subjectEt = (EditText) findViewById(R.id.subject_et);
        commentEt = (EditText) findViewById(R.id.comment_et);
        dateTv = findViewById(R.id.data_tv);
        pageTv = findViewById(R.id.page_tv);
        urgentCb = (CheckBox) findViewById(R.id.urgent_cb);
        reviewCb = (CheckBox) findViewById(R.id.review_cb);
        replyCb = (CheckBox) findViewById(R.id.reply_cb);
        commentCb = (CheckBox) findViewById(R.id.comment_cb);

        TextView DataTitle = findViewById(R.id.data_title);
        TextView PageTitle = findViewById(R.id.page_title);
        Typeface boldtypeFace = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        DataTitle.setTypeface(boldtypeFace);
        PageTitle.setTypeface(boldtypeFace);

        deleteButton=findViewById(R.id.delete_bt);

        // A minimum only, so a long comment can still make the card taller than the A4 height.
        pageCard.setMinimumHeight(cardHeight);

        //Retrieve user information
        Intent intent = getIntent();
        if (intent != null) {
            hasCover=intent.getBooleanExtra("hasCover",false);
            Bundle coverInfor=intent.getBundleExtra("coverInfor");
            // Editing an existing cover: the sender fields, subject, comment and notice string all
            // come from the bundle.
            if (hasCover){
                fromName=coverInfor.getString("name");
                phone=coverInfor.getString("phone");
                email=coverInfor.getString("email");
                subject=coverInfor.getString("subject");
                comment=coverInfor.getString("comment");
                notice=coverInfor.getString("notice");
                deleteButton.setVisibility(View.VISIBLE);
            }else {
                // New cover: only name, phone and email are prefilled from preferences. Subject,
                // comment and notice stay null, so those fields start empty and no checkbox is
                // ticked. The keyboard is raised on the fax number field.
                deleteButton.setVisibility(View.GONE);
                //发送封面前，显示本地存储的fromeName/phone,email等
                fromName = prefs.getString("name", null);
                phone = prefs.getString("phone", null);
                email = prefs.getString("email", null);
                AppUtils.showKeyboardDelayed(faxNumberEt);

            }
            // The recipient fields and page count are read from coverInfor in both branches, so
            // the caller passes the bundle even when hasCover is false.
            toName=coverInfor.getString("toName");
            toNumber=coverInfor.getString("toNumber") ;
            areaCode=coverInfor.getString("areaCode");
            pageCount=coverInfor.getInt("pageCount",0);


        }


        // Only non-null values are set, so fields without data keep whatever the layout defines.
        if(fromName!=null)fromNameEt.setText(fromName);
        if(phone!=null)phoneEt.setText(phone);
        if(email!=null)emailEt.setText(email);
        if(subject!=null)subjectEt.setText(subject);
        if(comment!=null)commentEt.setText(comment);

        // With no area code passed in, "+1" is shown. Save strips the "+" and returns "1".
        if (areaCode==null){
            areaCode="1";
        }
        areaSp.setText("+" + areaCode);

        if(toNumber!=null)faxNumberEt.setText(toNumber);
        if(toName!=null)toNameEt.setText(toName);

        // Shows today's date as month/day/four-digit year in the English locale. The date is
        // display only and not put into the result bundle.
        dateTv.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        pageTv.setText(pageCount+"");

        // Moves the cursor to the end of a prefilled fax number so typing continues after it.
        if(faxNumberEt.getText()!=null&&faxNumberEt.getText().length()>0)faxNumberEt.setSelection(faxNumberEt.getText().length());
        //Set Format Property
        faxNumberEt.areaCode = countryCodes[DEFAULT_POSITION];
        faxNumberEt.setWatch(countryCodes[DEFAULT_POSITION]);
        faxNumberEt.formatEnabled = true;

        //Area code list
        areaPopup = new PopupWindow(AddCoverActivity.this);
        ListView areaPopupListView = new ListView(AddCoverActivity.this);
        countryCodeAdapter =new CountryCodeAdapter(this,nightMode);
        areaPopupListView.setAdapter(countryCodeAdapter);

        areaPopupListView.setDividerHeight(0);
        areaPopup.setContentView(areaPopupListView);
        // Fixed 298dp by 230dp popup. With a background drawable set, the outside-touchable flag
        // lets a tap outside dismiss it.
        areaPopup.setHeight(AppUtils.dpToPx(this, 298));
        areaPopup.setWidth(AppUtils.dpToPx(this, 230));
        areaPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        areaPopup.setOutsideTouchable(true);
        areaPopup.setElevation(4);

        // Both listeners receive the activity, which gives them access to areaPopup, areaSp and
        // the other public fields.
        areaSp.setOnClickListener(new PopupToggleListener(this));
        areaPopupListView.setOnItemClickListener(new CoverItemClickListener(this));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AddCoverActivity.this);
                String message=getResources().getString(R.string.delete_cover);
                builder.setMessage(message);
                // The button labelled cancel is the positive button with no listener, so it only
                // closes the dialog. The deletion runs from the negative button labelled sure.
                builder.setPositiveButton( getResources().getString(R.string.cancel), null);
                builder.setNegativeButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only hasCover false is returned, so the caller gets no other cover field
                        // on delete.
                        Bundle bundle3=new Bundle();
                        bundle3.putBoolean("hasCover", false);


                        Intent intent = new Intent();
                        // The result extra key is "coverinfor" with a lowercase i, unlike the
                        // "coverInfor" key read from the incoming intent. This path finishes with
                        // result code 608.
                        intent.putExtra("coverinfor", bundle3);
                        // 设置返回数据
                        setResult(608, intent);
                        // 关闭Activity
                        finish();
                    }
                });
                androidx.appcompat.app.AlertDialog alertDialog1 = builder.create();
                alertDialog1.show();

            }
        });

        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                final String str = s.toString();
                // Caps the comment at 1000 characters. Pasting 1200 characters shows the dialog
                // and keeps the first 1000. TruncateTextListener receives the full 1200-character
                // string.
                if (str.length() > 1000) {
                    androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(AddCoverActivity.this);
                    builder.setMessage(R.string.comment_over_line);
                    builder.setNegativeButton(R.string.cancel, new TruncateTextListener(AddCoverActivity.this,str));
                    builder.setPositiveButton(R.string.ok, new NoOpDialogClickListener());
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();
                    // setText runs this watcher again, but the text is now exactly 1000
                    // characters, so the length check fails and it does not repeat.
                    commentEt.setText(str.substring(0, 1000));

                    // Puts the cursor at the end of the shortened text.
                    commentEt.setSelection(1000);
                }

            }
        });


        // Restores ticks by substring match against the saved string. From "[A, B]", the boxes
        // labelled A and B are checked and their labels re-added to selectedNotices.
        if (notice!=null){
            if(notice.contains(urgentCb.getText())){
                selectedNotices.add(urgentCb.getText().toString());
                // This runs before the listeners are attached, so onCheckedChanged does not fire
                // here and the labels are not added twice.
                urgentCb.setChecked(true);
            }
            if (notice.contains(reviewCb.getText())){
                selectedNotices.add(reviewCb.getText().toString());
                reviewCb.setChecked(true);
            }
            if (notice.contains(replyCb.getText())){
                selectedNotices.add(replyCb.getText().toString());
                replyCb.setChecked(true);
            }
            if (notice.contains(commentCb.getText())){
                selectedNotices.add(commentCb.getText().toString());
                commentCb.setChecked(true);
            }

        }

        // Attached only after the restore above, so from here on each user toggle updates
        // selectedNotices.
        urgentCb.setOnCheckedChangeListener(this);
        reviewCb.setOnCheckedChangeListener(this);
        replyCb.setOnCheckedChangeListener(this);
        commentCb.setOnCheckedChangeListener(this);


    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that supplies the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // On back press, hides the keyboard using the recipient name field's window token, then
        // finishes 300 ms later. Returning false leaves the key to the framework's own handling;
        // any other key does nothing here.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                InputMethodManager imm = null;
                IBinder token= toNameEt.getWindowToken();
                // Any exception while hiding the keyboard is ignored, and finishing is still
                // scheduled.
                try {

                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
                // Created on the UI thread that delivers key events, so the delayed finish runs on
                // that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.save:

                // Both analytics events are logged on every save tap, with no parameters.
                analytics.logEvent("Add_cover", null);
                analytics.logEvent("tap_newfax_cover", null);

                // Set true when the fax number, recipient name or any sender, subject or comment
                // field is non-empty. The fax number and recipient name are tested untrimmed, so a
                // name of only spaces counts. Notices and area code never set it.
                Boolean isSave=false;

                String fromeName=fromNameEt.getText().toString();
                String phones=phoneEt.getText().toString();

                String emails=emailEt.getText().toString();
                String subjects=subjectEt.getText().toString();
                String comments=commentEt.getText().toString();
                String faxAreaCode=areaSp.getText().toString();
                String faxNumber = faxNumberEt.getText().toString();
                // Remains null when the fax field is empty, so "toNumber" is returned as null.
                String faxNumbers = null;

                String toNames=toNameEt.getText().toString();
                if (!TextUtils.isEmpty(faxNumber)) {
                    // Removes spaces, dashes and parentheses, so "(555) 123-4567" becomes
                    // "5551234567".
                    faxNumbers = faxNumber.trim().replace(" ","").replace("-","").replace("(","").replace(")","");
                    isSave=true;
                }
                if (!TextUtils.isEmpty(toNames)){
                    isSave=true;
                }
                if (!TextUtils.isEmpty(faxAreaCode)) {
                    // "+44" becomes "44". An empty label becomes null instead of an empty string.
                    faxAreaCode=faxAreaCode.replace("+","");
                }else{
                    faxAreaCode=null;
                }
                // the cover counts as present once any field is filled in
                if (!TextUtils.isEmpty(fromeName.trim())){
                    isSave=true;
                }
                if (!TextUtils.isEmpty(phones.trim())){
                    isSave=true;
                }
                if (!TextUtils.isEmpty(emails.trim())){
                    isSave=true;
                }
                if (!TextUtils.isEmpty(subjects.trim())){
                    isSave=true;
                }
                if (!TextUtils.isEmpty(comments.trim())){
                    isSave=true;
                }

                //write "from" information in share-preference
                prefs.edit()
                        .putString("name", fromeName) // 选项name对应的值
                        .putString("phone", phones)
                        .putString("email", emails)
                        .commit();

                // Uses the same keys the incoming bundle is read with, so passing this bundle back
                // on the next launch refills the form. The preference write just above is a
                // synchronous commit that stores the fields even when they are empty.
                Bundle bundle=new Bundle();
                bundle.putBoolean("hasCover", isSave);
                bundle.putString("name", fromeName);
                bundle.putString("phone", phones);
                bundle.putString("email", emails);
                bundle.putString("subject", subjects);
                bundle.putString("comment", comments);
                bundle.putString("areaCode", faxAreaCode);//areacode

                //to person
                bundle.putString("toNumber",faxNumbers);
                bundle.putString("toName", toNames);

                // Stores the list's toString; onCreate restores the ticks by substring match
                // against it.
                bundle.putString("notice", selectedNotices.toString());

                Intent intent = new Intent();
                intent.putExtra("coverinfor", bundle);
                // 设置返回数据
                setResult(709, intent);
                // 关闭Activity
                finish();
                break;
            // Up navigation finishes without setResult, so the caller receives the default
            // cancelled result and no bundle.
            case android.R.id.home:
                finish();
                break;

        }
        // Both handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------Listener------------------------------------------
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Notices are keyed by label text, so two boxes with the same label would share one entry.
        // The contains checks keep the list free of duplicates.
        String item =buttonView.getText().toString();
        if(isChecked){
            if (!selectedNotices.contains(item)){
                selectedNotices.add(item);
            }
        }else {
            if (selectedNotices.contains(item)){
                selectedNotices.remove(item);
            }
        }
    }



}
