package com.mivivel.android.ui.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Half-second flip of a view around its vertical axis through (centerX, centerY). The view turns
 * edge-on halfway through, which is when a listener can swap its content.
 */
public class MyRotateAnimation extends Animation {
	private final float centerX;
	private final float centerY;
	/** True turns the other way round. */
	private final boolean reverse;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public MyRotateAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		// 500 ms unless setDuration is called later.
		setDuration(500);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is only created here, so applyTransformation depends on initialize having run
		// first.
		camera = new Camera();
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			// Called before the frame is transformed, so a swap at 0.5 lands on the edge-on frame.
			listener.interpolatedTime(interpolatedTime);
		}
		// t = 0.25 gives 45 degrees; t = 0.75 gives 135 - 180 = -45 degrees.
		float degree = 180 * interpolatedTime;
		// Past the edge-on point the second half turns from -90 back to 0, so the new content is
		// not shown mirrored.
		if (interpolatedTime > 0.5f) {
			degree = degree - 180;
		}
		if (reverse) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// The translations make the turn happen around (centerX, centerY) instead of the view's
		// origin.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/**
	 * Receives the interpolated time, 0 to 1, on every animation frame.
	 */
	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}

}
