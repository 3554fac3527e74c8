/*
 * Positive-button handler for the storage-permission dialog. When clicked, it re-requests the
 * activity's storagePermission under request code 802, which the activity's
 * onRequestPermissionsResult handles.
 */
package com.example.faxtest;

import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

import permission.PermissionCompat;

import java.util.ArrayList;

public final class RetryPermissionListener implements DialogInterface.OnClickListener {

    private final Activity_CameraPreview activity;
    private final int requestCode;
    private final Context context;

    public RetryPermissionListener(Activity_CameraPreview activity, Context context) {
        this.activity = activity;
        this.requestCode = 802;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList<String> permissions = new ArrayList<>();
        if (requestCode == 802) {
            if (!AppUtils.isPermissionGranted(context, activity.storagePermission)) {
                permissions.add(activity.storagePermission);
            }
        }
        // If the permission was granted in the meantime, the list stays empty and no request is
        // made.
        if (permissions.size() > 0) {
            String[] array = permissions.toArray(new String[permissions.size()]);
            PermissionCompat.requestPermissions(activity, array, requestCode);
        }
    }

}
