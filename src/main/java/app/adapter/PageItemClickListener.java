package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.faxtest.document.ListPageActivity;

/**
 * Handles a click on a page tile. It does nothing unless the adapter's longClickListener is set,
 * and that listener must be a ListPageActivity.ListPageClickCallback or the cast throws.
 */
public final class PageItemClickListener implements View.OnClickListener {

    public final EditPicAdapter adapter;
    public final EditPicAdapter.PicViewHolder holder;

    public PageItemClickListener(EditPicAdapter adapter, EditPicAdapter.PicViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.longClickListener != null) {
            // The root tag must be an Integer holding the position.
            final int position = ((int) holder.root.getTag());
            final ListPageActivity.ListPageClickCallback cb =
                    (ListPageActivity.ListPageClickCallback) adapter.longClickListener;
            if (cb.activity.z) {
                // Entries are the position as a string, so add, contains and remove must all use
                // this same form.
                if (!cb.activity.g.contains("" + position)) {
                    cb.activity.g.add("" + position);
                    // When the size reaches that of d, x turns on and the title switches to
                    // deselect-all. Any removal turns it back.
                    if (cb.activity.g.size() == cb.activity.d.size()) {
                        cb.activity.x = true;
                        cb.activity.w.setTitle(com.appxy.tinyfax.R.string.deselect_all);
                    }
                } else {
                    cb.activity.g.remove("" + position);
                    if (cb.activity.x) {
                        cb.activity.x = false;
                        cb.activity.w.setTitle(com.appxy.tinyfax.R.string.select_all);
                    }
                }
                cb.activity.y.selectAll = cb.activity.x;
                cb.activity.y.setSelectedPages(cb.activity.g);
                cb.activity.y.notifyDataSetChanged();
                if (cb.activity.g.size() > 0) {
                    cb.activity.u(true);
                } else {
                    cb.activity.u(false);
                }
                int count = cb.activity.g.size();
                // For example, three entries give "3 " followed by the select string.
                cb.activity.h.setTitle(count + " " + cb.activity.getResources().getString(com.appxy.tinyfax.R.string.select));
            } else {
                // Returns the tapped position under "position" with RESULT_OK when D is set and
                // code 850 otherwise, then finishes.
                Intent result = new Intent();
                result.putExtra("position", position);
                if (cb.activity.D) {
                    cb.activity.setResult(Activity.RESULT_OK, result);
                } else {
                    cb.activity.setResult(850, result);
                }
                cb.activity.finish();
            }
        }
    }
}
