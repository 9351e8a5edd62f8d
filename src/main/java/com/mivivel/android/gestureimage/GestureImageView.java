package com.mivivel.android.gestureimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is zoomed by pinch or double tap and moved by drag or fling; a single
 * tap counts as a click.
 */
public class GestureImageView extends ImageView {
	/** Largest zoom, as a multiple of the scale that fits the picture in the view. */
	private static final float MAX_ZOOM = 4f;
	/** Zoom reached by a double tap on the fitted picture. */
	private static final float DOUBLE_TAP_ZOOM = 2f;
	/**
	 * Length of the double-tap zoom in milliseconds; the animation ends once this much time has
	 * passed.
	 */
	private static final long DOUBLE_TAP_DURATION = 200;

	private Matrix matrix;
	/** Centre of the picture in view coordinates. */
	private float x, y;
	/**
	 * Current zoom; zoomTo never takes it below fitScale, the zoom that fits the whole picture.
	 */
	private float scale = 1f;
	private float fitScale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private Animation animation;
	/**
	 * Time of the previous frame, so each update gets the milliseconds since then.
	 */
	private long lastAnimationTime;
	private Runnable animationRunner;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		animationRunner = new Runnable() {
			@Override
			public void run() {
				// A frame that runs after the animation was stopped does nothing.
				if (animation == null) {
					return;
				}
				long now = SystemClock.uptimeMillis();
				// update returns false on its last frame; only then is the animation dropped and
				// no further frame posted.
				if (animation.update(GestureImageView.this, now - lastAnimationTime)) {
					lastAnimationTime = now;
					postOnAnimation(this);
				} else {
					animation = null;
				}
			}
		};
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the current zoom by the pinch's step factor, about the fingers' focus
				// point.
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or double-tap zoom, so the finger takes over.
				animationStop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scrolls reported during a pinch are ignored, so only the pinch moves the
				// picture.
				if (!scaleDetector.isInProgress()) {
					// The distances are old minus new position, so they are negated to follow the
					// finger.
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling moves through moveBy, so the picture stops at its edges instead of
				// leaving the view.
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float moveX, float moveY) {
						moveBy(moveX, moveY);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				// Acts when the second tap lifts: on its press the detector calls onDown (which stops
				// any animation) after the double-tap callback.
				if (e.getActionMasked() != MotionEvent.ACTION_UP) {
					return true;
				}
				// Zooms in on the tapped point and brings it toward the middle, or back out to fit.
				float target = scale > fitScale ? fitScale : fitScale * DOUBLE_TAP_ZOOM;
				// For example, with a view 1080 wide and a tap at x 300, the picture moves 240 to
				// the right.
				float moveX = scale > fitScale ? 0 : getWidth() / 2f - e.getX();
				float moveY = scale > fitScale ? 0 : getHeight() / 2f - e.getY();
				animationStart(new ZoomMoveAnimation(target, e.getX(), e.getY(), moveX, moveY));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only a confirmed single tap counts as a click, so the first tap of a double tap
				// is not reported.
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture is fitted again, dropping the old zoom and position.
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the fitting scale, so zoom and position start over.
		reset();
	}

