/*
 * Serializable record of a product, carrying listing, cart and order fields: descriptive text,
 * several prices, counters, dimensions, a label list, an Images bundle and two flags. Apart from
 * soldOut and isSelected, every scalar is a String, so numbers and flags arrive unparsed. Each
 * setter only stores its argument; no field is computed from another, so totals, tax amounts and
 * cart values stay whatever the caller last set.
 */
package com.mivivel.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a Product also writes images and every labelList element, so Label must be
 * Serializable or writeObject throws NotSerializableException; with no serialVersionUID declared,
 * changing the fields alters the computed one.
 */
public class Product implements Serializable {
	/**
	 * id and productId are two distinct strings; neither is derived from the other.
	 */
	private String id;// 产品id
	private String productId;//产品编号
	private String name;//产品标题(ori_title 原标题)
	private String category;//产品名称
	/**
	 * priceRMB, price, sourcePrice, minPrice and maxPrice are text, so parse them before comparing
	 * or adding, and expect null when one was never set. Nothing keeps minPrice at or below
	 * maxPrice.
	 */
	private String priceRMB;//产品现价（人命币）
	private String price;// （原价也是国际价格）
	private String sourcePrice;
	/**
	 * score, scoreCount and rate are independent strings; no average or ratio is computed here.
	 */
	private String score;
	private String rate;
	private String url;
	private String status;
	/**
	 * liked, collected and commented are held apart from userLikes, userCollects and userComments;
	 * updating one leaves its partner unchanged.
	 */
	private String liked;
	private String collected;
	private String commented;
	private String userLikes;
	private String userCollects;
	private String userComments;
	private String hot;
	private String discount ;
	private String sale ;
	private String actionTime;
	/**
	 * Its getter is getIsFeatured, so accessor-based tooling sees this String property as
	 * isFeatured, unlike the boolean flags below.
	 */
	private String isFeatured;
	private String reviewUrl;
	private String styleName;
	private String thumbnail;
	private String provide;
	private String provider;
	private String provideType;
	private String provideTypeCode;
	private String queryUp;
	/**
	 * descCN, descEN, descHTML, descriptHtml and descUrl are separate strings; setting one does
	 * not fill the others.
	 */
	private String descCN;
	private String descEN;
	private String descHTML;
	private String scoreCount;
	private String postage;
	private String freePostage;
	/**
	 * Dimensions and weight are text, and volumn is not computed from them.
	 */
	private String length;
	private String width;
	private String height;
	private String weight;
	private String reviewStatus;
	private String descriptHtml;
	private String baseInfo;
	private String summary;
	/**
	 * Held by reference: getLabelList returns this same list, so edits made through it change the
	 * Product.
	 */
	private List<Label> labelList;
	private String descUrl;
	private String taxRate;//税率
	/**
	 * A primitive, so it reads false until setSoldOut is called.
	 */
	private boolean soldOut;//是否售空
	private String realNameAuth;
	/**
	 * Text like the prices; parse it before comparing it with count.
	 */
	private String limitNum;//限购数量
	private String minPrice;//最低价
	private String maxPrice;//最高价
	/**
	 * Stored independently of name; no setter copies one into the other.
	 */
	private String productName; //产品名标题
	private String orderNo;//单号
	private String standardInfo;//规格信息
	/**
	 * totalPrice and totalPriceRMB are not computed from count and a price; the caller must set
	 * them.
	 */
	private String count;//产品数量
	private String totalPrice;
	private String barcode;//条形码
	private String volumn;
	/**
	 * Not derived from taxRate; it holds whatever was last set.
	 */
	private String taxRateAmount;//税率总数
	private String totalPriceRMB;//总价格 人命币
	private String shoppingCartId;//购物车id
	private String standardId;
	/**
	 * Also held by reference and null until setImages is called, so check it before reading its
	 * lists.
	 */
	private Images images;
	
	/**
	 * Accessors are isSelected and setSelected, so accessor-based tooling sees this property as
	 * selected; it reads false until set.
	 */
	private boolean isSelected;//是否在购物车目前选中

	/**
	 * Getters return fields as stored and may return null.
	 */
	public String getId() {
		return id;
	}
	
