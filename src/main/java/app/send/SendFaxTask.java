/*
 * Sends one stored fax through the Phaxio client in the background and records the outcome in the
 * local Faxinfo table. The constructor opens the database and shared preferences, and
 * doInBackground takes the row's uuid as its first argument. It reads the row's path, number,
 * tittle and cost, builds the request options with tags and a caller id, and retries fax creation
 * up to three attempts when the error mentions rate limiting. On success it marks the row sent,
 * records a credit deduction locally and remotely, adds a notification entry when an endpoint is
 * stored, and returns "success". Otherwise it marks the row failed with the error text and returns
 * null, or returns "File not found." when the file is missing.
 */
package app.send;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.sns.FaxObjectList;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.MyApplication;
import com.phaxio.entities.Recipient;
import com.phaxio.resources.Fax;

import app.util.AppUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.crop.AppDataHelper;

import app.db.FaxDatabaseHelper;
import app.db.FaxDao;
import app.phaxio.PhaxioClient;

/**
 * Must be built with a Context before execute, since doInBackground reads the database,
 * preferences and context fields that the constructor fills.
 */
public final class SendFaxTask extends AsyncTask {

    public SQLiteDatabase database;
    public SharedPreferences preferences;
    public Context context;

    /**
     * Produces 17 digits: year, month, day, hour, minute, second and millisecond. The result is
     * used both as the row's date and as the prefix of the sender uid.
     */
    public final String timestampNow(){
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
        String timeTemp = sdf.format(timestamp);

        return timeTemp;
    }

