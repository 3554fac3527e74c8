/*
 * Wraps BuyCreditsActivity.syncUserData in a Runnable, so the activity's user-data sync can be
 * posted or scheduled as a task.
 */
package app.listeners;

import com.example.faxtest.subscribe.BuyCreditsActivity;

public final class BuyCreditsRefreshRunnable implements Runnable {
    public final BuyCreditsActivity activity;
    public BuyCreditsRefreshRunnable(BuyCreditsActivity buyCreditsActivity) {
        this.activity = buyCreditsActivity;
    }

    @Override
    public void run() {
        BuyCreditsActivity.syncUserData(activity);
    }
}
