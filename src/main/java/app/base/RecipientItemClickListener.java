/*
 * Fills the send form from a saved recipient chosen in SendFaxActivity's recipient list. The row's
 * map supplies the number, the country code (under "title") and the recipient name. The code picks
 * an index into the country tables, which sets the "+code" label, the flag and the number field's
 * format. The number and name are then filled in and the popup closed.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.ClearEditText;

import java.util.Map;

public final class RecipientItemClickListener implements AdapterView.OnItemClickListener {
    public final SendFaxActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Map map = (Map) this.activity.recipientAdapter.getItem(i);
        String str = (String) map.get("number");
        this.activity.countryCode = (String) map.get("title");
        String str2 = (String) map.get("recipient");
        this.activity.countryCodeText.setText(new StringBuilder("+").append(this.activity.countryCode).toString());
        // As in the country dialog, code "1" is pinned to index 0; other codes are parsed and
        // looked up in countryCodes.
        if ("1".equals(this.activity.countryCode)) {
            this.activity.countryIndex = 0;
        } else {
            this.activity.countryIndex = this.activity.countryCodes.indexOf(Integer.parseInt(this.activity.countryCode));
        }
        this.activity.countryFlagImage.setImageResource(this.activity.countryAdapter.getFlagResource(this.activity.countryIndex));
        ClearEditText numberEdit = this.activity.faxNumberEdit;
        numberEdit.areaCode = this.activity.numberFormats[this.activity.countryIndex];
        numberEdit.setWatch(this.activity.numberFormats[this.activity.countryIndex]);
        this.activity.faxNumberEdit.formatEnabled = true;
        this.activity.faxNumberEdit.setText(str);
        // The cursor goes after the last digit of the inserted number, so typing continues the
        // number.
        this.activity.faxNumberEdit.setSelection(str.length());
        this.activity.recipientNameEdit.setText(str2);
        PopupWindow popupWindow = this.activity.recipientPopup;
        // The popup is closed only when it exists and is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            this.activity.recipientPopup.dismiss();
        }
    }

    public RecipientItemClickListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
