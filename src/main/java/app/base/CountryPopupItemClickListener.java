/*
 * Applies a country picked from the country popup in SendFaxActivity, then calls the activity's
 * onCountrySelected. The row position is used directly as the index into numberFormats and the
 * adapter's flags, so the popup list must follow the same order as those tables.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.ClearEditText;

public final class CountryPopupItemClickListener implements AdapterView.OnItemClickListener {
    public final SendFaxActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        activity.countryPopup.dismiss();
        // The adapter item is turned into the code string by concatenation; for example, an item
        // 44 becomes "44".
        activity.countryCode = "" + activity.countryAdapter.getItem(i);
        ClearEditText numberEdit = activity.faxNumberEdit;
        numberEdit.areaCode = activity.numberFormats[i];
        numberEdit.setWatch(activity.numberFormats[i]);
        activity.faxNumberEdit.formatEnabled = true;
        activity.countryCodeText.setText(new StringBuilder("+").append(activity.countryCode).toString());
        activity.countryFlagImage.setImageResource(activity.countryAdapter.getFlagResource(i));
        activity.onCountrySelected();
    }

    public CountryPopupItemClickListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
