/*
 * Forwards a tapped row's index, tagged on its select icon under tag_id_2, to the
 * ItemClickCallback held in the adapter's longClickListener field. The tags are read only when
 * that field is non-null.
 */
package com.example.faxtest.document;

import android.view.View;

import com.appxy.tinyfax.R;

public final class ItemClickListener implements View.OnClickListener {
    public final DocumentAdapter adapter;
    public final DocumentAdapter.DocumentViewHolder holder;

    public ItemClickListener(DocumentAdapter adapter, DocumentAdapter.DocumentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }



    @Override
    public void onClick(View v) {

        if (adapter.longClickListener != null) {
            int itemIdx = (Integer) holder.selectIcon.getTag(R.string.tag_id_2);
            int breed= (Integer) holder.selectIcon.getTag(R.string.tag_id_1);
            ((DocumentActivity.ItemClickCallback) adapter.longClickListener).onItemClick(itemIdx);
        }


    }
}
