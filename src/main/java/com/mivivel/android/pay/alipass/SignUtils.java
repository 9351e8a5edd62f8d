/*
 * Builds the quoted key=value order string for a payment request and signs text with an RSA
 * private key. sign decodes the Base64 key as PKCS8, signs the UTF-8 bytes with SHA1 with RSA, and
 * returns the signature Base64 encoded. getOrderInfo joins the partner, order, product, price and
 * callback fields with fixed service settings.
 */
package com.mivivel.android.pay.alipass;

import android.content.Context;

import com.mivivel.android.R;
import com.mivivel.android.config.BuildConfig;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 签名工具类
 *
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 使用PKCS8格式的RSA私钥对内容签名，失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		// Any failure, including a bad key, an unknown algorithm or null content, is caught and
		// printed and gives a null result, so callers must check for null.
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);

			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	
	/**
	 * 获取报文字串
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param price 商品价格
	 * @param orderId 订单号
	 * @param isRecharge 是否为充值
	 * @return 拼接的报文内容
	 */
	public static String getOrderInfo(Context context,String subject, String body, String price,String orderId,boolean isRecharge) {

		// 签约合作者身份ID
		String orderInfo = "partner=\"" + Alipass.PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=\"" + Alipass.PARTNER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=\"" + orderId + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		if(!isRecharge){
			orderInfo += "&body=" + "\"" + body + "\"";
		}else{
			
			// For a recharge the passed body is ignored and the localized recharge label from
			// resources is sent instead, so the context is only used on this branch.
			orderInfo += "&body=\"" + context.getString(R.string.account_recharge) + "\"";
		}
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + BuildConfig.getPayBack() + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}
	
}
