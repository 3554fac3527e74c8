package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Play Billing's internal logging and bundle helper (play_billing.zzb, as the copied
 * billing client calls it): log lines, and the response code and debug message of a reply bundle.
 */
public final class zzb {
    /** Threads of the billing client's task pool. */
    public static final int zza_2 = Runtime.getRuntime().availableProcessors();

    private zzb() {
    }

    public static void zzj(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void zzk(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void zzl(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    /** The bundle's RESPONSE_CODE; a missing bundle is an error (6), a missing code is OK (0). */
    public static int zzb(Bundle bundle, String tag) {
        if (bundle == null) {
            zzk(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        zzk(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The bundle's DEBUG_MESSAGE, or "" when there is none. */
    public static String zzg(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        Object message = bundle.get("DEBUG_MESSAGE");
        return message == null ? "" : message.toString();
    }
}
