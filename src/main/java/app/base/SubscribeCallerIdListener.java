/*
 * Dialog button on MenuActivity that opens SubscribeActivity with the extras from=1 and
 * from_caller_id=true. It logs a "Caller_ID" event with get_number=count and dismisses the dialog.
 * Because it uses startActivity, no result comes back to MenuActivity.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.subscribe.SubscribeActivity;

public final class SubscribeCallerIdListener implements View.OnClickListener {
    public final MenuActivity activity;
    public final Dialog dialog;
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SubscribeActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("from_caller_id", true);
        activity.startActivity(intent);
        Bundle params = new Bundle();
        params.putString("get_number", "count");
        activity.analytics.logEvent("Caller_ID", params);
        dialog.dismiss();
    }

// Constructor
    public SubscribeCallerIdListener(final MenuActivity activity_, final Dialog dialog_) {
       activity = activity_;
       dialog = dialog_;
    }
}
