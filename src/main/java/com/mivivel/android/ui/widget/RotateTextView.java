/*
 * Rotates only the drawing of an ordinary TextView.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivivel.android.R;

/**
 * TextView drawn rotated about its centre by the degree attribute (clockwise, in degrees).
 */
public class RotateTextView extends TextView {
	private int degree;

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
		degree = a.getInteger(R.styleable.RotateTextView_degree, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The measured size, bounds and touch area stay unrotated, so text turned far enough is
		// clipped by the view's own box.
		canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

}
