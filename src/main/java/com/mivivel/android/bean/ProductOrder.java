package com.mivivel.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order of the user with its products and amounts; Serializable because it is passed in
 * Intents. All values stay Strings and must be parsed by the caller.
 */
public class ProductOrder implements Serializable {
	private String id;//订单id
	private String orderNo;//订单号
	/**
	 * 20 unpaid, 21 paid, 22/28 to ship, 23 shipped, 24 to review, 25 closed, 26 refund,
	 * 27 returned, 30 done, 31 refunding, 33 paying.
	 */
	private String status;//订单状态
	/**
	 * Money amounts, the rate and the weight all stay text; parse each one before any arithmetic.
	 */
	private String totalPrice;//应付金额
	private String totalPriceRMB;//总价格 人民币
	private String actualPriceRMB;//实付金额
	private String price;//商品金额
	private String rate;//汇率
	private String weight;//重量
	private String tariff;//关税
	private String tariffShow;//显示的关税
	private String expressFee;//运费
	private String couponAmount;//优惠券金额
	private String couponName;//优惠券名称
	/**
	 * createTime and expireTime are epoch milliseconds as text.
	 */
	private String createTime;//下单时间
	private String expireTime;//过期时间
	private String payType;//支付方式
	private String deliveryType;//配送方式
	private String consignee;//收件人
	private String consigneePhone;//收件人电话
	private String userAddress;//收货地址
	/**
	 * Product must be Serializable too, or putting this order in an Intent throws.
	 */
	private ArrayList<Product> productList;//订单产品

	public String getId() {
		return id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Changes only this instance; one received from an Intent extra is a copy, so the sender's
	 * order keeps its old status.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public String getTotalPriceRMB() {
		return totalPriceRMB;
	}
	public String getActualPriceRMB() {
		return actualPriceRMB;
	}
	public String getPrice() {
		return price;
	}
	public String getRate() {
		return rate;
	}
	public String getWeight() {
		return weight;
	}
	public String getTariff() {
		return tariff;
	}
	public String getTariffShow() {
		return tariffShow;
	}
	public String getExpressFee() {
		return expressFee;
	}
	public String getCouponAmount() {
		return couponAmount;
	}
	public String getCouponName() {
		return couponName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public String getPayType() {
		return payType;
	}
	public String getDeliveryType() {
		return deliveryType;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getConsigneePhone() {
		return consigneePhone;
	}
	public String getUserAddress() {
		return userAddress;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<Product> getProductList() {
		return productList;
	}
}
