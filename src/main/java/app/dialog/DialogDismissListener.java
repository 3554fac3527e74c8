package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that simply dismisses the hosting Dialog.
 */
public final class DialogDismissListener implements View.OnClickListener {

    private final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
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
