package app.base;

import android.app.Dialog;

import app.adapter.MenuAdapter;
import com.example.faxtest.activity.SendFaxActivity;

/**
 * Keeps the activity and a dialog together for a menu adapter callback; it has no logic of its
 * own.
 */
public final class PendingDialogHolder implements MenuAdapter.MenuListener {
    public final SendFaxActivity activity;
    public final Dialog dialog;

    public PendingDialogHolder(SendFaxActivity sendFaxActivity, Dialog dialog) {
        this.activity = sendFaxActivity;
        this.dialog = dialog;
    }

}
