/*
 * Runs on a worker thread as a loop that, while the activity's active flag stays set, reconciles
 * the local database (reached through FaxDao and the activity's database) with the remote store
 * (reached through AwDbUtils), then waits 20 seconds before the next pass. A pass with network and
 * both stored account ids first settles the user row by comparing update timestamps: profile,
 * device token, subscription, receive subscription and fax number. It then pulls remote fax and
 * folder rows changed since the last sync minus five minutes. Finally it pushes local unuploaded
 * folders, faxes and credit rows and recomputes the credit total. All shared state is the
 * activity's preferences, database, executor, handler and credit label, reached through static
 * MenuActivity accessors. The stored sync time advances only when all three stages finish without
 * an exception.
 */
package com.example.faxtest.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.faxtest.AwTools.AsyncTask.LoadFileFromPhaxio;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.AwTools.AwUpdateFaxNumber;
import com.example.faxtest.AwTools.AwUpdateReveiceData;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.AwTools.AwUserGeneralData;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.faxtest.AwTools.SyncUtils;
import com.example.faxtest.MyApplication;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Background loop that synchronizes the local user, fax, folder and credit data
 * with the remote tables every 20 seconds while the activity keeps it running.
 */
public final class SyncRunnable implements Runnable {
    /**
     * The activity whose preferences, database, executor, message handler and credit label every
     * pass reads and writes; it is held for as long as the runnable runs.
     */
    public final MenuActivity activity;

    public SyncRunnable(MenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Blocks its thread until the activity's active flag is cleared or the account is found
     * deleted, so it must be started on a background thread and never on the UI thread.
     */
    @Override
    public final void run() {
        // The flag is checked once per pass, after the 20 second sleep, so clearing it takes
        // effect only when the current pass and its sleep have finished.
        while (MenuActivity.getActiveFlag(activity)) {
            Log.e("syncing", AppUtils.isNetworkAvailable(activity) + "  ");
            if (AppUtils.isNetworkAvailable(activity)) {
                // Both ids come from the activity's preferences and default to empty; if either is
                // empty the whole sync is skipped and the loop falls through to the handler
                // message and the sleep. Remote user, fax and folder rows are keyed by accountId,
                // while local credit rows are summed by userId.
                String userId = MenuActivity.getPrefs(activity).getString("account", "");
                String accountId = MenuActivity.getPrefs(activity).getString("IdentityId", "");
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accountId)) {
                    // The stored total, defaulting to 0, is loaded first so the label shows the
                    // last known value before any network work starts.
                    MenuActivity.setCredits(activity, MenuActivity.getPrefs(activity).getLong("credits", 0));
                    // Views may only be touched on the main thread; the posted runnable reads
                    // activity.credits when it runs, not when it is posted.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            activity.pointText.setText(activity.credits + "");
                        }
                    });

                    // The credit transfer runs on every pass, before the user row is reconciled.
                    MenuActivity.transferCredits(activity, userId, accountId);
                    // oldSyncTime is 0 on the first pass. newSyncTime is taken before any work, so
                    // the mark saved at the end is the start of this pass, and remote changes made
                    // while the pass runs fall inside the next window.
                    long oldSyncTime = MenuActivity.getPrefs(activity).getLong("syncTime", 0);
                    long newSyncTime = AppUtils.getNetworkTimeMillis();
                    // Cleared by any of the three stage catch blocks; the stages still run one
                    // after another, but the sync mark is then not advanced.
                    boolean syncFlag = true;

