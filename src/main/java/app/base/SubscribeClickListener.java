/*
 * A dialog button handler that opens the subscription screen for a result under
 * MenuActivity.REQUEST_RECEIVE. The which argument is ignored, so every button it is attached to
 * does the same.
 */
package app.base;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.subscribe.SubscribeActivity;

public final class SubscribeClickListener implements DialogInterface.OnClickListener {
    public final MenuActivity activity;

    public SubscribeClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike ReceiveClickListener, this intent carries no from extra.
        Intent intent = new Intent(this.activity, SubscribeActivity.class);
        this.activity.startActivityForResult(intent, MenuActivity.REQUEST_RECEIVE);
    }
}
