/*
 * Backs a list view with plain strings, one text row each, using the view-holder pattern. A
 * recycled row keeps its holder in the view's tag, so only new rows are inflated. nightMode
 * decides which of two row layouts is inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import java.util.ArrayList;

public final class StringListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<String> items;
    public int nightMode = 0; // 白

    public StringListAdapter(Context context, ArrayList<String> data, int i) {
        // Keeps the caller's list itself, so later changes to it appear once the list is told to
        // refresh.
        items = data;
        inflater = LayoutInflater.from(context);
        nightMode = i;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // The layout is picked only when a row is inflated, so changing nightMode later leaves
        // recycled rows in their old style.
        if(convertView == null) {
        	if (nightMode == 1){
        		convertView = inflater.inflate(R.layout.simple_array_list_item_night , null);
        	}else{
        		convertView = inflater.inflate(R.layout.simple_array_list_item, null);
        	}
            holder = new ItemViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            // Recycled rows are assumed to have been made here and to carry an ItemViewHolder in
            // their tag.
            holder = (ItemViewHolder)convertView.getTag();
        }
        holder.text.setText(items.get(position));
        return convertView;
    }

    public final class ItemViewHolder {
        public TextView text;
    }
}
