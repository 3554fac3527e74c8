/*
 * Serves as the PageSizeAdapter selection callback for Activity_Detect. The code here only keeps
 * the activity and the dialog, both set once in the constructor.
 */
package app.callbacks;

import android.app.Dialog;

import app.adapter.PageSizeAdapter;
import com.example.faxtest.Activity_Detect;

public final class DetectDialogListener implements PageSizeAdapter.SelectionCallback {
    public final Activity_Detect activity;
    public final Dialog dialog;

    public DetectDialogListener(Activity_Detect detect, Dialog dialog) {
        this.activity = detect;
        this.dialog = dialog;
    }
}
