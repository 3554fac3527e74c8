/*
 * Opens the receive-fax screen when the stored rec_subscribed flag is true; otherwise it opens the
 * subscription screen with from=1. Both are started for a result with request code 711.
 */
package app.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.receiveFax.ReceiveActivity;
import com.example.faxtest.subscribe.SubscribeActivity;

public final class ReceiveClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    public ReceiveClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        SharedPreferences rec_pre = this.activity.prefs;
        // The flag defaults to false, so a missing preference sends the user to the subscription
        // screen.
        if (rec_pre.getBoolean("rec_subscribed", false)) {
            intent = new Intent(this.activity, ReceiveActivity.class);
        } else {
            intent = new Intent(this.activity, SubscribeActivity.class);
            intent.putExtra("from", 1);
        }
        // Both targets share one request code, so the result handler cannot tell them apart by the
        // code alone.
        this.activity.startActivityForResult(intent, 711);
    }
}
