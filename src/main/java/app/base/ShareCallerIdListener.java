/*
 * Dialog button on MenuActivity that shares the user's caller id as plain text through the system
 * chooser. It then logs a "Caller_ID" event with share_caller_id=count.
 */
package app.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;

public final class ShareCallerIdListener implements DialogInterface.OnClickListener {
    public final MenuActivity activity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String str_share = activity.getResources().getString(R.string.share_caller_id_content);
        // The string resource carries "XXX" as a placeholder, and every occurrence is replaced
        // with callerId.
        str_share = str_share.replace("XXX", activity.callerId);
        String shareTitle = activity.getResources().getString(R.string.share);
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, str_share);
        // createChooser makes the app picker appear each time, titled with the share string.
        activity.startActivity(Intent.createChooser(textIntent, shareTitle));
        Bundle params = new Bundle();
        params.putString("share_caller_id", "count");
        activity.analytics.logEvent("Caller_ID", params);
    }

// Constructor
    public ShareCallerIdListener(final MenuActivity activity_) {
       activity = activity_;
    }
}