	public String getProductId() {
		return productId;
	}
	public String getName() {
		return name;
	}
	public String getCategory() {
		return category;
	}
	public String getPriceRMB() {
		return priceRMB;
	}
	public String getPrice() {
		return price;
	}
	public String getSourcePrice() {
		return sourcePrice;
	}
	public String getScore() {
		return score;
	}
	public String getRate() {
		return rate;
	}
	public String getUrl() {
		return url;
	}
	public String getStatus() {
		return status;
	}
	public String getLiked() {
		return liked;
	}
	public String getCollected() {
		return collected;
	}
	public String getCommented() {
		return commented;
	}
	public String getUserLikes() {
		return userLikes;
	}
	public String getUserCollects() {
		return userCollects;
	}
	public String getUserComments() {
		return userComments;
	}
	public String getHot() {
		return hot;
	}
	public String getDiscount() {
		return discount;
	}
	public String getSale() {
		return sale;
	}
	public String getActionTime() {
		return actionTime;
	}
	public String getIsFeatured() {
		return isFeatured;
	}
	public String getReviewUrl() {
		return reviewUrl;
	}
	public String getStyleName() {
		return styleName;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getProvide() {
		return provide;
	}
	public String getProvider() {
		return provider;
	}
	public String getProvideType() {
		return provideType;
	}
	public String getProvideTypeCode() {
		return provideTypeCode;
	}
	public String getQueryUp() {
		return queryUp;
	}
	public String getDescCN() {
		return descCN;
	}
	public String getDescEN() {
		return descEN;
	}
	public String getDescHTML() {
		return descHTML;
	}

	public Images getImages() {
		return images;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPriceRMB(String priceRMB) {
		this.priceRMB = priceRMB;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSourcePrice(String sourcePrice) {
		this.sourcePrice = sourcePrice;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public void setCommented(String commented) {
		this.commented = commented;
	}

	public void setUserLikes(String userLikes) {
		this.userLikes = userLikes;
	}

	public void setUserCollects(String userCollects) {
		this.userCollects = userCollects;
	}

	public void setUserComments(String userComments) {
		this.userComments = userComments;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	public void setIsFeatured(String isFeatured) {
		this.isFeatured = isFeatured;
	}

	public void setReviewUrl(String reviewUrl) {
		this.reviewUrl = reviewUrl;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setProvide(String provide) {
		this.provide = provide;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setProvideType(String provideType) {
		this.provideType = provideType;
	}

	public void setProvideTypeCode(String provideTypeCode) {
		this.provideTypeCode = provideTypeCode;
	}

	public void setQueryUp(String queryUp) {
		this.queryUp = queryUp;
	}

	public void setDescCN(String descCN) {
		this.descCN = descCN;
	}

	public void setDescEN(String descEN) {
		this.descEN = descEN;
	}

	public void setDescHTML(String descHTML) {
		this.descHTML = descHTML;
	}

	public void setImages(Images images) {
		this.images = images;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getPostage() {
		return postage;
	}

	public String getFreePostage() {
		return freePostage;
	}

	public void setFreePostage(String freePostage) {
		this.freePostage = freePostage;
	}

	public String getHeight() {
		return height;
	}

	public String getLength() {
		return length;
	}

	public String getWeight() {
		return weight;
	}

	public String getWidth() {
		return width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(String reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getDescriptHtml() {
		return descriptHtml;
	}

	public void setDescriptHtml(String descriptHtml) {
		this.descriptHtml = descriptHtml;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(String baseInfo) {
		this.baseInfo = baseInfo;
	}

	public List<Label> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<Label> labelList) {
		this.labelList = labelList;
	}

	public String getDescUrl() {
		return descUrl;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	public String getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getRealNameAuth() {
		return realNameAuth;
	}

	public void setRealNameAuth(String realNameAuth) {
		this.realNameAuth = realNameAuth;
	}

	public boolean isSoldOut() {
		return soldOut;
	}

	public void setSoldOut(boolean soldOut) {
		this.soldOut = soldOut;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStandardInfo() {
		return standardInfo;
	}

	public void setStandardInfo(String standardInfo) {
		this.standardInfo = standardInfo;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getVolumn() {
		return volumn;
	}

	public void setVolumn(String volumn) {
		this.volumn = volumn;
	}

	public String getTaxRateAmount() {
		return taxRateAmount;
	}

	public void setTaxRateAmount(String taxRateAmount) {
		this.taxRateAmount = taxRateAmount;
	}

	public String getTotalPriceRMB() {
		return totalPriceRMB;
	}

	public void setTotalPriceRMB(String totalPriceRMB) {
		this.totalPriceRMB = totalPriceRMB;
	}

	public String getShoppingCartId() {
		return shoppingCartId;
	}

	public void setShoppingCartId(String shoppingCartId) {
		this.shoppingCartId = shoppingCartId;
	}

	public String getStandardId() {
		return standardId;
	}

	public void setStandardId(String standardId) {
		this.standardId = standardId;
	}

	
	
	
	
}
