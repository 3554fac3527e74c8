/*
 * ArrayAdapter that lists remote drive items by name, each row with the same folder icon. Rows are
 * recycled, and nightMode 1 picks the night text and divider colours while any other value picks
 * the normal ones.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.onedrive.OneDriveItem;

import com.appxy.tinyfax.R;

import app.common.IntentFactory;

public final class SkyDriveListAdapter extends ArrayAdapter<OneDriveItem> {
	public Context context;
	public LayoutInflater inflater;
	public int nightMode=0;
	public SkyDriveListAdapter(@NonNull Context context,int nightMode) {
		super(context, R.layout.skydrive_list_item);
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.nightMode = nightMode;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.skydrive_list_item, parent, false);
		} 
		final ImageView icon = convertView.findViewById(R.id.skyDriveItemIcon);
		final TextView name = convertView.findViewById(R.id.nameTextView);
		LinearLayout line = convertView.findViewById(R.id.line);
		// Each call sets both the text and divider colour, so a reused row is recoloured for the
		// current mode.
		if(nightMode==1){
			IntentFactory.setTextColor(context,R.color.text_color_night,name);
			line.setBackgroundColor(context.getResources().getColor(R.color.line_night));
		}else {
			IntentFactory.setTextColor(context,R.color.text_color,name);
			line.setBackgroundColor(context.getResources().getColor(R.color.line));
		}
		// Appending "" turns a null name into the text "null" rather than throwing.
		name.setText(getItem(position).name + "");
		// Every row gets the same folder drawable.
		icon.setImageDrawable(context.getResources().getDrawable(R.drawable.onedrive_folder));
		return convertView;
	}

}
