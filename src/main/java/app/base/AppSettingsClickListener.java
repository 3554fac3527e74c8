/*
 * Opens the system app-details settings page for this app when a dialog button is pressed, and
 * starts it for a result so that control returns to HistoryActivity.
 */
package app.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.faxtest.activity.HistoryActivity;

import app.common.IntentFactory;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    public final HistoryActivity activity;
    public final int requestCode;

    public AppSettingsClickListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
        // The request code is fixed when the listener is built, so the result always comes back to
        // the activity under 240.
        this.requestCode = 240;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intentF = IntentFactory.create("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI built from this app's own package name selects whose details page opens.
        intentF.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intentF, requestCode);
    }
}
