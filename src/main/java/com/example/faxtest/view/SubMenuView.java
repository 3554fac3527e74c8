/*
 * A selectable card view that reads its texts, checked state, selected background and data type
 * from XML attributes, inflates sub_plan_menu_layout into itself and fills its labels. The data
 * type chooses once, in the constructor, between a credit arrangement and one with subtitle and
 * weekly price. After that, callers drive the card through setChecked, setPrices, setTitle,
 * setSellType and setTypeBackground. The checked state decides both whether the type badge shows
 * and which background the content area gets.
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

public class SubMenuView extends RelativeLayout {
    public Context context;
    /**
     * Read from the dataType attribute with default 1; only 0 is treated specially, switching the
     * constructor to the credit arrangement.
     */
    public int menuType = 1; // 0: credit

    public String titleText;
    public String subTitleText;
    public String typeText;
    public String subTypeText;

    /**
     * Tracks the last value given to applyChecked; it is boxed, but the constructor fills it from
     * getBoolean, so it starts non-null.
     */
    public Boolean checked;
    /**
     * Used as the content background while checked; it is null when the attribute is absent, and
     * setBackground(null) then leaves the selected content without a background.
     */
    public Drawable selectedBackground;

    // UI
    public LinearLayout typeLayout;
    public TextView typeView;
    public TextView titleView;
    public TextView priceView;
    public TextView subTitleView;
    public TextView weekPriceView;
    public TextView subTypeView;
    public RelativeLayout contentLayout;
    public TextView creditTitleView;


    public SubMenuView(Context _context, AttributeSet attrs) {
        super(_context, attrs);

        context = _context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubMenuView);
        titleText = typedArray.getString(R.styleable.SubMenuView_title);
        subTitleText = typedArray.getString(R.styleable.SubMenuView_subTitle);
        typeText = typedArray.getString(R.styleable.SubMenuView_sellType);
        subTypeText = typedArray.getString(R.styleable.SubMenuView_subType);
        checked = typedArray.getBoolean(R.styleable.SubMenuView_chosed, false);
        selectedBackground = typedArray.getDrawable(R.styleable.SubMenuView_chosedBackground);
        menuType = typedArray.getInt(R.styleable.SubMenuView_dataType, 1);
        // Recycle only after every attribute has been read, because the TypedArray must not be
        // touched afterwards.
        typedArray.recycle();


        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.sub_plan_menu_layout, this);
        Typeface mainTf = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");

        typeLayout = findViewById(R.id.type_ll);
        typeView = findViewById(R.id.type_tv);
        titleView = findViewById(R.id.title_tv);
        priceView = findViewById(R.id.price_tv);
        subTitleView = findViewById(R.id.sub_title_tv);
        weekPriceView = findViewById(R.id.week_price_tv);
        subTypeView = findViewById(R.id.sub_type_tv);
        contentLayout = findViewById(R.id.content_ll);
        creditTitleView = findViewById(R.id.credit_title_tv);

        weekPriceView.setTypeface(mainTf);
        priceView.setTypeface(mainTf);
        typeView.setTypeface(mainTf);
        creditTitleView.setTypeface(mainTf);

        // Credit cards (type 0) hide the subtitle and weekly price as INVISIBLE, so those still
        // take up space; other cards remove the credit title with GONE.
        if (menuType == 0) {
            creditTitleView.setVisibility(VISIBLE);
            subTitleView.setVisibility(INVISIBLE);
            weekPriceView.setVisibility(INVISIBLE);
        } else {
            creditTitleView.setVisibility(GONE);
            subTitleView.setVisibility(VISIBLE);
            weekPriceView.setVisibility(VISIBLE);
        }

        typeView.setText(typeText);
        titleView.setText(titleText);
        subTitleView.setText(subTitleText);
        subTypeView.setText(subTypeText);

        // Applied last, so the badge and background already match the attribute state before the
        // first layout.
        applyChecked(checked);

    }



    /**
     * Selecting shows the type badge and uses the attribute background; deselecting removes the
     * badge from layout and falls back to the sub_menu_unsel drawable.
     */
    public final void applyChecked(Boolean isSelected) {
        checked = isSelected;
        if (isSelected) {
            typeLayout.setVisibility(VISIBLE);
            contentLayout.setBackground(selectedBackground);
        } else {
            typeLayout.setVisibility(GONE);
            contentLayout.setBackground(context.getResources().getDrawable(R.drawable.sub_menu_unsel));
        }
    }

    public final void setPrices(String priceString, String weekPriceString) {
        priceView.setText(priceString);
        weekPriceView.setText(weekPriceString);
    }

    public void setChecked(Boolean isChecked) {
        checked = isChecked;
        applyChecked(isChecked);
    }

    public void setTitle(String titleString) {
        titleText = titleString;
        titleView.setText(titleString);
    }

    /**
     * Changes only the visible label; typeText keeps the value read from XML.
     */
    public void setSellType(String typeString) {
        typeView.setText(typeString);
    }

    public void setTypeBackground(Drawable drawable) {
        typeLayout.setBackground(drawable);
    }



}