	/** Fits the whole picture in the view, centred. */
	public void reset() {
		Drawable d = getDrawable();
		// Also reached from the ImageView constructor, before this view is set up or laid out.
		if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		animationStop();
		// For example, with a view of 1080x1920 and a picture of 2000x1000, min(0.54, 1.92) =
		// 0.54: the width fits and the height leaves space.
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		scale = fitScale;
		x = getWidth() / 2f;
		y = getHeight() / 2f;
		redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// With no picture, the ordinary ImageView handling applies, so clicks still work.
			return super.onTouchEvent(event);
		}
		// A pager around the picture keeps its swipes while the picture is not zoomed in.
		if (getParent() != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN
				|| event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
			// Decided only on a press; a second finger also keeps the events, so a pinch can start
			// from the fitted picture.
			getParent().requestDisallowInterceptTouchEvent(scale > fitScale || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the touch so the detectors see the whole gesture; clicks come only from
		// onSingleTapConfirmed.
		return true;
	}

	/** Runs the animation once per frame until its update returns false. */
	public void animationStart(Animation animation) {
		// Only one animation runs at a time; a new one replaces the old.
		animationStop();
		this.animation = animation;
		// The clock starts now, so the first frame's delta is the wait until that frame.
		lastAnimationTime = SystemClock.uptimeMillis();
		postOnAnimation(animationRunner);
	}

	public void animationStop() {
		animation = null;
		removeCallbacks(animationRunner);
	}

	public float getScale() {
		return scale;
	}

	/** Zooms about the pivot, kept between the fitting scale and MAX_ZOOM times it. */
	private void zoomTo(float newScale, float pivotX, float pivotY) {
		newScale = Math.max(fitScale, Math.min(newScale, fitScale * MAX_ZOOM));
		// The centre's distance from the pivot scales with the zoom, so the point under the pivot
		// stays put; for example, a centre 100 px from the pivot ends 200 px away when the zoom
		// doubles.
		float ratio = newScale / scale;
		scale = newScale;
		x = pivotX + (x - pivotX) * ratio;
		y = pivotY + (y - pivotY) * ratio;
		// Clamping after the zoom can shift the pivot point when zooming out near an edge.
		clampPosition();
		redraw();
	}

	/** Moves the picture, kept so it covers the view where it is big enough. */
	private void moveBy(float dx, float dy) {
		x += dx;
		y += dy;
		clampPosition();
		redraw();
	}

	/** A picture smaller than the view is centred on that axis; a larger one may not show a gap at its edges. */
	private void clampPosition() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float halfW = d.getIntrinsicWidth() * scale / 2f;
		float halfH = d.getIntrinsicHeight() * scale / 2f;
		// For example, with a view 1080 wide and a picture 2160 wide at this scale, halfW is 1080
		// and x is kept between 0 and 1080, so no edge comes inside the view.
		x = halfW * 2 <= getWidth() ? getWidth() / 2f : Math.max(getWidth() - halfW, Math.min(x, halfW));
		y = halfH * 2 <= getHeight() ? getHeight() / 2f : Math.max(getHeight() - halfH, Math.min(y, halfH));
	}

	private void redraw() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// The picture's top-left is placed so its centre lands at (x, y) at the current scale.
		matrix.setScale(scale, scale);
		matrix.postTranslate(x - d.getIntrinsicWidth() * scale / 2f, y - d.getIntrinsicHeight() * scale / 2f);
		setImageMatrix(matrix);
		invalidate();
	}

	/**
	 * Double-tap animation: zooms to a target scale about a pivot while moving the picture by a
	 * given distance.
	 */
	private class ZoomMoveAnimation implements Animation {
		private final float startScale, targetScale, pivotX, pivotY, moveX, moveY;
		private long elapsed;
		private float movedX, movedY;

		ZoomMoveAnimation(float targetScale, float pivotX, float pivotY, float moveX, float moveY) {
			// Starts from the zoom at creation time, so create the animation just before starting
			// it.
			this.startScale = scale;
			this.targetScale = targetScale;
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			this.moveX = moveX;
			this.moveY = moveY;
		}

		@Override
		public boolean update(GestureImageView view, long timeDelta) {
			elapsed += timeDelta;
			float fraction = Math.min(1f, (float) elapsed / DOUBLE_TAP_DURATION);
			// The pivot follows the tapped point as the picture moves.
			float zoom = fraction < 1f ? startScale + (targetScale - startScale) * fraction : targetScale;
			zoomTo(zoom, pivotX + movedX, pivotY + movedY);
			// Moves only the part of the distance not yet covered, so the total is moveX and moveY
			// at the end unless the edges clamp it.
			moveBy(moveX * fraction - movedX, moveY * fraction - movedY);
			movedX = moveX * fraction;
			movedY = moveY * fraction;
			// Returns false on the frame that reaches fraction 1, which ends the animation.
			return fraction < 1f;
		}
	}
}
