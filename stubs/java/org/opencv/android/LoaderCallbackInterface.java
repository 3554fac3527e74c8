// Stand-in for OpenCV's Android SDK (org.opencv.android.LoaderCallbackInterface): the status
// values handed to a loader callback. The OpenCV classes themselves come from org.openpnp:opencv.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int MARKET_ERROR = 2;
    int INSTALL_CANCELED = 3;
    int INCOMPATIBLE_MANAGER_VERSION = 4;
    int INIT_FAILED = 0xff;

    /**
     * Unlike the SDK, onPackageInstall is not declared.
     */
    void onManagerConnected(int status);
}
