/*
 * List adapter for a page-size picker dialog: each row shows a size string with a radio button
 * checked when its position equals selectedPosition. Tapping a radio button writes the chosen
 * index to the detect activity's pageSize, shows the size label in its docSizeView and dismisses
 * the dialog. The listener must be a DetectDialogListener, which carries both that activity and
 * the dialog. Mode 1 switches the row text to the night colour.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.callbacks.DetectDialogListener;

import com.appxy.tinyfax.R;
import com.example.faxtest.Activity_Detect;

import app.common.IntentFactory;

import java.util.List;

public final class PageSizeAdapter extends BaseAdapter {
	/**
	 * Index of the row shown as checked; it starts at 0, the first row.
	 */
	public int selectedPosition;
	public int mode = 0;
	public Context context;
	public LayoutInflater inflater;
	public SelectionCallback listener;
	public List<String> items;

	public PageSizeAdapter(Context ctx, List<String> items,int mode) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.items = items;
		this.mode=mode;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are inflated once and then reused, with the ViewHolder kept in the view's tag so
		// findViewById runs only on inflation.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_page_size, null);
			holder = new ViewHolder();
			holder.sizeText = convertView.findViewById(R.id.size_tv);
			holder.radioButton = convertView.findViewById(R.id.radio_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(position);

		holder.sizeText.setText(item);

		// Both branches set the state explicitly because a recycled row may still show another
		// row's check.
		if (selectedPosition == position) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		if(mode==1){
			IntentFactory.setTextColor(context,R.color.text_color_night,holder.sizeText);
		}

		// The click handler reads the row index back from this tag.
		holder.radioButton.setTag(position);
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					int position = (Integer) holder.radioButton.getTag();
					DetectDialogListener callback = (DetectDialogListener) listener;
					Activity_Detect activity = callback.activity;
					activity.pageSize = position;
					// The label is taken from the activity's docSizeList at the same index, not
					// from items.
					String size = activity.docSizeList.get(position);
					// label is the text before the opening parenthesis
					String label = size.substring(0, size.indexOf("("));
					callback.activity.docSizeView.setText(label);
					callback.dialog.dismiss();
				}
			}
		});
		return convertView;
	}

	/**
	 * Empty marker type; the click handler casts the listener to DetectDialogListener to reach the
	 * activity and dialog.
	 */
	public interface SelectionCallback {
	}

	public final class ViewHolder {
		public TextView sizeText;
		public RadioButton radioButton;
	}

}
