/*
 * Dialog button that sends the fax given by faxId through SendFaxActivity.sendFax, passing
 * position through unchanged, and then closes the dialog.
 */
package app.base;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class FaxDialogActionListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final long faxId;
    public final int position;
    public final Dialog dialog;
    @Override
    public void onClick(View view) {
        SendFaxActivity.sendFax(activity, faxId, position);
        // Dismissal comes after the sendFax call, so the dialog stays open until that call
        // returns.
        dialog.dismiss();
    }

// Constructor
    public FaxDialogActionListener(final SendFaxActivity activity_, final long faxId_, final int position_, final Dialog dialog_) {
       activity = activity_;
       faxId = faxId_;
       position = position_;
       dialog = dialog_;
    }
}
