// Stand-in for OpenCV's Android SDK (org.opencv.android.BaseLoaderCallback): the default loader
// callback. On success there is nothing more to do (the natives of org.openpnp:opencv are loaded
// by OpenCVLoader); any other status is logged.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    @Override
    public void onManagerConnected(int status) {
        // Failures are only logged, unlike the SDK, which shows an alert dialog and may close the
        // activity.
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV loading failed, status " + status);
        }
    }
}
