/*
 * Applies a country chosen in a list dialog of SendFaxActivity. The tapped row's map supplies an
 * area code and a number. The code becomes an index into the activity's country tables, which
 * selects the fax number field's format, the "+code" label and the flag. The number is then filled
 * in and the dialog closed.
 */
package app.base;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.ClearEditText;

import java.util.ArrayList;
import java.util.Map;

import app.common.IntentFactory;

public final class CountryCodeDialogItemClickListener implements AdapterView.OnItemClickListener {
    public final SendFaxActivity activity;
    public final ArrayList items;
    public final Dialog dialog;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Map map = (Map) items.get(i);
        String areaCode = IntentFactory.getMapString(map, "areaCode", new StringBuilder(), "");
        String number = IntentFactory.getMapString(map, "number", new StringBuilder(), "");
        activity.countryCode = areaCode + "";
        // Code "1" is pinned to index 0 rather than looked up. Any other code is parsed as an
        // integer and searched in countryCodes, so a non-numeric code throws NumberFormatException
        // and an unknown one yields -1.
        if (activity.countryCode.equals("1")) {
            activity.countryIndex = 0;
        } else {
            activity.countryIndex = activity.countryCodes.indexOf(Integer.parseInt(activity.countryCode));
        }
        ClearEditText numberEdit = activity.faxNumberEdit;
        numberEdit.areaCode = activity.numberFormats[activity.countryIndex];
        numberEdit.setWatch(activity.numberFormats[activity.countryIndex]);
        activity.faxNumberEdit.formatEnabled = true;
        activity.countryCodeText.setText(new StringBuilder("+").append(activity.countryCode).toString());
        activity.countryFlagImage.setImageResource(activity.countryAdapter.getFlagResource(activity.countryIndex));
        // The number is set only after areaCode, setWatch and formatEnabled have been switched to
        // the new country.
        activity.faxNumberEdit.setText(number);
        dialog.dismiss();
    }

    public CountryCodeDialogItemClickListener(SendFaxActivity sendFaxActivity, ArrayList arrayList, Dialog dialog) {
        this.activity = sendFaxActivity;
        this.items = arrayList;
        this.dialog = dialog;
    }
}
