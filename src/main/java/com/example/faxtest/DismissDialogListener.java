/*
 * Button click listener that dismisses the dialog passed to its constructor; Activity_Detail uses
 * it for its help and receipt dialogs.
 */
package com.example.faxtest;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
