/*
 * When the dialog button is pressed, builds a plain-text share message holding the caller ID
 * number, opens the system chooser for it, then logs a "share_caller_id" analytics event.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.SentActivity;

/**
 * Listener for the "Share Caller ID" dialog OK button.
 *
 * <p>Shares the caller ID number through a chooser and logs
 * an analytics event.</p>
 */
public final class ShareCallerIdListener implements DialogInterface.OnClickListener {

    private final SentActivity activity;

    public ShareCallerIdListener(SentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every "XXX" in the template is replaced by callerIdNumber; String.replace throws
        // NullPointerException if that number is null.
        String shareContent = activity.getResources().getString(R.string.share_caller_id_content)
                .replace("XXX", activity.callerIdNumber);
        String title = activity.getResources().getString(R.string.share);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        // createChooser shows the app picker every time, even when a default handler for text
        // sharing exists.
        activity.startActivity(Intent.createChooser(intent, title));
        Bundle bundle = new Bundle();
        // The single parameter is a constant, so each share is logged the same way.
        bundle.putString("share_caller_id", "count");
        activity.analytics.logEvent("share_caller_id", bundle);
    }
}
