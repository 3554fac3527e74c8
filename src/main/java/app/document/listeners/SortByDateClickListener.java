/*
 * Switches the document list to date order. It sets sortType to 1, logs an analytics event, saves
 * the choice under sort_type, shows the date check mark and hides the name one, reloads the
 * documents and closes the dialog.
 */
package app.document.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.document.DocumentActivity;

public final class SortByDateClickListener implements View.OnClickListener {
        public final DocumentActivity activity;
        public final ImageView nameCheck;
        public final ImageView dateCheck;

        public final Dialog dialog;
        @Override
        public void onClick(View v) {
            activity.sortType = 1;
            activity.analytics.logEvent("tap_scanner_more_sortby", null);
            // commit writes the preference synchronously, so the saved sort type is stored before
            // the list reloads.
            activity.prefs.edit().putInt("sort_type", activity.sortType).commit();
            nameCheck.setVisibility(View.GONE);
            dateCheck.setVisibility(View.VISIBLE);
            activity.dataChanged = true;
            activity.loadDocuments();
            dialog.dismiss();
        }

        public SortByDateClickListener(DocumentActivity activity, ImageView nameCheck, ImageView dateCheck, Dialog dialog) {
            this.activity = activity;
            this.nameCheck = nameCheck;
            this.dateCheck = dateCheck;
            this.dialog = dialog;
        }
    }
