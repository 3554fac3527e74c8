/*
 * Opens a chooser of mail apps for sending feedback, then dismisses the menu's oops dialog. It
 * asks the package manager which activities handle a plain-text send and keeps those whose package
 * or activity name looks like a mail client. For each kept app it builds one multi-send intent,
 * pinned to that package and filled with recipient, subject and the stored identity id. The first
 * intent becomes the chooser's target and the rest are offered as initial intents.
 */
package app.base;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackEmailClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    public FeedbackEmailClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        List<Intent> emailIntents;
        String[] emails;
        Intent emailIntent = new Intent("android.intent.action.SEND");
        emailIntent.setType("plain/text");
        emails = new String[]{"feedback@support.example"};
        emailIntents = new ArrayList();
        List<ResolveInfo> resInfos = this.activity.getPackageManager().queryIntentActivities(emailIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo info : resInfos) {
                // The query uses SEND, but the intents that get launched use SEND_MULTIPLE, so a
                // matched app is opened with the multi-send action.
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("plain/text");
                intent.putExtra("android.intent.extra.SUBJECT", "TinyFax");
                // Matching is by lowercase substring. An app is kept if its package contains
                // "mail", "inbox" or "com.fsck.k9", or its activity name contains "mail" or
                // "blue"; all others are dropped.
                if (info.activityInfo.packageName.toLowerCase().contains("mail") || info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox") || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || info.activityInfo.name.toLowerCase().contains("blue")) {
                    intent.putExtra("android.intent.extra.EMAIL", emails);
                    intent.putExtra("android.intent.extra.SUBJECT", "TinyFax Feedback");
                    // The identity id is read from the "TinyFax" preferences and is empty if it
                    // was never stored.
                    intent.putExtra("android.intent.extra.TEXT", "IdentityId :" + this.activity.getSharedPreferences("TinyFax", 0).getString("IdentityId", "") + "\n");
                    intent.setPackage(info.activityInfo.packageName);
                    emailIntents.add(intent);
                }
            }
            if (emailIntents.size() > 0) {
                // remove(0) makes the first match the chooser's main intent. With three mail apps,
                // one is the target and the other two go to INITIAL_INTENTS, so no app appears
                // twice.
                Intent receiverEmailIntent = Intent.createChooser(emailIntents.remove(0), this.activity.getString(R.string.sendfeedback));
                Parcelable[] arrayOfParcelable = emailIntents.toArray(new Parcelable[0]);
                receiverEmailIntent.putExtra("android.intent.extra.INITIAL_INTENTS", arrayOfParcelable);
                this.activity.startActivityForResult(receiverEmailIntent, 3);
            } else {
                // Shown when some apps handle the send but none passes the mail filter.
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.no_mail_app), Toast.LENGTH_SHORT).show();
            }
        }
        // Also reached when no app handles the send at all; then nothing is launched and no toast
        // is shown.
        this.activity.oopsDialog.dismiss();
    }
}
