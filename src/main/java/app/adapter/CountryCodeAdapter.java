/*
 * Supplies a list of countries, each row showing a flag image and a label of the form name(+dial
 * code). Three sequences are read side by side by row position: country names loaded from a string
 * array resource, dialCodes and flagResIds, so entry i of each must describe the same country. The
 * row count comes from dialCodes alone, and getFlagResource lets other code look up a flag by the
 * same position.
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

import app.common.IntentFactory;

import java.util.Arrays;
import java.util.List;

public final class CountryCodeAdapter extends BaseAdapter {
    public List<String> countryNames;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Parallel to flagResIds and to the countries resource; index 0 pairs dial code 1 with flag_us
     * and index 1 pairs 1 with flag_ca. Values repeat, so a dial code does not identify a single
     * row.
     */
    public final int[] dialCodes = {1, 1, 44, 81, 33, 49, 54, 55, 972, 91, 351, 39, 852, 1787, 61, 86, 43, 32, 45, 30, 353, 352, 31, 47, 40, 34, 27, 46, 44, 41};
    public final int[] flagResIds = {R.drawable.flag_us, R.drawable.flag_ca, R.drawable.flag_sh, R.drawable.flag_jp, R.drawable.flag_fr, R.drawable.flag_de, R.drawable.flag_ar, R.drawable.flag_br, R.drawable.flag_il, R.drawable.flag_in, R.drawable.flag_pt, R.drawable.flag_it, R.drawable.flag_hk, R.drawable.flag_pr, R.drawable.flag_au, R.drawable.flag_cn, R.drawable.flag_at, R.drawable.flag_be, R.drawable.flag_dk, R.drawable.flag_gr, R.drawable.flag_ie,R.drawable.flag_lu,R.drawable.flag_nl,R.drawable.flag_no,R.drawable.flag_ro,R.drawable.flag_es,R.drawable.flag_za,R.drawable.flag_se,R.drawable.flag_jersey,R.drawable.flag_ch};

    /**
     * 1 selects the night text color in getView; any other value selects the day color.
     */
    public int nightMode = 0;

    public CountryCodeAdapter(Context context, int nightMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The resource must list names in the same order as dialCodes and hold at least as many
        // entries, or getView fails on countryNames.get.
        countryNames = Arrays.asList(context.getResources().getStringArray(R.array.countries));
        this.nightMode = nightMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.country_code_child, null);
            viewHolder.flagView = (ImageView)convertView.findViewById(R.id.iv);
            viewHolder.codeView = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.flagView.setImageDrawable(context.getResources().getDrawable(flagResIds[position]));
        // For a name "Japan" at index 3 the label reads "Japan(+81)".
        viewHolder.codeView.setText(countryNames.get(position) + "(+" + dialCodes[position] + ")");
        if (nightMode == 1) {
            IntentFactory.setTextColor(context, R.color.text_color_night, viewHolder.codeView);
        }
        else {
            IntentFactory.setTextColor(context, R.color.text_color, viewHolder.codeView);
        }
        return convertView;
    }

    public int getFlagResource(int position) {
        // A negative position, such as -1 from a failed indexOf lookup, falls back to the first
        // flag; positions past the end still throw.
        if (position < 0) {
            position = 0;
        }
        return flagResIds[position];
    }

    @Override
    public int getCount() {
        return dialCodes.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed dial code, not the country name.
        return dialCodes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final class ViewHolder {
        public ImageView flagView;
        public TextView codeView;
    }
}
