package com.mivivel.android.gestureimage;

/**
 * 滑动动画
 */
public class FlingAnimation implements Animation {

	/** Velocity of the fling action */
	private float velocityX, velocityY;

	/** Factor used to slow down the fling */
	private float factor = 0.85f;

	/** Minimum values when to stop the animation */
	private float threshold = 10f;

	/** Fling listener that will get the updates of the animation */
	private FlingAnimationListener listener;

	/**
	 * Performs the animation and notify the listener with the current position.
	 */
	@Override
	public boolean update(GestureImageView view, long timeDelta) {
		// The step uses the velocity from before this call's decay, scaled from milliseconds to
		// seconds. For example, 1000 with a 16 ms delta moves 16, then the velocity becomes 850.
		float seconds = timeDelta / 1000f;
		float dx = velocityX * seconds;
		float dy = velocityY * seconds;
		velocityX *= factor;
		velocityY *= factor;
		// The fling stops only once both velocities are at or below 10. The last step is still
		// reported before onComplete.
		boolean cont = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(dx, dy);
			if (!cont)
				listener.onComplete();
		}
		return cont;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
