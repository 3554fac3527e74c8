/*
 * A long press on a sent item marks it checked when the adapter is not already in check mode, and
 * reports its tag index to the check listener.
 */
package app.adapter;

import android.view.View;

import com.appxy.tinyfax.R;

public final class PageLongClickListener implements View.OnLongClickListener {
  public final SentDocumentAdapter adapter;
  public final SentDocumentAdapter.ItemViewHolder holder;

  public PageLongClickListener(SentDocumentAdapter adapter, SentDocumentAdapter.ItemViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public final boolean onLongClick(View view) {
    int position = (int) holder.contentView.getTag();
    // In check mode the long press is still consumed but changes nothing.
    if (!adapter.checkMode) {
      holder.checkView.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.icon_check_on));
      holder.checkView.setTag("checked");
      // The int position is widened to long through a string.
      adapter.checkListener.onCheckChanged(Long.parseLong("" + position), false);
    }
    return true;
  }
}
