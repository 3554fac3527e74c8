/*
 * Calls BuyCreditsActivity.syncUserData on the activity held by the given SignInSyncTask, wherever
 * this Runnable is posted or run.
 */
package com.example.faxtest.subscribe;

public final class ReloadCreditsRunnable implements Runnable {
    public final BuyCreditsActivity.SignInSyncTask owner;

    public ReloadCreditsRunnable(BuyCreditsActivity.SignInSyncTask ref) {
        owner = ref;
    }

    @Override
    public final void run() {
        BuyCreditsActivity.syncUserData(owner.outer);
    }
}
