/*
 * Inflates the bigline layout into itself from either constructor and has no fields or methods, so
 * it can be created in code or declared in XML.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mivivel.android.R;

public class BigLineView extends LinearLayout {

	public BigLineView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.bigline, this, true);
	}

	public BigLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bigline, this, true);
	}

}
