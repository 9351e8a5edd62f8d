/*
 * A bottom bar that shows one label; both constructors inflate the bottomconfirm layout and bind
 * its text view.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

//底部确认
public class BottomConfirmView extends LinearLayout {
	/**
	 * Public so that callers can style the label or attach a click handler to it.
	 */
	public TextView text;

	public BottomConfirmView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.bottomconfirm, this, true);
		initLayout();
	}

	public BottomConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottomconfirm, this, true);
		initLayout();
	}

	private void initLayout() {
		text = (TextView) findViewById(R.id.text);

	}

	/**
	 * Returns this, so a caller can create, label and add the view in one expression, for example
	 * addView(new BottomConfirmView(ctx).initData(label)).
	 */
	public BottomConfirmView initData(String label) {

		text.setText(label);
		return this;
	}
}
