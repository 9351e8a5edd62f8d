package com.mivivel.android.bean;

import java.io.Serializable;

/**
 * One coupon held by the user; Serializable because it is passed in Intents.
 */
public class Coupon implements Serializable {
	/**
	 * id names the held coupon and couponId the coupon kind; keep them apart when looking one up.
	 */
	private String id;//用户优惠券id
	private String couponId;//优惠券id
	private String couponName;//优惠券名称
	/**
	 * The amount stays text; parse it before doing sums.
	 */
	private String amount;//金额
	/**
	 * expiredDate and usedDate are epoch milliseconds as text, or "null".
	 */
	private String expiredDate;//过期时间
	private String usedDate;//使用时间
	/**
	 * "1", "0" or "-1"; CouponItemView draws each differently.
	 */
	private String status;

	public String getId() {
		return id;
	}
	public String getCouponId() {
		return couponId;
	}
	public String getCouponName() {
		return couponName;
	}
	public String getAmount() {
		return amount;
	}
	public String getExpiredDate() {
		return expiredDate;
	}
	public String getUsedDate() {
		return usedDate;
	}
	public String getStatus() {
		return status;
	}
}
