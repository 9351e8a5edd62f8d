/*
 * A logistics row from the logistics_item layout with an image, a title and a jiantou image.
 * initData sets all three and returns the item, so creating and filling it can be chained in one
 * expression.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class LogisticsItem extends LinearLayout {
	public TextView package_tracking_text;
	public ImageView jiantou;
	public ImageView package_tracking_image;

	public LogisticsItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.logistics_item,
				this, true);
		initLayout();
	}

	public LogisticsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.logistics_item,
				this, true);
		initLayout();
	}

	public void initLayout() {
		package_tracking_text = (TextView) findViewById(R.id.package_tracking_text);
		jiantou = (ImageView) findViewById(R.id.jiantou);
		package_tracking_image = (ImageView) findViewById(R.id.package_tracking_image);

	}
	/**
	 * resId and jiantouResId are drawable resource ids given to setImageResource; title is shown
	 * as given.
	 */
	public LogisticsItem initData(int resId,int jiantouResId,String title){
		this.setTitle(title);
		this.setImage(resId);
		this.setJiantou(jiantouResId);
		return this;
	}

	public void setTitle(String title) {
		this.package_tracking_text.setText(title);
	}
	public void setImage(int resId) {
		this.package_tracking_image.setImageResource(resId);
	}
	public void setJiantou(int resId) {
		this.jiantou.setImageResource(resId);
	}
}
