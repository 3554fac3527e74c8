/*
 * Shares the app through a chooser for a plain-text send intent. The intent carries the
 * share_app_txt string and the chooser is titled with share_app. After the chooser starts, the
 * dialog the listener was built with is dismissed.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.MenuActivity;

public final class ShareAppClickListener implements View.OnClickListener {
    public final MenuActivity activity;
    public final Dialog dialog;

    public ShareAppClickListener(MenuActivity menuActivity, Dialog dialog) {
        this.activity = menuActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View paramView) {
        String title = this.activity.getResources().getString(R.string.share_app);
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", this.activity.getResources().getString(R.string.share_app_txt));
        // Wrapping the intent in createChooser shows the app picker every time instead of sending
        // straight to a default app.
        this.activity.startActivity(Intent.createChooser(sendIntent, title));
        this.dialog.dismiss();
    }
}
