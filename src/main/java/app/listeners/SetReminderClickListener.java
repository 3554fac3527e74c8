/*
 * Dialog button handler for BuyCreditsActivity. It sets the set_remind preference to false, logs
 * the Set_reminder analytics event and opens NewSettingActivity, all through the activity's own
 * fields.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.faxtest.activity.NewSettingActivity;
import com.example.faxtest.subscribe.BuyCreditsActivity;

public final class SetReminderClickListener implements DialogInterface.OnClickListener {
    public final BuyCreditsActivity activity;
    public SetReminderClickListener(BuyCreditsActivity buyCreditsActivity) {
        this.activity = buyCreditsActivity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences sp = activity.prefs;
        // apply() writes the flag in the background, so the click does not wait on storage before
        // the settings screen starts.
        sp.edit().putBoolean("set_remind", false).apply();
        activity.analytics.logEvent("Set_reminder", null);
        Intent i1 = new Intent(activity, NewSettingActivity.class);
        activity.startActivity(i1);
    }
}
