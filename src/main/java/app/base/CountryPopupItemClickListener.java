package app.base;

import android.view.View;
import android.widget.AdapterView;

import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.ClearEditText;

public final class CountryPopupItemClickListener implements AdapterView.OnItemClickListener {
    public final SendFaxActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j10) {
        activity.countryPopup.dismiss();
        SendFaxActivity sendFaxActivity = activity;
        sendFaxActivity.countryCode = "" + sendFaxActivity.countryAdapter.getItem(i);
        SendFaxActivity sendFaxActivity2 = activity;
        ClearEditText numberEdit = sendFaxActivity2.faxNumberEdit;
        numberEdit.areaCode = sendFaxActivity2.numberFormats[i];
        numberEdit.setWatch(sendFaxActivity2.numberFormats[i]);
        activity.faxNumberEdit.formatEnabled = true;
        SendFaxActivity sendFaxActivity3 = activity;
        sendFaxActivity3.countryCodeText.setText(new StringBuilder("+").append(activity.countryCode).toString());
        SendFaxActivity sendFaxActivity4 = activity;
        sendFaxActivity4.countryFlagImage.setImageResource(sendFaxActivity4.countryAdapter.getFlagResource(i));
        activity.onCountrySelected();
    }

    public CountryPopupItemClickListener(SendFaxActivity sendFaxActivity) {
        this.activity = sendFaxActivity;
    }
}
