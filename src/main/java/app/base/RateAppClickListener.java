/*
 * Sends the user to the app's store listing and marks rating as done. It writes canrate=false
 * first. If the Play Store package is installed, it opens the market details in that app;
 * otherwise it opens the web listing in whatever handles a view intent. Last, it dismisses the
 * rate dialog.
 */
package app.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.example.faxtest.activity.MenuActivity;

import java.util.List;

public final class RateAppClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    public RateAppClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences mysharedPreferences = this.activity.prefs;
        // commit() writes synchronously, so the flag is saved before another app is opened.
        mysharedPreferences.edit().putBoolean("canrate", false).commit();
        PackageManager pm = this.activity.getPackageManager();
        List<ApplicationInfo> packages1 = pm.getInstalledApplications(0);
        ApplicationInfo googleMarket = null;
        // The loop scans the whole installed list and keeps the last match; only whether the
        // package is present matters.
        for (int i = 0; i < packages1.size(); i++) {
            if (packages1.get(i).packageName.equals("com.android.vending")) {
                googleMarket = packages1.get(i);
            }
        }
        if (googleMarket != null) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=com.example.faxapp&hl=en"));
            // Setting the package makes the market uri open in the store app itself rather than in
            // a chooser.
            intent.setPackage(googleMarket.packageName);
            this.activity.startActivity(intent);
        } else {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.faxapp&hl=en")));
        }
        this.activity.rateDialog.dismiss();
    }
}
