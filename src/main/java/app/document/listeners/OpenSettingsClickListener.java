/*
 * On the dialog's button, opens the system app-details settings screen for this app and waits for
 * a result under request code 30011.
 */
package app.document.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.faxtest.document.EditDocumentActivity;

import app.common.IntentFactory;

public final class OpenSettingsClickListener implements DialogInterface.OnClickListener{

    public final EditDocumentActivity activity;

    public final int requestCode;

    public OpenSettingsClickListener(EditDocumentActivity activity) {
        this.activity = activity;
        this.requestCode = 30011;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = IntentFactory.create("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI built from the activity's package name tells the settings screen which
        // app to show.
        Uri packageUri = Uri.fromParts("package", this.activity.getPackageName(), (String)null);
        intent.setData(packageUri);
        this.activity.startActivityForResult(intent, this.requestCode);
    }
}
