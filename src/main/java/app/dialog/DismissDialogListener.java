/*
 * Dismisses the dialog given at construction whenever the view carrying this listener is clicked;
 * it holds no other state.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that dismisses the hosting dialog.
 */
public final class DismissDialogListener implements View.OnClickListener {

    private final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
