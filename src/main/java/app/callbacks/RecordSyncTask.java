/*
 * Must run off the main thread, since it does network I/O. The stored rec_* values are copied in
 * at construction. The POST goes to a URL that AppUtils builds from the subscription id and token,
 * with 5-second connect and read timeouts, and the whole body is read as one JSON object.
 * Preferences are written with commit, so each value is stored before the task goes on.
 */
package app.callbacks;

import com.example.faxtest.Activity_Start;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwUpdateReceiveSub;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks the receive subscription at start, the twin of Activity_Start.updateSubscription for the
 * rec_* columns: a stored due date still ahead by network time keeps rec_subscribed; otherwise
 * the purchase server is asked, rec_subscribed is set from its answer, and the local User row and
 * the cloud record get the answered due date and renewal state. A failed request changes nothing.
 */
public final class RecordSyncTask implements Runnable {

    public final Activity_Start activity;
    /**
     * Milliseconds compared with network time; 0 never counts as ahead and also skips the renewal
     * log below.
     */
    public final long recDueDate;
    public final String recSubscriptionId;
    public final String recPurchaseToken;
    public final long recSubscribeAt;
    public final String recPurchaseOrderId;
    public final String userID;
    public final int recIsRenewing;

    public RecordSyncTask(Activity_Start activity, long recDueDate, String recSubscriptionId,
                          String recPurchaseToken, long recSubscribeAt, String recPurchaseOrderId,
                          String userID, int recIsRenewing) {
        this.activity = activity;
        this.recDueDate = recDueDate;
        this.recSubscriptionId = recSubscriptionId;
        this.recPurchaseToken = recPurchaseToken;
        this.recSubscribeAt = recSubscribeAt;
        this.recPurchaseOrderId = recPurchaseOrderId;
        this.userID = userID;
        this.recIsRenewing = recIsRenewing;
    }

    @Override
    public void run() {
        long currentNetTime = AppUtils.getNetworkTimeMillis();
        // A due date still in the future ends the task with no request; e.g. due one second after
        // now keeps rec_subscribed true.
        if (recDueDate > currentNetTime) {
            activity.prefs.edit().putBoolean("rec_subscribed", true).commit();
            return;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(AppUtils.buildPurchaseUrl(activity, recSubscriptionId, recPurchaseToken));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            StringBuilder response = new StringBuilder();
            // An error status makes getInputStream throw, which the outer catch prints, leaving
            // prefs and rows as they were.
            InputStream in = conn.getInputStream();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            JSONObject json = new JSONObject(response.toString());
            if (!json.has("expirytime")) {
                return;
            }
            // Expiry an hour before now with autoRenewing false gives false; the same expiry with
            // autoRenewing true gives true.
            long expirytime = json.getLong("expirytime");
            // A reply without autoRenewing keeps the stored state, where 1 means renewing.
            boolean autoRenewing = json.optBoolean("autoRenewing", recIsRenewing == 1);
            // As for the send subscription: only a past expiry without auto-renewal ends it.
            boolean subscribed = expirytime >= currentNetTime || autoRenewing;
            // Written before the row updates, so a later failure still leaves the answered state
            // in prefs.
            activity.prefs.edit().putBoolean("rec_subscribed", subscribed).commit();
            // A renewal found past the stored due date by more than ten minutes is logged.
            if (recDueDate > 0 && expirytime - recDueDate > 10 * 60 * 1000) {
                Activity_Start.logPurchaseEvent(activity, recSubscriptionId);
            }

            // The same stamp goes into the record, the local update and the uploaded mark.
            String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
            AwUpdateReceiveSub sub = new AwUpdateReceiveSub();
            sub.setUserID(userID);
            sub.setRec_subscriptionId(recSubscriptionId);
            sub.setRec_purchaseToken(recPurchaseToken);
            sub.setRec_purchaseOrderId(recPurchaseOrderId);
            sub.setRec_subscribeAt(recSubscribeAt);
            // The due date becomes the answered expiry, not the stored one, and renewal is stored
            // as 1 or 0.
            sub.setRec_dueDate(expirytime);
            sub.setRec_isRenewing(autoRenewing ? 1 : 0);
            sub.setUpdateAt(updateAt);

            // Local row first; it is marked uploaded only after the cloud update succeeds.
            FaxDao.updateRecSubscriptionFull(activity.database, sub, updateAt);
            // The inner catch keeps a cloud failure from reaching the outer one; the local update
            // stays either way.
            try {
                AwDbUtils.updateRecSub(sub);
                FaxDao.markUserUploaded(activity.database, updateAt, userID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a reply without expirytime.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
