/*
 * Sets the edit activity's pendingTag back to null whenever the attached dialog is dismissed,
 * whatever closed it.
 */
package app.document.listeners;

import android.content.DialogInterface;

import com.example.faxtest.document.EditDocumentActivity;

public final class DismissClearListener implements DialogInterface.OnDismissListener {

     public final EditDocumentActivity activity;

        @Override
        public final void onDismiss(DialogInterface dialog) {
            this.activity.pendingTag = null;
        }

        public DismissClearListener(EditDocumentActivity activity) {
            this.activity = activity;
        }
    }
