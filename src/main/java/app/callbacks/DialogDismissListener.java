/*
 * Dismiss handler that drops the detail screen's statusText reference whenever the dialog closes,
 * whether by button, back press or cancel.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.example.faxtest.Activity_Detail;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Activity_Detail detail;

    public DialogDismissListener(Activity_Detail detail) {
        this.detail = detail;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.detail.statusText = null;
    }
}
