/*
 * Stand-in for Google Mobile Ads (RewardedAd). There is no ad server here: no ad ever loads, and
 * every load tells its callback, on the main thread, onAdFailedToLoad with a no-fill error.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    /** AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || adRequest == null || loadCallback == null) {
            throw new NullPointerException("context, adUnitId, adRequest and loadCallback are required");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                        "No ads here: no ad server is reached (ad unit " + adUnitId + ")",
                        "com.google.android.gms.ads"));
            }
        });
    }

    /**
     * The real RewardedAd also declares getResponseInfo and setOnPaidEventListener, and neither is
     * here.
     */
    public abstract String getAdUnitId();

    public abstract RewardItem getRewardItem();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
