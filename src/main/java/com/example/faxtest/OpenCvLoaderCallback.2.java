package com.example.faxtest;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

/**
 * Forwards loader status to the base class unchanged. onResume calls it after loading.
 */
public final class OpenCvLoaderCallback extends BaseLoaderCallback {

	public OpenCvLoaderCallback(Context AppContext) {
		super(AppContext);
	}

	@Override
	public final void onManagerConnected(int status) {
		super.onManagerConnected(status);
	}

}
