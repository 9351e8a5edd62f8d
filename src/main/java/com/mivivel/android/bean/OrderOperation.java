/*
 * Five fixed string values for order operations; they are Strings, so compare them with equals,
 * not ==.
 */
package com.mivivel.android.bean;

public class OrderOperation {
	public final static String pay = "pay";
	public final static String CANCEL = "cancel";
	public final static String reBuy = "reBuy";
	public final static String applyRefund = "applyRefund";
	public final static String confirmReceipt = "confirmReceipt";
}
