// Stand-in for the shop's API server, which cannot be had here: cart, checkout and payment calls.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Cart and checkout calls: the cart list, counts, delete and move to favourites; the order preview
 * and order creation (to one of MineApi's addresses, with one of the user's coupons), priced from
 * the server's own prices, stock and coupons with the rules of data.json's "orderRules"; paying by
 * balance (pay password and balance checked) and zero pay; one order.
 */
public class CommerceApi {

	private final Store store;
	private final Orders orders;
	/** The users' delivery addresses (kept by MineApi). */
	private final MineApi.State addresses;
	/** Express fee of an order under freeExpressFrom. */
	private final BigDecimal expressFee;
	private final BigDecimal freeExpressFrom;
	/** Tax under this amount is not charged (shown struck through). */
	private final BigDecimal tariffFreeUnder;
	/** Orders from this amount need a verified real name ("1"), from idImagesFrom also ID photos ("2"). */
	private final BigDecimal realNameFrom;
	private final BigDecimal idImagesFrom;
	/** How long an unpaid order stays open (ms). */
	private final long payTime;

	public CommerceApi(Store store) {
		this.store = store;
		this.orders = store.area(Orders.class);
		this.addresses = store.area(MineApi.State.class);
		JsonObject r = store.seed.getAsJsonObject("orderRules");
		expressFee = new BigDecimal(r.get("expressFee").getAsString());
		freeExpressFrom = new BigDecimal(r.get("freeExpressFrom").getAsString());
		tariffFreeUnder = new BigDecimal(r.get("tariffFreeUnder").getAsString());
		realNameFrom = new BigDecimal(r.get("realNameFrom").getAsString());
		idImagesFrom = new BigDecimal(r.get("idImagesFrom").getAsString());
		payTime = r.get("payMinutes").getAsLong() * 60000L;
	}

	public void register(StubServer s) {
		s.get("api/user/shoppingCarts/40", this::cart);
		s.put("api/user/shoppingCarts", this::updateCart);
		s.delete("api/user/shoppingCart", this::deleteCart);
		s.post("api/user/shoppingCart/toCollect", this::toCollect);
		s.get("api/user/productOrder/preview", this::preview);
		s.post("api/user/productOrder", this::create);
		s.get("api/user/productOrder/{orderNo}", this::order);
		s.post("api/user/payWithUserBalances", this::payWithBalance);
		s.post("api/user/pay/zero", this::zeroPay);
	}

	// ---- cart ----

	/** The cart, newest line first (at most 40). */
	Object cart(Request req) {
		Store.User u = req.requireUser();
		List<Store.CartLine> lines = new ArrayList<Store.CartLine>(u.cart);
		lines.sort((a, b) -> HomeApi.compareCursor(b.createTime, b.id, a.createTime, a.id));
		JsonArray out = new JsonArray();
		for (Store.CartLine l : lines) {
			if (out.size() < HomeApi.PAGE) {
				out.add(cartLine(l));
			}
		}
		return out;
	}

	private JsonObject cartLine(Store.CartLine l) {
		Store.Sku sku = store.skus.get(l.standardId);
		Store.Product p = sku.product;
		BigDecimal count = new BigDecimal(l.count);
		BigDecimal rmb = sku.priceRMB.multiply(count);
		JsonObject o = new JsonObject();
		o.addProperty("id", l.id);
		o.addProperty("productId", p.id);
		o.addProperty("standardId", sku.id);
		o.addProperty("count", String.valueOf(l.count));
		o.addProperty("standardInfo", Orders.standardInfo(sku));
		o.addProperty("name", p.name);
		o.addProperty("price", Views.plain(sku.price));
		o.addProperty("priceRMB", Views.money(sku.priceRMB));
		o.addProperty("totalPrice", Views.plain(sku.price.multiply(count)));
		o.addProperty("totalPriceRMB", Views.money(rmb));
		o.addProperty("thumbnail", p.thumbnail());
		o.addProperty("createTime", String.valueOf(l.createTime));
		o.addProperty("actionTime", String.valueOf(l.actionTime));
		o.addProperty("weight", p.weight);
		o.addProperty("weightTotal", new BigDecimal(p.weight).multiply(count).toPlainString());
		o.addProperty("taxRate", p.taxRate);
		o.addProperty("taxRateAmount", Views.money(tax(rmb, p.taxRate)));
		o.addProperty("status", p.status);
		o.addProperty("soldOut", sku.inStoreNum < 1);
		return o;
	}

