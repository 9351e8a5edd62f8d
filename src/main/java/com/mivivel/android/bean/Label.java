package com.mivivel.android.bean;

import java.io.Serializable;

/**
 * A product label (icon and name); Serializable because it travels inside Product.
 */
public class Label implements Serializable {
	/**
	 * Both values are kept as sent; there are no setters and no checks.
	 */
	private String icon;//图标地址
	private String name;//标签名称

	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
}
