package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two-pane sliding menu: the centre view lies over the left view and slides right to uncover it.
 */
public class SlidingMenu extends ViewGroup {
	private View mLeftView;
	private View mCenterView;
	private boolean canSlidingLeft = true;
	private boolean isDragging = false;
	private float mDownX, mDownY, mLastX;
	private int mTouchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The left view is put below the centre view.
	 */
	public void setLeftView(View view) {
		mLeftView = view;
		// Index 0 draws it first, under the centre view.
		addView(view, 0);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view);
	}

	/**
	 * Whether a horizontal drag may open the left view. Closing by drag and showLeftView() always
	 * work.
	 */
	public void setCanSliding(boolean left) {
		canSlidingLeft = left;
	}

	/**
	 * Opens the left view, or closes it when it is showing.
	 */
	public void showLeftView() {
		smoothTo(isLeftShowing() ? 0 : getMenuWidth());
	}

	public boolean isLeftShowing() {
		return getOffset() > 0;
	}

	private int getMenuWidth() {
		// Must match the width * 4 / 5 used in onMeasure; a 1000 px view gives 800.
		return getWidth() * 4 / 5;
	}

	private int getOffset() {
		// Layout never moves the centre view; its translation alone is the menu offset.
		return mCenterView == null ? 0 : (int) mCenterView.getTranslationX();
	}

	private void setOffset(float x) {
		if (mCenterView != null) {
			// Stops a running smoothTo so the drag does not fight the animation.
			mCenterView.animate().cancel();
			// Held between closed (0) and fully open (menu width).
			mCenterView.setTranslationX(Math.max(0, Math.min(getMenuWidth(), x)));
		}
	}

	private void smoothTo(int x) {
		if (mCenterView != null) {
			mCenterView.animate().translationX(x).setDuration(250).start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mLeftView != null) {
			mLeftView.measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY), h);
		}
		if (mCenterView != null) {
			mCenterView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLeftView != null) {
			mLeftView.layout(0, 0, mLeftView.getMeasuredWidth(), b - t);
		}
		if (mCenterView != null) {
			mCenterView.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Starts a drag once the move is mostly horizontal and past the touch slop: rightwards to open
	 * (if allowed), leftwards to close.
	 */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			// Right opens only while closed and allowed; left closes only while open.
			if ((dx > 0 && canSlidingLeft && !isLeftShowing()) || (dx < 0 && isLeftShowing())) {
				isDragging = true;
				mLastX = ev.getX();
			}
		}
		return isDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			// while the left view shows, the uncovered centre only takes a tap or drag to close
			return isLeftShowing() && ev.getX() > getOffset();
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return isDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			// Returning true on down keeps the rest of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isDragging || startDrag(ev)) {
				// Moves by the change since the last event. startDrag sets mLastX, so the slop
				// distance does not cause a jump.
				setOffset(getOffset() + ev.getX() - mLastX);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				// A release snaps to the nearer end: with an 800 px menu, an offset of 450 opens
				// it and 350 closes it.
				smoothTo(getOffset() > getMenuWidth() / 2 ? getMenuWidth() : 0);
			} else if (isLeftShowing() && ev.getX() > getOffset()) {
				// A tap on the uncovered centre view closes the menu.
				smoothTo(0);
			}
			isDragging = false;
			return true;
		}
		return true;
	}
}
