/*
 * A row with an icon, a title and a detail, inflated from recharge_type_item into this
 * LinearLayout; a setter fills each part.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class RechargeTypeItem extends LinearLayout {
	/**
	 * Public, so callers can change the icon directly as well as through setIcon.
	 */
	public ImageView icon;
	private TextView title;
	private TextView detail;

	public RechargeTypeItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.recharge_type_item, this, true);
		initLayout();
	}

	public RechargeTypeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.recharge_type_item, this, true);
		initLayout();
	}

	/**
	 * Runs after inflation in both constructors, so the three lookups find the attached views.
	 */
	private void initLayout() {
		icon = (ImageView) this.findViewById(R.id.icon);
		title = (TextView) this.findViewById(R.id.title);
		detail = (TextView) this.findViewById(R.id.detail);
	}

	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setDetail(String detail) {
		this.detail.setText(detail);
	}
}
