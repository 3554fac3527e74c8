/*
 * Dismiss listener that writes null into the activity's public passcodeValue field. onDismiss runs
 * for cancel, back and programmatic dismissal alike, so the reset happens on every close.
 */
package app.listener;

import android.content.DialogInterface;

import com.example.faxtest.receiveFax.ReceiveFaxPreviewActivity;

/**
 * Forgets the first passcode entry when the set-passcode dialog closes, however it was dismissed,
 * so the next dialog starts again with a fresh entry.
 */
public final class PasscodeDismissListener implements DialogInterface.OnDismissListener {
    public final ReceiveFaxPreviewActivity activity;

    public PasscodeDismissListener(ReceiveFaxPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.passcodeValue = null;
    }
}
