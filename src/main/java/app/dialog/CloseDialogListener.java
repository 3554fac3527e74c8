package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Simple listener that dismisses the hosting dialog when clicked.
 */
public final class CloseDialogListener implements View.OnClickListener {

    private final Dialog dialog;

    public CloseDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This listener holds no other state; a click only dismisses the dialog it was built with.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
