package app.adapter;

import android.view.View;

import com.example.faxtest.document.ListPageActivity;

/**
 * Acts only when the adapter's itemListener is set, and that listener must be a
 * ListPageActivity.ListPageLongClickCallback.
 */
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
            // Runs only while z is false. It sets z, adds the pressed position as a string and
            // calls v.
            if (!callback.activity.z) {
                callback.activity.z = true;
                callback.activity.g.add("" + position);
                callback.activity.v(callback.activity.z);
            }
        }
        // Always consumes the press, so no click follows it, even when nothing changed.
        return true;
    }
}
