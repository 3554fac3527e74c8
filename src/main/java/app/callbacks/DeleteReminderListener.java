/*
 * Dialog button handler that removes the fax's reminder through FaxDao.clearReminder, cancels its
 * alarm, resets the screen's reminder fields and hides the reminder menu item.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.example.faxtest.Activity_Detail;

import app.db.FaxDao;

public final class DeleteReminderListener implements DialogInterface.OnClickListener {

  public final Activity_Detail detail;

  public DeleteReminderListener(Activity_Detail detail) {
    this.detail = detail;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    FaxDao.clearReminder(detail.db, detail.faxUuid + "");
    // remindType still holds the old value here, which the cancellation needs.
    Activity_Detail.cancelAlarm(detail, Long.parseLong(detail.faxUuid + ""), detail.remindType);
    detail.remindTime = 0L;
    detail.remindType = 0;
    detail.menuItem.setVisible(false);
  }
}
