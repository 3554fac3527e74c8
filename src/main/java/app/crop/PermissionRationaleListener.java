/*
 * Dialog click listener that, for whichever button it is attached to, requests the stored
 * permission list for the stored activity under request code 100, the same code showRetryDialog
 * uses.
 */
package app.crop;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

public final class PermissionRationaleListener implements DialogInterface.OnClickListener {

	public final Activity activity;
	public final  List permissions;

	public PermissionRationaleListener(Activity activity, List permissions) {
		this.activity = activity;
		this.permissions = permissions;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		androidx.core.app.ActivityCompat.requestPermissions(activity,
				(String[]) permissions.toArray(new String[permissions.size()]),
				100);
	}
}
