package com.example.faxtest;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import push.FcmTokenFetcher;

public final class FcmTokenListener implements OnCompleteListener<String> {
    public final Activity_Start activity;

    public FcmTokenListener(Activity_Start activity) {
        this.activity = activity;
    }

    /**
     * On failure nothing is stored, and any earlier "fcm_token" and "fcm_endpoint" values stay as
     * they were.
     */
    @Override
    public final void onComplete(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            Log.e("get fcm token", "Fetching FCM registration token failed", task.getException());
            return;
        }
        String token = task.getResult();
        // registerEndpoint runs on a new thread, not on the thread that delivers this callback.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    String str = new FcmTokenFetcher(activity).registerEndpoint(token);
                    // The endpoint is committed first, and the token only after that; if
                    // registerEndpoint throws, neither key is written.
                    activity.prefs.edit().putString("fcm_endpoint", str).commit();
                    activity.prefs.edit().putString("fcm_token", token).commit();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }
}
