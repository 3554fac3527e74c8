/*
 * Shares the user's caller ID as plain text when the dialog button is pressed. The "XXX"
 * placeholder in share_caller_id_content is replaced by the activity's callerId. The text is sent
 * through a system chooser titled with the share string, and a Caller_ID event is logged with
 * share_caller_id set to "count".
 */
package app.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.NewSettingActivity;

public final class ShareCallerIdListener2 implements DialogInterface.OnClickListener {
    public final NewSettingActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String replace = activity.getResources().getString(R.string.share_caller_id_content).replace("XXX", activity.callerId);
        String string = activity.getResources().getString(R.string.share);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", replace);
        activity.startActivity(Intent.createChooser(intent, string));
        // The event is logged right after the chooser starts, whether or not a target is then
        // picked.
        Bundle bundle = new Bundle();
        bundle.putString("share_caller_id", "count");
        activity.analytics.logEvent("Caller_ID", bundle);
    }

    public ShareCallerIdListener2(NewSettingActivity newSettingActivity) {
        this.activity = newSettingActivity;
    }
}
