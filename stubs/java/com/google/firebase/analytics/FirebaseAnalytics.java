/*
 * Stand-in for Firebase Analytics (FirebaseAnalytics): no analytics server is reached; each
 * logged event, with its parameters, is written to the Android log (tag "FirebaseAnalytics").
 * Event names that Firebase would refuse (not 1-40 letters, digits and underscores starting with
 * a letter, or a reserved prefix) are logged as errors and dropped, as Firebase drops them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Reserved event names such as app_remove or session_start pass this check, though
        // Firebase refuses them.
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.e(TAG, "Event not logged, invalid name: " + name);
            return;
        }
        // Parameters are not checked here, though Firebase takes at most 25 per event.
        StringBuilder text = new StringBuilder("Logging event: name=").append(name).append(", params={");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
