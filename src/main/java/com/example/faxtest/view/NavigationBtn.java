/*
 * Icon-and-label button built from XML attributes: a normal icon, a selected icon, a title, a
 * checked flag and a title color. Checking it shows the selected icon and a fixed highlight title
 * color, and unchecking restores the normal icon and color.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tinyfax.R;


public class NavigationBtn extends RelativeLayout{

	public ImageView iconView;
	public TextView titleView;

	public Drawable normalIcon;
	public Drawable selectedIcon;
	public String title;
	public boolean checked = false;
	public int normalColor;

	public NavigationBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBtn);
		normalIcon = a.getDrawable(R.styleable.NavigationBtn_icon);
		selectedIcon = a.getDrawable(R.styleable.NavigationBtn_tintIcon);
		title = a.getString(R.styleable.NavigationBtn_title);
		checked = a.getBoolean(R.styleable.NavigationBtn_checked, false);
		// Falls back to the text_color resource when no titleTextColor attribute is given.
		normalColor = a.getColor(R.styleable.NavigationBtn_titleTextColor, getResources().getColor(R.color.text_color));
		a.recycle();
		LayoutInflater.from(context).inflate(R.layout.navigationbtn_layout, this);
		iconView = this.findViewById(R.id.menu_iv);
		titleView = this.findViewById(R.id.menu_tv);
		if (normalIcon != null) {
			iconView.setImageDrawable(normalIcon);
		}
		if (title != null) {
			titleView.setText(title);
		}
		titleView.setTextColor(normalColor);
		// The highlight only applies when a tintIcon was given; without one, a checked button
		// looks the same as an unchecked one.
		if (checked) {
			if (selectedIcon != null) {
				iconView.setImageDrawable(selectedIcon);
				titleView.setTextColor(Color.argb(0xff, 0x13, 0xbe, 0x3d));
			}
		}
	}

	/**
	 * Unchecking sets normalIcon even when it is null, which clears the image.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked) {
			if (selectedIcon != null) {
				iconView.setImageDrawable(selectedIcon);
				titleView.setTextColor(Color.argb(0xff, 0x13, 0xbe, 0x3d));
			}
		} else {
			iconView.setImageDrawable(normalIcon);
			titleView.setTextColor(normalColor);
		}
	}

	/**
	 * The new icon is shown immediately, even while checked, until the next setChecked call
	 * redraws the state.
	 */
	public void setIcon(int resId) {
		normalIcon = getResources().getDrawable(resId);
		iconView.setImageDrawable(normalIcon);
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(title);
	}
}
