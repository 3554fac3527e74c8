/*
 * Reacts to focus changes on the fax number field. Gaining focus shows the cursor and logs an
 * analytics event; losing focus hides both the cursor and the clear button.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class FaxFocusListener implements View.OnFocusChangeListener {
    public final SendFaxActivity activity;

    public FaxFocusListener(SendFaxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View paramView, boolean hasFocus) {
        if (hasFocus) {
            this.activity.faxNumberEdit.setCursorVisible(true);
            this.activity.analytics.logEvent("tap_newfax_fax", null);
            // The clear button is not touched when the field gains focus; SearchTextListener shows
            // it once the field has text.
            return;
        }
        this.activity.clearButton.setVisibility(View.GONE);
        this.activity.faxNumberEdit.setCursorVisible(false);
    }
}
