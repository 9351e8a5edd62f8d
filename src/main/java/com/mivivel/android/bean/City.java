package com.mivivel.android.bean;

/**
 * One region (province, city or county) in the address picker.
 */
public class City {
	/**
	 * Has setters, so entries can also be built in code.
	 */
	private String id;//地区id
	private String name;//地区名称

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
