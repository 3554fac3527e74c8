/*
 * Handles the choice of a destination in a folder-picking dialog: the tapped folder name is passed
 * to SentActivity.moveSelectedToFolder with the current UTC timestamp, then the dialog closes and
 * the list is reloaded before selection mode ends.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;
import com.example.faxtest.fragment.SentActivity;

import java.util.ArrayList;

public final class SentItemClickListener implements AdapterView.OnItemClickListener {
    public final SentActivity activity;
    public final ArrayList items;
    public final Dialog dialog;

    public SentItemClickListener(SentActivity sentActivity, ArrayList arrayList, Dialog dialog) {
        this.activity = sentActivity;
        this.items = arrayList;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        String str = (String) this.items.get(i);
        long parseLong = Long.parseLong(AppUtils.formatUtcTimestamp(System.currentTimeMillis()));
        SentActivity.moveSelectedToFolder(this.activity, str, parseLong);
        this.dialog.dismiss();
        // Reloading comes after the move so the refreshed list reflects it.
        this.activity.loadFaxList();
        this.activity.setSelectionMode(0);
    }
}
