package com.example.faxtest;

import android.content.Context;
import android.util.Log;

import org.opencv.android.BaseLoaderCallback;

/**
 * Logs the loader status, then leaves all handling to BaseLoaderCallback. onResume calls it
 * after loading, or directly with SUCCESS.
 */
public final class OpenCvLoaderCallback extends BaseLoaderCallback {

    public OpenCvLoaderCallback(Context AppContext) {
        super(AppContext);
    }
    @Override
    public void onManagerConnected(int status) {
        Log.e("status","sfd"+status);
        super.onManagerConnected(status);
    }
}
