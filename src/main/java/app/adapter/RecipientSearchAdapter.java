/*
 * Lists recipient search results from rows, each map supplying "title" (a country code), "number"
 * and "recipient", and shows them as "+code number" with the name beneath. Tapping a row's add
 * icon copies that entry into the send-fax form: listener must be a SendFaxEventListener, whose
 * activity receives the country code, flag, number format, fax number and recipient name. The
 * order of those writes matters because the number field's format is switched before the number
 * text is set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.example.faxtest.activity.SendFaxActivity;
import com.example.faxtest.view.ClearEditText;

import app.base.SendFaxEventListener;

import java.util.ArrayList;
import java.util.Map;

public final class RecipientSearchAdapter extends BaseAdapter {
    public RecipientSelectListener listener;
    /**
     * Filled by the caller; getView and getItem read it by position, so the list must be refreshed
     * after it changes.
     */
    public ArrayList<Map<String, String>> rows = new ArrayList<>();
    public LayoutInflater inflater;

    public RecipientSearchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.recipient_search_list, null);
            viewHolder = new ViewHolder();
            viewHolder.numberView = (TextView)convertView.findViewById(R.id.number_tv);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
            viewHolder.addButton = (ImageView)convertView.findViewById(R.id.add_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = rows.get(position);
        String number = map.get("number");
        String code = map.get("title");
        String recipientName = map.get("recipient");
        viewHolder.numberView.setText("+" + code + " " + number);
        viewHolder.nameView.setText(recipientName);

        // A new listener is attached on every bind so the captured position always matches the row
        // this recycled view currently shows.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing; a listener that is not a
                // SendFaxEventListener fails the cast below.
                RecipientSelectListener currentListener = listener;
                if (currentListener != null) {
                    // fill the send form with the chosen recipient
                    SendFaxEventListener eventListener = (SendFaxEventListener) currentListener;
                    // Reads the entry from the activity's recipientAdapter, not from rows, so that
                    // adapter must hold the same entry at this position.
                    Map item = (Map) eventListener.activity.recipientAdapter.getItem(position);
                    String itemNumber = (String) item.get("number");
                    eventListener.activity.countryCode = (String) item.get("title");
                    String itemRecipient = (String) item.get("recipient");
                    eventListener.activity.countryCodeText.setText(new StringBuilder("+").append(eventListener.activity.countryCode).toString());
                    // Code "1" is forced to index 0; other codes are looked up in countryCodes,
                    // where an absent code gives -1.
                    if ("1".equals(eventListener.activity.countryCode)) {
                        eventListener.activity.countryIndex = 0;
                    } else {
                        SendFaxActivity activity = eventListener.activity;
                        activity.countryIndex = activity.countryCodes.indexOf(Integer.parseInt(activity.countryCode));
                    }
                    SendFaxActivity activity = eventListener.activity;
                    // getFlagResource turns an index of -1 into the first flag, so an unknown code
                    // still shows an image.
                    activity.countryFlagImage.setImageResource(activity.countryAdapter.getFlagResource(activity.countryIndex));
                    // countryIndex is looked up again for every code, including "1", and this
                    // value is the one that selects the number format below.
                    activity.countryIndex = activity.countryCodes.indexOf(Integer.parseInt(activity.countryCode));
                    ClearEditText numberEt = activity.faxNumberEdit;
                    String[] numberFormats = activity.numberFormats;
                    int countryIndex = activity.countryIndex;
                    // The country's format is installed before the number text is set, so the new
                    // text is formatted with that pattern.
                    numberEt.areaCode = numberFormats[countryIndex];
                    numberEt.setWatch(numberFormats[countryIndex]);
                    ClearEditText numberInput = activity.faxNumberEdit;
                    // mark the following text change as set by code
                    numberInput.formatEnabled = true;
                    numberInput.setText(itemNumber);
                    activity.faxNumberEdit.setSelection(itemNumber.length());
                    activity.recipientNameEdit.setText(itemRecipient);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final class ViewHolder {
        public TextView numberView;
        public TextView nameView;
        public ImageView addButton;
    }

    public interface RecipientSelectListener {}
}
