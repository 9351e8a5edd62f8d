package com.mivivel.android.ui.widget.selectcity;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel picker: the item in the middle band is the current one; a drag or fling scrolls
 * the items and the wheel then settles on the nearest one.
 */
public class WheelView extends View {
	/**
	 * The measured height fits this many items.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int SETTLE_DURATION = 300;

	private ProvinceWheelAdapter viewAdapter;
	private int currentItem;
	/** Pixels the items have moved past currentItem; positive toward the next items. */
	private int scrollingOffset;
	private int itemHeight;
	/** True from the first drag move until the wheel has settled. */
	private boolean scrolling;
	private boolean touching;
	private float lastTouchY;
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Paint textPaint;
	private Paint linePaint;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		// For example 40 dp at density 3 is 120 px.
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
	}

	public void setViewAdapter(ProvinceWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The text size is read once, here; a null adapter throws.
		textPaint.setTextSize(viewAdapter.getTextSize());
		invalidateWheel(true);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item at once, without telling the scrolling listeners; a bad index is ignored. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		currentItem = index;
		// Offset 0 puts the item exactly in the middle band.
		scrollingOffset = 0;
		invalidate();
	}

	/**
	 * Redraws the items, to be called after the adapter's data changed.
	 * 
	 * @param clearCaches also drops any scroll in progress, so the current item sits in the middle
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			// Stops a fling; computeScroll then finds offset 0 and reports the scroll finished.
			scroller.forceFinished(true);
			scrollingOffset = 0;
		}
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example 5 × 120 px = 600 px plus padding; resolveSize lets an exact or at-most spec
		// win.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int top = centerY - itemHeight / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Rows drawn on each side of the current one, +2 to cover rows partly shown while the
		// offset moves. At 600 px and 120 px items: 600 / 120 / 2 + 2 = 4, so 9 rows.
		int half = getHeight() / itemHeight / 2 + 2;
		// ascent is negative, so this is the baseline-to-middle distance; subtracting it centres
		// each text on its row.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// A positive offset moves every row up.
			float y = centerY + i * itemHeight - scrollingOffset - textOffset;
			canvas.drawText(viewAdapter.getItemText(index), getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			// Touches are consumed even with no adapter.
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Stops a running fling so the finger catches the wheel.
			scroller.forceFinished(true);
			touching = true;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up, toward the next items.
			int delta = (int) (lastTouchY - event.getY());
			if (delta != 0) {
				startScrolling();
				// Only the whole pixels applied are consumed, so slow moves add up. Last 100, y
				// 98.6: delta 1, last becomes 99.
				lastTouchY -= delta;
				doScroll(delta);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// In pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A tap without a move starts no fling and calls no listener.
			if (scrolling) {
				// A fling goes on from where the finger left; computeScroll then settles.
				lastScrollY = 0;
				// Negated because an upward finger has negative velocity but scrolls forward. The
				// bounds are effectively unlimited; doScroll stops at the ends.
				scroller.fling(0, 0, 0, -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// While the finger is down, touch moves drive the offset instead.
		if (!scrolling || touching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Scroller positions count from 0, so the step is the difference from the last one.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			postInvalidate();
		} else if (scrollingOffset != 0) {
			// Off-centre after the fling: start a settle scroll, which the following calls step
			// through.
			justify();
		} else {
			// Reached only at offset 0, so listeners hear of the finish once per scroll.
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items by delta pixels, stepping currentItem each full item and stopping at both ends. */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// With 120 px items, an offset of 250 moves two items forward and leaves 10.
		while (scrollingOffset >= itemHeight && currentItem < count - 1) {
			currentItem++;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset <= -itemHeight && currentItem > 0) {
			currentItem--;
			scrollingOffset += itemHeight;
		}
		// At either end the offset is held at 0, so the wheel cannot pass the first or last item;
		// a fling stops there.
		if ((scrollingOffset > 0 && currentItem >= count - 1) || (scrollingOffset < 0 && currentItem <= 0)) {
			scrollingOffset = 0;
			if (!touching) {
				scroller.forceFinished(true);
			}
		}
	}

	/** Scrolls to the nearest item so that it sits in the middle band. */
	private void justify() {
		int count = viewAdapter.getItemsCount();
		int distance = -scrollingOffset;
		// Rounds to the nearest item. With 120 px items, offset 70 scrolls 50 to the next one, and
		// offset 40 scrolls -40 back.
		if (scrollingOffset > itemHeight / 2 && currentItem < count - 1) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem > 0) {
			distance = -itemHeight - scrollingOffset;
		}
		// startScroll below starts from 0.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
		postInvalidate();
	}
}
