/*
 * Stand-in for Google Play services (GooglePlayServicesUtil): here the Google services the app
 * calls are the stand-ins beside this file, which are always present, so the check reports
 * success (ConnectionResult.SUCCESS, 0).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    /** ConnectionResult.SUCCESS. */
    private static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // Fixed here; the real check reports missing or outdated Play services.
        return SUCCESS;
    }
}
