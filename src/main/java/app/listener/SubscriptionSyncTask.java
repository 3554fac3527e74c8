/*
 * Re-checks the receive subscription stored in preferences against a purchase server, then settles
 * the user's fax number. It reads the previous SKU and due date from the local User row, posts the
 * stored SKU and token, and updates the hold and due-date preferences from the reply. For an order
 * ID starting with "GPA." it writes the subscription to the local and remote user records. It then
 * re-applies through the activity, reuses a remote number not marked released, or releases the
 * current number and creates a new one, recording an "Apply" credit. Any other order ID bans the
 * user once.
 */
package app.listener;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwSetBlackList;
import com.example.faxtest.AwTools.AwUpdateReceiveSub;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.MyApplication;
import com.example.faxtest.receiveFax.ReceiveActivity;
import com.phaxio.repositories.PhoneNumberRepository;

import app.crop.AppDataHelper;
import app.db.FaxDao;
import container.AppContainer;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the activity. Every read and write goes through the activity's database, prefs, skus,
 * handler and fax number, which run shares with the UI.
 */
public final class SubscriptionSyncTask implements Runnable {
    public final ReceiveActivity activity;

    public SubscriptionSyncTask(ReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Cursor cursor;
        String recordedSku;
        long newDue;
        String oldSku;
        boolean sub_hold;
        BufferedReader bufferedReader = null;
        HttpURLConnection urlConnection = null;
        // The row's SKU and due date are the values from before this sync, and they drive the
        // 14-day resubscribe check further down. With no row, recordedSku stays null and that
        // check is skipped.
        cursor = FaxDao.queryUserById(this.activity.database, this.activity.identityId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String recordedSku2 = cursor.getString(cursor.getColumnIndex("rec_subscriptionId"));
            long recordedDueDate = cursor.getLong(cursor.getColumnIndex("rec_dueDate"));
            recordedSku = recordedSku2;
            newDue = recordedDueDate;
        } else {
            newDue = 0;
            recordedSku = null;
        }
        cursor.close();

        oldSku = this.activity.prefs.getString("rec_subscriptionId", null);
        long subscribedAt = this.activity.prefs.getLong("rec_subscribeAt", 0);
        String purchaseToken = this.activity.prefs.getString("rec_purchaseToken", null);
        String orderId = this.activity.prefs.getString("rec_subscription", null);
        // Renewal defaults to 1 when it was never stored, and this value is kept if the reply has
        // no autoRenewing field.
        int isRenewing = this.activity.prefs.getInt("rec_isRenewing", 1);

        // This object, built from preferences, feeds the request URL, the User row update, the
        // remote update and both credit JSON objects below.
        AwUpdateReceiveSub sub = new AwUpdateReceiveSub();
        sub.setUserID(this.activity.identityId);
        sub.setRec_subscriptionId(oldSku);
        sub.setRec_purchaseToken(purchaseToken);
        sub.setRec_purchaseOrderId(orderId);
        sub.setRec_subscribeAt(subscribedAt);
        sub.setRec_isRenewing(isRenewing);


        ReceiveActivity activity1 = this.activity;
        // updateAt is read once and serves as "now" for the due-date math, the hold release, the
        // 14-day window and the number application, so all of them agree on one instant.
        long updateAt = AppUtils.getCurrentTime();
        String updateAtString = AppUtils.formatUtcTimestamp(updateAt);
        String refreshOldSku = sub.getRec_subscriptionId();
        String refreshToken = sub.getRec_purchaseToken();
        String orderId2 = sub.getRec_purchaseOrderId();
        long rec_subscribeAt = sub.getRec_subscribeAt();
        int rec_isRenewing = sub.getRec_isRenewing();

        try {
            // Nothing is written as a request body; the SKU and token travel only in the URL built
            // by AppUtils.buildPurchaseUrl. With both timeouts at 5000 ms, a slow server raises an
            // exception that is caught below.
            URL url = new URL(AppUtils.buildPurchaseUrl(activity1, refreshOldSku, refreshToken));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            InputStream inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            JSONObject reply = new JSONObject(stringBuilder.toString());
            if (!reply.has("errorInfo")) {

                int isAutoRenewing2;
                long newDueDate;
                // Without expirytime, newDueDate stays 0 and the sub's due date is left unset; a
                // renewing subscription then reaches the final else and stores dueDate_off -1.
                if (reply.has("expirytime")) {
                    newDueDate = reply.getLong("expirytime");
                    sub.setRec_dueDate(newDueDate);
                } else {
                    newDueDate = 0;
                }

                if (reply.has("autoRenewing")) {
                    boolean isAutoRenewing = reply.getBoolean("autoRenewing");
                    isAutoRenewing2 = isAutoRenewing ? 1 : 0;
                } else {
                   isAutoRenewing2 = rec_isRenewing;
                }
                // The old hold flag is read before it is overwritten, so that a hold which has
                // just cleared can be detected.
                sub_hold = activity1.prefs.getBoolean("rec_sub_hold", false);

                Log.e("check onhold", "" + reply.has("onhold") + " ");

                // A reply naming onhold stores that value as is. A reply without it clears the
                // flag, and if the flag was true before, the number is released through
                // releaseFaxNumber at updateAt.
                if (reply.has("onhold")) {
                    boolean onhold = reply.getBoolean("onhold");
                    activity1.prefs.edit().putBoolean("rec_sub_hold", onhold).commit();
                } else {
                    activity1.prefs.edit().putBoolean("rec_sub_hold", false).commit();
                    if (sub_hold) {
                        activity1.releaseFaxNumber(updateAt);
                    }
                }


                if (isAutoRenewing2 == 1) {
                    // A due date at or before now sets rec_subscribed to false and leaves
                    // dueDate_off untouched, so that key keeps its last value.
                    if ((newDueDate > 0) && (newDueDate <= updateAt)) {
                        activity1.prefs.edit().putBoolean("rec_subscribed", false).commit();
                    } else if (newDueDate > updateAt) {
                        // The division uses rounding mode 0, which rounds up: a gap of 1.5 times
                        // dayMillis gives 2, and any positive gap gives at least 1.
                        BigDecimal bigD = new BigDecimal(newDueDate - updateAt);
                        BigDecimal bigD2 = new BigDecimal(activity1.dayMillis);
                        int restDays = bigD.divide(bigD2,0).intValue();

                        // The threshold is 2 days when the stored SKU equals the first entry of
                        // skus, and 3 otherwise. For example, with the first SKU, 2 days left
                        // stores 2, while 3 days left stores the same -1 written in every other
                        // case.
                        int daysLeft = activity1.skus.get(0).equals(refreshOldSku) ? 2 : 3;
                        if (restDays <= daysLeft) {
                            activity1.prefs.edit().putInt("dueDate_off", restDays).commit();
                        } else {
                            activity1.prefs.edit().putInt("dueDate_off", -1).commit();
                        }
                    } else {
                        activity1.prefs.edit().putInt("dueDate_off", -1).commit();
                    }
                } else {
                    activity1.prefs.edit().putInt("dueDate_off", -1).commit();
                }
            } else {
                // an error reply ends the sync here
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // A timeout, an error status, unparseable JSON or any other failure is only printed.
            // Unlike an errorInfo reply, run then goes on to the order check below with whatever
            // was written before the exception.
            e.printStackTrace();
        } finally {
            // finally also runs on the errorInfo return, so the reader and connection are closed
            // on every exit from the try.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Only order IDs starting with "GPA." take the subscription path; every other order ID
        // goes to the ban branch at the end.
        if (orderId2.startsWith("GPA.")) {
            ContentValues values = new ContentValues();
            values.put("rec_subscriptionId", sub.getRec_subscriptionId());
            values.put("rec_purchaseToken", sub.getRec_purchaseToken());
            values.put("rec_purchaseOrderId", sub.getRec_purchaseOrderId());
            values.put("rec_subscribeAt", sub.getRec_subscribeAt());
            values.put("rec_isRenewing", sub.getRec_isRenewing());
            // The local row is written first. markUserUploaded and deleteWeeklyDue share a try
            // with updateRecSub, so both are skipped when the remote update throws.
            values.put("upload", 0);
            values.put("updateAt", updateAtString);
            this.activity.database.update("User", values, "userID = ?", new String[]{this.activity.identityId});

            try {
                AwDbUtils.updateRecSub(sub);
                FaxDao.markUserUploaded(this.activity.database, updateAtString, this.activity.identityId);
                AwDbUtils.deleteWeeklyDue(this.activity.identityId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // keepNumber defaults to true, so re-applying inside the 14-day window is allowed
            // unless that preference was set to false.
            boolean needNumber = this.activity.prefs.getBoolean("keepNumber", true);

            // recordedSku was read at the start, before the User row above was rewritten, so this
            // compares against the pre-sync SKU.
            if (this.activity.skus.get(0).equals(recordedSku)) {
                Bundle params = new Bundle();
                // 1209600000 ms = 14 days since the recorded due date
                if ((newDue < updateAt) && ((updateAt - newDue) < 1209600000L) && needNumber) {
                    // A due date 10 days before updateAt gives 864000000 ms, which is inside the
                    // window, so applyFaxNumber runs and run returns. At 20 days the gap is
                    // 1728000000 ms, so resubscribe_after_14 is logged and the flow continues to
                    // the number lookup. A due date still in the future fails newDue < updateAt.
                    this.activity.applyFaxNumber(updateAt, orderId2, refreshOldSku, refreshToken, rec_subscribeAt);

                    // Both outcomes log the event Receive_resubscribe and differ only in a key
                    // whose value is null.
                    params.putString("resubscribe_in_14", null);
                    this.activity.analytics.logEvent("Receive_resubscribe", params);

                    return;
                }
                params.putString("resubscribe_after_14", null);
                this.activity.analytics.logEvent("Receive_resubscribe", params);
            }

            boolean release = false;
            String purchaseDate = AppUtils.formatUtcTimestamp(updateAt);

            AwUserTable table = null;

            try {
                // The remote user record decides reuse: its number is kept only when rec_isRelease
                // is 0 and the fax number is non-empty.
                table = AwDbUtils.getUserData(this.activity.identityId);
                if (table != null) {
                    release = table.getRec_isRelease() != 0;
                    String fax = table.getFaxNumber();
                    if (!release && !TextUtils.isEmpty(fax)) {
                        this.activity.prefs.edit().putInt("reapply", 0).commit();
                        this.activity.faxNumber = fax;
                        MyApplication.faxNumber = fax;
                        Log.e("nuber not release", ">>>>>>>>>>>>>>>.");
                        FaxDao.updateUserFaxNumber(this.activity.database, this.activity.identityId, fax, purchaseDate);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("orderID", sub.getRec_purchaseOrderId());
                            obj.put("sku", sub.getRec_subscriptionId());
                            obj.put("number", fax);
                            obj.put("purchaseToken", sub.getRec_purchaseToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String formatAt = AppUtils.formatTimestampCompact(sub.getRec_subscribeAt());
                        // The uuid joins the compact subscribe time, the text "Apply;" and the
                        // order JSON, tying the credit to this subscription and number.
                        String uuid = formatAt + "Apply;" + obj.toString();
                        AppDataHelper.saveSender(this.activity, this.activity.database, uuid, "0");

                        AwCreditsTable creditsTable = new AwCreditsTable();
                        creditsTable.setUuid(uuid);
                        creditsTable.setCredit(0);
                        creditsTable.setUserID(this.activity.identityId);
                        creditsTable.setCreateAt(purchaseDate);

                        try {
                            // The credit carries 0 credit. markSenderForUpload runs only when
                            // insertCredit returned without throwing.
                            AwDbUtils.insertCredit(creditsTable);
                            FaxDao.markSenderForUpload(this.activity.database, uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Message 4 is sent only on this reuse path, and the return skips
                        // releasing or creating a number.
                        this.activity.handler.sendEmptyMessage(4);

                        return;
                    }
                }
            } catch (Exception e) {
                // A failure during lookup or reuse is printed, and execution falls through to
                // getting a new number, as when no reusable number exists.
                e.printStackTrace();
            }

            String areaCode, country_code;
            country_code = this.activity.prefs.getString("country_code", "1");
            areaCode = this.activity.prefs.getString("area_code", "224");
            // A new client is created and stored in activity.phaxio each time this point is
            // reached. Country and area codes fall back to "1" and "224" when they were never
            // stored.
            PhoneNumberRepository phoneNumberRepository = (this.activity.phaxio = AppContainer.createClient(this.activity)).phoneNumber;

            // Any current number is released before a new one is requested. A failed release is
            // printed and does not stop the request.
            if (!TextUtils.isEmpty(this.activity.faxNumber)) {
                try {
                    phoneNumberRepository.releasePhoneNumber(this.activity.faxNumber, new HashMap<>());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                this.activity.faxNumber = phoneNumberRepository.create(country_code, areaCode, "https://fax-callback.example/TinyFaxReceiverServlet").number;
            } catch (Exception e) {
                e.printStackTrace();
                // reapply becomes 1 after a failed create and 0 after each success above, so it
                // reflects whether the last attempt to get a number failed.
                this.activity.prefs.edit().putInt("reapply", 1).commit();
                this.activity.handler.sendEmptyMessage(3);
            }

            String purchaseDate2;

            if (!TextUtils.isEmpty(this.activity.faxNumber)) {
                this.activity.prefs.edit().putInt("reapply", 0).commit();
                purchaseDate2 = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
                MyApplication.faxNumber = this.activity.faxNumber;
                FaxDao.setFaxNumber(this.activity.database, this.activity.identityId, MyApplication.faxNumber, purchaseDate2);
                this.activity.prefs.edit().putBoolean("has_number", true).commit();
                // Message 5 is sent before the remote update, so it goes out even if that update
                // throws.
                this.activity.handler.sendEmptyMessage(5);
                try {
                    // The remote record gets the stored fcm_endpoint and fcm_token values with the
                    // number; either is null if never saved.
                    String endpoint = this.activity.prefs.getString("fcm_endpoint", null);
                    String token = this.activity.prefs.getString("fcm_token", null);
                    AwDbUtils.updateFaxNumber(this.activity.identityId, this.activity.faxNumber, token, endpoint, purchaseDate2);
                    FaxDao.markUserUploaded(this.activity.database, purchaseDate2, this.activity.identityId);
                    AwDbUtils.deleteWeeklyDue(this.activity.identityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                updateAtString = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                // setCallerId gets a fresh timestamp from System.currentTimeMillis, stored back
                // into updateAtString, rather than purchaseDate2.
                FaxDao.setCallerId(this.activity.database, this.activity.identityId, updateAtString);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("orderID", sub.getRec_purchaseOrderId());
                    obj.put("sku", sub.getRec_subscriptionId());
                    obj.put("number", this.activity.faxNumber);
                    obj.put("purchaseToken", sub.getRec_purchaseToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is the same credit record as on the reuse path, built here for the new
                // number and dated purchaseDate2.
                String uuid = AppUtils.formatTimestampCompact(sub.getRec_subscribeAt()) + "Apply;" + obj.toString();
                AppDataHelper.saveSender(this.activity, this.activity.database, uuid, "0");
                AwCreditsTable creditsTable = new AwCreditsTable();
                creditsTable.setUuid(uuid);
                creditsTable.setCredit(0);
                creditsTable.setUserID(this.activity.identityId);
                creditsTable.setCreateAt(purchaseDate2);

                try {
                    AwDbUtils.insertCredit(creditsTable);
                    FaxDao.markSenderForUpload(this.activity.database, uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            SQLiteDatabase database = this.activity.database;
            String userID = this.activity.identityId;

            // MyApplication.isBanned is set to 1 in memory before the local and remote writes.
            // Later runs in the same process therefore skip the ban even if the remote call
            // throws.
            if (MyApplication.isBanned == 0) {
                String banTime = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
                MyApplication.isBanned = 1;

                FaxDao.banUser(database, userID, banTime);

                AwSetBlackList list = new AwSetBlackList();
                list.setUserID(userID);
                list.setUpdateAt(banTime);
                list.setIsBanned(1);

                try {
                    AwDbUtils.setUserBlackList(userID, 1, banTime);
                    // markUserUploaded follows only a setUserBlackList call that returned without
                    // throwing.
                    FaxDao.markUserUploaded(database, banTime, userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
