/*
 * Rebuilds the activity's folder list from scratch. It empties folders, adds a single new_doc
 * entry, then has loadList fill the rest from rootPath/scanner.
 */
package app.document.listeners;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ListPageActivity;

import app.model.ImageRecord;

public final class RefreshListRunnable implements Runnable {

     public final ListPageActivity activity;

        @Override
        public final void run() {
            this.activity.folders.clear();
            // This entry has only its name set, from the localised new_doc string.
            ImageRecord newDocItem = new ImageRecord();
            newDocItem.name = this.activity.getResources().getString(R.string.new_doc);
            this.activity.folders.add(newDocItem);

            StringBuilder sb = new StringBuilder();
            sb.append(this.activity.rootPath).append("/scanner");
            this.activity.loadList(sb.toString());
        }

        public RefreshListRunnable(ListPageActivity activity) {
            this.activity = activity;
        }
    }
