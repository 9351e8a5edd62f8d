package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

/**
 * Settings row with an icon, a title and a right-hand content text.
 */
public class MyEzheItem extends LinearLayout {
	private ImageView icon;
	private TextView title;
	private TextView content;

	public MyEzheItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.my_ezhe_item, this, true);
		// Must follow inflate, because the ids belong to the inflated layout. Both constructors do
		// the same.
		initLayout();
	}

	public MyEzheItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.my_ezhe_item, this, true);
		initLayout();
	}

	private void initLayout() {
		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
	}

	public void setTitle(String title) {
		// "this." is needed because the parameter hides the field.
		this.title.setText(title);
	}

	public void setContent(String content) {
		this.content.setText(content);
	}

	/**
	 * Takes a resolved colour value, not a resource id.
	 */
	public void setContentColor(int color) {
		this.content.setTextColor(color);
	}

	/**
	 * Like LeftMenuItemView, the drawable goes on the icon view's background.
	 */
	public void setIcon(Drawable icon) {
		// As a background, the drawable is stretched to the icon view's bounds.
		this.icon.setBackgroundDrawable(icon);
	}

	/**
	 * GONE lets the title move to the left edge when the icon is hidden.
	 */
	public void setIconVisible(boolean isVisible) {
		if (isVisible) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
	}

}
