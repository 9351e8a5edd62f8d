/*
 * Holds the payment partner id, seller account and PKCS8 private key strings, plus two integer
 * flag constants; getOrderInfo reads PARTNER.
 */
package com.mivivel.android.pay.alipass;

public class Alipass {

	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;
	
}
