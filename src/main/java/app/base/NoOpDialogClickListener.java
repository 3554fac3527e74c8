/*
 * Dialog click listener that ignores the click, leaving the dialog's default behaviour as the only
 * effect.
 */
package app.base;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

// Constructor
    public NoOpDialogClickListener() {
    }
}
