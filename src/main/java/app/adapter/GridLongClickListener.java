/*
 * Long-press handler for a grid cell that, when edit mode is off, toggles checkImage between
 * checked and unchecked and sends the cell id and new state to itemCheckListener. In edit mode it
 * does nothing but still consumes the press.
 */
package app.adapter;

import android.view.View;

import com.appxy.tinyfax.R;

public final class GridLongClickListener implements View.OnLongClickListener {
	public final FaxListAdapter parent;
	public final FaxListAdapter.ItemViewHolder holder;

	public GridLongClickListener(FaxListAdapter owner, FaxListAdapter.ItemViewHolder holder) {
		this.parent = owner;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!parent.editMode) {
			Boolean check;
			if (holder.checkImage.getTag().equals("checked")) {
				holder.checkImage.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_unchecked));
				holder.checkImage.setTag("unchecked");
				check = false;
			} else {
				holder.checkImage.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_checked));
				holder.checkImage.setTag("checked");
				check = true;

			}
			// A non-numeric contentView tag throws NumberFormatException here.
			long id = Long.parseLong("" + holder.contentView.getTag());
			parent.itemCheckListener.onItemCheck(Long.parseLong(""+id), check);
		}
		// Returning true stops the framework from also delivering a click for this press.
		return true;
	}
}
