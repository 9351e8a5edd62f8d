package com.mivivel.android.gestureimage;

/**
 * FlingAnimation calls onComplete right after the final onMove.
 */
public interface FlingAnimationListener {
	/**
	 * 移动动画更新方法
	 * 
	 * @param moveX 移动的X距离
	 *             
	 * @param moveY 移动的Y距离
	 *
	 */
	public void onMove(float moveX, float moveY);

	/**
	 * 滑动动画完成的方法
	 */
	public void onComplete();
}
