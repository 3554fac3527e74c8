/*
 * Switches the document list to name order. It stores sortType 0 under sort_type, shows the name
 * check mark and hides the date one, then reloads the list and closes the dialog.
 */
package app.document.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.example.faxtest.document.DocumentActivity;

public final class SortByNameClickListener implements View.OnClickListener {
        public final DocumentActivity activity;
        public final ImageView nameCheck;
        public final ImageView dateCheck;
        public final Dialog dialog;
        @Override
        public void onClick(View v) {
            activity.sortType = 0;
            // Both sort choices log the same event name, so the event alone does not tell which
            // order was picked.
            activity.analytics.logEvent("tap_scanner_more_sortby", null);
            activity.prefs.edit().putInt("sort_type", activity.sortType).commit();
            nameCheck.setVisibility(View.VISIBLE);
            dateCheck.setVisibility(View.GONE);
            activity.dataChanged = true;
            activity.loadDocuments();
            dialog.dismiss();
        }

        public SortByNameClickListener(DocumentActivity activity, ImageView nameCheck, ImageView dateCheck, Dialog dialog) {
            this.activity = activity;
            this.nameCheck = nameCheck;
            this.dateCheck = dateCheck;
            this.dialog = dialog;
        }
    }
