/*
 * Dialog click listener whose click does nothing, for buttons that need no action.
 */
package app.convert;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
