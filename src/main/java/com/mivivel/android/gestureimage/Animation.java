package com.mivivel.android.gestureimage;

/**
 * 动画更新接口
 */
public interface Animation {
	
	/**
	 * 动画更新界面方法
	 * 
	 * @param view 控件
	 * @param timeDelta 间隔时间
	 * @return false表示动画结束 true表示动画还在执行
	 */
	public boolean update(GestureImageView view, long timeDelta);
}
