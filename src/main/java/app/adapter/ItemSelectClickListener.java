/*
 * Forwards a click on a sent item's select control to the adapter's action listener, passing the
 * index from the delete view's tag, the bound position as text and action code 0.
 */
package app.adapter;

import android.view.View;

public final class ItemSelectClickListener implements View.OnClickListener {
  public final SentDocumentAdapter adapter;
  public final SentDocumentAdapter.ItemViewHolder holder;
  public final int position;

  public ItemSelectClickListener(SentDocumentAdapter adapter, SentDocumentAdapter.ItemViewHolder holder, int position) {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    // The tag value and the bound position are passed separately.
    int itemIndex = (int) holder.deleteView.getTag();
    if (adapter.actionListener != null) {
      adapter.actionListener.onItemAction(
        itemIndex,
        position + "",
        0
      );
    }
  }
}
