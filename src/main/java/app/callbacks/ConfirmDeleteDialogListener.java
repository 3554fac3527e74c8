/*
 * Click handler that schedules an alarm for the given id with the detail screen's current reminder
 * type, then dismisses the dialog it belongs to.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.Activity_Detail;

public final class ConfirmDeleteDialogListener implements View.OnClickListener {

  public final Activity_Detail detail;
  /**
   * Alarm id handed to Activity_Detail.scheduleAlarm.
   */
  public final long id;
  public final Dialog dialog;

  public ConfirmDeleteDialogListener(Activity_Detail detail, long id, Dialog dialog) {
    this.detail = detail;
    this.id = id;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    Activity_Detail.scheduleAlarm(detail, id, detail.remindType);
    dialog.dismiss();
  }
}
