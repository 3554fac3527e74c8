/*
 * Positive-button handler for the camera rationale dialog. When pressed, it asks again for camera
 * permission through the activity, so the answer arrives in
 * EditDocumentActivity.onRequestPermissionsResult.
 */
package com.example.faxtest.document;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import permission.PermissionCompat;
import app.util.AppUtils;

import java.util.ArrayList;

public final class RetryPermissionListener implements DialogInterface.OnClickListener {
    public final EditDocumentActivity activity;
    public final int requestCode;
    public final Context context;

    public RetryPermissionListener(EditDocumentActivity activity, Context context) {
        this.activity = activity;
        // The code is always 30010, the one onRequestPermissionsResult handles.
        this.requestCode = 30010;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        ArrayList<String> permissionsToCheck = new ArrayList<>();
        if (requestCode == 30010) {
            if (!AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
                permissionsToCheck.add(Manifest.permission.CAMERA);
            }
        }

        // If the permission was granted in the meantime, nothing is requested.
        if (permissionsToCheck.size() > 0) {
            String[] permisson = permissionsToCheck.toArray(new String[permissionsToCheck.size()]);
            PermissionCompat.requestPermissions(activity, permisson, requestCode);
        }
    }
}
