package com.mivivel.android.bean;

/**
 * One payment method from global/payConfig: its name, icon address and a short description.
 */
public class PayType {
	private String name;//支付方式名称
	private String icon;//图标地址
	/**
	 * Each value is text as sent; none is checked or parsed here.
	 */
	private String summar;//说明

	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getSummar() {
		return summar;
	}
}
