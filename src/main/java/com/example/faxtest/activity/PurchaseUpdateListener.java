/*
 * Handles the result of a Play Billing purchases query for the menu screen. Each purchased, not
 * yet acknowledged purchase is handed to the activity's consumePurchase. If none was handed over,
 * or the query failed or returned no purchases, a background job instead syncs the subscription
 * state out and back in for the stored identity, then posts message -1 to the activity's handler.
 * All the work goes through the activity's executor, preferences and handler.
 */
package com.example.faxtest.activity;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.ProductDetailsResponseListener;

import org.json.JSONException;

public final class PurchaseUpdateListener implements ProductDetailsResponseListener {
    private final MenuActivity menuActivity;

    public PurchaseUpdateListener(MenuActivity menuActivity){
        this.menuActivity = menuActivity;
    }

    @Override
    public void onPurchasesResponse(@NonNull BillingResult billingResult,
                                   @NonNull List<Purchase> list) {
        // Code 0 is the Play Billing OK code; any other code skips the purchase loop and goes
        // straight to the subscription sync in the last branch.
        if (billingResult.getResponseCode() == 0)
        {
            if (list != null && list.size() > 0){
                boolean isAllow = false;
                for (Purchase singlepurchase : list)
                {
                    // islast tells consumePurchase whether this purchase is the final entry of the
                    // list.
                    int index = list.indexOf(singlepurchase);
                    boolean islast = (index == list.size() - 1);
                    try {
                        // The purchase is rebuilt from its original JSON and signature; a
                        // JSONException skips only this purchase and the loop goes on.
                        Purchase purchase = new Purchase(singlepurchase.getOriginalJson(),
                                singlepurchase.getSignature());
                        // State 1 is the library's PURCHASED state, so pending purchases are
                        // skipped, as are purchases already acknowledged.
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }
                        if (purchase.isAcknowledged()){
                            continue;
                        }
                        menuActivity.consumePurchase(purchase, 0, islast);
                        isAllow = true;
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // isAllow is true once at least one purchase went to consumePurchase; otherwise
                // the stored subscription state is synced instead.
                if (!isAllow)
                {
                    menuActivity.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // With no stored identity nothing is synced and message -1 is not
                            // sent; otherwise the send sync runs before the receive sync and the
                            // message is sent only after both return.
                            menuActivity.identityId = menuActivity.
                                    prefs.getString("IdentityId", "");
                            if (!TextUtils.isEmpty(menuActivity.identityId)) {
                                MenuActivity.syncSendSubscription(menuActivity, null, menuActivity.identityId);
                                Log.e("start check", ">>>>>>>");
                                MenuActivity.syncReceiveSubscription(menuActivity, null, menuActivity.identityId,
                                        false, null, 0L);
                                menuActivity.messageHandler.sendEmptyMessage(-1);
                            }
                        }
                    });
                }
            }
            else {
                // An OK result with an empty list takes the same sync path as when nothing was
                // consumed.
                menuActivity.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        menuActivity.identityId = menuActivity.
                                prefs.getString("IdentityId", "");
                        if (!TextUtils.isEmpty(menuActivity.identityId)) {
                            MenuActivity.syncSendSubscription(menuActivity, null, menuActivity.identityId);
                            Log.e("start check", ">>>>>>>");
                            MenuActivity.syncReceiveSubscription(menuActivity, null, menuActivity.identityId,
                                    false, null, 0L);
                            menuActivity.messageHandler.sendEmptyMessage(-1);
                        }
                    }
                });
            }
        }else {
            // A failed query also falls back to syncing the stored subscription state.
            menuActivity.executor.execute(new Runnable() {
                @Override
                public void run() {
                    menuActivity.identityId = menuActivity.
                            prefs.getString("IdentityId", "");
                    if (!TextUtils.isEmpty(menuActivity.identityId)) {
                        MenuActivity.syncSendSubscription(menuActivity, null, menuActivity.identityId);
                        Log.e("start check", ">>>>>>>");
                        MenuActivity.syncReceiveSubscription(menuActivity, null, menuActivity.identityId,
                                false, null, 0L);
                        menuActivity.messageHandler.sendEmptyMessage(-1);
                    }
                }
            });
        }
    }
}
