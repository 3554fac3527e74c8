/*
 * Handles a pick in AddCoverActivity's country-code popup: it closes the popup and stores the
 * chosen code on the cover page's fax number field.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.activity.AddCoverActivity;

public final class CoverItemClickListener implements AdapterView.OnItemClickListener {
    public final AddCoverActivity activity;
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.areaPopup.dismiss();
        activity.areaCode = "" + activity.countryCodeAdapter.getItem(i);
        // Assumes adapter position i matches the same index in countryCodes. The label then shows
        // the code with a leading "+", so item "44" reads "+44".
        activity.faxNumberEt.areaCode = activity.countryCodes[i];
        activity.faxNumberEt.setWatch(activity.countryCodes[i]);
        activity.faxNumberEt.formatEnabled = true;
        activity.areaSp.setText("+".concat(activity.areaCode));
    }

// Constructor
    public CoverItemClickListener(final AddCoverActivity activity_) {
       activity = activity_;
    }
}
