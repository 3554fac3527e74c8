/*
 * Handles a click in a dialog shown by Activity_Detail. It schedules an alarm through
 * Activity_Detail.scheduleAlarm, using one of two stored values chosen by mode and the activity's
 * current remindType, and then dismisses the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.Activity_Detail;

public final class DetailDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final Activity_Detail detail;
    public final long positionFirst;
    public final long positionSecond;

    @Override
    public void onClick(View v) {
        // Modes below 12 use positionFirst and modes 12 and above use positionSecond. For example,
        // mode 11 schedules with positionFirst and mode 12 with positionSecond.
        if (this.mode < 12) {
            Activity_Detail.scheduleAlarm(this.detail, this.positionFirst, this.detail.remindType);
        } else {
            Activity_Detail.scheduleAlarm(this.detail, this.positionSecond, this.detail.remindType);
        }
        // The dialog closes on every click, after the alarm call, whichever value was used.
        this.dialog.dismiss();
    }

    public DetailDialogClickListener(Activity_Detail detail, int mode, long positionFirst, long positionSecond, Dialog dialog) {
        this.detail = detail;
        this.mode = mode;
        this.positionFirst = positionFirst;
        this.positionSecond = positionSecond;
        this.dialog = dialog;
    }
}
