/*
 * Retries after a failed acknowledge, posted by ConsumePurchaseListener one second later. It asks
 * the billing manager for "inapp" purchases again and hands the answer to a
 * PurchaseHistoryQueryListener whose attempt is the failed one plus one.
 */
package app.base;

import com.example.faxtest.activity.MenuActivity;

public final class PurchaseRetryTask implements Runnable {
    public final ConsumePurchaseListener listener;

    @Override
    public final void run() {
        ConsumePurchaseListener consumeListener = this.listener;
        MenuActivity menuActivity = consumeListener.menuActivity;
        int nextAttempt = consumeListener.attempt + 1;
        menuActivity.billingManager.queryProductDetailsAsync("inapp", new PurchaseHistoryQueryListener(menuActivity, nextAttempt));
    }

    public PurchaseRetryTask(ConsumePurchaseListener consumePurchaseListener) {
        this.listener = consumePurchaseListener;
    }
}
