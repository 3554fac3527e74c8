/*
 * Enters selection mode on a long press of a page thumbnail. The position is read from the
 * holder's root tag, and the activity is reached through the adapter's itemListener cast to
 * ListPageActivity.ListPageLongClickCallback; nothing happens when itemListener is null.
 */
package app.adapter;

import android.view.View;

import com.example.faxtest.document.ListPageActivity;

public final class PageItemLongClickListener implements View.OnLongClickListener {

    public final EditPicAdapter adapter;
    public final EditPicAdapter.PicViewHolder holder;

    public PageItemLongClickListener(EditPicAdapter adapter, EditPicAdapter.PicViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.itemListener != null) {
            final int position = ((int) holder.root.getTag());
            final ListPageActivity.ListPageLongClickCallback callback =
                    (ListPageActivity.ListPageLongClickCallback) adapter.itemListener;
            // Runs only outside select mode. It sets selectMode, adds the pressed position as a string
            // and enters select mode.
            if (!callback.activity.selectMode) {
                callback.activity.selectMode = true;
                callback.activity.selectedPositions.add("" + position);
                callback.activity.updateSelectMode(callback.activity.selectMode);
            }
        }
        // Returns true even when nothing changed, which consumes the long press so no ordinary
        // click follows it.
        return true;
    }
}
