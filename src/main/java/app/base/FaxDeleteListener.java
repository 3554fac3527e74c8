/*
 * Dialog button on SendFaxActivity that logs "tap_newfax_delete", closes the dialog and switches
 * the page adapter into delete mode.
 */
package app.base;

import android.app.Dialog;
import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class FaxDeleteListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final Dialog dialog;
    @Override
    public void onClick(View view) {
        activity.analytics.logEvent("tap_newfax_delete", null);
        dialog.dismiss();
        activity.pageAdapter.showDelete = true;
        // showDelete only shows up once the adapter rebinds its views, which notifyDataSetChanged
        // triggers.
        activity.pageAdapter.notifyDataSetChanged();
    }

// Constructor
    public FaxDeleteListener(final SendFaxActivity activity_, final Dialog dialog_) {
       activity = activity_;
       dialog = dialog_;
    }
}
