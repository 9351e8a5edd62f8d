package com.mivivel.android.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls always last the time given by setTime, whatever duration is asked for.
 */
public class FixedSpeedScroller extends Scroller {
	/**
	 * Milliseconds used until setTime is called.
	 */
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored, so callers of either overload always get mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * Duration in milliseconds for every following scroll.
	 */
	public void setTime(int time) {
		mDuration = time;
	}

}
