/*
 * Requests READ_CONTACTS for HistoryActivity with request code 230 when a dialog button is
 * pressed; unlike the SendFaxActivity listener, it does not dismiss the dialog itself.
 */
package app.base;

import android.content.DialogInterface;

import com.example.faxtest.activity.HistoryActivity;

import permission.PermissionCompat;

public final class ContactsPermissionListener implements DialogInterface.OnClickListener {
    public final HistoryActivity activity;

    public ContactsPermissionListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PermissionCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, 230);
    }
}
