/*
 * Clears a fax's reminder when the dialog button is pressed: it zeroes the reminder in the
 * database, cancels the scheduled one, resets the activity's reminder fields and hides the
 * reminder row.
 */
package app.base;

import android.content.DialogInterface;
import android.view.View;

import app.db.FaxDao;
import com.example.faxtest.activity.SendFaxActivity;

public final class ClearFaxDialogListener implements DialogInterface.OnClickListener {
    public final SendFaxActivity activity;

    public ClearFaxDialogListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FaxDao.setReminder(this.activity.database, 0L, 0, this.activity.faxId);
        // remindType is read here, before it is reset below, so the cancel matches the reminder
        // that was set. faxId must be a numeric string or parseLong throws.
        this.activity.cancelRemind(Long.parseLong(this.activity.faxId), this.activity.remindType);
        this.activity.remindTime = 0L;
        this.activity.remindType = 0;
        this.activity.remindLayout.setVisibility(View.GONE);
    }
}
