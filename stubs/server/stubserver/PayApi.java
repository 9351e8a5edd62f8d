// Stand-in for the shop's API server, which cannot be had here: its payment calls.
package stubserver;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Payment calls: the pay methods (global/payConfig), top-up orders (api/user/recharge), the order
 * string signed with a key only this server holds (api/user/pay/sign), the payment service's notify
 * (notify/alipay), which alone credits a top-up or marks an order paid once its sign checks out, and
 * the app's own report of the outcome (api/user/pay/process), which is only acknowledged.
 */
public class PayApi {

	private final Store store;
	/** The signing key: random for each run, never sent out. */
	private final byte[] key = new byte[32];
	/** Top-up orders by their number. */
	private final Map<String, Recharge> recharges = new LinkedHashMap<String, Recharge>();
	/** The order string last signed for each order number (out_trade_no). */
	private final Map<String, String> signed = new HashMap<String, String>();

	private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	public PayApi(Store store) {
		this.store = store;
		new SecureRandom().nextBytes(key);
	}

	public void register(StubServer s) {
		s.get("global/payConfig", this::payConfig);
		s.post("api/user/recharge", this::recharge);
		s.post("api/user/pay/sign", this::sign);
		s.post("notify/alipay", this::notifyAlipay);
		s.post("api/user/pay/process", this::process);
	}

	/** A top-up of a user's balance, credited once the payment service's notify comes. */
	static class Recharge {
		String orderNo;
		String userId;
		BigDecimal amount;
		boolean paid;
	}

	/** The pay methods, as the app's PayType reads them (name, icon, summar). */
	Object payConfig(Request req) {
		JsonArray list = new JsonArray();
		for (Store.PayMethod m : store.payMethods) {
			JsonObject o = new JsonObject();
			o.addProperty("name", m.name);
			o.addProperty("icon", m.icon);
			o.addProperty("summar", m.summary);
			list.add(o);
		}
		return list;
	}

	/** A new top-up order (amount, provider); answers its number. */
	Object recharge(Request req) {
		Store.User u = req.requireUser();
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.need("amount").trim());
		} catch (NumberFormatException e) {
			throw ApiError.bad("Please enter a valid amount");
		}
		if (amount.signum() <= 0 || amount.scale() > 2) {
			throw ApiError.bad("Please enter a valid amount");
		}
		Recharge r = new Recharge();
		r.orderNo = "R" + store.nextId();
		r.userId = u.id;
		r.amount = amount;
		req.need("provider");
		recharges.put(r.orderNo, r);
		return r.orderNo;
	}

	private static Map<String, String> pairs(String orderInfo) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = PAIR.matcher(orderInfo);
		while (m.find()) {
			map.put(m.group(1), m.group(2));
		}
		return map;
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StubServer.UTF8)));
	}

	/**
	 * Signs an order string (context) for the payment service, once its out_trade_no is an unpaid
	 * top-up or order of this user and its total_fee is that order's amount.
	 */
	Object sign(Request req) throws Exception {
		Store.User u = req.requireUser();
		String context = req.need("context");
		Map<String, String> order = pairs(context);
		String orderNo = order.get("out_trade_no");
		BigDecimal fee = order.get("total_fee") == null ? null : amount(order.get("total_fee"));
		if (orderNo == null || fee == null) {
			throw ApiError.bad("The order string has no order number or amount");
		}
		Recharge r = recharges.get(orderNo);
		if (r != null) {
			if (!r.userId.equals(u.id)) {
				throw ApiError.bad("This order does not exist");
			}
			if (r.paid) {
				throw ApiError.bad("This order is already paid");
			}
			if (r.amount.compareTo(fee) != 0) {
				throw ApiError.bad("The amount differs from the order's");
			}
		} else {
			Orders.Order o = store.area(Orders.class).unpaid(u, orderNo);
			if (o.totalPrice.compareTo(fee) != 0) {
				throw ApiError.bad("The amount differs from the order's");
			}
		}
		String sign = hmac(context);
		signed.put(orderNo, context);
		JsonObject o = new JsonObject();
		o.addProperty("sign", sign);
		return o;
	}

	/**
	 * The payment service's notify (out_trade_no, total_fee, trade_status, sign): when the sign is
	 * the one this server made for that order's string and the amount is the signed one, it credits
	 * the top-up or marks the order paid (once). Answers "success" or "fail" as plain text.
	 */
	Object notifyAlipay(Request req) throws Exception {
		String orderNo = req.param("out_trade_no");
		String context = orderNo == null ? null : signed.get(orderNo);
		String sign = req.param("sign");
		if (context == null || sign == null
				|| !MessageDigest.isEqual(hmac(context).getBytes(StubServer.UTF8), sign.getBytes(StubServer.UTF8))) {
			return text("fail");
		}
		BigDecimal fee = req.param("total_fee") == null ? null : amount(req.param("total_fee"));
		if (fee == null || fee.compareTo(amount(pairs(context).get("total_fee"))) != 0) {
			return text("fail");
		}
		String status = req.param("trade_status");
		if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
			return text("fail");
		}
		Recharge r = recharges.get(orderNo);
		if (r != null) {
			if (!r.paid) {
				r.paid = true;
				Store.User u = store.users.get(r.userId);
				u.balance = u.balance.add(r.amount);
			}
			return text("success");
		}
		Orders orders = store.area(Orders.class);
		Orders.Order o = orders.find(orderNo);
		if (o == null) {
			return text("fail");
		}
		if (Orders.UNPAID.equals(o.status)) {
			orders.paid(o, Orders.PAY_ALIPAY);
		}
		return text("success");
	}

	private static StubServer.Raw text(String body) {
		return new StubServer.Raw(200, "text/plain; charset=UTF-8", body.getBytes(StubServer.UTF8));
	}

	/** The app's report of what the payment service told it: acknowledged only, it pays nothing. */
	Object process(Request req) {
		req.requireUser();
		return "";
	}
}
