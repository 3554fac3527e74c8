/*
 * Click handler for a folder row of the fax list: in edit mode it flips folderCheck's tag and
 * drawable and reports the new state to itemCheckListener, otherwise it passes the row id to
 * itemClickListener. The id comes from folderContent's tag.
 */
package app.adapter;

import android.view.View;

import com.appxy.tinyfax.R;

public final class ItemClickListener implements View.OnClickListener {
	public final FaxListAdapter parent;
	public final FaxListAdapter.ItemViewHolder holder;

	public ItemClickListener(FaxListAdapter holder,FaxListAdapter.ItemViewHolder holder1) {
		this.parent = holder;
		this.holder = holder1;
	}

	@Override
    public void onClick(View v) {
		// The tag is parsed as an int; a null or non-numeric tag throws NumberFormatException.
		int id = Integer.parseInt(""+holder.folderContent.getTag());
        if (parent.editMode) {
            Boolean check;
            // A null tag on folderCheck throws here; only the exact string "checked" counts as
            // checked.
            if (holder.folderCheck.getTag().equals("checked")) {
                holder.folderCheck.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_unchecked));
                holder.folderCheck.setTag("unchecked");
                check = false;

            } else {
                holder.folderCheck.setImageDrawable(parent.context.getResources().getDrawable(R.drawable.btn_checked));
                holder.folderCheck.setTag("checked");
                check = true;

            }
                    parent.itemCheckListener.onItemCheck(id, check);
        } else {
            parent.itemClickListener.onItemClick(id);
        }
    }
}
