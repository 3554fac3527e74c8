/*
 * Full-screen ad callback that reacts when an ad appears on screen. It marks the owning activity's
 * ad show as deferred, then preloads a follow-up ad unit chosen by the activity's dailyWatch
 * count.
 */
package com.example.faxtest.subscribe;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardAdCallback extends FullScreenContentCallback {

    public final NewRewardActivity.AdLoadCallback adLoadCallback;

    public RewardAdCallback(NewRewardActivity.AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        this.adLoadCallback.activity.deferAdShow = true;
        int i = this.adLoadCallback.activity.dailyWatch;
        // A dailyWatch of 0 loads secondAdUnitId and 1 loads thirdAdUnitId; any other value
        // preloads nothing.
        if (i != 0) {
            if (i == 1) {
                this.adLoadCallback.activity.loadAd(this.adLoadCallback.activity.thirdAdUnitId);
            }
        } else {
            this.adLoadCallback.activity.loadAd(this.adLoadCallback.activity.secondAdUnitId);
        }
    }
}
