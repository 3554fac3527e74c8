/*
 * Deletes a page from the send-fax document list when its delete control is clicked. It maps the
 * clicked view's tag to a list index, removes that entry from the activity's list, and then
 * refreshes the page count, the adapter and the document views.
 */
package app.adapter;

import android.view.View;

import app.base.SendFaxResultListener;

import com.appxy.tinyfax.R;

public final class DeletePageClickListener2 implements View.OnClickListener {
  public final DocumentPageAdapter adapter;
  public final DocumentPageAdapter.PageViewHolder holder;

  public DeletePageClickListener2(DocumentPageAdapter adapter, DocumentPageAdapter.PageViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view) {
    if (adapter.actionListener != null) {
      int index = (int) holder.deleteView.getTag();
      holder.parentLayout.getTag(R.string.tag_id_1).toString();
      // When column is 0, adapter item 0 is the header, so tag 3 maps to list entry 2.
      int position = adapter.column == 0 ? index - 1 : index;
      SendFaxResultListener resultListener = (SendFaxResultListener) adapter.actionListener;
      resultListener.activity.docList.remove(position);
      resultListener.activity.pageCount = resultListener.activity.docList.size();

      // Marks the document set as edited before the adapter and views are rebuilt from the
      // shortened list.
      resultListener.activity.docsUnchanged = false;
      resultListener.activity.pageAdapter.setPages(resultListener.activity.docList);
      resultListener.activity.pageAdapter.notifyDataSetChanged();
      resultListener.activity.updateDocViews();
    }
  }
}
