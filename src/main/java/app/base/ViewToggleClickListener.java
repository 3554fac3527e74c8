/*
 * Switches the menu list between collapsed and expanded. It flips the activity's isExpanded flag,
 * sets the adapter's item count to 6 or 8, swaps the toggle image, and then refreshes the adapter.
 */
package app.base;

import android.view.View;
import android.widget.ImageView;

import app.adapter.MenuAdapter;
import com.example.faxtest.activity.SendFaxActivity;

public final class ViewToggleClickListener implements View.OnClickListener {
    public final SendFaxActivity activity;
    public final MenuAdapter adapter;
    public final ImageView imageView;

    public ViewToggleClickListener(SendFaxActivity sendFaxActivity, MenuAdapter menuAdapter, ImageView imageView) {
        this.activity = sendFaxActivity;
        this.adapter = menuAdapter;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.isExpanded) {
            this.activity.isExpanded = false;
            // Collapsed shows 6 items and expanded shows 8; isExpanded on the activity records
            // which state is current for the next click.
            this.adapter.itemCount = 6;
            this.imageView.setImageResource(2131231718);
        } else {
            this.activity.isExpanded = true;
            this.adapter.itemCount = 8;
            this.imageView.setImageResource(2131231717);
        }
        // Needed because assigning itemCount directly does not notify the list; without this call
        // it keeps showing its old length.
        this.adapter.notifyDataSetChanged();
    }
}