	private static BigDecimal tax(BigDecimal amount, String taxRate) {
		return amount.multiply(new BigDecimal(taxRate)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	private Store.CartLine cartLineOf(Store.User u, String id) {
		for (Store.CartLine l : u.cart) {
			if (l.id.equals(id)) {
				return l;
			}
		}
		throw ApiError.bad("This item is no longer in your cart");
	}

	/** New counts: shoppingCarts = [{id,productId,standardId,count}]; all or nothing, stock and limit checked. */
	Object updateCart(Request req) {
		Store.User u = req.requireUser();
		Map<Store.CartLine, Integer> counts = new HashMap<Store.CartLine, Integer>();
		for (JsonElement e : jsonArray(req.need("shoppingCarts"), "shoppingCarts")) {
			JsonObject o = e.getAsJsonObject();
			Store.CartLine l = cartLineOf(u, Store.str(o, "id"));
			counts.put(l, checkCount(store.skus.get(l.standardId), Store.str(o, "count"), 0));
		}
		long now = System.currentTimeMillis();
		for (Map.Entry<Store.CartLine, Integer> c : counts.entrySet()) {
			c.getKey().count = c.getValue();
			c.getKey().actionTime = now;
		}
		return Views.cartTotal(u);
	}

	/** Removes the lines ids = [id,..] of the user's cart. */
	Object deleteCart(Request req) {
		Store.User u = req.requireUser();
		Set<String> ids = ids(req.need("ids"));
		u.cart.removeIf(l -> ids.contains(l.id));
		return Views.cartTotal(u);
	}

	/** Moves the lines ids = [id,..] to the user's favourites. */
	Object toCollect(Request req) {
		Store.User u = req.requireUser();
		Set<String> ids = ids(req.need("ids"));
		long now = System.currentTimeMillis();
		for (Iterator<Store.CartLine> i = u.cart.iterator(); i.hasNext();) {
			Store.CartLine l = i.next();
			if (ids.contains(l.id)) {
				if (!u.collects.containsKey(l.productId)) {
					u.collects.put(l.productId, now);
				}
				i.remove();
			}
		}
		return Views.cartTotal(u);
	}

	private static Set<String> ids(String json) {
		Set<String> ids = new HashSet<String>();
		for (JsonElement e : jsonArray(json, "ids")) {
			ids.add(e.getAsString());
		}
		return ids;
	}

	/** Parses a JSON array, leniently (the app sends keys and values unquoted). */
	static JsonArray jsonArray(String text, String name) {
		try {
			JsonElement e = JsonParser.parseString(text);
			if (e.isJsonArray()) {
				return e.getAsJsonArray();
			}
		} catch (RuntimeException e) {
			// answered below
		}
		throw ApiError.bad(name + " is not a JSON array");
	}

	/**
	 * A count of one combination, from 1 up to its stock and the product's limit; already is what
	 * the same request asks of it before.
	 */
	static int checkCount(Store.Sku sku, String countText, int already) {
		int count;
		try {
			count = Integer.parseInt(countText == null ? "" : countText.trim());
		} catch (NumberFormatException e) {
			throw ApiError.bad("Wrong count");
		}
		if (count < 1) {
			throw ApiError.bad("Wrong count");
		}
		Store.Product p = sku.product;
		if (!p.onSale()) {
			throw ApiError.bad("\"" + p.name + "\" is no longer on sale");
		}
		int wanted = count + already;
		if (wanted > sku.inStoreNum) {
			throw ApiError.bad(sku.inStoreNum == 0 ? "\"" + p.name + "\" is sold out"
					: "Only " + sku.inStoreNum + " of \"" + p.name + "\" left");
		}
		if (p.limitNum > 0 && wanted > p.limitNum) {
			throw ApiError.bad("\"" + p.name + "\" is limited to " + p.limitNum + " per customer");
		}
		return count;
	}

	// ---- preview and order ----

	/** The figures of an order of some lines, from the server's prices and rules. */
	private static class Quote {
		final List<Orders.Line> lines = new ArrayList<Orders.Line>();
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal weight = BigDecimal.ZERO;
		BigDecimal tariffShow = BigDecimal.ZERO;
		BigDecimal tariff;
		BigDecimal expressFee;
		BigDecimal handPrice;
		String rate;
		/** "0" none, "1" a verified real name, "2" also ID card photos. */
		String needRealAuth;
	}

	/**
	 * Prices productList = [{shoppingCartId?,productId,count,standardId},..]: each product on sale,
	 * each combination its own, counts within stock and limit, cart lines the user's.
	 */
	private Quote quote(Store.User u, String productList) {
		JsonArray items = jsonArray(productList, "productList");
		if (items.size() == 0) {
			throw ApiError.bad("Please choose the products to buy");
		}
		Quote q = new Quote();
		Map<Store.Sku, Integer> taken = new HashMap<Store.Sku, Integer>();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			Store.Product p = store.products.get(Store.str(o, "productId"));
			if (p == null) {
				throw ApiError.bad("This product does not exist");
			}
			Store.Sku sku = store.skus.get(Store.str(o, "standardId"));
			if (sku == null || sku.product != p) {
				throw ApiError.bad("Please choose the product's standards");
			}
			Integer already = taken.get(sku);
			int count = checkCount(sku, Store.str(o, "count"), already == null ? 0 : already);
			taken.put(sku, count + (already == null ? 0 : already));
			Orders.Line l = new Orders.Line();
			l.shoppingCartId = Store.str(o, "shoppingCartId");
			if (l.shoppingCartId != null) {
				cartLineOf(u, l.shoppingCartId);
			}
			l.product = p;
			l.sku = sku;
			l.count = count;
			l.price = sku.price;
			l.priceRMB = sku.priceRMB;
			l.taxRate = p.taxRate;
			l.taxRateAmount = tax(l.totalPriceRMB(), p.taxRate);
			q.lines.add(l);
			q.price = q.price.add(l.totalPriceRMB());
			q.weight = q.weight.add(new BigDecimal(p.weight).multiply(new BigDecimal(count)));
			q.tariffShow = q.tariffShow.add(l.taxRateAmount);
		}
		q.tariff = q.tariffShow.compareTo(tariffFreeUnder) < 0 ? BigDecimal.ZERO : q.tariffShow;
		q.expressFee = q.price.compareTo(freeExpressFrom) >= 0 ? BigDecimal.ZERO : expressFee;
		q.handPrice = q.price.add(q.tariff).add(q.expressFee);
		Store.Sku first = q.lines.get(0).sku;
		boolean yen = "2".equals(first.product.provide);
		BigDecimal rate = first.priceRMB.multiply(new BigDecimal(yen ? 100 : 1)).divide(first.price, 2, RoundingMode.HALF_UP);
		q.rate = (yen ? "100 JPY" : "1 USD") + " = " + rate.toPlainString() + " RMB";
		q.needRealAuth = q.price.compareTo(idImagesFrom) >= 0 ? "2" : q.price.compareTo(realNameFrom) >= 0 ? "1" : "0";
		return q;
	}

	/** Whether a coupon can pay part of an order of this products' total: unused, not expired, its minimum reached. */
	private static boolean usable(Store.UserCoupon c, BigDecimal price, long now) {
		return "1".equals(c.status) && c.kind.expiredDate > now && price.compareTo(c.kind.minAmount) >= 0;
	}

	Object preview(Request req) {
		Store.User u = req.requireUser();
		Quote q = quote(u, req.need("productList"));
		long now = System.currentTimeMillis();
		int couponCount = 0;
		for (Store.UserCoupon c : u.coupons) {
			if (usable(c, q.price, now)) {
				couponCount++;
			}
		}
		JsonArray lines = new JsonArray();
		for (Orders.Line l : q.lines) {
			lines.add(Orders.line(l));
		}
		JsonObject o = new JsonObject();
		o.add("productList", lines);
		o.addProperty("needRealAuth", q.needRealAuth);
		o.addProperty("priceRMB", Views.money(q.price));
		o.addProperty("rate", q.rate);
		o.addProperty("totalWeight", q.weight.toPlainString());
		o.addProperty("tariff", Views.money(q.tariffShow));
		o.addProperty("userCouponCount", String.valueOf(couponCount));
		o.addProperty("expressFee", Views.money(q.expressFee));
		o.addProperty("totalPriceRMB", Views.money(q.handPrice));
		o.add("userCoupon", null);
		return o;
	}

	/**
	 * Makes an order (addressId, productList, userCouponId and couponId when a coupon is used): the
	 * figures are the server's own; the client's expressFee is not read. The stock is taken, the
	 * coupon used and the ordered cart lines removed; it must be paid within payMinutes.
	 */
	Object create(Request req) {
		Store.User u = req.requireUser();
		MineApi.Address a = null;
		for (MineApi.Address x : addresses.addressesOf(u)) {
			if (x.id.equals(req.param("addressId"))) {
				a = x;
			}
		}
		if (a == null) {
			throw ApiError.bad("Please choose a delivery address");
		}
		Quote q = quote(u, req.need("productList"));
		if ("2".equals(q.needRealAuth) && (u.idCardImage1 == null || u.idCardImage2 == null)) {
			throw new ApiError("400003", "Please upload the photos of your ID card");
		}
		if (!"0".equals(q.needRealAuth) && !u.realNameVerified) {
			throw ApiError.bad("Please verify your real name before this order");
		}
		long now = System.currentTimeMillis();
		Store.UserCoupon coupon = null;
		String userCouponId = req.param("userCouponId", null);
		if (userCouponId != null) {
			for (Store.UserCoupon c : u.coupons) {
				if (c.id.equals(userCouponId)) {
					coupon = c;
				}
			}
			String couponId = req.param("couponId", null);
			if (coupon == null || !usable(coupon, q.price, now) || (couponId != null && !couponId.equals(coupon.kind.couponId))) {
				throw ApiError.bad("This coupon cannot be used for this order");
			}
		}
		Orders.Order o = new Orders.Order();
		o.id = store.nextId();
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + o.id;
		o.userId = u.id;
		for (Orders.Line l : q.lines) {
			l.id = store.nextId();
			l.sku.inStoreNum -= l.count;
			o.lines.add(l);
		}
		o.price = q.price;
		o.weight = q.weight;
		o.tariffShow = q.tariffShow;
		o.tariff = q.tariff;
		o.expressFee = q.expressFee;
		o.handPrice = q.handPrice;
		o.rate = q.rate;
		if (coupon != null) {
			o.coupon = coupon;
			o.couponAmount = coupon.kind.amount.min(q.handPrice);
			coupon.status = "0";
			coupon.usedDate = now;
		}
		o.totalPrice = q.handPrice.subtract(o.couponAmount);
		o.consignee = a.consignee;
		o.consigneePhone = a.phone;
		o.userAddress = a.province.name + a.city.name + a.county.name + a.address;
		o.createTime = now;
		o.expireTime = now + payTime;
		for (Orders.Line l : q.lines) {
			if (l.shoppingCartId != null) {
				u.cart.removeIf(c -> c.id.equals(l.shoppingCartId));
			}
		}
		orders.add(o);
		return Orders.view(o);
	}

	/** One order of the user, by orderNo or id. */
	Object order(Request req) {
		Store.User u = req.requireUser();
		orders.expire(System.currentTimeMillis());
		return Orders.view(orders.of(u, req.var("orderNo")));
	}

	/**
	 * Pays an order from the balance (orderNo, payPasswd): the pay password must match and the
	 * balance cover the order's own total (the client's totalPrice is not read).
	 */
	Object payWithBalance(Request req) {
		Store.User u = req.requireUser();
		Orders.Order o = orders.unpaid(u, req.need("orderNo"));
		if (u.payPassword == null) {
			throw ApiError.bad("Please set a pay password first");
		}
		if (!u.payPassword.equals(req.param("payPasswd"))) {
			throw ApiError.bad("Wrong pay password");
		}
		if (u.balance.compareTo(o.totalPrice) < 0) {
			throw ApiError.bad("Your balance is not enough for this order");
		}
		u.balance = u.balance.subtract(o.totalPrice);
		orders.paid(o, Orders.PAY_BALANCE);
		return Views.userAmount(u);
	}

	/** Settles an order whose total is 0 (a coupon paid all of it). */
	Object zeroPay(Request req) {
		Store.User u = req.requireUser();
		Orders.Order o = orders.unpaid(u, req.need("orderNo"));
		if (o.totalPrice.signum() != 0) {
			throw ApiError.bad("This order has an amount to pay");
		}
		orders.paid(o, Orders.PAY_ZERO);
		return Orders.view(o);
	}
}
