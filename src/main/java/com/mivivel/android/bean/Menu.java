package com.mivivel.android.bean;

/**
 * One product category shown as a tab on the home screen.
 */
public class Menu {
	/**
	 * Parsed by Gson in MainActivity.getCategorys; the fields have no setters.
	 */
	private String id;//分类id
	private String name;//分类名称

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
