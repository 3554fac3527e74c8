package app.base;

import android.app.Dialog;

import app.adapter.MenuAdapter;
import com.example.faxtest.activity.SendFaxActivity;

/**
 * The add-pages sheet's item tap: closes the sheet and opens the chosen source.
 */
public final class PendingDialogHolder implements MenuAdapter.MenuListener {
    public final SendFaxActivity activity;
    public final Dialog dialog;

    public PendingDialogHolder(SendFaxActivity sendFaxActivity, Dialog dialog) {
        this.activity = sendFaxActivity;
        this.dialog = dialog;
    }

    @Override
    public void onMenuItemClick(String item) {
        this.dialog.dismiss();
        this.activity.openSource(item);
    }

}
