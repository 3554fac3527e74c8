/*
 * Recolors a text view as text is edited: the hint color while the text is empty, and the
 * dialog_text_enable color once it holds any character. The recolored view is the one passed in,
 * which need not be the field being watched. Only afterTextChanged does any work.
 */
package app.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.receiveFax.ReceiveActivity;

public final class DialogHintColorWatcher implements TextWatcher {
    public final TextView view;
    public final ReceiveActivity activity;

    public DialogHintColorWatcher(ReceiveActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // TextUtils.isEmpty only checks for zero length, so text made only of spaces still gets
        // the enabled color.
        if (TextUtils.isEmpty(editable.toString())) {
            this.view.setTextColor(this.activity.getResources().getColor(R.color.text_hint_light));
        } else {
            this.view.setTextColor(this.activity.getResources().getColor(R.color.dialog_text_enable));
        }
    }
}
