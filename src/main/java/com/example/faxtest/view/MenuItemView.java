/*
 * Menu row that inflates its own layout holding a title, an icon and a count badge, and sets the
 * title's typeface from an asset font. The setters update the title, the selected look of the
 * title and icon, the badge count and the badge background.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;

public class MenuItemView extends RelativeLayout {

    public TextView titleView;
    public ImageView iconView;
    public TextView countView;
    public String title;

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.menu_item_layout, this);
        titleView = this.findViewById(R.id.title_tv);
        iconView = this.findViewById(R.id.icon_iv);
        countView = this.findViewById(R.id.count_tv);
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        titleView.setTypeface(iconfont);
    }

    /**
     * A count of 3 shows "3". Zero or a negative count hides the badge and leaves its old text in
     * place.
     */
    public void setCount(int count) {
        if (count > 0) {
            countView.setVisibility(VISIBLE);
            countView.setText("" + count);
        } else {
            countView.setVisibility(GONE);
        }
    }

    /**
     * Selection goes to both child views so state-based drawables can switch. Selecting also sets
     * a background color on the title, and deselecting removes it; a null argument cannot be
     * unboxed.
     */
    public void setSelect(Boolean selected) {
        titleView.setSelected(selected);
        iconView.setSelected(selected);
        if (selected) {
            titleView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        } else {
            titleView.setBackgroundDrawable(null);
        }

    }


    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The value is resolved with getDrawable, so it must be a drawable resource ID, not a color
     * value.
     */
    public void setCountViewColor(int color) {
        Drawable shape = getResources().getDrawable(color);
        countView.setBackgroundDrawable(shape);
    }

}
