/*
 * Handles a tap in the fragment's area list: it stores the position, shows the label in the area
 * field, closes the popup and takes the area code from the last parentheses of the label.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

public final class CityItemClickListener implements AdapterView.OnItemClickListener {
    public final ReceiveSubscribeFragment fragment;

    public CityItemClickListener(ReceiveSubscribeFragment receiveSubscribeFragment) {
        this.fragment = receiveSubscribeFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.selectedCountryIndex = position;
        String selectedArea = (String) this.fragment.areaAdapter.getItem(position);
        this.fragment.areaText.setText(selectedArea);
        this.fragment.areaPopup.dismiss();
        // "Toronto(416)" gives "416". A label without parentheses makes the indices -1 and
        // substring throws.
        this.fragment.areaCode = selectedArea.substring(selectedArea.lastIndexOf("(") + 1, selectedArea.lastIndexOf(")"));
    }
}
