/*
 * Click handler for a grid cell of the fax list: in edit mode it toggles the cell's check mark and
 * reports the new state to itemCheckListener; otherwise it opens the item through
 * itemClickListener. Both paths use the id parsed from contentView's tag.
 */
package app.adapter;

import android.view.View;

import com.appxy.tinyfax.R;

public final class GridClickListener implements View.OnClickListener {
	public final FaxListAdapter parent;
	public final FaxListAdapter.ItemViewHolder holder;

	public GridClickListener(FaxListAdapter owner, FaxListAdapter.ItemViewHolder holder) {
		this.parent = owner;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		int id = Integer.parseInt("" + holder.contentView.getTag());
		if (parent.editMode) {

			Boolean check;
			// The checkImage tag string is the only record of the state; the drawable is kept in
			// step with it.
			if (holder.checkImage.getTag().equals("checked")) {
				holder.checkImage.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_unchecked));
				holder.checkImage.setTag("unchecked");
				check = false;

			} else {
				holder.checkImage.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_checked));
				holder.checkImage.setTag("checked");
				check = true;

			}
			// The int id is widened to long through a string round trip, e.g. 42 becomes "42" and
			// then 42L.
			parent.itemCheckListener.onItemCheck(Long.parseLong("" + id), check);
		} else {
			parent.itemClickListener.onItemClick(id);
		}
	}
}
