/*
 * Records one sender's credit in the remote credits table and flags the local sender row for
 * upload, in the background.
 */
package com.example.faxtest.AwTools.AsyncTask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;

import app.util.AppUtils;
import app.db.FaxDatabaseHelper;
import app.db.FaxDao;

public class UpdateCreditTask extends AsyncTask {
    private Context context;
    private FaxDatabaseHelper help;
    private SQLiteDatabase db;

    public UpdateCreditTask(Context context) {
        this.context = context;
        help = new FaxDatabaseHelper(context);
        db = help.getWritableDatabase();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        String senderID = objects[0].toString();
        int credits = (int) objects[1];
        String userID = objects[2].toString();
        long currentTs = AppUtils.getNetworkTimeMillis();
        // createAt comes from network time rather than the device clock.
        String createAt = AppUtils.formatUtcTimestamp(currentTs);

        AwCreditsTable awCreditsTable = new AwCreditsTable();
        awCreditsTable.setUserID(userID);
        awCreditsTable.setUuid(senderID);
        awCreditsTable.setCredit(credits);
        awCreditsTable.setCreateAt(createAt);

        try {
            // The remote insert runs first. If it throws, the local row is not flagged, and the
            // exception is only printed.
            AwDbUtils.insertCredit(awCreditsTable);
            FaxDao.markSenderForUpload(db, senderID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is always null, and onPostExecute adds nothing beyond the default.
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
