/*
 * Forwards a tap on a document row to the activity's ItemClickCallback, held in the adapter's
 * longClickListener field, passing the item index stored on the row's select icon under tag_id_2;
 * nothing is forwarded while that field is null.
 */
package com.example.faxtest.document;

import android.view.View;

import com.appxy.tinyfax.R;

public final class ItemClickHandler implements View.OnClickListener {
    public final DocumentAdapter adapter;
    public final DocumentAdapter.DocumentViewHolder holder;

    public ItemClickHandler(DocumentAdapter adapter, DocumentAdapter.DocumentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }



    @Override
    public void onClick(View v) {

        int itemIdx = (Integer) holder.selectIcon.getTag(R.string.tag_id_2);
        int breed= (Integer) holder.selectIcon.getTag(R.string.tag_id_1);


            if (adapter.longClickListener != null) {
                ((DocumentActivity.ItemClickCallback) adapter.longClickListener).onItemClick(itemIdx);
            }
    }
}
