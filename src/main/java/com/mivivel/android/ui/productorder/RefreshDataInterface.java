package com.mivivel.android.ui.productorder;

import com.mivivel.android.bean.ProductOrder;

/**
 * Callback an order row uses to have its screen carry out an operation on the order.
 */
public interface RefreshDataInterface {
	/**
	 * 刷新订单详情界面
	 * 
	 * @param operation
	 *            订单操作：pay、cancel、reBuy、applyRefund 或 confirmReceipt
	 * @param productOrder
	 *            订单对象
	 */
	void refreshData(String operation, ProductOrder productOrder);
}
