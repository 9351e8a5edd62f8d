package com.mivivel.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mivivel.android.R;

/**
 * Thin divider view that only inflates the line layout.
 */
public class LineView extends LinearLayout {

	public LineView(Context context) {
		super(context);
		// attachToRoot is true, so the line layout becomes a child of this view.
		LayoutInflater.from(context).inflate(R.layout.line, this, true);
	}

}
