/*
 * Long-press handler for a fax list row that, outside edit mode, toggles the row's check mark and
 * reports the row id and new state to itemCheckListener. The state lives only in folderCheck's tag
 * string, "checked" or "unchecked".
 */
package app.adapter;

import android.view.View;

import com.appxy.tinyfax.R;

public final class CheckLongClickListener implements View.OnLongClickListener {
	public final FaxListAdapter parent;
	public final FaxListAdapter.ItemViewHolder holder;

	public CheckLongClickListener(FaxListAdapter owner, FaxListAdapter.ItemViewHolder holder) {
		this.parent = owner;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!parent.editMode) {
			Boolean check;
			// Any tag other than "checked" counts as unchecked; a null tag throws
			// NullPointerException.
			if (holder.folderCheck.getTag().equals("checked")) {
				holder.folderCheck.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_unchecked));
				holder.folderCheck.setTag("unchecked");
				check = false;

			} else {
				holder.folderCheck.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_checked));
				holder.folderCheck.setTag("checked");
				check = true;

			}
			long id = Long.parseLong("" + holder.folderContent.getTag());
			parent.itemCheckListener.onItemCheck(id, check);
		}

		// Returning true consumes the long press even in edit mode, so no click follows it.
		return true;
	}
}
