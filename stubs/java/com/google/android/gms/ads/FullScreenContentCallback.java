/*
 * Stand-in for Google Mobile Ads (FullScreenContentCallback): told about a full-screen ad being
 * shown. No ad is shown here (no ad ever loads).
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /**
     * This is the only callback here, while the real class also has onAdDismissedFullScreenContent
     * and onAdFailedToShowFullScreenContent.
     */
    public void onAdShowedFullScreenContent() {
    }
}
