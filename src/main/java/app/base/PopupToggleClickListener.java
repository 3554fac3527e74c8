/*
 * Toggles the country popup of SendFaxActivity. A tap closes the popup if it is open and otherwise
 * shows it as a drop-down under countryAnchor. Before the popup exists, the tap does nothing.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.SendFaxActivity;

public final class PopupToggleClickListener implements View.OnClickListener {
    public final SendFaxActivity activity;

    public PopupToggleClickListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.countryPopup == null) {
            return;
        }
        if (this.activity.countryPopup.isShowing()) {
            this.activity.countryPopup.dismiss();
            return;
        }
        SendFaxActivity sendFaxActivity = this.activity;
        sendFaxActivity.countryPopup.showAsDropDown(sendFaxActivity.countryAnchor);
    }
}
