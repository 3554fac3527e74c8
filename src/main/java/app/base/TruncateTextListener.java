/*
 * Dialog button that limits AddCoverActivity's comment field to the first 1000 characters of the
 * given text, so 1200 characters become 1000. Text of 1000 characters or fewer leaves the field
 * untouched.
 */
package app.base;

import android.content.DialogInterface;

import com.example.faxtest.activity.AddCoverActivity;

public final class TruncateTextListener implements DialogInterface.OnClickListener {
    public final AddCoverActivity activity;
    public final String text;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (text.length() > 1000) {
            activity.commentEt.setText(text.substring(0, 1000));
        }
    }

// Constructor
    public TruncateTextListener(final AddCoverActivity activity_, final String text_) {
       activity = activity_;
       text = text_;
    }
}
