/*
 * Dialog button handler that clears the current fax's reminder: it writes time 0 and type 0 to the
 * database, cancels the pending alarm and hides the reminder menu item.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.example.faxtest.Activity_Detail;

import app.db.FaxDao;
import app.common.IntentFactory;

public final class ClearReminderListener implements DialogInterface.OnClickListener {

  public final Activity_Detail detail;

  public ClearReminderListener(Activity_Detail detail) {
    this.detail = detail;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    FaxDao.setReminder(detail.db, 0L, 0,
            IntentFactory.buildString(new StringBuilder(), detail.faxUuid, ""));
    // The alarm is cancelled with the old remindType, so this call must come before the reset to 0
    // below.
    Activity_Detail.cancelAlarm(detail, Long.parseLong(detail.faxUuid + ""), detail.remindType);
    detail.remindTime = 0L;
    detail.remindType = 0;
    detail.menuItem.setVisible(false);
  }
}
