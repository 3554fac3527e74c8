/*
 * Static pass-throughs to ActivityCompat so that callers need not import it; shouldShowRationale
 * gives the same answer as shouldShowRequestPermissionRationale.
 */
package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime-permission helpers shared by activities and their dialog listeners, handed on to
 * ActivityCompat.
 */
public final class PermissionCompat {

    private PermissionCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The outcome arrives in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }
}
