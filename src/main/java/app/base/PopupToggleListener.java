/*
 * Click handler that opens AddCoverActivity's area-code popup under areaSp when it is hidden and
 * closes it when it is showing. A null popup makes the click do nothing.
 */
package app.base;

import android.view.View;

import com.example.faxtest.activity.AddCoverActivity;

public final class PopupToggleListener implements View.OnClickListener {
    public final AddCoverActivity activity;
    @Override
    public void onClick(View view) {
        if (activity.areaPopup == null) {
            return;
        }
        if (activity.areaPopup.isShowing()) {
            activity.areaPopup.dismiss();
        } else {
            activity.areaPopup.showAsDropDown(activity.areaSp);
        }
    }

// Constructor
    public PopupToggleListener(final AddCoverActivity activity_) {
       activity = activity_;
    }
}
