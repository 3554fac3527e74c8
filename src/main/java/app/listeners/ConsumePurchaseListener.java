/*
 * Handles the result of finishing a credit purchase in NewCreditActivity. On success it adds 50
 * credits, saves the order to the local database, signals the UI through uiHandler, sends the
 * credit change to the backend when an account is set, clears the matching pending purchase, and
 * starts order verification, whose result goes to OrderVerifyListener. On failure it schedules
 * ConsumeRetryRunnable one second later, which queries the purchases again.
 */
package app.listeners;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.billing.AcknowledgePurchaseResponseListener;
import app.crop.AppDataHelper;
import app.util.AppUtils;
import billing.verify.OrderVerifier;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.faxtest.AwTools.AsyncTask.UpdateCreditTask;
import com.example.faxtest.subscribe.NewCreditActivity;

public final class ConsumePurchaseListener implements AcknowledgePurchaseResponseListener {
    public final NewCreditActivity activity;
    public final Purchase purchase;
    public final int index;

    @Override
    public final void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Log.e("consumePuchase", ">>>>>>>>>>>>>>>>>");

            NewCreditActivity activity = this.activity;
            Purchase purchase = this.purchase;
            StringBuilder stringBuilder = new StringBuilder(AppUtils.formatTimestampCompact(System.currentTimeMillis()));
            String string = purchase.getOrderId();
            // Only order ids starting with GPA. grant credits; any other id goes straight to
            // clearing the pending token and to verification.
            if (string.startsWith("GPA.")) {
                // Any exception in this block is swallowed, so a failure part way through leaves
                // the earlier steps, such as the in-memory credit increase, in place.
                try {
                    activity.credits += 50L;
                    // The saved record is the compact timestamp, followed directly by ADD; and the
                    // order id; the same string is sent to UpdateCreditTask.
                    string = stringBuilder + "ADD;" + string;
                    AppDataHelper.saveSender(activity, activity.database, string, String.valueOf(50));
                    Log.e("add credit", activity.credits + "  >>>>>>>>>>>>>+");

                    activity.uiHandler.sendEmptyMessage(5);
                    activity.firebaseAnalytics.logEvent("C_credit_50_50_L", null);
                    // 购买成功后更新以下后台
                    if (!activity.account.equals("")) {
                        AsyncTask task = new UpdateCreditTask(activity);
                        task.executeOnExecutor(activity.executor, string, 50, activity.prefs.getString("IdentityId", ""));
                    }
                    activity.uiHandler.sendEmptyMessage(7);
                } catch (Exception ignored) {
                }
            }
            String pendingPurchase = activity.prefs.getString("pending_purchase", null);
            // Clears pending_purchase only when it holds this purchase's token. commit writes
            // synchronously, so the value is gone before verification starts.
            if (purchase.getPurchaseToken().equals(pendingPurchase)) {
                activity.prefs.edit().putString("pending_purchase", null).commit();
            }


            OrderVerifier.getInstance(activity).startInAppQuery(new OrderVerifyListener(this));
        } else {
            Bundle params = new Bundle();
            params.putString("error", "" + billingResult.getDebugMessage());
            activity.uiHandler.postDelayed(new ConsumeRetryRunnable(this), 1000L);
        }
    }

    public ConsumePurchaseListener(final NewCreditActivity activity, final Purchase purchase, final int index) {
        this.activity = activity;
        this.purchase = purchase;
        this.index = index;
    }
}
