package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK's PayTask (the Alipay payment service), which cannot run here.
 * It answers unpaid (resultStatus 6001, user cancelled) unless a test has called
 * setNextOutcome(true) just before; then it posts the payment notify to the order's notify_url
 * and answers paid (resultStatus 9000).
 */
public class PayTask {

	/** One-shot outcome set by a test; cleared by each pay call. */
	private static boolean nextPaid = false;

	private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: makes the next pay call answer paid (true) or unpaid (false).
	 */
	public static synchronized void setNextOutcome(boolean paid) {
		nextPaid = paid;
	}

	private static synchronized boolean takeOutcome() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	/**
	 * Blocking; call it on a worker thread. orderInfo is the key="value"&... string from SignUtils
	 * plus sign and sign_type.
	 */
	public String pay(String orderInfo) {
		if (!takeOutcome()) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		Map<String, String> order = new HashMap<String, String>();
		Matcher m = PAIR.matcher(orderInfo);
		while (m.find()) {
			order.put(m.group(1), m.group(2));
		}
		try {
			StringBuilder form = new StringBuilder();
			form.append("out_trade_no=").append(URLEncoder.encode(order.get("out_trade_no"), "UTF-8"));
			form.append("&total_fee=").append(URLEncoder.encode(order.get("total_fee"), "UTF-8"));
			form.append("&trade_status=TRADE_SUCCESS");
			if (order.get("sign") != null) {
				// The order string carries the sign URL-encoded.
				String sign = URLDecoder.decode(order.get("sign"), "UTF-8");
				form.append("&sign=").append(URLEncoder.encode(sign, "UTF-8"));
			}
			// The real SDK never posts this notify, since Alipay's servers send it, so here the
			// stub sends it itself.
			HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}
}
