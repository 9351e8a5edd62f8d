/*
 * Holds id, inStoreNum, price, priceRMB and image as Strings; setters store values unchecked, so
 * numeric fields need parsing before arithmetic and read null until set.
 */
package com.mivivel.android.bean;

public class ProductStandardsDetail {

	private String id;
	private String inStoreNum;
	private String price;

	private String image;//图片
	private String priceRMB;
	
	public String getId() {
		return id;
	}
	public String getInStoreNum() {
		return inStoreNum;
	}
	public String getPrice() {
		return price;
	}
	public String getImage() {
		return image;
	}
	public String getPriceRMB() {
		return priceRMB;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setInStoreNum(String inStoreNum) {
		this.inStoreNum = inStoreNum;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setPriceRMB(String priceRMB) {
		this.priceRMB = priceRMB;
	}


}
