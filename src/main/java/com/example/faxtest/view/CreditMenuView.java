/*
 * Selectable plan card that reads the title, subTitle, sellType and chosed attributes from XML,
 * inflates a fixed layout into itself, fills three text views and applies the checked state. When
 * checked, the type badge row is shown and the content area gets one background drawable. When
 * unchecked, the badge is hidden and a different background is used. The setters update both the
 * stored field and the matching view.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;

public class CreditMenuView extends RelativeLayout {
    public Context context;
    public LinearLayout typeLayout;
    public TextView typeView;
    public TextView titleView;
    public TextView subTitleView;
    public RelativeLayout contentLayout;
    public String title;
    public String type;
    public String subTitle;
    /**
     * Boxed value that applyChecked unboxes, so it must not be null when passed to setChecked.
     */
    public Boolean checked;

    public CreditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Any attribute missing from XML gives null strings, which show as empty text, and false
        // for checked. The array is recycled before inflation since nothing else reads it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CreditMenuView);
        title = array.getString(R.styleable.CreditMenuView_title);
        subTitle = array.getString(R.styleable.CreditMenuView_subTitle);
        type = array.getString(R.styleable.CreditMenuView_sellType);
        checked = array.getBoolean(R.styleable.CreditMenuView_chosed, false);
        array.recycle();
        // Inflating with this as the root attaches the children to this view, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.credit_plan_menu_layout, this);
        // Loaded from assets on each construction and applied only to the type label.
        Typeface type1 = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        typeLayout = this.findViewById(R.id.type_ll);
        typeView = this.findViewById(R.id.type_tv);
        titleView = this.findViewById(R.id.title_tv);
        typeView.setTypeface(type1);
        subTitleView = this.findViewById(R.id.sub_title_tv);
        contentLayout = this.findViewById(R.id.content_ll);
        typeView.setTypeface(type1);
        typeView.setText(type);
        titleView.setText(title);
        subTitleView.setText(subTitle);
        applyChecked(checked);
    }


    /**
     * Writes the field as well, so the constructor and setChecked leave the field and the visuals
     * in agreement.
     */
    public final void applyChecked(Boolean checked) {
        this.checked = checked;
        if (checked) {
            typeLayout.setVisibility(VISIBLE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.credit_menu_content_bg);
            contentLayout.setBackground(drawable);
        } else {
            typeLayout.setVisibility(GONE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.sub_menu_unsel);
            contentLayout.setBackground(drawable);
        }
    }

    /**
     * Stores the value, then applyChecked stores it again and switches the badge visibility and
     * background.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
        applyChecked(checked);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        subTitleView.setText(subTitle);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }


}
