/*
 * Confirm button of a SendFaxActivity dialog that first copies the recipient fields into the
 * activity. It then either returns a banned user to MenuActivity, or leaves delete mode and opens
 * page 0 with the stored request code. The dialog is dismissed on both paths.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;

public final class SendFaxConfirmListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final int requestCode;
    public final Dialog dialog;
    @Override
    public void onClick(View view) {
        activity.senderName = activity.recipientNameEdit.getText().toString();
        // An empty number field leaves whatever recipientNumber already held.
        if (!TextUtils.isEmpty(activity.faxNumberEdit.getText())) {
            activity.recipientNumber = activity.faxNumberEdit.getText().toString();
        }
        if (MyApplication.isBanned == 1) {
            Intent intent = new Intent(activity, MenuActivity.class);
            // CLEAR_TOP removes activities stacked above an existing MenuActivity, and finish
            // closes this one as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.pageAdapter.deleteEnabled = activity.pageAdapter.showDelete = false;
            if (activity.prefs.getBoolean("firstFax", false)) {
                // commit writes synchronously, so the cleared flag is stored before openPage runs.
                activity.prefs.edit().putBoolean("firstFax", false).commit();
            }
            activity.openPage(0, requestCode);
        }
        dialog.dismiss();
    }

// Constructor
    public SendFaxConfirmListener(final SendFaxActivity activity_, final int requestCode_, final Dialog dialog_) {
       activity = activity_;
       requestCode = requestCode_;
       dialog = dialog_;
    }
}
