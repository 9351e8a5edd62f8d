package com.mivivel.android.gestureimage;

/**
 * 移动动画的监听
 */
public interface MoveAnimationListener {
	
	/**
	 * 移动动画更新方法
	 * 
	 * @param moveX 移动的X距离
	 * 
	 * @param moveY 移动的Y距离
	 */
	public void onMove(float moveX, float moveY);
}
