/*
 * Handles the upgrade button of the page-limit dialog in SendFaxActivity. It opens either
 * HolidayActivity or SubscribeActivity, logs several analytics events, and closes the dialog.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.subscribe.HolidayActivity;
import com.example.faxtest.subscribe.SubscribeActivity;

import java.util.HashMap;
import java.util.Map;

public final class SubscribeLimitListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final Dialog dialog;
    @Override
    public void onClick(View view) {
        String mySubscription = activity.prefs.getString("my_subscription", null);
        Intent intent;
        // HolidayActivity is chosen only when holidayDay is 0 or more and no "my_subscription"
        // value is stored. Both targets get enter_page=1 and request code 712, so the result
        // returns to SendFaxActivity under 712.
        if (MyApplication.holidayDay > -1 && mySubscription == null) {
            intent = new Intent(activity, HolidayActivity.class);
            intent.putExtra("enter_page", 1);
            activity.startActivityForResult(intent, 712);
        } else {
            intent = new Intent(activity, SubscribeActivity.class);
            intent.putExtra("enter_page", 1);
            activity.startActivityForResult(intent, 712);
        }
        activity.analytics.logEvent("sub_pagelimit", null);
        // Exactly one of these two events is logged, depending on the static isOldSubscriber flag.
        if (MyApplication.isOldSubscriber) {
            activity.analytics.logEvent("oldsub_pagelimit", null);
        } else {
            activity.analytics.logEvent("newsub_pagelimit", null);
        }
        dialog.dismiss();
        Bundle params = new Bundle();
        params.putString("from", "limit");
        Map<String, String> newparams = new HashMap<>();
        newparams.put("from", "limit");
        activity.analytics.logEvent("enter_sendsub", params);
        activity.analytics.logEvent("tap_newfax_upgrade", null);
    }

// Constructor
    public SubscribeLimitListener(final SendFaxActivity activity_, final Dialog dialog_) {
       activity = activity_;
       dialog = dialog_;
    }
}
