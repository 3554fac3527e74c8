/*
 * Builds one settings row from XML attributes: an optional icon, a title, an optional subtitle, a
 * notice line, an optional switch and an underline. The constructor reads the attributes, inflates
 * a day or night layout into this LinearLayout and shows or hides each child, and the setters
 * later change those same children. Switch changes reach the CheckChangeListener together with
 * this row's view id, so one listener can serve several rows.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.appxy.tinyfax.R;

import app.util.AppUtils;
import app.util.CheckChangeListener;

/**
 * 设置弹窗选项
 */
public class SettingItemView extends LinearLayout {
    /**
     * The plain fields keep the last values applied; the view fields are children found in the
     * inflated layout.
     */
    public String title;
    public TextView titleView;
    public String subtitle;
    public TextView subtitleView;
    public String notice;
    public boolean checked = false;
    public boolean showSwitch = false;
    public boolean underLineVisible = true;//下划线是否显示，默认显示
    public TextView noticeView;
    public boolean nightStyle = false;
    public Drawable icon;
    public boolean showSubIcon = false;
    public boolean showNotice = false;
    public ImageView iconView;
    public Switch switchView;
    public View underLineView;
    public Context context;

    /**
     * Attributes come from the SettingItemView styleable (res/values/attrs_setting.xml); underLine
     * defaults to true.
     */
    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the tip drawable and the dp conversion in the setters.
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        icon = typedArray.getDrawable(R.styleable.SettingItemView_icon);
        title = typedArray.getString(R.styleable.SettingItemView_title);
        subtitle = typedArray.getString(R.styleable.SettingItemView_subTitle);
        checked = typedArray.getBoolean(R.styleable.SettingItemView_checked, false);
        showSwitch = typedArray.getBoolean(R.styleable.SettingItemView_showSwitch, false);
        underLineVisible = typedArray.getBoolean(R.styleable.SettingItemView_underLine, true);
        nightStyle = typedArray.getBoolean(R.styleable.SettingItemView_darkMode, false);
        showSubIcon = typedArray.getBoolean(R.styleable.SettingItemView_showSubIcon, false);
        notice = typedArray.getString(R.styleable.SettingItemView_notice);


        // Recycled once every attribute has been copied into fields.
        typedArray.recycle();
        // The lookups below use a single set of ids, so both layouts need the same child ids.
        if (nightStyle) {
            LayoutInflater.from(context).inflate(R.layout.layout_setting_item_night, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_setting_item, this);
        }
        titleView = findViewById(R.id.title_tv);
        iconView = findViewById(R.id.iv);
        subtitleView = findViewById(R.id.sub_title_tv);
        switchView = findViewById(R.id.sw);
        // Every row's switch has the same id, so saved view state would mix the rows up when the
        // screen is recreated (the night mode change does that); the screens set each switch.
        switchView.setSaveEnabled(false);
        underLineView = findViewById(R.id.under_line);
        noticeView = findViewById(R.id.notice_tv);
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so a missing subTitle attribute hides the
        // subtitle.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(GONE);
        }
        if (showSwitch) {
            switchView.setVisibility(VISIBLE);
            // Set before the listener is attached further down, so the initial state does not
            // reach checkChangeListener.
            switchView.setChecked(checked);
        } else {
            switchView.setVisibility(GONE);
        }
        if (underLineVisible) {     //显示/隐藏下划线
            underLineView.setVisibility(VISIBLE);
        } else {
            underLineView.setVisibility(GONE);
        }
        Log.e("showSubIcon>>>>", showSubIcon + " ");
        if (showSubIcon) {
            // Puts ic_tip after the title text with 8 dp padding; setCompoundDrawables needs
            // explicit bounds, which are set here to the drawable's own size.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_tip);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 8));
        }

        // Only the text is set here; noticeView stays as the layout declares it until
        // setShowNotice is called.
        if (!TextUtils.isEmpty(notice)) {
            noticeView.setText(notice);
        }

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkChangeListener != null) {
                    // getId() is the id of this row, not of the switch.
                    checkChangeListener.onCheckChange(getId(), isChecked);
                }
            }
        });
    }


    /**
     * Switch.setChecked calls its change listener when the state actually changes, so this also
     * reaches checkChangeListener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        switchView.setChecked(checked);
    }

    /**
     * The notice and the tip icon are shown one at a time: showing the notice removes the title
     * drawable, and hiding the notice brings the icon back only when showSubIcon is set.
     */
    public void setShowNotice(boolean show) {
        this.showNotice = show;
        if (!show) {
            if (showSubIcon) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_tip);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);
                titleView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 8));
            }
            noticeView.setVisibility(GONE);
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
            noticeView.setVisibility(VISIBLE);
        }
    }


    public void setShowSubIcon(boolean show) {
        this.showSubIcon = show;
        if (show) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_tip);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 8));
        } else {
            // Removes every compound drawable from the title.
            titleView.setCompoundDrawables(null, null, null, null);
        }

    }

    public void setShowUnderLine(boolean visible) {
        this.underLineVisible = visible;
        if (visible) {
            underLineView.setVisibility(VISIBLE);
        } else {
            underLineView.setVisibility(GONE);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        // An empty or null subtitle also clears the old text before the view is hidden.
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setText("");
            subtitleView.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
            titleView.setText("");
        }
    }

    public void setSubtitle(SpannableString subtitle) {
        // The field keeps only the plain text, while the view gets the SpannableString with its
        // styling.
        this.subtitle = subtitle.toString();
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setText("");
            subtitleView.setVisibility(GONE);
        }
    }

    /**
     * Reflects the last setShowNotice call, and is false until one is made.
     */
    public boolean getShowNotice() {
        return showNotice;
    }

    /**
     * May stay null; the switch callback checks for that.
     */
    public CheckChangeListener checkChangeListener;

    public void setOnCheckChangeListener(CheckChangeListener l) {
        this.checkChangeListener = l;
    }
}
