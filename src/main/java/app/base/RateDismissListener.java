/*
 * Counts how many times the rate dialog has been dismissed, keeping the count in the cancel_rate
 * preference, and from the second dismissal on sets canrate to false.
 */
package app.base;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.example.faxtest.activity.MenuActivity;

public final class RateDismissListener implements DialogInterface.OnDismissListener {
    public final MenuActivity activity;

    public RateDismissListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The first dismissal stores 1 and leaves rating allowed; the second stores 2 and turns
        // canrate off; later ones keep it off.
        int cancel_rate = this.activity.prefs.getInt("cancel_rate", 0) + 1;
        this.activity.prefs.edit().putInt("cancel_rate", cancel_rate).apply();
        if (cancel_rate >= 2) {
            SharedPreferences mysharedPreferences = this.activity.prefs;
            mysharedPreferences.edit().putBoolean("canrate", false).commit();
        }
    }
}
