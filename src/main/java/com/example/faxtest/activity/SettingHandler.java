/*
 * Carries results from NewSettingActivity's background work onto the thread that created this
 * handler. Messages 1 and 2 close the sign-in progress dialog, with 2 also showing a failure
 * toast; 1001 closes the delete dialog, clears the cached fax number and the old-user flag, and
 * restarts the app. Other codes are ignored.
 */
package com.example.faxtest.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.faxtest.MyApplication;

public final class SettingHandler extends Handler {
    public final NewSettingActivity activity;
    public SettingHandler(NewSettingActivity activity){
        this.activity = activity;
    }
    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 1:
                // The dialog may never have been opened or may already be closed, so it is
                // dismissed only if it exists, is showing, and the activity is not finishing.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 2:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                Toast.makeText(activity, "Sync data failed.", 1).show();
                break;
            case 1001:
                if (activity.deleteProgressDialog != null && activity.deleteProgressDialog.isShowing()) {
                    try {
                        activity.deleteProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Clearing these globals makes the restarted app start with no cached number and
                // as a new user.
                MyApplication.faxNumber = null;
                String fax = MyApplication.faxNumber;
                MyApplication.isOldUser = false;

                // Restart the app from its launcher activity
                PackageManager pm = activity.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task
                // before the launcher activity starts, so no settings screen remains behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;

        }
    }
}
