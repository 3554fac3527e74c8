/*
 * Reports a click on a list row to the owning FaxListAdapter's itemMoveListener, passing the row's
 * id and the value 0.
 */
package app.adapter;

import android.view.View;

public final class ActionZeroClickListener implements View.OnClickListener {
	public final FaxListAdapter parent;
	public final FaxListAdapter.ItemViewHolder holder;

	public ActionZeroClickListener(FaxListAdapter owner, FaxListAdapter.ItemViewHolder holder) {
		this.parent = owner;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// A null or non-numeric tag becomes text that parseInt rejects with NumberFormatException.
		int id = Integer.parseInt("" + holder.contentView.getTag());
		parent.itemMoveListener.onItemMove(id, 0);
	}
}
