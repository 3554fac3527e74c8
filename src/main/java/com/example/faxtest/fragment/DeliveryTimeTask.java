/*
 * Runs off the main thread to fetch a sent fax's completion time through the app container's fax
 * service. The time is written into the row map as deliveredAt, the row is redrawn on the UI
 * thread, and the delivery is recorded in the local database. Any failure in the lookup, including
 * a non-numeric faxId, leaves everything unchanged.
 */
package com.example.faxtest.fragment;

import app.db.FaxDao;
import app.util.AppUtils;
import container.AppContainer;

import java.util.Map;

public final class DeliveryTimeTask implements Runnable {
    public final BiometricCallback outer;
    public final String faxId;
    public final Map item;
    public final long uuid;

    public DeliveryTimeTask(BiometricCallback outer, String faxId, Map item, long uuid) {
        this.outer = outer;
        this.faxId = faxId;
        this.item = item;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        long deliveredAt;
        try {
            deliveredAt =
                    AppContainer.get(outer.folderActivity).fax.retrieve(Integer.parseInt(faxId)).completedAt.getTime();
        } catch (Exception e) {
            // No completion time is available yet, or the fax could not be retrieved.
            return;
        }
        item.put("deliveredAt", deliveredAt);
        // The row list is updated from this worker thread, but the view update is posted to
        // uiHandler so that it runs on the main thread.
        outer.folderActivity.rows.set(outer.position, item);

        outer.folderActivity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FolderActivity.updateItem(outer.folderActivity, item);
            }
        });
        String timer = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
        // uuid is converted to text for the DAO, and the update time comes from network time.
        FaxDao.setFaxDelivered(outer.folderActivity.database, uuid + "", deliveredAt, timer);
    }
}
