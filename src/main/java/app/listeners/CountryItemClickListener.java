/*
 * Handles a tap in the fragment's country list. It shows the label, closes the popup and parses
 * the country name and dial code. It then rebuilds the area list from fragment.areaCodes for that
 * country and selects the first area, or clears the area field when there is none.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.model.LabeledStrings;

public final class CountryItemClickListener implements AdapterView.OnItemClickListener {
    public final ReceiveSubscribeFragment fragment;

    public CountryItemClickListener(ReceiveSubscribeFragment receiveSubscribeFragment) {
        this.fragment = receiveSubscribeFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<String> tempAreas = new ArrayList<>();
        String countryDisplay = (String) this.fragment.countryAdapter.getItem(position);
        this.fragment.countryText.setText(countryDisplay);
        this.fragment.countryPopup.dismiss();
        // position 0 is treated as the United States
        if (position == 0) {
            countryDisplay = "United States of America(+1)";
        }
        // The name is the text before the first "(", and the code lies between the last "(+" and
        // the last ")": "Canada(+1)" gives "Canada" and "1".
        String country = countryDisplay.substring(0, countryDisplay.indexOf("("));
        this.fragment.countryCode = countryDisplay.substring(countryDisplay.lastIndexOf("(+") + 2, countryDisplay.lastIndexOf(")"));
        // Area codes whose country equals the picked one are listed as "name(areaCode)".
        for (LabeledStrings code : fragment.areaCodes) {
            if (code.country.equals(country)) {
                tempAreas.add(new StringBuffer().append(code.name).append("(").append(code.areaCode).append(")").toString());
            }
        }
        // The contents are replaced in place and the same list is handed to the adapter, so the
        // fragment and the adapter share one list.
        this.fragment.areaLabels.clear();
        this.fragment.areaLabels.addAll(tempAreas);
        this.fragment.areaAdapter.items = this.fragment.areaLabels;
        this.fragment.areaAdapter.notifyDataSetChanged();
        if (this.fragment.areaLabels.size() > 0) {
            // Resets the index field that CityItemClickListener also writes, so it points at the
            // first area entry.
            this.fragment.selectedCountryIndex = 0;
            String firstArea = this.fragment.areaLabels.get(0);
            this.fragment.areaText.setText(firstArea);
            // areaCode is the first area label's, shown in the area field: "Toronto(416)" gives "416".
            this.fragment.areaCode = firstArea.substring(firstArea.lastIndexOf("(") + 1, firstArea.lastIndexOf(")"));
            return;
        }
        // A country with no matching areas leaves the field blank and areaCode null.
        this.fragment.areaText.setText("");
        this.fragment.areaCode = null;
    }
}
