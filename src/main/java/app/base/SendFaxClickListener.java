/*
 * A click handler that opens the reminder dialog through showRemindDialog. It passes 1 as the
 * first argument and the activity's remindType as read at click time.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class SendFaxClickListener implements View.OnClickListener {
    public final SendFaxActivity activity;

    public SendFaxClickListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showRemindDialog(1, this.activity.remindType);
    }
}
