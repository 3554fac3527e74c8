/*
 * Dialog button that clears the reminder stored for the current fax, resets that fax in
 * SendFaxActivity and hides the confirm bar.
 */
package app.base;

import android.content.DialogInterface;
import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

import app.db.FaxDao;

public final class FaxResetListener implements DialogInterface.OnClickListener {
    public final SendFaxActivity activity;
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FaxDao.clearReminder(activity.database, activity.faxId);
        // resetFax receives the previous sendStatus because it is read here, before the status is
        // zeroed below. parseLong requires faxId to hold a decimal long.
        activity.resetFax(Long.parseLong(activity.faxId), activity.sendStatus);
        activity.elapsedTime = 0;
        activity.sendStatus = 0;
        activity.confirmBar.setVisibility(View.GONE);
    }

// Constructor
    public FaxResetListener(final SendFaxActivity activity_) {
       activity = activity_;
    }
}