                    try {
                        Log.e("start sync", ">>>>>>>>>>>>>>>>>>>>>");
                        // The remote user record and the local user cursor are both looked up by
                        // accountId; a null remote record means the account has not been uploaded
                        // yet.
                        AwUserTable awUser = AwDbUtils.getUserData(accountId);
                        Cursor dCursor = FaxDao.queryUserById(MenuActivity.getDatabase(activity), accountId);
                        // These three values feed the expiry reminder after the user stage. They
                        // are set only when a remote user is inserted locally or local rows are
                        // uploaded, and isRenewing only in the upload case.
                        long dueDate = 0;
                        String subId = null;
                        int isRenewing = 0;
                        if (awUser != null) {
                            long localSubTime = awUser.getSubscribeAt();
                            long localRecTime = awUser.getRec_subscribeAt();
                            long localNumTime = 0;
                            // A missing or non-numeric fax creation time leaves 0, so any positive
                            // local time wins the fax number comparison below.
                            try {
                                localNumTime = Long.parseLong(awUser.getFaxCreateAt());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A non-empty cursor means both sides have the user, and each section
                            // below picks a direction by comparing timestamps; otherwise the
                            // remote record is inserted locally.
                            if (dCursor.getCount() > 0) {
                                dCursor.moveToFirst();
                                String dID = dCursor.getString(dCursor.getColumnIndex("userID"));
                                String dUpdate = dCursor.getString(dCursor.getColumnIndex("updateAt"));
                                long dSubTime = dCursor.getLong(dCursor.getColumnIndex("subscribeAt"));
                                long recSubTime = dCursor.getLong(dCursor.getColumnIndex("rec_subscribeAt"));
                                String dPurchaseOrderId = dCursor.getString(dCursor.getColumnIndex("purchaseOrderId"));
                                long dNumTime;
                                try {
                                    // Same fallback as above: an unparsable local fax creation
                                    // time becomes 0.
                                    dNumTime = Long.parseLong(dCursor.getString(dCursor.getColumnIndex("faxCreateAt")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dNumTime = 0;
                                }
                                String dToken = dCursor.getString(dCursor.getColumnIndex("deviceToken"));
                                // Despite its prefix, dCallNotifiToken holds the token from the
                                // remote record, while dToken is the local column.
                                String dCallNotifiToken = awUser.getDeviceToken();
                                int dNotifi = dCursor.getInt(dCursor.getColumnIndex("caller_id"));

                                int dEmail = dCursor.getInt(dCursor.getColumnIndex("email_notifi"));
                                int dPush = dCursor.getInt(dCursor.getColumnIndex("push_notifi"));
                                String dPushEmail = dCursor.getString(dCursor.getColumnIndex("push_email"));
                                // Combines the local push flag, email flag and push email into the
                                // single string the remote record stores.
                                String dPushStr = SyncUtils.setPushData(dPush, dEmail, dPushEmail);

                                // Long.parseLong throws on a null or non-numeric value; the
                                // exception reaches the stage catch, which clears syncFlag and
                                // skips the rest of the user stage, including the cursor close and
                                // the reminder.
                                long dUpdateTime = Long.parseLong(awUser.getUpdateAt());
                                long dCursorTime = Long.parseLong(dUpdate);

                                // Remote newer pulls the general data into the local row, local
                                // newer pushes it to the remote store, and equal times change
                                // neither, leaving only the sections below.
                                if (dUpdateTime > dCursorTime) {
                                    // A remote delete mark wipes the local account, sends message
                                    // 1001 and returns from run, so the loop ends with no further
                                    // passes or sleep.
                                    if (awUser.getDeleteAccount() == 1) {
                                        MenuActivity.deleteAccount(activity, newSyncTime);
                                        activity.messageHandler.sendEmptyMessage(1001);
                                        return;
                                    }

                                    String purchaseId = awUser.getPurchaseOrderId();
                                    String recPurchaseId = awUser.getRec_purchaseOrderId();
                                    // Ban rule: an empty purchase id or one starting with "GPA."
                                    // bans only when the receive purchase id is non-empty and
                                    // lacks that prefix; any other non-empty purchase id bans.
                                    // Example: ("GPA.1", "") keeps the user, ("GPA.1", "X9") bans,
                                    // ("X1", anything) bans. The flag is set on awUser so the
                                    // local write below stores it.
                                    if (TextUtils.isEmpty(purchaseId) || purchaseId.startsWith("GPA.")) {
                                        if (!TextUtils.isEmpty(recPurchaseId) && !recPurchaseId.startsWith("GPA.")) {
                                            MenuActivity.blockUserById(activity, dID);
                                            awUser.setIsBanned(1);
                                        }
                                    } else {
                                        MenuActivity.blockUserById(activity, dID);
                                        awUser.setIsBanned(1);
                                    }

                                    // Only a non-empty purchase id is stored; an empty one leaves
                                    // the previous preference value in place.
                                    if (!TextUtils.isEmpty(purchaseId)) {
                                        MenuActivity.getPrefs(activity).edit().putString("my_subscription", purchaseId).commit();
                                    }

                                    // Merge the remote token keys into the local token
                                    String callToken = dCallNotifiToken;
                                    // Merge starts from the local token's JSON object and copies
                                    // every key of the remote token over it, so remote values win
                                    // on shared keys. Example: local {"a":"1","b":"2"} and remote
                                    // {"b":"3"} give {"a":"1","b":"3"}. An empty local token keeps
                                    // the remote string unchanged, and a parse error logs and also
                                    // keeps it.
                                    if (!TextUtils.isEmpty(dToken)) {
                                        try {
                                            JSONObject json = new JSONObject(dToken);
                                            if (!TextUtils.isEmpty(dCallNotifiToken)) {
                                                JSONObject dCurJson = new JSONObject(dCallNotifiToken);
                                                Iterator<String> keys = dCurJson.keys();
                                                while (keys.hasNext()) {
                                                    String srt = keys.next();
                                                    // optString turns every value into a string, so
                                                    // nested objects or numbers from the remote token
                                                    // are stored as their text.
                                                    json.put(srt, dCurJson.optString(srt));
                                                }
                                            }
                                            callToken = json.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    awUser.setDeviceToken(callToken);
                                    // Writes the remote record, now carrying the merged token and
                                    // any ban flag, over the local user row.
                                    FaxDao.updateUserCore(MenuActivity.getDatabase(activity), awUser);
                                } else if (Long.parseLong(awUser.getUpdateAt()) < Long.parseLong(dUpdate)) {
                                    AwUserGeneralData updateAwUser = new AwUserGeneralData();
                                    updateAwUser.setUserID(accountId);
                                    updateAwUser.setAccountID(userId);
                                    // The local ban flag is sent as is, unless the purchase id
                                    // check below raises it to 1.
                                    updateAwUser.setIsBanned(dCursor.getInt(dCursor.getColumnIndex("isBanned")));
                                    updateAwUser.setCaller_id(dNotifi);
                                    updateAwUser.setPush(dPushStr);
                                    String createAt = dCursor.getString(dCursor.getColumnIndex("createAt"));
                                    // A missing local creation time falls back to the local update
                                    // time, so the remote record never receives an empty createAt
                                    // from this branch.
                                    if (TextUtils.isEmpty(createAt)) {
                                        createAt = dUpdate;
                                    }

                                    updateAwUser.setCreateAt(createAt);
                                    updateAwUser.setUpdateAt(dUpdate);

                                    // Merge the local token keys into the remote token
                                    String cToken = dToken;
                                    // Mirror of the merge above: the remote token is the base and
                                    // local keys overwrite it, so local values win. Example:
                                    // remote {"a":"1"} and local {"a":"2","c":"5"} give
                                    // {"a":"2","c":"5"}. An empty remote token sends the local
                                    // string unchanged.
                                    if (!TextUtils.isEmpty(dCallNotifiToken)) {
                                        try {
                                            JSONObject json = new JSONObject(dCallNotifiToken);
                                            if (!TextUtils.isEmpty(dToken)) {
                                                JSONObject dCurJson = new JSONObject(dToken);
                                                Iterator<String> keys = dCurJson.keys();
                                                while (keys.hasNext()) {
                                                    String srt = keys.next();
                                                    json.put(srt, dCurJson.optString(srt));
                                                }
                                            }
                                            cToken = json.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    updateAwUser.setDeviceToken(cToken);

                                    // moveData is taken from the local row.
                                    updateAwUser.setMoveData(dCursor.getInt(dCursor.getColumnIndex("moveData")));

                                    // Same rule as on upload: a non-empty local purchase id
                                    // without the "GPA." prefix bans the pushed record.
                                    if (!TextUtils.isEmpty(dPurchaseOrderId) && !dPurchaseOrderId.startsWith("GPA.")) {
                                        updateAwUser.setIsBanned(1);
                                    }
                                    AwDbUtils.updateUserGeneralData(updateAwUser);
                                }

                                // The subscription section runs no matter which branch the general
                                // data took, using subscribeAt times rather than update times.
                                AwUpdateSub updateAwSub = new AwUpdateSub();
                                // A newer local subscribeAt is pushed only when the local row is
                                // also newer overall; otherwise nothing moves. Equal or older
                                // local subscribeAt always copies the remote subscription into the
                                // local row and recomputes the preference flag.
                                if (dSubTime > localSubTime) {
                                    if (Long.parseLong(dUpdate) > Long.parseLong(awUser.getUpdateAt())) {
                                        updateAwSub.setUserID(accountId);
                                        updateAwSub.setDueDate(dCursor.getLong(dCursor.getColumnIndex("dueDate")));
                                        updateAwSub.setSubscriptionId(dCursor.getString(dCursor.getColumnIndex("subscriptionId")));
                                        updateAwSub.setPurchaseOrderId(dPurchaseOrderId);
                                        updateAwSub.setPurchaseToken(dCursor.getString(dCursor.getColumnIndex("purchaseToken")));
                                        updateAwSub.setSubscribeAt(dSubTime);
                                        updateAwSub.setIsRenewing(dCursor.getInt(dCursor.getColumnIndex("isRenewing")));
                                        updateAwSub.setUpdateAt(dUpdate);
                                        AwDbUtils.updateUserSub(updateAwSub);
                                    }
                                } else {
                                    updateAwSub.setUserID(accountId);
                                    updateAwSub.setDueDate(awUser.getDueDate());
                                    updateAwSub.setSubscriptionId(awUser.getSubscriptionId());
                                    updateAwSub.setPurchaseOrderId(awUser.getPurchaseOrderId());
                                    updateAwSub.setPurchaseToken(awUser.getPurchaseToken());
                                    updateAwSub.setSubscribeAt(awUser.getSubscribeAt());
                                    updateAwSub.setIsRenewing(awUser.getIsRenewing());
                                    updateAwSub.setUpdateAt(awUser.getUpdateAt());
                                    FaxDao.updateSubscription(MenuActivity.getDatabase(activity), updateAwSub);
                                    // The flag is true when the remote subscription renews or its
                                    // due date lies after the pass start. Example: isRenewing 0
                                    // and dueDate one millisecond before newSyncTime gives false.
                                    if (awUser.getIsRenewing() == 1 || awUser.getDueDate() > newSyncTime) {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("has_subscribed", true).commit();
                                    } else {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("has_subscribed", false).commit();
                                    }

                                    // An empty remote purchase id forces the flag false,
                                    // overriding the renewal and due date result just written.
                                    if (TextUtils.isEmpty(awUser.getPurchaseOrderId())) {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("has_subscribed", false).commit();
                                    }
                                }

                                // Receive subscription data moves by rec_subscribeAt first, then
                                // by overall update time when those are equal.
                                AwUpdateReveiceData recUser = new AwUpdateReveiceData();
                                Log.e("sync rece sub", recSubTime + "  " + localRecTime);
                                // Local receive subscription newer: the local receive fields are
                                // pushed, stamped with the local update time.
                                if (recSubTime > localRecTime) {
                                    recUser.setUserID(accountId);
                                    recUser.setUpdateAt(dUpdate);
                                    recUser.setRec_purchaseOrderId(dCursor.getString(dCursor.getColumnIndex("rec_purchaseOrderId")));
                                    recUser.setRec_subscribeAt(recSubTime);
                                    recUser.setRec_purchaseToken(dCursor.getString(dCursor.getColumnIndex("rec_purchaseToken")));
                                    recUser.setRec_subscriptionId(dCursor.getString(dCursor.getColumnIndex("rec_subscriptionId")));
                                    recUser.setRec_isRenewing(dCursor.getInt(dCursor.getColumnIndex("rec_isRenewing")));
                                    recUser.setRec_dueDate(dCursor.getLong(dCursor.getColumnIndex("rec_dueDate")));
                                    AwDbUtils.updateUserReceiveData(recUser);
                                } else if (recSubTime < localRecTime) {
                                    recUser.setRec_dueDate(awUser.getRec_dueDate());
                                    recUser.setRec_isRenewing(awUser.getRec_isRenewing());
                                    recUser.setRec_purchaseOrderId(awUser.getRec_purchaseOrderId());
                                    recUser.setRec_purchaseToken(awUser.getRec_purchaseToken());
                                    recUser.setRec_subscribeAt(awUser.getRec_subscribeAt());
                                    recUser.setRec_subscriptionId(awUser.getRec_subscriptionId());
                                    recUser.setUpdateAt(awUser.getUpdateAt());
                                    recUser.setUserID(awUser.getUserID());
                                    FaxDao.updateRecUserData(MenuActivity.getDatabase(activity), recUser);
                                    // The flag is false only when the subscription does not renew
                                    // and its due date is at or before the pass start. Example:
                                    // rec_isRenewing 0 with rec_dueDate equal to newSyncTime gives
                                    // false.
                                    if (awUser.getRec_isRenewing() == 0 && awUser.getRec_dueDate() <= newSyncTime) {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("rec_subscribed", false).commit();
                                    } else {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("rec_subscribed", true).commit();
                                        Log.e("test rec sub", ">>>>>>>>>>>>>>>>>1");
                                    }
                                    // An empty remote receive purchase token forces the flag false
                                    // regardless of the check above.
                                    if (TextUtils.isEmpty(awUser.getRec_purchaseToken())) {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("rec_subscribed", false).commit();
                                    }
                                } else if (Long.parseLong(dUpdate) > Long.parseLong(awUser.getUpdateAt())) {
                                    recUser.setUserID(accountId);
                                    recUser.setUpdateAt(dUpdate);
                                    recUser.setRec_purchaseOrderId(dCursor.getString(dCursor.getColumnIndex("rec_purchaseOrderId")));
                                    recUser.setRec_subscribeAt(recSubTime);
                                    recUser.setRec_purchaseToken(dCursor.getString(dCursor.getColumnIndex("rec_purchaseToken")));
                                    recUser.setRec_subscriptionId(dCursor.getString(dCursor.getColumnIndex("rec_subscriptionId")));
                                    recUser.setRec_isRenewing(dCursor.getInt(dCursor.getColumnIndex("rec_isRenewing")));
                                    recUser.setRec_dueDate(dCursor.getLong(dCursor.getColumnIndex("rec_dueDate")));
                                    AwDbUtils.updateUserReceiveData(recUser);
                                } else if (Long.parseLong(dUpdate) < Long.parseLong(awUser.getUpdateAt())) {
                                    recUser.setRec_dueDate(awUser.getRec_dueDate());
                                    recUser.setRec_isRenewing(awUser.getRec_isRenewing());
                                    recUser.setRec_purchaseOrderId(awUser.getRec_purchaseOrderId());
                                    recUser.setRec_purchaseToken(awUser.getRec_purchaseToken());
                                    recUser.setRec_subscribeAt(awUser.getRec_subscribeAt());
                                    recUser.setRec_subscriptionId(awUser.getRec_subscriptionId());
                                    recUser.setUpdateAt(awUser.getUpdateAt());
                                    recUser.setUserID(awUser.getUserID());
                                    FaxDao.updateRecUserData(MenuActivity.getDatabase(activity), recUser);
                                    if (awUser.getRec_isRenewing() == 0 && awUser.getRec_dueDate() <= newSyncTime) {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("rec_subscribed", false).commit();
                                    } else {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("rec_subscribed", true).commit();
                                        Log.e("test rec sub", ">>>>>>>>>>>>>>>>>2");
                                    }
                                    if (TextUtils.isEmpty(awUser.getRec_purchaseToken())) {
                                        MenuActivity.getPrefs(activity).edit().putBoolean("rec_subscribed", false).commit();
                                    }
                                }

                                AwUpdateFaxNumber updateFax = new AwUpdateFaxNumber();
                                Log.e("同步传真号", dNumTime + "  " + localNumTime);
                                // A newer local fax creation time pushes the local number and
                                // release flag; an equal or older one pulls the remote values into
                                // the local row.
                                if (dNumTime > localNumTime) {
                                    updateFax.setUserID(awUser.getUserID());
                                    updateFax.setFaxNumber(dCursor.getString(dCursor.getColumnIndex("faxNumber")));
                                    updateFax.setFaxCreateAt(dCursor.getString(dCursor.getColumnIndex("faxCreateAt")));
                                    updateFax.setRec_isRelease(dCursor.getInt(dCursor.getColumnIndex("rec_isRelease")));
                                    AwDbUtils.updateFaxNumber(updateFax);
                                } else {
                                    updateFax.setUserID(awUser.getUserID());
                                    updateFax.setFaxNumber(awUser.getFaxNumber());
                                    updateFax.setFaxCreateAt(awUser.getFaxCreateAt());
                                    updateFax.setRec_isRelease(awUser.getRec_isRelease());
                                    Log.e("load faxnumber", ">>>>>>>>>>>>>>>>" + awUser.getRec_isRelease() + "  " + awUser.getFaxNumber());
                                    // The reapply preference is reset to 0 only when the remote
                                    // number is not released and not empty; other cases leave it
                                    // unchanged.
                                    if (awUser.getRec_isRelease() == 0) {
                                        if (!TextUtils.isEmpty(awUser.getFaxNumber())) {
                                            MenuActivity.getPrefs(activity).edit().putInt("reapply", 0).commit();
                                        }
                                    }
                                    // The local row takes the remote update time along with the
                                    // fax number fields.
                                    FaxDao.updateFaxNumber(MenuActivity.getDatabase(activity), updateFax, awUser.getUpdateAt());
                                    // The application-wide fax number is refreshed only on the
                                    // pull side; a push leaves it unchanged.
                                    MyApplication.faxNumber = awUser.getFaxNumber();
                                }
                            } else {
                                // No local row yet: the remote user is inserted locally, and its
                                // due date and subscription id are kept for the reminder below.
                                String inId = awUser.getPurchaseOrderId();
                                String accountId1 = awUser.getUserID();
                                dueDate = awUser.getDueDate();
                                subId = awUser.getSubscriptionId();
                                // Same ban rule as on upload: a non-empty purchase id without the
                                // "GPA." prefix bans, and the flag is set before the local insert
                                // so the row stores it.
                                if (!TextUtils.isEmpty(inId) && !inId.startsWith("GPA.")) {
                                    MenuActivity.blockUserById(activity, accountId1);
                                    awUser.setIsBanned(1);
                                }
                                if (!TextUtils.isEmpty(inId)) {
                                    MenuActivity.getPrefs(activity).edit().putString("my_subscription", inId).commit();
                                }
                                FaxDao.insertUser(MenuActivity.getDatabase(activity), awUser);
                            }
                        } else {
                            // No remote user yet: upload the local user rows
                            awUser = new AwUserTable();
                            // The cursor starts before the first row, so an empty result uploads
                            // nothing. Each row refills the same awUser object and inserts it, and
                            // the reminder variables end up holding the last row's values.
                            while (dCursor.moveToNext()) {
                                String dID = dCursor.getString(dCursor.getColumnIndex("userID"));
                                String dUpdate = dCursor.getString(dCursor.getColumnIndex("updateAt"));
                                dueDate = dCursor.getLong(dCursor.getColumnIndex("dueDate"));
                                subId = dCursor.getString(dCursor.getColumnIndex("subscriptionId"));
                                isRenewing = dCursor.getInt(dCursor.getColumnIndex("isRenewing"));
                                String dPushStr = SyncUtils.setPushData(dCursor.getInt(dCursor.getColumnIndex("push_notifi")),
                                        dCursor.getInt(dCursor.getColumnIndex("email_notifi")),
                                        dCursor.getString(dCursor.getColumnIndex("push_email")));
                                awUser.setUserID(dID);
                                awUser.setAccountID(dCursor.getString(dCursor.getColumnIndex("accountID")));
                                awUser.setAccountType(dCursor.getInt(dCursor.getColumnIndex("accountType")));
                                awUser.setEmail(dCursor.getString(dCursor.getColumnIndex("email")));
                                awUser.setUpdateAt(dUpdate);
                                String createAt = dCursor.getString(dCursor.getColumnIndex("createAt"));
                                // The creation time replaces the update time when present, so
                                // createAt falls back to updateAt only when the local column is
                                // empty.
                                if (!TextUtils.isEmpty(createAt)) {
                                    dUpdate = createAt;
                                }
                                awUser.setCreateAt(dUpdate);
                                // Uploaded records always start with moveData 0.
                                awUser.setMoveData(0);
                                awUser.setIsBanned(dCursor.getInt(dCursor.getColumnIndex("isBanned")));
                                awUser.setDueDate(dueDate);
                                awUser.setSubscriptionId(subId);
                                String purchaseOrderId = dCursor.getString(dCursor.getColumnIndex("purchaseOrderId"));
                                awUser.setPurchaseOrderId(purchaseOrderId);
                                awUser.setPurchaseToken(dCursor.getString(dCursor.getColumnIndex("purchaseToken")));
                                awUser.setSubscribeAt(dCursor.getLong(dCursor.getColumnIndex("subscribeAt")));
                                awUser.setIsRenewing(dCursor.getInt(dCursor.getColumnIndex("isRenewing")));
                                // The same purchase id ban rule as the other branches, applied
                                // before the insert.
                                if (!TextUtils.isEmpty(purchaseOrderId) && !purchaseOrderId.startsWith("GPA.")) {
                                    awUser.setIsBanned(1);
                                }
                                awUser.setRec_isRenewing(dCursor.getInt(dCursor.getColumnIndex("rec_isRenewing")));
                                awUser.setRec_dueDate(dCursor.getLong(dCursor.getColumnIndex("rec_dueDate")));
                                awUser.setRec_purchaseOrderId(dCursor.getString(dCursor.getColumnIndex("rec_purchaseOrderId")));
                                awUser.setRec_purchaseToken(dCursor.getString(dCursor.getColumnIndex("rec_purchaseToken")));
                                awUser.setRec_subscribeAt(dCursor.getLong(dCursor.getColumnIndex("rec_subscribeAt")));
                                awUser.setRec_subscriptionId(dCursor.getString(dCursor.getColumnIndex("rec_subscriptionId")));
                                awUser.setIsRenewing(dCursor.getInt(dCursor.getColumnIndex("rec_isRelease")));
                                awUser.setFaxNumber(dCursor.getString(dCursor.getColumnIndex("faxNumber")));
                                awUser.setFaxCreateAt(dCursor.getString(dCursor.getColumnIndex("faxCreateAt")));
                                awUser.setDeviceToken(dCursor.getString(dCursor.getColumnIndex("deviceToken")));
                                awUser.setRec_isRelease(dCursor.getInt(dCursor.getColumnIndex("rec_isRelease")));
                                awUser.setCaller_id(dCursor.getInt(dCursor.getColumnIndex("caller_id")));
                                awUser.setPush(dPushStr);
                                AwDbUtils.insertUser(awUser);
                            }
                        }
                        // Reached only when the user stage runs without an exception.
                        dCursor.close();

                        // A reminder needs a subscription id and a positive due date, which only
                        // the insert and upload paths set.
                        if (subId != null && dueDate > 0) {
                            int index = -1;
                            if (MenuActivity.getSubscriptionSkus(activity).contains(subId)) {
                                index = subId.indexOf(subId);
                            }
                            // The reminder block below runs only when index is positive.
                            if (index > 0) {
                                // currTime is midnight at the start of tomorrow in the device time
                                // zone, and outTime is midnight at the start of the due date's
                                // day.
                                Calendar crr = Calendar.getInstance();
                                crr.set(Calendar.MINUTE, 0);
                                crr.set(Calendar.HOUR_OF_DAY, 0);
                                crr.set(Calendar.SECOND, 0);
                                crr.set(Calendar.MILLISECOND, 0);
                                crr.add(Calendar.DAY_OF_MONTH, 1);
                                long currTime = crr.getTimeInMillis();
                                crr.setTimeInMillis(dueDate);
                                crr.set(Calendar.MINUTE, 0);
                                crr.set(Calendar.HOUR_OF_DAY, 0);
                                crr.set(Calendar.SECOND, 0);
                                crr.set(Calendar.MILLISECOND, 0);
                                long outTime = crr.getTimeInMillis();

                                // The reminder is sent only for a subscription that does not renew
                                // and ends after tomorrow. Example: today 10 June 15:00 and due 13
                                // June 09:00 give currTime 11 June 00:00 and outTime 13 June
                                // 00:00, so days is 2.
                                if (outTime > currTime && isRenewing == 0) {
                                    int days = (int) ((outTime - currTime) / (24 * 60 * 60 * 1000));
                                    // Message 14 carries the day count boxed as an Integer in obj
                                    // for the activity's handler.
                                    Message message = new Message();
                                    message.what = 14;
                                    message.obj = days;
                                    activity.messageHandler.sendMessage(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        syncFlag = false;
                    }

                    // The pull window opens five minutes before the previous mark, so rows changed
                    // near the end of the last pass are read again. Example: oldSyncTime
                    // 1,000,000,000,000 gives 999,999,700,000; on the first pass it is -300,000.
                    long lastSyncTime = oldSyncTime - (5 * 60 * 1000);

                    try {
                        // Remote fax and folder rows for the account updated since the window
                        // start; rows read again are absorbed by the update time checks below.
                        ArrayList<AwFaxTable> awFaxList = AwDbUtils.getFaxDataByUser(accountId, AppUtils.formatUtcTimestamp(lastSyncTime));
                        for (AwFaxTable faxTable : awFaxList) {
                            int type = faxTable.getType();
                            String faxid = faxTable.getFaxID();
                            int pages = faxTable.getPages();
                            int toTrash = faxTable.getToTrash();
                            int deleteMark = faxTable.getIsDelete();
                            // A non-numeric id with zero pages is treated as a folder. A
                            // non-numeric id with pages keeps the remote type.
                            try {
                                Integer.parseInt(faxid);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (pages == 0) {
                                    type = 1;
                                }
                            }

                            // Folder rows reuse the fax table: the path field holds the folder
                            // name and the fax id holds the folder id.
                            if (type == 1) {
                                String name = faxTable.getPath();
                                faxid = faxTable.getFaxID();
                                String upTime = faxTable.getUpdateAt();
                                String date = faxTable.getDate();
                                int folderType = faxTable.getFolderType();
                                ContentValues values = new ContentValues();
                                values.put("name", name);
                                values.put("createTime", date);
                                values.put("updateAt", upTime);
                                values.put("folderID", faxid);
                                // Rows built from the remote store are written with upload set to
                                // 1.
                                values.put("upload", 1);
                                values.put("type", folderType);
                                values.put("isDelete", deleteMark);
                                values.put("toTrash", toTrash);

                                Cursor cursor = FaxDao.queryFolderById(MenuActivity.getDatabase(activity), faxid);
                                // Folder already stored locally: a remote live row over a local
                                // row that is deleted but not in the trash is restored by
                                // copyFolderToDb. Any other case overwrites the local row only
                                // when the remote row is newer.
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                                    int curTrash = cursor.getInt(cursor.getColumnIndex("toTrash"));
                                    long upCursorTime = cursor.getLong(cursor.getColumnIndex("updateAt"));
                                    Log.e("load folder>>", deleteMark + " " + toTrash + " --- " + isDelete + "  " + curTrash);
                                    if (deleteMark == 0 && isDelete == 1 && curTrash == 0) {
                                        MenuActivity.copyFolderToDb(activity, faxid, accountId);
                                    } else {
                                        // A non-numeric remote update time throws here, and the
                                        // stage catch then abandons the rest of the fax list for
                                        // this pass.
                                        if (upCursorTime < Long.parseLong(upTime)) {
                                            MenuActivity.getDatabase(activity).update("Folder", values, "folderID = ?", new String[]{faxid});
                                        }
                                    }
                                } else {
                                    // A folder missing locally is inserted only when the remote
                                    // row is not marked deleted.
                                    if (deleteMark == 0) {
                                        MenuActivity.getDatabase(activity).insert("Folder", null, values);
                                    }
                                }
                                cursor.close();
                            } else {
                                String commentmm = faxTable.getComment();
                                String error = faxTable.getError();
                                faxid = faxTable.getFaxID();
                                String faxdate = faxTable.getDate();
                                int cost = faxTable.getCost();
                                String toname = faxTable.getToName();
                                int iscover = faxTable.getHasCover();
                                int statusmm = faxTable.getStatus();
                                String subject = faxTable.getSubject();
                                String mark = faxTable.getPath();
                                String toIdd = faxTable.getToNumber();
                                String zipap = faxTable.getAreaCode();
                                String faxname = faxTable.getFromName();
                                String faxNumber = faxTable.getFromNumber();
                                String email = faxTable.getEmail();
                                int typing = faxTable.getIsInterfax();
                                int isClear = faxTable.getIsClear();
                                String thumbnail = faxTable.getThumbnail();
                                String folder_id = faxTable.getFolderID();
                                String notice = faxTable.getNotice();
                                String updateAt = faxTable.getUpdateAt();
                                int inFolder = faxTable.getInFolder();
                                long deliveredAt = faxTable.getDeliveredAt();
                                // Several local column names differ from the remote fields: area
                                // code goes to "tittle", comment to "commitext", sender name and
                                // number to "name" and "phone", and the interfax flag to
                                // "isitfax".
                                ContentValues values = new ContentValues();
                                values.put("date", faxdate);
                                values.put("pages", pages);
                                values.put("cost", cost);
                                values.put("recipient", toname);
                                values.put("iscover", iscover);
                                values.put("status", statusmm);
                                values.put("commitext", commentmm);
                                values.put("subject", subject);
                                values.put("path", mark);
                                values.put("number", toIdd);
                                values.put("tittle", zipap);
                                values.put("faxid", faxid);
                                values.put("name", faxname);
                                values.put("phone", faxNumber);
                                values.put("email", email);
                                values.put("isitfax", typing);
                                values.put("isClear", isClear);
                                values.put("thumbnail", thumbnail);
                                values.put("infolder", inFolder);
                                values.put("notice", notice);
                                values.put("isDelete", deleteMark);
                                values.put("error", error);
                                values.put("updateAt", updateAt);
                                values.put("folderID", folder_id);
                                values.put("toTrash", toTrash);
                                values.put("deliveredAt", deliveredAt);
                                Cursor projCursor = FaxDao.queryFaxByFaxId(MenuActivity.getDatabase(activity), faxid);
                                // Fax already stored locally: it is restored as in the folder
                                // case, updated when the remote row is newer, or otherwise left
                                // untouched.
                                if (projCursor.getCount() > 0) {
                                    projCursor.moveToFirst();
                                    int cIsDelete = projCursor.getInt(projCursor.getColumnIndex("isDelete"));
                                    long upCursorTime = projCursor.getLong(projCursor.getColumnIndex("updateAt"));
                                    int cToTrash = projCursor.getInt(projCursor.getColumnIndex("toTrash"));
                                    // A remote live fax over a local row that is deleted but not
                                    // in the trash is restored from the local cursor by
                                    // copyFaxFromCursor.
                                    if (cIsDelete == 1 && cToTrash == 0 && deleteMark == 0) {
                                        MenuActivity.copyFaxFromCursor(activity, projCursor, accountId);
                                    } else if (upCursorTime < Long.parseLong(updateAt)) {
                                        values.put("upload", 1);
                                        MenuActivity.getDatabase(activity).update("Faxinfo", values, "faxid = ?", new String[]{faxid});
                                        File file = null;
                                        if (!TextUtils.isEmpty(mark)) {
                                            file = new File(mark);
                                        }
                                        // A remote delete that is not a trash move removes the
                                        // local PDF if one exists; any other state makes sure the
                                        // file is present.
                                        if (deleteMark == 1 && toTrash == 0) {
                                            if (file != null && file.exists()) {
                                                file.delete();
                                            }
                                        } else {
                                            // With no stored path, a received fax (status 0) gets
                                            // a PDF path under Receive and a thumbnail path under
                                            // Thumbnails, creating the folders if needed. Any
                                            // other status gets a PDF path in the app folder root.
                                            if (file == null) {
                                                if (statusmm == 0) {
                                                    File dir = new File(MenuActivity.getAppDir(activity) + "/Receive");
                                                    if (!dir.exists()) {
                                                        dir.mkdirs();
                                                    }

                                                    File thuDir = new File(MenuActivity.getAppDir(activity) + "/Thumbnails");
                                                    if (!thuDir.exists()) {
                                                        thuDir.mkdirs();
                                                    }

                                                    mark = MenuActivity.getAppDir(activity) + "/Receive/" + faxid + ".pdf";
                                                    thumbnail = MenuActivity.getAppDir(activity) + "/Thumbnails/" + faxid;
                                                    values.put("path", mark);
                                                    values.put("thumbnail", thumbnail);
                                                    values.put("upload", 0);
                                                } else {
                                                    mark = MenuActivity.getAppDir(activity) + "/" + faxid + ".pdf";
                                                }

                                                File iPdf = new File(mark);
                                                // A download is started on the activity's executor
                                                // only when the file is missing or empty, passing
                                                // the fax id, the target path and the thumbnail
                                                // path.
                                                if (!iPdf.exists() || iPdf.length() <= 0) {
                                                    new LoadFileFromPhaxio(activity).executeOnExecutor(MenuActivity.getExecutor(activity), faxid, mark, thumbnail);
                                                }
                                            } else {
                                                if (!file.exists() || file.length() <= 0) {
                                                    new LoadFileFromPhaxio(activity).executeOnExecutor(MenuActivity.getExecutor(activity), faxid, mark, thumbnail);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A fax missing locally is inserted when the remote row is
                                    // live or in the trash. Example: deleteMark 1 with toTrash 1
                                    // is inserted, while deleteMark 1 with toTrash 0 is skipped.
                                    if (deleteMark == 0 || toTrash == 1) {
                                        //receive add file path
                                        if (statusmm == 0) {
                                            File dir = new File(MenuActivity.getAppDir(activity) + "/Receive");
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            File thuDir = new File(MenuActivity.getAppDir(activity) + "/Thumbnails");
                                            if (!thuDir.exists()) {
                                                thuDir.mkdirs();
                                            }
                                            mark = MenuActivity.getAppDir(activity) + "/Receive/" + faxid + ".pdf";
                                            thumbnail = MenuActivity.getAppDir(activity) + "/Thumbnails/" + faxid;
                                            values.put("path", mark);
                                            values.put("thumbnail", thumbnail);
                                            values.put("upload", 0);
                                        } else {
                                            // A sent fax with no path gets a default path in the
                                            // app folder root and upload 0; a given path is kept
                                            // with upload 1.
                                            if (TextUtils.isEmpty(mark)) {
                                                mark = MenuActivity.getAppDir(activity) + "/" + faxid + ".pdf";
                                                values.put("upload", 0);
                                            }
                                            values.put("path", mark);
                                        }
                                        MenuActivity.getDatabase(activity).insert("Faxinfo", null, values);
                                        // A newly inserted row always starts a download, without
                                        // checking whether the file already exists.
                                        new LoadFileFromPhaxio(activity).executeOnExecutor(MenuActivity.getExecutor(activity), faxid, mark, thumbnail);
                                    }
                                }
                                projCursor.close();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the fax stage, including a bad update time, is logged and
                        // clears syncFlag; the rows not yet handled are picked up on the next pass
                        // because the window is not advanced.
                        e.printStackTrace();
                        syncFlag = false;
                    }

                    try {
                        // The remote ban flag is copied to the application-wide field; a null
                        // record leaves the previous value in place.
                        AwUserTable awUser = AwDbUtils.getUserData(accountId);
                        if (awUser != null) MyApplication.isBanned = awUser.getIsBanned();
                        ArrayList<AwCreditsTable> awCreditsList = AwDbUtils.getCreditsByUser(accountId, AppUtils.formatUtcTimestamp(lastSyncTime));
                        // isCurrent makes the first non-zero credit row set has_credits true once
                        // per pass; nothing here ever sets it back to false.
                        boolean isCurrent = true;
                        int faxDataCount = 0;
                        for (AwCreditsTable table : awCreditsList) {
                            int credit = table.getCredit();
                            String uuid = table.getUuid();
                            // Rows without a uuid are skipped entirely: they are neither stored
                            // locally nor checked.
                            if (TextUtils.isEmpty(uuid)) continue;
                            if (isCurrent && credit != 0) {
                                MenuActivity.getPrefs(activity).edit().putBoolean("has_credits", true).commit();
                                isCurrent = false;
                            }
                            // Each remote credit row is stored locally under the user id, with the
                            // amount written as a string in the sender's phone field.
                            FaxDao.insertSender(MenuActivity.getDatabase(activity), uuid, "" + credit, userId, 1);
                            // Entries whose name suffix or amount does not fit the expected pattern block the user
                            String[] nameElement = uuid.split(";");
                            // String.split never returns null and always yields at least one
                            // element, so a uuid without ";" is checked as a whole.
                            if (nameElement != null) {
                                String handlerString = nameElement[0];
                                if (handlerString != null) {
                                    // Names ending in "ADD" must carry one of the amounts 15, 50,
                                    // 100, 250, 600 or 2000. Any other amount parses the rest of
                                    // the name as a number and blocks the user when it exceeds the
                                    // fixed threshold, while a non-numeric rest adds one to
                                    // faxDataCount. The suffix check is case-sensitive, so "Add"
                                    // names fall to the next branch.
                                    if (handlerString.endsWith("ADD")) {
                                        if (credit != 50 && credit != 100 && credit != 250 && credit != 600 && credit != 2000 && credit != 15) {
                                            try {
                                                String utcTime = handlerString.replace("ADD", "");
                                                if (Long.parseLong(utcTime) > 20190101000000000L) {
                                                    MenuActivity.blockUserById(activity, accountId);
                                                }
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                                faxDataCount++;
                                            }
                                        }
                                    } else if (handlerString.endsWith("Add")) {
                                        try {
                                            String utcTime = handlerString.replace("Add", "");
                                            Long.parseLong(utcTime);
                                        } catch (NumberFormatException ex) {
                                            faxDataCount++;
                                        }
                                        try {
                                            if (credit % 10 != 0 && credit % 15 != 0) {
                                                MenuActivity.blockUserById(activity, accountId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (handlerString.endsWith("Reduce")) {
                                        try {
                                            String utcTime = handlerString.replace("Reduce", "");
                                            Long.parseLong(utcTime);
                                        } catch (NumberFormatException ex) {
                                            faxDataCount++;
                                        }
                                        try {
                                            if (credit > 0) {
                                                MenuActivity.blockUserById(activity, accountId);
                                            } else if (credit % 10 != 0 && credit % 15 != 0) {
                                                MenuActivity.blockUserById(activity, accountId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // The credit total is replaced by the sum of the account's credit rows. The
                        // label is refreshed on the UI thread, and only when the value changed.
                        int percreditNum = FaxDao.sumSenderPhones(MenuActivity.getDatabase(activity), userId);
                        Log.e("data credit", percreditNum + "   ");
                        // The total and its preference change only when the sum differs, which
                        // also keeps the UI label from being posted on passes that change nothing.
                        if (MenuActivity.getCredits(activity) != percreditNum) {
                            MenuActivity.setCredits(activity, percreditNum);
                            MenuActivity.getPrefs(activity).edit().putLong("credits", MenuActivity.getCredits(activity)).commit();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    activity.pointText.setText(activity.credits + "");
                                    Log.e("data sync credit>>>", activity.credits + "   ");
                                }
                            });
                        }

                        // Local folders that still need uploading are pushed one by one; a failure
                        // on one row leaves it for the next pass and does not stop the others.
                        Cursor cursor = FaxDao.queryFoldersNotUploaded(MenuActivity.getDatabase(activity));
                        while (cursor.moveToNext()) {
                            int uuid = cursor.getInt(cursor.getColumnIndex("uuid"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            long updateAt = cursor.getLong(cursor.getColumnIndex("createTime"));
                            int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                            long upTime = cursor.getLong(cursor.getColumnIndex("updateAt"));
                            String folderID = cursor.getString(cursor.getColumnIndex("folderID"));
                            int toTrash = cursor.getInt(cursor.getColumnIndex("toTrash"));
                            // The upload time is the local updateAt as a number string, or the
                            // formatted createTime when updateAt is 0 or negative.
                            String lastTime = "" + upTime;
                            if (upTime <= 0) {
                                lastTime = AppUtils.formatUtcTimestamp(updateAt);
                            }
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            AwFaxTable table = new AwFaxTable();
                            table.setFaxID(folderID);
                            table.setDate(updateAt + "");
                            table.setUpdateAt(lastTime);
                            table.setIsDelete(isDelete);
                            table.setPath(name);
                            table.setType(1);
                            table.setUserID(accountId);
                            table.setFolderType(type);
                            table.setToTrash(toTrash);
                            try {
                                AwDbUtils.insertFax(table);
                                // markFolderUploaded parses lastTime as a long. If that fails after
                                // insertFax succeeded, the row stays unuploaded and is sent again
                                // on the next pass.
                                FaxDao.markFolderUploaded(MenuActivity.getDatabase(activity), uuid, Long.parseLong(lastTime));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        cursor.close();

                        // Local faxes that still need uploading are pushed with the same per-row
                        // retry as folders.
                        Cursor faxCursor = FaxDao.queryUnuploadedFaxes(MenuActivity.getDatabase(activity));
                        while (faxCursor.moveToNext()) {
                            String faxid = faxCursor.getString(faxCursor.getColumnIndex("faxid"));
                            int feid = 0;
                            // Only faxes whose id parses as a positive int are pushed; non-numeric
                            // or non-positive ids stay unuploaded and are skipped again on every
                            // pass.
                            try {
                                feid = Integer.parseInt(faxid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (feid <= 0) {
                                continue;
                            }
                            int uuid = faxCursor.getInt(faxCursor.getColumnIndex("uuid"));
                            String date = faxCursor.getString(faxCursor.getColumnIndex("date"));
                            int pages = faxCursor.getInt(faxCursor.getColumnIndex("pages"));
                            int cost = faxCursor.getInt(faxCursor.getColumnIndex("cost"));
                            String recipient = faxCursor.getString(faxCursor.getColumnIndex("recipient"));
                            int iscover = faxCursor.getInt(faxCursor.getColumnIndex("iscover"));
                            int status = faxCursor.getInt(faxCursor.getColumnIndex("status"));
                            String filePath = faxCursor.getString(faxCursor.getColumnIndex("path"));
                            String commit = faxCursor.getString(faxCursor.getColumnIndex("commitext"));
                            String subject = faxCursor.getString(faxCursor.getColumnIndex("subject"));
                            String toNumber = faxCursor.getString(faxCursor.getColumnIndex("number"));
                            String areaCode = faxCursor.getString(faxCursor.getColumnIndex("tittle"));
                            String faxName = faxCursor.getString(faxCursor.getColumnIndex("name"));
                            String faxNumber = faxCursor.getString(faxCursor.getColumnIndex("phone"));
                            String email = faxCursor.getString(faxCursor.getColumnIndex("email"));
                            int typing = faxCursor.getInt(faxCursor.getColumnIndex("isitfax"));
                            int isClear = faxCursor.getInt(faxCursor.getColumnIndex("isClear"));
                            String thumbnail = faxCursor.getString(faxCursor.getColumnIndex("thumbnail"));
                            int inFolder = faxCursor.getInt(faxCursor.getColumnIndex("infolder"));
                            String notice = faxCursor.getString(faxCursor.getColumnIndex("notice"));
                            int isDelete = faxCursor.getInt(faxCursor.getColumnIndex("isDelete"));
                            long upTime = faxCursor.getLong(faxCursor.getColumnIndex("updateAt"));
                            String error = faxCursor.getString(faxCursor.getColumnIndex("error"));
                            String folderID = faxCursor.getString(faxCursor.getColumnIndex("folderID"));
                            int toTrash = faxCursor.getInt(faxCursor.getColumnIndex("toTrash"));
                            long deliveredAt = faxCursor.getLong(faxCursor.getColumnIndex("deliveredAt"));
                            // As with folders, a missing local update time falls back to the fax
                            // date, converted to a timestamp.
                            String lastTime = "" + upTime;
                            if (upTime <= 0) {
                                lastTime = AppUtils.convertToUtcTimestamp(date);
                            }
                            AwFaxTable table = new AwFaxTable();
                            table.setFaxID(feid + "");
                            table.setDate(date);
                            table.setPages(pages);
                            table.setCost(cost);
                            table.setToName(recipient);
                            table.setHasCover(iscover);
                            table.setStatus(status);
                            table.setComment(commit);
                            table.setSubject(subject);
                            table.setPath(filePath);
                            table.setToNumber(toNumber);
                            table.setAreaCode(areaCode);
                            table.setFromName(faxName);
                            table.setFromNumber(faxNumber);
                            table.setEmail(email);
                            table.setIsInterfax(typing);
                            table.setIsClear(isClear);
                            table.setThumbnail(thumbnail);
                            table.setInFolder(inFolder);
                            table.setNotice(notice);
                            table.setError(error);
                            table.setIsDelete(isDelete);
                            table.setFolderID(folderID);
                            table.setUpdateAt(lastTime);
                            table.setType(0);
                            table.setUserID(accountId);
                            table.setToTrash(toTrash);
                            table.setDeliveredAt(deliveredAt);
                            try {
                                // The local row is marked uploaded only after the remote insert
                                // succeeds; a failure logs and leaves it for the next pass.
                                AwDbUtils.insertFax(table);
                                FaxDao.markFaxUploaded(MenuActivity.getDatabase(activity), uuid, Long.parseLong(lastTime));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        faxCursor.close();

                        // Local credit rows still to be sent are pushed with one shared creation
                        // time taken from network time.
                        Cursor dCursor = FaxDao.queryUnuploadedSenders(MenuActivity.getDatabase(activity));
                        String currTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                        while (dCursor.moveToNext()) {
                            String name = dCursor.getString(dCursor.getColumnIndex("name"));
                            String phone = dCursor.getString(dCursor.getColumnIndex("phone"));
                            AwCreditsTable transferCredit = new AwCreditsTable();
                            transferCredit.setUuid(name);
                            // The phone column holds the credit amount. This parse sits outside
                            // the per-row try, so a non-numeric amount ends the whole credit stage
                            // and skips the faxDataCount check below.
                            transferCredit.setCredit(Integer.parseInt(phone));
                            transferCredit.setCreateAt(currTime);
                            transferCredit.setUserID(accountId);
                            try {
                                AwDbUtils.insertCredit(transferCredit);
                                // The row is flagged for upload only after the remote insert
                                // succeeds, so a failed insert retries on the next pass.
                                FaxDao.markSenderForUpload(MenuActivity.getDatabase(activity), name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dCursor.close();

                        // Ten or more malformed credit names in this pass's window block the
                        // account.
                        if (faxDataCount >= 10) {
                            MenuActivity.blockUserById(activity, accountId);
                        }
                    } catch (Exception e) {
                        // A failure anywhere in this stage is logged and clears syncFlag, leaving
                        // the sync mark at its old value.
                        e.printStackTrace();
                        syncFlag = false;
                    }

                    // The mark moves to this pass's start only when every stage succeeded;
                    // otherwise the next pass pulls from the same old window again.
                    if (syncFlag) {
                        MenuActivity.getPrefs(activity).edit().putLong("syncTime", newSyncTime).commit();
                    }
                }
            }
            // Message 2 is sent after every pass, even one skipped for lack of network or account
            // ids.
            activity.messageHandler.sendEmptyMessage(2);
            try {
                // An interrupt during the 20 second wait is logged and swallowed, so the loop goes
                // on and rechecks the active flag.
                Thread.sleep(20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
