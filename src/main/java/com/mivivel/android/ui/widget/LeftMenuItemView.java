/*
 * One side-menu entry from the left_menu_item layout, with an icon, a title, detail text and a
 * small point marker that callers show or hide.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class LeftMenuItemView extends LinearLayout {
	private ImageView icon;
	private TextView menu_title;
	private TextView detail;
	private ImageView point;
	public LeftMenuItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.left_menu_item, this, true);
		initLayout();
	}

	public LeftMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.left_menu_item, this, true);
		initLayout();
	}
	private void initLayout() {
		icon=(ImageView) findViewById(R.id.icon);
		menu_title=(TextView) findViewById(R.id.menu_title);
		detail=(TextView) findViewById(R.id.detail);
		point=(ImageView) findViewById(R.id.point);
	}
	public void setMenu_title(String menu_title) {
		this.menu_title.setText(menu_title);
	}
	/**
	 * Sets the icon view's background, while setIconBitmap sets its image content. Both act on the
	 * same ImageView, so a bitmap draws on top of any background set here.
	 */
	public void setIcon(Drawable icon) {
		this.icon.setBackgroundDrawable(icon);
	}
	
	public void setDetail(String detail) {
		this.detail.setText(detail);
	}

	public void setIconBitmap(Bitmap icon) {
		this.icon.setImageBitmap(icon);
	}
	/**
	 * GONE removes the marker from the layout, so neighbouring views in the row can move when it
	 * is hidden.
	 */
	public void setPointVisible(boolean isVisible) {
		if (isVisible) {
			point.setVisibility(View.VISIBLE);
		} else {
			point.setVisibility(View.GONE);
		}
	}

}
