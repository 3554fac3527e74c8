/*
 * Recolors a TextView, such as the naming dialog's create button, from whether the watched text is
 * empty: the hint color when empty, send_green otherwise.
 */
package app.document.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.document.ListPageActivity;

public final class TextColorWatcher implements TextWatcher {
    public final ListPageActivity activity;
    public final TextView textView;

    public TextColorWatcher(ListPageActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only this callback acts, once per edit and with the final text. Whitespace-only text
        // counts as non-empty here, while CreateFolderListener trims before its own emptiness
        // check.
        if (TextUtils.isEmpty(s.toString())) {
            textView.setTextColor(activity.getResources().getColor(R.color.text_hint_light));
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.send_green));
        }
    }
}
