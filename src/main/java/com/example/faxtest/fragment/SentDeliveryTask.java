/*
 * Runs off the main thread to fetch a sent fax's completion time through the app container's fax
 * service. The time is stored in the request's params as deliveredAt, a receipt dialog is shown on
 * the UI thread, and the delivery is recorded in the local database. If the lookup fails for any
 * reason, including a non-numeric faxId, the task returns without a dialog or any database change.
 */
package com.example.faxtest.fragment;

import app.db.FaxDao;
import app.model.RequestParams;
import app.util.AppUtils;
import container.AppContainer;

import java.util.Map;

public final class SentDeliveryTask implements Runnable {
    public final SentActivity activity;
    public final String faxId;
    public final RequestParams item;
    public final String uuid;

    public SentDeliveryTask(SentActivity activity, String faxId, RequestParams item, String uuid) {
        this.activity = activity;
        this.faxId = faxId;
        this.item = item;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        long deliveredAt;
        try {
            deliveredAt = AppContainer.get(activity).fax.retrieve(Integer.parseInt(faxId)).completedAt.getTime();
        } catch (Exception e) {
            // No completion time is available yet, or the fax could not be retrieved.
            return;
        }
        Map<String, Object> par1 = item.params;
        par1.put("deliveredAt", deliveredAt);
        // Reassigning the same map keeps item.params pointing at the updated values that the
        // dialog reads.
        item.params = par1;
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to uiHandler because the dialog must be built on the main thread.
                activity.showReceiptDialog(item);
            }
        });
        String timer = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
        // The delivery update time uses network time rather than the device clock.
        FaxDao.setFaxDelivered(activity.database, uuid, deliveredAt, timer);
    }
}
