/*
 * List adapter that shows the name of each ImageRecord as a single text row. It uses the night
 * layout when mode is 1 and the normal layout for any other value. Rows are recycled through a
 * ViewHolder kept in the view's tag, so findViewById runs once per inflated row. The list
 * reference is used as given, so edits to it appear after notifyDataSetChanged.
 */
package app.document.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import app.model.ImageRecord;

import java.util.ArrayList;

public final class SimpleListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<ImageRecord> items;
    public int mode = 0;  //1 is night

    public SimpleListAdapter(Context context, ArrayList<ImageRecord> arrayList, int mode){
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        items = arrayList;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // mode is read only when a row is inflated, so changing it later affects new rows but
            // not recycled ones.
            if(mode ==1){
                convertView = inflater.inflate(R.layout.simple_array_list_item_night, null);
            }else{
                convertView = inflater.inflate(R.layout.simple_array_list_item, null);
            }

            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the list on every bind, so the text always reflects the record's current name.
        String name = items.get(position).name;
        holder.textView.setText(name);

        return convertView;
    }

    public final class ViewHolder { public TextView textView; }
}
