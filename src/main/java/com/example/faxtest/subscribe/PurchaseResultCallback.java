/*
 * Handles the billing result for a purchase made from NewCreditActivity. An OK result (response
 * code 0) for a subscription product sets the subscription flags and saved order id, reports the
 * subscription, updates the local user row when an identity id is saved and signals the screen's
 * handler. It then moves the server work to the activity's executor: fetching expiry and renewal
 * state over HTTP, storing the subscription locally and remotely, recording a zero-credit entry,
 * logging analytics and uploading the device id once per process. Any other result re-queries
 * purchases after 500 ms through NewCreditHistoryListener while attempt is below 3. An OK result
 * for a product outside subSkuIds does nothing.
 */
package com.example.faxtest.subscribe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import billing.BillingResultListener;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.listeners.NewCreditHistoryListener;
import app.util.AppUtils;

import com.android.billingclient.api.Purchase;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeviceTable;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// ---- Purchase result callback ---------------------------------
public final class PurchaseResultCallback implements BillingResultListener {

    public final NewCreditActivity activity;
    /**
     * Product id checked against subSkuIds; the server work later uses the purchase's own first
     * sku instead.
     */
    public final String sku;
    public final Purchase purchase;
    /**
     * How many times the purchase query has already been retried in this flow; each retry passes
     * attempt + 1.
     */
    public final int attempt;

