/*
 * Dialog button that picks one of two fax ids by a selector value, sends it through
 * SendFaxActivity.sendFax with the given mode, then dismisses the dialog.
 */
package app.base;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class FaxSendDialogListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final int selector;
    public final long firstId;
    public final int mode;
    public final long secondId;
    public final Dialog dialog;
    @Override
    public void onClick(View view) {
        // Values below 12 pick firstId, so a selector of 11 sends firstId, while 12 or more sends
        // secondId.
        if (selector < 12) {
            SendFaxActivity.sendFax(activity, firstId, mode);
        } else {
            SendFaxActivity.sendFax(activity, secondId, mode);
        }
        dialog.dismiss();
    }

// Constructor
    public FaxSendDialogListener(final SendFaxActivity activity_, final int selector_, final long firstId_, final int mode_, final long secondId_, final Dialog dialog_) {
       activity = activity_;
       selector = selector_;
       firstId = firstId_;
       mode = mode_;
       secondId = secondId_;
       dialog = dialog_;
    }
}
