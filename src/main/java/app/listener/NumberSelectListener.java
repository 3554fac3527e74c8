/*
 * Handles a tap in a dialog's list of numbers by passing the tapped string and a time limit to
 * ReceiveActivity.moveSelectedToFolder. It then closes the dialog, reloads the faxes and sets
 * selection mode 0.
 */
package app.listener;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.receiveFax.ReceiveActivity;

import app.util.AppUtils;

import java.util.ArrayList;

public final class NumberSelectListener implements AdapterView.OnItemClickListener {
    public final ReceiveActivity activity;
    public final ArrayList list;
    public final Dialog dialog;

    public NumberSelectListener(ReceiveActivity activity, ArrayList list, Dialog dialog) {
        this.activity = activity;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the raw list directly, so the list must follow the adapter's order
        // and hold only Strings.
        String selectedNumber = (String) this.list.get(i);
        // The limit is the current time formatted by AppUtils.formatUtcTimestamp and then parsed
        // as a long, so that text must be all digits or parseLong throws.
        long limit = Long.parseLong(AppUtils.formatUtcTimestamp(System.currentTimeMillis()));

        ReceiveActivity.moveSelectedToFolder(activity, selectedNumber, limit);

        this.dialog.dismiss();
        this.activity.loadFaxes();
        this.activity.setSelectionMode(0);
    }
}