    @SuppressLint("Range")
    @Override
    public final Object doInBackground(Object[] objects) {
        // objects[0] must be a boxed Long holding the row's uuid; a value of zero or below skips
        // all work and the task returns null.
        long primary = (long) objects[0];
        // Subscribers are charged nothing: for them the cost is set to 0 and the payment flag to
        // 1.
        Boolean paySuccess = preferences.getBoolean("has_subscribed", false);

        if (primary>0) {
            // Each matching row either returns from the method (on success or a missing file) or
            // ends with a failed status before the next row is read.
            Cursor c = FaxDao.queryFaxByUuid(database, primary);
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex("path"));
                String number = c.getString(c.getColumnIndex("number"));
                String name = c.getString(c.getColumnIndex("name"));
                String tittle = c.getString(c.getColumnIndex("tittle"));
                int page = c.getInt(c.getColumnIndex("pages"));
                int costValue = c.getInt(c.getColumnIndex("cost"));
                c.getLong(c.getColumnIndex("remindTime"));
                // Built as "+", tittle, a space and number; for example, tittle 44 and number
                // 12345 give "+44 12345". A row with an empty path is skipped without any status
                // update.
                String recipient = "+"+tittle+" "+number;
                if(TextUtils.isEmpty(recipient)||TextUtils.isEmpty(path)){
                   continue;
                }

                ArrayList<String> recipients = new ArrayList<String>();
                recipients.add(recipient);

                ArrayList<File> files = new ArrayList<File>();
                File file = new File(path);
                // Closes the cursor and returns at once, leaving this row's status unchanged and
                // any later rows unprocessed.
                if (!file.exists()) {
                    c.close();
                    return "File not found.";
                }

                files.add(file);

                // Request parameters keyed by form field name; the to[] and file[] lists each
                // carry exactly one entry.
                HashMap<String, Object> options = new HashMap<>();
                options.put("to[]", recipients);
                options.put("file[]", files);
                String identityId = preferences.getString("IdentityId", "");
                options.put("tag[appName]", context.getResources().getString(R.string.app_name));
                options.put("tag[appVersion]", "" + AppUtils.getAppVersionName(context));
                options.put("tag[systemName]", "Android");
                options.put("tag[systemVersion]", Build.VERSION.SDK_INT);
                options.put("tag[identityId]", identityId + ". ");

                //send account id
                String accountId = preferences.getString("accountID", "");
                options.put("tag[accountID]", accountId + ". ");

                // Worked cases: with rec_subscribed and a non-empty MyApplication.faxNumber, a
                // non-null lookup result uses that number, a null result sets null, and a lookup
                // exception keeps this default. In every other case the default stays.
                String caller = "+15555550100";
                boolean rec_subscribed = preferences.getBoolean("rec_subscribed",false);

                if (rec_subscribed) {
                    if(!TextUtils.isEmpty(MyApplication.faxNumber)){
                        try {
                            if(PhaxioClient.get(context).phoneNumber.retrieve(MyApplication.faxNumber)!=null){
                                caller=MyApplication.faxNumber;
                            }else {
                                caller=null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // May be null when the lookup above returned null.
                options.put("caller_id", caller);
                // tryAgain is set only by rate-limit errors (and cleared before each attempt). An
                // attempt failing for any other reason ends the loop. Three rate-limit failures end
                // it after the third attempt, since count reaches tryCount.
                boolean tryAgain = false;
                int count = 0;
                int tryCount = 3;
                String errors = null;

                Fax fax = null;

                do{
                    // Cleared on every pass so that only a rate-limit error in this attempt can
                    // continue the loop.
                    tryAgain = false;
                    try {
                        fax = PhaxioClient.get(context).fax.create(options);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errors = e.getMessage();
                        fax = null;
                    }

                    boolean failed;
                    // Success needs a non-null fax with a positive id; a returned fax with id 0
                    // counts as a failure.
                    if(fax!=null && fax.id>0){
                        String time=timestampNow();
                        int payment= paySuccess?1:0;
                        if (paySuccess) {
                            // Zeroed here so that both the stored cost and the credit entry below
                            // are 0 for subscribers.
                            costValue = 0;
                        }
                        ContentValues values = new ContentValues();
                        values.put("status", 1);
                        values.put("faxid", "" + fax.id);
                        values.put("date",time);
                        values.put("remindType", 0);
                        values.put("remindTime", 0);
                        values.put("payment",payment);
                        values.put("cost",costValue);
                        values.put("infolder",0);
                        values.put("folderID","");
                        // Status 1 marks the row sent; reminder and folder fields are reset in the
                        // same update.
                        database.update("Faxinfo", values, "uuid = ?", new String[]{primary + ""});

                        JSONObject json = new JSONObject();
                        try {
                            json.put("number", "+"+tittle+" "+number);
                            json.put("page", page);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The uid is the timestamp, then "Reduce;", then a JSON object holding the
                        // number and page count, so it is unique per send only to the millisecond.
                        String senderUid = time + "Reduce;" + json.toString();
                        String comment = "";
                        // String concatenation: a cost of 2 with the empty comment yields "-2".
                        AppDataHelper.saveSender(context, database, senderUid, -costValue + comment);
                        AwCreditsTable credits = new AwCreditsTable();
                        credits.setUuid(senderUid);
                        // Stored negative so the entry reads as a deduction.
                        credits.setCredit(-costValue);
                        credits.setUserID(identityId);
                        long currentTime = AppUtils.getNetworkTimeMillis();
                        // Uses network time, unlike the local timestamp in the uid.
                        credits.setCreateAt(AppUtils.formatUtcTimestamp(currentTime));
                        try {
                            // The sender is marked for upload only if the remote insert succeeds;
                            // failures in either step are printed and success is still returned.
                            AwDbUtils.insertCredit(credits);
                            FaxDao.markSenderForUpload(database, senderUid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String fcmEndpoint = preferences.getString("fcm_endpoint", null);

                        // The notification entry is written only when an fcm_endpoint preference
                        // exists.
                        if (fcmEndpoint != null) {
                            FaxObjectList fol = new FaxObjectList();
                            fol.setFaxtype(0);
                            fol.setEndpointArn(fcmEndpoint);
                            fol.setFaxNumber("+" + tittle + " " + number);
                            fol.setFaxObjectID("" + fax.id);
                            if (name != null && !name.equals("")) {
                                fol.setRecipientName(name);
                            } else {
                                fol.setRecipientName("No Recipient");
                            }

                            // seconds padded to 12 digits, milliseconds to 3
                            long nowTime = AppUtils.getNetworkTimeMillis();
                            // Example: nowTime 1234567890005 gives decimal 5 and second 1234567890
                            // (10 digits). These pad to "005" and "001234567890", so createAt is
                            // "001234567890.005".
                            long decimal = nowTime%1000;
                            long second = nowTime/1000;
                            String decimalStr = decimal+"";
                            String secondStr = second+"";
                            // Negative seconds with 8 to 11 digits become a minus sign plus the
                            // zero-padded absolute value, 12 characters in all.
                            if(second<0){
                                secondStr = (-second)+"";
                                if(secondStr.length() != 12){
                                    if(secondStr.length() == 11){
                                        secondStr = "-" + secondStr;
                                    }else if(secondStr.length() == 10){
                                        secondStr = "-0" + secondStr;
                                    }else if(secondStr.length() == 9){
                                        secondStr = "-00" + secondStr;
                                    }else if(secondStr.length() == 8){
                                        secondStr = "-000" + secondStr;
                                    }
                                }
                            }else {
                                secondStr = second+"";
                                // Only 10- or 11-digit values are padded; other lengths are kept
                                // as they are.
                                if (secondStr.length() != 12) {
                                    if (secondStr.length() == 11) {
                                        secondStr = "0" + secondStr;
                                    } else if (secondStr.length() == 10) {
                                        secondStr = "00" + secondStr;
                                    }
                                }
                            }
                            if(decimalStr.length()==0){
                                decimalStr="000";
                            }else if(decimalStr.length()==1){
                                decimalStr="00" + decimalStr;
                            }else if(decimalStr.length()==2){
                                decimalStr="0" + decimalStr;
                            }
                            String createAt = secondStr+"."+decimalStr;
                            fol.setCreateAt(createAt);

                            fol.setFilterversion(true);
                            try {
                                AwDbUtils.insertFaxObjectList(fol);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Closes the cursor before returning, so any further matching rows are not
                        // sent.
                        c.close();
                        return "success";
                    }else {
                        // With a returned fax, the error comes from its first recipient, or a
                        // generic resource string if there are none. With no fax, errors keeps the
                        // exception message set in the catch.
                        failed = true;
                        if(fax!=null){
                            List<Recipient> recipientList = fax.recipients;
                            if(recipientList!=null&&recipientList.size()>0){
                                Recipient re=fax.recipients.get(0);
                                errors = re.errorMessage;
                            }else {
                                errors=context.getResources().getString(R.string.fax_service_error);
                            }
                        }
                    }

                    if(failed){
                        // Covers an exception whose message was null.
                        if(errors == null){
                            errors = "Send fax failed.";
                        }

                        // Credential, file-format and "not connect" errors leave the loop at once,
                        // without the pause, replacing the text with a user-facing message where
                        // one is given.
                        if(errors.contains("The api credentials you provided are invalid")){
                            errors = context.getResources().getString(R.string.api_support_meg);
                            break;
                        }
                        if(errors.contains("problem in converting and merging files to the output file format")){
                            errors = "File format is not supported";
                            break;
                        }
                        if(errors.contains("not connect")){
                            break;
                        }
                        if(errors.contains("Phaxio API")){
                            // Replaces the service name in the stored error text with "server".
                            errors = errors.replace("Phaxio API","server");
                        }

                        // only rate-limit errors are retried
                        if(errors.contains("Rate")){
                            tryAgain = true;
                            count++;
                        }

                        try {
                            // The 3-second pause follows every failure that did not break out,
                            // including the final rate-limit attempt and a single non-rate error,
                            // before the loop condition is checked.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }while (tryAgain&&(count < tryCount));

                // Reached only when no attempt succeeded: the row gets status 2 with the last
                // error text, and the next row, if any, is processed.
                String time=timestampNow();
                ContentValues values = new ContentValues();
                values.put("status", 2);
                values.put("error", errors);
                values.put("date",time);
                values.put("remindTime", 0);
                values.put("remindType", 0);
                values.put("infolder",0);
                values.put("folderID","");
                database.update("Faxinfo", values, "uuid = ?", new String[]{primary + ""});

            }
            // Reached after all rows are handled without an early return; the task then returns
            // null.
            c.close();

        }

        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        // The result string is not used after the task finishes.
        super.onPostExecute(o);
    }

    /**
     * Opens the database and preferences once per task; doInBackground writes through this same
     * database handle.
     */
    public SendFaxTask(Context context) {
        database = new FaxDatabaseHelper(context).getReadableDatabase();
        preferences = context.getSharedPreferences("TinyFax",Context.MODE_MULTI_PROCESS);
        this.context=context;
    }
}
