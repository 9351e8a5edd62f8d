/*
 * A title-and-detail row that inflates product_basic_item straight into this LinearLayout and has
 * setters for the two TextViews found there.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class ProductBasicItem extends LinearLayout {
	private TextView title;
	private TextView detail;

	public ProductBasicItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.product_basic_item, this, true);
		initLayout();
	}

	public ProductBasicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.product_basic_item, this, true);
		initLayout();
	}

	/**
	 * Must run after inflation, since the TextViews only exist once the layout is attached to this
	 * view; both constructors keep that order.
	 */
	private void initLayout() {
		title = (TextView) this.findViewById(R.id.title);
		detail = (TextView) this.findViewById(R.id.detail);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setDetail(String detail) {
		this.detail.setText(detail);
	}
}
