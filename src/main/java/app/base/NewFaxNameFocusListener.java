/*
 * Logs a "tap_newfax_name" analytics event each time the view it is attached to gains focus;
 * losing focus logs nothing.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class NewFaxNameFocusListener implements View.OnFocusChangeListener {
    public final SendFaxActivity activity;

    public NewFaxNameFocusListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.analytics.logEvent("tap_newfax_name", null);
        }
    }
}
