/*
 * Shows the account's credit history as a list grouped under year and day headers, with an
 * optional footer giving the remaining credits. In onCreate the layout, database and list adapter
 * are set up before loadThread starts. That thread reads the Sender table, turns each row's name
 * into a type, optional message and timestamp, and adds every kept row's cost to a running sum. It
 * sorts the rows newest first and builds a flat list of header and entry maps in historyItems. It
 * then posts the sum to updateHandler. On the main thread, the handler copies historyItems into
 * the adapter, toggles the empty-state text and fills the footer.
 */
package com.example.faxtest.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.CreditHistoryAdapter;
import app.base.StatusBarActivity;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

import com.appxy.tinyfax.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CreditHistoryActivity extends StatusBarActivity {
    public SQLiteDatabase database;
    public ListView listView;
    public TextView noDataTv;
    public TextView sumTv;

    public  CreditHistoryAdapter historyAdapter;
    /**
     * Filled by loadThread and read by updateHandler. It is replaced in full before the message is
     * sent, so the handler sees a complete list.
     */
    public ArrayList<Map<String, Object>> historyItems;
    public  Boolean hasCredits;
    public SharedPreferences prefs;

    public int nightMode=0;
    /**
     * Built with the activity but run only by the start call at the end of onCreate. It needs
     * prefs, database, historyItems and the handler to exist first.
     */
    public Thread loadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            ArrayList<Map<String, Object>> OldItems=new ArrayList<Map<String, Object>>();

            String toEmail = prefs.getString("account", "");
            // Selects rows for the stored account plus rows whose email is empty or null. Columns
            // are reused: name holds the time, type and message, phone holds the credit amount,
            // and uuid holds the id.
            Cursor creditCursor = database.rawQuery("select * from Sender" + " where email = '" +AppUtils.escapeSqlQuote(toEmail) +"' "+"or email = '' or email is null" , null);

            int sum = 0;

            while (creditCursor.moveToNext()) {
                String name = creditCursor.getString(creditCursor.getColumnIndex("name"));
                String cost = creditCursor.getString(creditCursor.getColumnIndex("phone"));
                int id = creditCursor.getInt(creditCursor.getColumnIndex("uuid"));
                String userAcc = creditCursor.getString(creditCursor.getColumnIndex("email"));
                Log.e("credit history",name+" "+cost+" >>>  "+userAcc);
                // skip the special data table
                if ("CopyDataToAWSDb".equals(name)) {
                    continue;
                }
                Map histMap = new HashMap();
                // Text after the first ';' becomes credit_msg. "12345Add;note" yields message
                // "note", type "Add" and time text "12345".
                String [] nameSplit = name.split(";");
                if(nameSplit.length > 1){
                    histMap.put("credit_msg",nameSplit[1]);
                }
                name = nameSplit[0];
                // Suffixes are tested in this order, and "Add", "ADD" and "add" are kept as
                // distinct types. replace removes every occurrence of the word, not only the
                // trailing one. An unrecognised suffix gives time text "-1" and no history_type.
                if (name.endsWith("Add")) {
                    histMap.put("history_type","Add");
                    name = name.replace("Add", "");
                }else if (name.endsWith("ADD")) {
                    histMap.put("history_type","ADD");
                    name = name.replace("ADD", "");
                }else if (name.endsWith("Reduce")) {
                    histMap.put("history_type","Reduce");

                    name = name.replace("Reduce", "");
                } else if (name.endsWith("add")){
                    histMap.put("history_type","add");
                    name = name.replace("add", "");
                } else if (name.endsWith("Refund")){
                    histMap.put("history_type","Refund");
                    name = name.replace("Refund", "");
                } else if (name.endsWith("Give")){
                    histMap.put("history_type","Give");
                    name = name.replace("Give", "");
                }else if (name.endsWith("Subscribe")){
                    histMap.put("history_type","Subscribe");
                    name = name.replace("Subscribe", "");
                }else if (name.endsWith("Receive")) {
                    histMap.put("history_type","Receive");
                    // Receive rows carry a UTC timestamp, which is converted to the same compact
                    // form the other rows store.
                    name = AppUtils.formatTimestampCompact(AppUtils.parseUtcTimestamp(name.replace("Receive", "")));
                }else if (name.endsWith("Apply")){
                    histMap.put("history_type","Apply");
                    name = name.replace("Apply", "");
                }else{
                    name = "-1";
                }
                // Every kept row adds its cost, whatever its type, including rows with an
                // unrecognised suffix.
                sum += Integer.parseInt(cost);
                long timestamp = -1;
                try {
                    // Leaves -1 when the time text is not a number. The "-1" from an unknown
                    // suffix parses to -1 as well.
                    timestamp = Long.parseLong(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                histMap.put("time", timestamp);
                histMap.put("cost", cost);
                histMap.put("id", id);
                OldItems.add(histMap);
            }
            creditCursor.close();

            // Newest first. Rows with time -1 sort after all dated rows.
            Collections.sort(OldItems, timeComparator);
            //date+itemdata
            ArrayList<Map<String, Object>> items=new ArrayList<Map<String, Object>>();

            String yearTitle = "";
            String title = "";
            for ( int i = 0; i < OldItems.size(); i++ ) {
                Map map =  OldItems.get(i);
                String time  = map.get("time") + "";
                String history_type = map.get("history_type")+"";

                long ltime = 0l;
                // "-1" is skipped, so ltime stays 0 and the row gets no headers and no hour.
                if(!"-1".equals(time)){
                    try {
                        ltime = AppUtils.parseTimestamp(time);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if(ltime > 0){
                    // The year header is the first four characters of the stored time digits, not
                    // derived from ltime.
                    String year = time.substring(0, 4);
                    //date
                    if (!year.equals(yearTitle)) {
                        yearTitle = year;
                        title = "";

                        Map newHistItem = new HashMap();
                        newHistItem.put("dataType", 0);
                        newHistItem.put("title", yearTitle);
                        items.add(newHistItem);
                    }
                    // The day label has no year, so the title reset above keeps the same label in
                    // two years from merging.
                    String time_S =new SimpleDateFormat("E, MMM dd", Locale.ENGLISH).format(new Date(ltime));
                    if(!time_S.equals(title)){
                        title = time_S;

                        Map newHistItem = new HashMap();
                        newHistItem.put("dataType", 1);
                        newHistItem.put("title", title);
                        items.add(newHistItem);
                    }
                }
                String hour = null;

                // hour stays null for undated rows; the adapter receives null for them.
                if(ltime > 0){
                    hour =  AppUtils.formatHourMinute(ltime);
                }
                Map newHistItem = new HashMap();
                newHistItem.put("dataType", 2);
                newHistItem.put("cost", map.get("cost"));
                newHistItem.put("id", map.get("id"));
                newHistItem.put("hour", hour);
                newHistItem.put("history_type", map.get("history_type"));
                if (map.containsKey("credit_msg")) {
                    newHistItem.put("credit_msg", map.get("credit_msg"));
                }
                items.add(newHistItem);
            }



            historyItems.clear();
            historyItems.addAll(items);

            // The handler ignores what and acts only when obj is non-null. The autoboxed sum is
            // never null, so the list is applied even when it is empty.
            Message message = new Message();
            message.what = -1;
            message.obj = sum; //total credits
            updateHandler.sendMessage(message);
        }
    });


/**
 * Created with the activity on the main thread, so its messages are handled on that thread's
 * looper.
 */
public HistoryHandler updateHandler = new HistoryHandler();

public HistoryTimeComparator timeComparator=new HistoryTimeComparator();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        int isnightmode=prefs.getInt("app_theme", 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            setContentView(R.layout.credit_histroy);
            nightMode=0;
        }else if (isnightmode==1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.credit_histroy_night);
            nightMode=1;
        }else {
            setContentView(R.layout.credit_histroy);
            nightMode=0;
        }

        database = new FaxDatabaseHelper(this).getReadableDatabase();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        noDataTv = (TextView) findViewById(R.id.no_data);
        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        noDataTv.setTypeface(typeFace);

        // footer with the remaining credits
        hasCredits =  prefs.getBoolean("has_credits", false);
        Boolean hasSubscribed=prefs.getBoolean("has_subscribed",false);
        // The footer is added only for accounts without a subscription that have credits.
        // Otherwise sumTv stays null and the handler skips the total.
        if(!hasSubscribed && hasCredits){
            View footerView = LayoutInflater.from(this).inflate(R.layout.credit_history_footer, null);
            listView.addFooterView(footerView);
            sumTv = (TextView) footerView.findViewById(R.id.sum_tv);
        }

        historyItems = new ArrayList<>();
        historyAdapter = new CreditHistoryAdapter(this,nightMode);
        listView.setAdapter(historyAdapter);

        // Started last so the adapter, historyItems and sumTv are set before the thread or the
        // handler touch them.
        loadThread.start();

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up navigation, acts as back.
        this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    private class HistoryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {

                // The adapter keeps its own list, so the rows are copied in and then the adapter
                // is notified.
                historyAdapter.dataList.clear();
                historyAdapter.dataList.addAll(historyItems);
                historyAdapter.notifyDataSetChanged();

                if (historyItems.size() > 0) {
                    noDataTv.setVisibility(View.GONE);
                } else {
                    noDataTv.setVisibility(View.VISIBLE);
                }

                if (sumTv != null) {

                    // Unboxes the Integer sum posted by loadThread.
                    int sum = (int) msg.obj;
                    if(nightMode==1){
                        sumTv.setTextColor(getResources().getColor(R.color.text_color_night));
                    }
                    sumTv.setText( "Remaining credits: " + sum);
                }
            }
        }
    }

}
