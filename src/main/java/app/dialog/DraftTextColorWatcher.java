/*
 * Recolors one TextView as the watched text changes: after each edit, empty text gives the light
 * hint color and any other text gives the enabled dialog color. Only afterTextChanged acts; the
 * other two callbacks do nothing.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.fragment.DraftActivity;

/**
 * TextWatcher that changes a TextView color for the "Draft" section when text is present.
 */
public final class DraftTextColorWatcher implements TextWatcher {

    private final DraftActivity activity;
    private final TextView textView;

    public DraftTextColorWatcher(DraftActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not used
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty string counts as empty, so text of a single space already gives the
        // enabled color.
        if (TextUtils.isEmpty(s.toString())) {
            textView.setTextColor(activity.getResources().getColor(R.color.text_hint_light));
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.dialog_text_enable));
        }
    }
}
