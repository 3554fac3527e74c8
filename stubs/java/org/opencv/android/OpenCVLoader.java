// Stand-in for OpenCV's Android SDK (org.opencv.android.OpenCVLoader): loads the natives that
// org.openpnp:opencv carries for this machine (nu.pattern.OpenCV.loadLocally).
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    private static volatile boolean loaded;

    /** Loads the OpenCV natives once; true when they are usable. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                Log.e("OpenCVLoader", "cannot load the OpenCV natives", t);
            }
        }
        return loaded;
    }
}
