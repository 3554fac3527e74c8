/*
 * Logs a Boolean activity result under the tag resultLauncher. A non-Boolean result fails the
 * cast, and a null one fails when unboxed.
 */
package com.example.faxtest.activity;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

public final class ResultLogger implements ActivityResultCallback {
    ResultLogger() {
    }

    @Override
    public final void onActivityResult(Object obj) {

        Boolean result = (Boolean)obj;
        Log.e("resultLauncher", ">>>>>>>>>>>"+result);
        result.booleanValue();
    }
}
