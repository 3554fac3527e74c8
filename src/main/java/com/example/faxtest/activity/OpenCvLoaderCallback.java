/*
 * Passes OpenCV loader status straight to BaseLoaderCallback's default handling; EditDocActivity
 * reports SUCCESS to it from onResume.
 */
package com.example.faxtest.activity;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

public final class OpenCvLoaderCallback extends BaseLoaderCallback {

    public OpenCvLoaderCallback(Context AppContext) {
        super(AppContext);
    }

    @Override
    public void onManagerConnected(int status) {
        super.onManagerConnected(status);
    }
}
