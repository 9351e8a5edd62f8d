/*
 * Flow layout in which onMeasure and onLayout apply the same wrap test to the same visible
 * children, so the lines counted when measuring are the lines placed in layout. GONE children are
 * skipped in both passes and take no room. A line wraps only when it already holds a child, so a
 * child wider than the whole line still gets a line of its own and may overflow it.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit
 * the width; each line is as tall as its tallest child.
 */
public class LinearLineWrapLayout extends ViewGroup {

	public LinearLineWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// With no width limit everything goes on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// measureChild takes the parent's padding off the width spec, and the unspecified
			// height lets each child report its natural height.
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Example: 300 px of line width and children 120, 120 and 120 wide: the third gives
			// 240 + 120 = 360 > 300, so it starts line two and usedWidth becomes 240.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The loop never closes the last line, so it is added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = usedHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bound is relative to this view, because children are laid out in its own
		// coordinates.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

}
