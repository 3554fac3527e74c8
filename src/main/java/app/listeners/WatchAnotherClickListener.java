/*
 * Dialog button listener that calls showRewardAd on the activity it was built with; the which
 * argument is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.example.faxtest.subscribe.BuyCreditsActivity;

/** "Watch another" of the reward dialog: shows the next rewarded video (still three a day). */
public final class WatchAnotherClickListener implements DialogInterface.OnClickListener {
    public final BuyCreditsActivity activity;

    public WatchAnotherClickListener(BuyCreditsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showRewardAd();
    }
}
