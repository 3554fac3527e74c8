/*
 * Dialog button handler that opens this app's system details settings page from the camera
 * preview. It launches the page for a result under request code 803, so the preview can tell that
 * return apart.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.faxtest.Activity_CameraPreview;

import app.common.IntentFactory;

public final class CameraSettingsClickListener implements DialogInterface.OnClickListener {

  public final Activity_CameraPreview preview;
  public final int requestCode;

  public CameraSettingsClickListener(Activity_CameraPreview preview) {
    this.preview = preview;
    this.requestCode = 803;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = IntentFactory.create("android.settings.APPLICATION_DETAILS_SETTINGS");
    // The "package" scheme URI tells the settings screen which app's page to show.
    Uri uri = Uri.fromParts("package", preview.getPackageName(), null);
    intent.setData(uri);
    preview.startActivityForResult(intent, requestCode);
  }
}
