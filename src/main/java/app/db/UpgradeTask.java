/*
 * Reads the Android id through the helper's context and inserts one device record into the cloud
 * table. Nothing is written locally, and the helper is used only for its context.
 */
package app.db;

import android.text.TextUtils;

import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeviceTable;

import app.util.AppUtils;

/**
 * Runs once when an existing database is upgraded and the user has just been marked old
 * (pref is_old): records this device in the cloud device table, as the other places that mark a
 * user old do, so that a later fresh install on this device is known as an old user. A failed
 * write is only printed.
 */
public final class UpgradeTask implements Runnable {

    public final FaxDatabaseHelper helper;

    public UpgradeTask(FaxDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // A blank Android id is stored as "no_id", the key Activity_Start looks up in that case.
        String id = AppUtils.getAndroidId(helper.context);
        if (TextUtils.isEmpty(id)) {
            id = "no_id";
        }
        // Any exception from building or inserting the record is printed and dropped, with no
        // retry.
        try {
            AwDeviceTable deviceTable = new AwDeviceTable();
            deviceTable.setDeviceID(id);
            AwDbUtils.insertDeviceID(deviceTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
