package com.mivivel.android.ui.productorder;

import com.mivivel.android.bean.ProductOrder;

/**
 * Callback an order detail screen uses to refresh itself with a new status and order.
 */
public interface RefreshDataInterface {
	/**
	 * 刷新订单详情界面
	 * 
	 * @param status
	 *            订单状态
	 * @param productOrder
	 *            订单对象
	 */
	void refreshData(String status, ProductOrder productOrder);
}
