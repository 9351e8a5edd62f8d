/*
 * Public view references for one order entry; nothing here assigns them, so each stays null until
 * its creator fills it.
 */
package com.mivivel.android.bean;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ProductOrderViewHolder {
	
	public TextView orderData ;								//订单时间
	public TextView payment_type ;							//支付类型
	public TextView orderButton1 ;							// 订单购买按钮 
	public TextView orderButton2 ;	
	public TextView totalPrice  ;
	public TextView orderno ;
	public LinearLayout centerLayout;//中间的产品布局

	 
}
