package com.mivivel.android.ui.widget.selectcity;

/**
 * Listener told when the user starts scrolling a WheelView and when the wheel has settled on an
 * item.
 */
public interface OnWheelScrollListener {
	/**
	 * Called on the first drag move, once per scroll until the wheel settles.
	 */
	public void onScrollingStarted(WheelView wheel);

	/**
	 * Called once the wheel rests on an item; getCurrentItem then gives the choice.
	 */
	public void onScrollingFinished(WheelView wheel);
}
