/*
 * Shows a list of strings, one text row per entry, using the night row layout when nightMode is 1
 * and the day layout otherwise. Callers fill the public items list directly, and the adapter reads
 * it on each getCount, getItem and getView call.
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

import java.util.ArrayList;
import java.util.List;

public final class SimpleListAdapter extends BaseAdapter {

    public List<String> items = new ArrayList<>();
    public LayoutInflater inflater;
    public int nightMode = 0;

    public SimpleListAdapter(Context context, int nightMode) {
        this.nightMode = nightMode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry when items is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the
        // view's tag so reuse skips the lookups.
        if (convertView == null) {
            holder = new SimpleViewHolder();
            if (nightMode == 1) {
                convertView = inflater.inflate(R.layout.night_simple_list_child, null);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_child, null);
            }
            ImageView iv = convertView.findViewById(R.id.iv);
            holder.content_tv = convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
        }
        String item = items.get(position);
        holder.content_tv.setText(item);
        return convertView;
    }

    public final class SimpleViewHolder {
        public TextView content_tv;
    }

}
