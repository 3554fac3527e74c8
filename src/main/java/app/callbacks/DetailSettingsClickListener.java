/*
 * Dialog button handler on the fax detail screen that opens the system app-details settings page
 * for this package, started for a result with request code 1112.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.faxtest.Activity_Detail;

import app.common.IntentFactory;

public final class DetailSettingsClickListener implements DialogInterface.OnClickListener {

  public final Activity_Detail detail;
  public final int requestCode;

  public DetailSettingsClickListener(Activity_Detail detail) {
    this.detail = detail;
    this.requestCode = 1112;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = IntentFactory.create("android.settings.APPLICATION_DETAILS_SETTINGS");
    Uri uri = Uri.fromParts("package", detail.getPackageName(), null);
    intent.setData(uri);
    // Launching through the activity's startActivityForResult lets Activity_Detail match the
    // return by requestCode.
    detail.startActivityForResult(intent, requestCode);
  }
}