    @SuppressLint("Range")
    @Override
    public final void onPurchaseResult(com.android.billingclient.api.BillingResult result) {
        int code = result.getResponseCode();
        // Only BillingResponseCode.OK (0) goes ahead here; any other code falls to the retry
        // branch.
        if (code == 0) {
            if (activity.subSkuIds.contains(sku)) {
                activity.prefs.edit().putBoolean("has_subscribed", true).commit();
                activity.prefs.edit().putBoolean("show_expire_pop", true).commit();
                String savedOrderId = activity.prefs.getString("my_subscription", null);
                // A differing purchase.getOrderId(), or none saved yet, resets sum_suc_pages and stores
                // that value together with the first entry of purchase.getSkus() as "sku".
                if (!purchase.getOrderId().equals(savedOrderId)) {
                    activity.prefs.edit().putInt("sum_suc_pages", 0).commit();
                    activity.prefs.edit().putString("my_subscription", purchase.getOrderId()).commit();
                    activity.prefs.edit().putString("sku", (String) purchase.getSkus().get(0)).commit();
                }
                // savedOrderId was read before the new order id was stored, so the first
                // subscription on this install reports false and any later one reports true.
                if (savedOrderId == null) {
                    NewCreditActivity.reportSubscription(activity, sku, false);
                } else {
                    NewCreditActivity.reportSubscription(activity, sku, true);
                }
                // The local purchase row is updated only when an identity id is saved; an empty
                // one skips it.
                activity.identityId = activity.prefs.getString("IdentityId", "");
                if (!TextUtils.isEmpty(activity.identityId)) {
                    String time = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                    FaxDao.updateUserPurchase(activity.database, purchase, time, activity.identityId);
                }
                // Message 4 is sent before the network work is queued, so the handler runs without
                // waiting on the server.
                activity.uiHandler.sendEmptyMessage(4);

                // The acknowledgement arrives on the main thread: the server calls below run on
                // the screen's executor.
                activity.executor.execute(new Runnable() {
                @Override
                public void run() {
                // The label lets an errorInfo response skip the whole subscription update. The
                // device id upload below sits outside the label and still runs.
                subscriptionUpdate:
                {
                    if (purchase != null) {
                        String productId = (String) purchase.getSkus().get(0);
                        String purchaseToken = purchase.getPurchaseToken();
                        String orderId = purchase.getOrderId();
                        long purchaseTime = purchase.getPurchaseTime();
                        boolean autoRenewing = purchase.isAutoRenewing();
                        // The due date stays 0 whenever the server gives no expirytime or the
                        // request fails.
                        long dueDate = 0L;

                        // Ask the server for the subscription's expiry time and renewal state
                        HttpURLConnection connection = null;
                        BufferedReader reader = null;
                        try {
                            URL url = new URL(AppUtils.buildPurchaseUrl(activity, productId, purchaseToken));
                            try {
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setConnectTimeout(5000);
                                connection.setReadTimeout(5000);
                                InputStream inputStream = connection.getInputStream();
                                reader = new BufferedReader(new InputStreamReader(inputStream));
                                StringBuilder builder = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line);
                                }
                                JSONObject response = new JSONObject(builder.toString());
                                if (response.has("errorInfo")) {
                                    // break leaves the labelled block, but the finally below still
                                    // closes the reader and disconnects.
                                    break subscriptionUpdate;
                                }
                                if (response.has("expirytime")) {
                                    dueDate = response.getLong("expirytime");
                                } else {
                                    dueDate = 0L;
                                }
                                // If the response has no autoRenewing field, the value from the
                                // Purchase object is kept.
                                if (response.has("autoRenewing")) {
                                    autoRenewing = response.getBoolean("autoRenewing");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        String userId = activity.prefs.getString("IdentityId", "");
                        // cacheUserRecord runs only for order ids that lack the "GPA." prefix.
                        if (!orderId.startsWith("GPA.")) {
                            activity.cacheUserRecord(userId);
                        }
                        AwUpdateSub sub = new AwUpdateSub();
                        sub.setUserID(userId);
                        sub.setSubscriptionId(productId);
                        sub.setPurchaseToken(purchaseToken);
                        sub.setPurchaseOrderId(orderId);
                        sub.setSubscribeAt(purchaseTime);
                        sub.setDueDate(dueDate);
                        sub.setIsRenewing(autoRenewing ? 1 : 0);
                        String now = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
                        // The local row is written before the remote update. markUserUploaded runs
                        // only if updateUserSub returns without throwing.
                        FaxDao.updateSubscriptionFull(activity.database, sub, now);
                        try {
                            sub.setUpdateAt(now);
                            AwDbUtils.updateUserSub(sub);
                            FaxDao.markUserUploaded(activity.database, now, userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        JSONObject orderInfo = new JSONObject();
                        try {
                            orderInfo.put("orderID", orderId);
                            orderInfo.put("sku", productId);
                            orderInfo.put("purchaseToken", purchaseToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The record id joins the compact purchase time, "Subscribe;" and a JSON
                        // object holding the order id, sku and token. The entry carries a credit
                        // of 0 both locally and remotely.
                        String uuid = AppUtils.formatTimestampCompact(purchaseTime) + "Subscribe;" + orderInfo.toString();
                        AppDataHelper.saveSender(activity, activity.database, uuid, "0");
                        AwCreditsTable creditsTable = new AwCreditsTable();
                        creditsTable.setUuid(uuid);
                        creditsTable.setCredit(0);
                        creditsTable.setUserID(userId);
                        creditsTable.setCreateAt(now);
                        try {
                            AwDbUtils.insertCredit(creditsTable);
                            FaxDao.markSenderForUpload(activity.database, uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Buckets the summed credits for analytics: 75 gives "51~100" and 600
                        // gives "251~600". A sum of 0 or less gives a single space.
                        int oldCredits = FaxDao.sumSenderPhones(activity.database, activity.account);
                        Bundle bundle = new Bundle();
                        String plan = " ";
                        String creditRange;
                        if (oldCredits > 0 && oldCredits <= 50) {
                            creditRange = "0~50";
                        } else if (oldCredits > 50 && oldCredits <= 100) {
                            creditRange = "51~100";
                        } else if (oldCredits > 100 && oldCredits <= 250) {
                            creditRange = "101~250";
                        } else if (oldCredits > 250 && oldCredits <= 600) {
                            creditRange = "251~600";
                        } else if (oldCredits > 600) {
                            creditRange = "600~";
                        } else {
                            creditRange = " ";
                        }
                        bundle.putString("credits_before_sub", creditRange);
                        activity.firebaseAnalytics.logEvent("S_ubscription_old_credits", bundle);
                        boolean hasCredits = activity.prefs.getBoolean("has_credits", false);
                        int planIndex = -1;
                        // The product's index in subSkuIds names the plan: 0 is weekly and 1 is
                        // yearly. Any other product leaves plan as a single space.
                        if (activity.subSkuIds.contains(productId)) {
                            planIndex = activity.subSkuIds.indexOf(productId);
                        }
                        if (planIndex == 0) {
                            plan = "weekly";
                        } else if (planIndex == 1) {
                            plan = "yearly";
                        }
                        Bundle planBundle = new Bundle();
                        planBundle.putString("subscription", plan);
                        // The has_credits preference picks the event name; both events carry the
                        // same plan bundle.
                        if (hasCredits) {
                            activity.firebaseAnalytics.logEvent("S_ubscription_old", planBundle);
                        } else {
                            activity.firebaseAnalytics.logEvent("S_ubscription_new", planBundle);
                        }
                    }
                }

                // Static flag set before the insert, so the device id is sent at most once per
                // process. A throwing insert is not retried in that process.
                if (!MyApplication.deviceIdUploaded) {
                    MyApplication.deviceIdUploaded = true;
                    activity.prefs.edit().putBoolean("is_old", true).commit();
                    String deviceId = AppUtils.getDeviceId(activity);
                    AwDeviceTable deviceTable = new AwDeviceTable();
                    deviceTable.setDeviceID(deviceId);
                    AwDbUtils.insertDeviceID(deviceTable);
                }
                }
                });
            }
        } else if (attempt < 3) {
            activity.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.billingClient.queryPurchasesAsync(
                            new NewCreditHistoryListener(activity, attempt + 1));
                }
            }, 500);
        }
    }

    public PurchaseResultCallback(NewCreditActivity activity, String sku, Purchase purchase, int attempt) {
        this.activity = activity;
        this.sku = sku;
        this.purchase = purchase;
        this.attempt = attempt;
    }
}
