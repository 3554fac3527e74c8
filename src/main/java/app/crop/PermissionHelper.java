/*
 * Static helpers for runtime permissions. They check the storage permission, show a dialog that
 * leads to the app's system settings page, and show dialogs that retry a request.
 * requestPermission uses its request code both as an index into PERMISSIONS and as the code sent
 * to the system, so the result comes back to the activity under that same index. When the user
 * declines and finishOnCancel is true, both settings-style dialogs close the host and set the
 * shared static MyApplication.permissionDenied flag.
 */
package app.crop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.example.faxtest.MyApplication;

import java.util.ArrayList;

import app.common.IntentFactory;

public final class PermissionHelper {

	/**
	 * This is the only list findMissingPermissions checks.
	 */
	public static final String STORAGE_PERMISSIONS[] = { Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * Each entry's position is the request code requestPermission accepts. For example, 0 is
	 * RECORD_AUDIO and 4 is CAMERA, so reordering entries changes what every caller's code
	 * requests.
	 */
	public static final String PERMISSIONS[] = { Manifest.permission.RECORD_AUDIO,//MIC
			Manifest.permission.GET_ACCOUNTS,//ACCOUNT
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,//CALL PHONE
			Manifest.permission.CAMERA,//CAM
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,//LOCATION
			Manifest.permission.READ_EXTERNAL_STORAGE,//EXTERNAL
			Manifest.permission.READ_CONTACTS//CONTACTS
	};

	/**
	 * Returns the storage permissions not yet granted. The list is empty when all are granted and
	 * null when the check throws, so callers must test for null separately from empty.
	 */
	public static ArrayList findMissingPermissions(Activity activity) {
		ArrayList permissionsList = new ArrayList();

		for (int i = 0; i < STORAGE_PERMISSIONS.length; i++) {
			String permission = STORAGE_PERMISSIONS[i];
			int result = 0;
			try {
				result = androidx.core.content.ContextCompat.checkSelfPermission(activity,
						permission);
			} catch (RuntimeException e) {
				return null;
			}
			if (result != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
			}
		}

		return permissionsList;
	}


	/**
	 * requestPermission calls this only when the permission is already granted, passing the same
	 * request code.
	 */
	public interface PermissionCallback {
		void onResult(int requestCode);
	}

	/**
	 * The dialog cannot be dismissed by touching outside it, so the user must choose one of the
	 * two buttons.
	 */
	public static void showSettingsDialog(final Activity host,
			String message, final boolean finishOnCancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(host);
		dialog.setMessage(message);
		dialog.setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The intent opens this app's details page in system settings; the package URI is
				// built from the host's package name.
				Intent intent = IntentFactory.create("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package", host.getPackageName(), null);
				intent.setData(uri);
				host.startActivity(intent);
			}
		});
		dialog.setNegativeButton("NOT NOW",
				new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
						// Declining only closes the host and sets the shared flag when
						// finishOnCancel is true; otherwise the dialog just dismisses.
						if(finishOnCancel ){
							if(host!=null)
								host.finish();
							MyApplication.permissionDenied = true;
						}
					}
				});

		Dialog dialog2 = dialog.create();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.show();
	}

	public static void showRetryDialog(final Activity host, String message, final PermissionCallback onDenied) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(host);
		dialog.setMessage(message);
		dialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
					// A null result means the permission check threw, and the click then does
					// nothing.
					ArrayList notGrantedPermissions = findMissingPermissions(host);
					if (notGrantedPermissions == null)
						return;

					ArrayList notGrantedStoragePermissions = findMissingPermissions(host);
					if (notGrantedStoragePermissions == null)
						return;

					// Missing permissions are requested directly under code 100. The rationale
					// dialog is the next branch. When nothing is missing, onDenied receives 100.
					if (notGrantedPermissions.size() > 0) {
						// toArray is given a String array of the exact size, so the cast to
						// String[] holds.
						androidx.core.app.ActivityCompat.requestPermissions(host, (String[]) notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), 100);
					} else if (notGrantedStoragePermissions.size() > 0) {
						// Pressing OK in the rationale dialog requests the same list under code
						// 100 through the listener.
						PermissionRationaleListener listener = new PermissionRationaleListener(host, notGrantedStoragePermissions);
						AlertDialog.Builder rationaleDialog = new AlertDialog.Builder(host);
						rationaleDialog.setMessage("Should open those permission");
						rationaleDialog.setPositiveButton("OK",listener);
						rationaleDialog.setNegativeButton("Cancel", null);
						rationaleDialog.create().show();
					} else {
						onDenied.onResult(100);
					}
			}
		});
		// A null listener means "NOT NOW" only dismisses the dialog, with no other effect.
		dialog.setNegativeButton("NOT NOW", null);

		Dialog dialog2 = dialog.create();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.show();
	}

	public static void showRetryDialogWithCode(final Activity host,
			String message, final PermissionCallback callback,
			final int requestCode, final boolean finishOnCancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(host);
		dialog.setMessage(message);
		dialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

			@Override
            public void onClick(DialogInterface dialog, int which) {
				// The retry reuses requestCode as the PERMISSIONS index, so it must be a valid
				// position in that array.
				requestPermission(host, requestCode, callback);
			}
		});
		dialog.setNegativeButton("NOT NOW",
				new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
						if(finishOnCancel){
							if(host!=null)
								host.finish();
							MyApplication.permissionDenied = true;
						}
					}
				});

		Dialog dialog2 = dialog.create();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.show();
	}

	/**
	 * The method returns silently on a null host, an out-of-range code, or a check that throws;
	 * the callback is not invoked in those cases.
	 */
	public static void requestPermission(final Activity host, final int requestCode, final PermissionCallback callback) {
		if (null == host) {
			return;
		}
		if(requestCode < 0 || requestCode >= PERMISSIONS.length ){
			return;
		}
		String permission = PERMISSIONS[requestCode];
		int result = 0;
		try {
			result = androidx.core.content.ContextCompat.checkSelfPermission(host, permission);
		} catch (RuntimeException e) {
			return;
		}
		if (result != PackageManager.PERMISSION_GRANTED) {
			// Both branches make the same single-permission request with requestCode. The outcome
			// reaches the activity's permission-result handler, not callback.
			if(androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(host, permission)){
				androidx.core.app.ActivityCompat.requestPermissions(host, new String[]{permission}, requestCode);
			}else{
				androidx.core.app.ActivityCompat.requestPermissions(host, new String[]{permission}, requestCode);
			}
		} else {
			// callback must be non-null here, because it is dereferenced only on this
			// already-granted path.
			callback.onResult(requestCode);
		}
	}
}
