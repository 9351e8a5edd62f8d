package com.mivivel.android.gestureimage;

/**
 * 缩放动画的监听
 */
public interface ZoomAnimationListener {
	
	/**
	 * 缩放动画更新方法
	 * 
	 * @param zoom 缩放的倍数
	 * @param pivotX 缩放中心点x
	 * @param pivotY 缩放中心点y
	 */
	public void onZoom(float zoom, float pivotX, float pivotY);
	
	/**
	 * 缩放动画完成的方法
	 */
	public void onComplete();
}
