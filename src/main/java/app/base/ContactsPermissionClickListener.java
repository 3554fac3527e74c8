/*
 * Requests the READ_CONTACTS permission with request code 230 when the button is tapped. It closes
 * the dialog right after the request, whatever the user later answers.
 */
package app.base;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

import permission.PermissionCompat;

public final class ContactsPermissionClickListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final Dialog dialog;

    public ContactsPermissionClickListener(SendFaxActivity sendFaxActivity, Dialog dialog) {
        this.activity = sendFaxActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PermissionCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, 230);
        this.dialog.dismiss();
    }
}
