package com.mivivel.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivivel.android.R;

/**
 * Five-star rating view. Fractional ratings fill part of a star. Unless it is an indicator, a
 * touch sets the rating to the star under the finger.
 */
public class ColoredRatingBar extends View {
	/**
	 * These values match the type attribute.
	 */
	private static final int NORMAL = 0;
	private static final int SMALL = 1;
	private static final int BIG = 2;
	private static final int NUM_STARS = 5;

	private boolean indicator;
	private float rating;
	private int type;
	private Drawable fullStar;
	private Drawable emptyStar;
	/**
	 * Used as both the width and the height of each star.
	 */
	private int starSize;
	private int gap;

	public ColoredRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredRatingBar,
				R.attr.coloredRatingBarStyle, 0);
		indicator = a.getBoolean(R.styleable.ColoredRatingBar_indicator, false);
		rating = a.getFloat(R.styleable.ColoredRatingBar_rating, 0);
		type = a.getInt(R.styleable.ColoredRatingBar_type, NORMAL);
		a.recycle();
		initStars();
	}

	/**
	 * Small uses the small star drawables; big draws the normal ones at twice their size.
	 */
	private void initStars() {
		if (type == SMALL) {
			fullStar = getResources().getDrawable(R.drawable.comment_star_full_small);
			emptyStar = getResources().getDrawable(R.drawable.comment_star_empty_small);
		} else {
			fullStar = getResources().getDrawable(R.drawable.comment_star_full);
			emptyStar = getResources().getDrawable(R.drawable.comment_star_empty);
		}
		starSize = fullStar.getIntrinsicWidth();
		if (type == BIG) {
			starSize = starSize * 2;
		}
		// Gap is a quarter star: a 40 px star gives a 10 px gap.
		gap = starSize / 4;
	}

	public void setIndicator(boolean indicator) {
		this.indicator = indicator;
	}

	public void setRating(float rating) {
		this.rating = rating;
		invalidate();
	}

	public float getRating() {
		return rating;
	}

	/**
	 * 0 normal, 1 small, 2 big, as the type attribute.
	 */
	public void setType(int type) {
		this.type = type;
		initStars();
		// A new type changes the star size, so the view must be measured again.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 40 px star gives 5 * 40 + 4 * 10 = 240 px, plus padding.
		int width = getPaddingLeft() + NUM_STARS * starSize + (NUM_STARS - 1) * gap + getPaddingRight();
		int height = getPaddingTop() + starSize + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop();
		for (int i = 0; i < NUM_STARS; i++) {
			int left = getPaddingLeft() + i * (starSize + gap);
			emptyStar.setBounds(left, top, left + starSize, top + starSize);
			emptyStar.draw(canvas);
			// For rating 3.5, star 3 gets fill 0.5 and is half filled; star 4 gets -0.5 and shows
			// only empty.
			float fill = rating - i;
			if (fill >= 1) {
				fullStar.setBounds(left, top, left + starSize, top + starSize);
				fullStar.draw(canvas);
			} else if (fill > 0) {
				// Only the left part of the star is filled, in proportion to the fraction.
				canvas.save();
				canvas.clipRect(left, top, left + starSize * fill, top + starSize);
				fullStar.setBounds(left, top, left + starSize, top + starSize);
				fullStar.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Touching anywhere over a star sets the rating to that star's number (1 to 5; left of
	 * the first star gives 0).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (indicator) {
			// An indicator returns false, so touches pass on to the parent.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX() - getPaddingLeft();
			// The gap counts toward the star on its left. With 40 px stars and 10 px gaps, x = 45
			// gives ceil(0.9) = 1 and x = 60 gives 2.
			int stars = (int) Math.ceil(x / (starSize + gap));
			stars = Math.max(0, Math.min(NUM_STARS, stars));
			setRating(stars);
			return true;
		default:
			// Other actions are consumed as well, so the gesture stays with this view.
			return true;
		}
	}

}
