/*
 * Runnable that, when run, passes the activity held by the wrapped sign-in sync task to
 * NewCreditActivity.reconcileCredits.
 */
package com.example.faxtest.subscribe;

public final class CreditActivityRunnable implements Runnable {
    public final NewCreditActivity.SignInSyncTask task;

    public CreditActivityRunnable(NewCreditActivity.SignInSyncTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        NewCreditActivity.reconcileCredits(this.task.activity);
    }
}
