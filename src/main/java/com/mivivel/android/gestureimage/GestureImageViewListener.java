package com.mivivel.android.gestureimage;

/**
 * gesture事件的监听
 */
public interface GestureImageViewListener {
	
	/**
	 * 缩放更新事件
	 * 
	 * @param scale
	 *            缩放的倍数
	 */
	public void onScale(float scale);
	
	/**
	 * 位置更新方法
	 * 
	 * @param dx
	 *            x位移
	 * @param dy
	 *            y位移
	 */
	public void onPosition(float dx, float dy);
	
	/**
	 * 变换完成时调用
	 * 
	 * @param x
	 *            更新后中间点x
	 * @param y
	 *            更新后中间点y
	 */
	public void onTouch(float x, float y);
}
