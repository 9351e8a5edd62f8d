package com.mivivel.android.bean;

/**
 * One home banner entry from global/carousel: an image and what tapping it opens.
 */
public class ActivityImage {
	/**
	 * Values of type, compared against the server's text: "1" opens value as a web address,
	 * "2" opens the product whose id is value, "3" is a category (nothing is opened for it).
	 */
	public static final String URL = "1";
	public static final String PRODUCT = "2";
	public static final String CATEGORY = "3";

	/**
	 * Filled by Gson from the carousel answer; there are no setters, so nothing else changes these
	 * values.
	 */
	private String image;//图片地址
	private String type;//跳转类型
	private String value;//网址、产品id或分类id

	public String getImage() {
		return image;
	}
	public String getType() {
		return type;
	}
	public String getValue() {
		return value;
	}
}
