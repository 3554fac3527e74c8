/*
 * Finishes an in-app credit purchase once the billing client answers the acknowledge request. On
 * success it checks the purchase against the token saved under "pending_purchase" and turns the
 * product's position in iabSkus into a credit count. It adds the credits to MenuActivity and
 * stores a local record, plus a remote one when an account is set. It then clears the pending
 * token and starts order verification through OrderVerifyListener. On any other answer it
 * schedules PurchaseRetryTask, which queries purchases again with the attempt count raised by one.
 */
package app.base;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.activity.MenuActivity;

import java.util.List;

import app.billing.AcknowledgePurchaseResponseListener;
import app.crop.AppDataHelper;
import app.db.FaxDao;
import app.util.AppUtils;
import billing.verify.OrderVerifier;

public final class ConsumePurchaseListener implements AcknowledgePurchaseResponseListener {
    /**
     * Retry counter passed along by PurchaseRetryTask; PurchaseHistoryQueryListener acknowledges
     * again only while it is below 3.
     */
    public final int attempt;
    public final MenuActivity menuActivity;
    public final Purchase purchase;

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int i = billingResult.getResponseCode();
        // Response code 0 means OK in the billing library; any other code goes to the one-second
        // delayed retry at the bottom.
        if (i == 0) {
            Log.e("consumePuchase 1111", ">>>>>>>>>>>>>>>>>");
            String str = menuActivity.prefs.getString("pending_purchase", null);
            // Crediting needs the token to match the saved pending one and the purchase state to
            // be 1 (purchased). Because that key is cleared afterwards, a repeated response for
            // the same token credits nothing.
            if (str != null && str.equals(purchase.getPurchaseToken()) && purchase.getPurchaseState() == 1) {
                List<String> iabSkus = menuActivity.iabSkus;
                int credits = 0;
                if (iabSkus.get(0).equals(purchase.getSkus().get(0))) {
                    menuActivity.prefs.edit().putBoolean("bought_15_credits", true).commit();
                }
                String userKey = menuActivity.getUserKey();
                String productId = (String) purchase.getSkus().get(0);
                String orderId = purchase.getOrderId();
                String purchaseToken = purchase.getPurchaseToken();
                int index = menuActivity.iabSkus.indexOf(productId);
                creditBlock:
                {
                    // Without an order id the token is used in its place; with neither nothing is credited
                    if (TextUtils.isEmpty(orderId)) {
                        if (TextUtils.isEmpty(purchaseToken)) {
                            break creditBlock;
                        }
                        orderId = "GPA." + purchaseToken;
                    }
                    // Index to credits: 0→15, 1→50, 2→100, 3→250, 4→600, 5→2000. A product id
                    // missing from iabSkus gives index -1 and adds 0 credits.
                    try {
                        if (index == 0) {
                            credits = 15;
                        } else if (index == 1) {
                            credits = 50;
                        } else if (index == 2) {
                            credits = 100;
                        } else if (index == 3) {
                            credits = 250;
                        } else if (index == 4) {
                            credits = 600;
                        } else if (index == 5) {
                            credits = 2000;
                        }
                        menuActivity.credits += credits;
                        // The record id joins the user key, "ADD;" and the order id; for example,
                        // key "u1" and order "GPA.abc" give "u1ADD;GPA.abc". The same id is used
                        // for the local and the remote record.
                        String uuid = userKey + "ADD;" + orderId;
                        AppDataHelper.saveSender(menuActivity, menuActivity.db, uuid, "" + credits);
                        menuActivity.messageHandler.sendEmptyMessage(1);
                        if (!menuActivity.prefs.getString("account", "").equals("")) {
                            String createdAt = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
                            AwCreditsTable table = new AwCreditsTable();
                            table.setUserID(menuActivity.userId);
                            table.setUuid(uuid);
                            table.setCredit(credits);
                            table.setCreateAt(createdAt);
                            try {
                                AwDbUtils.insertCredit(table);
                                FaxDao.markSenderForUpload(menuActivity.db, uuid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached whether or not credits were added, so a purchase with neither order id
                // nor token still clears the pending token and is verified.
                menuActivity.prefs.edit().putString("pending_purchase", null).commit();
                OrderVerifier.getInstance(menuActivity).startInAppQuery(new OrderVerifyListener(this));
            }
        } else {
            menuActivity.messageHandler.postDelayed(new PurchaseRetryTask(this), 1000L);
        }
    }

    public ConsumePurchaseListener(MenuActivity menuActivity, Purchase purchase, int i) {
        this.menuActivity = menuActivity;
        this.purchase = purchase;
        this.attempt = i;
    }
}
