/*
 * Try-again handler for the camera explain dialog: each tap requests CAMERA again only if the
 * check on the given context shows it still missing, through the given activity with request code
 * 1111, which that activity's onRequestPermissionsResult handles.
 */
package com.example.faxtest;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import permission.PermissionCompat;
import app.util.AppUtils;

public final class PermissionRetryListener implements DialogInterface.OnClickListener {
    private final int requestCode;
    private final Context context;
    private final Activity_Detail activity;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        ArrayList<String> permiss = new ArrayList<>();
        if (requestCode == 1111) {
            if (!AppUtils.isPermissionGranted(context, "android.permission.CAMERA")) {
                permiss.add("android.permission.CAMERA");
            }
        }

        // An empty list means nothing is missing, so the tap only closes the dialog.
        if (permiss.size() > 0) {
            String[] permissionArr = permiss.toArray(new String[permiss.size()]);
            PermissionCompat.requestPermissions(activity, permissionArr, requestCode);
        }

    }

    public PermissionRetryListener(Activity_Detail activity, Context context) {
        this.activity = activity;
        this.requestCode = 1111;
        this.context = context;
    }
}
