// Stand-in for the shop's API server, which cannot be had here: its product orders.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The shop's product orders, one state object of the {@link Store} ({@code store.area(Orders.class)}),
 * and their JSON form as the app's ProductOrder bean reads it ({@link #view}).
 * <p>
 * An order is made by CommerceApi (api/user/productOrder) from the server's own prices, stock and
 * coupons: the stock of its lines is taken and its coupon marked used at that moment. It starts
 * {@link #UNPAID} and must be paid before {@link Order#expireTime}; a payment (balance, zero pay, or
 * the payment service's notify) calls {@link #paid}; a cancel or the expiry calls {@link #close},
 * which gives the stock and the coupon back. Later moves (shipping, receipt, refund, review) set
 * {@link Order#status} to the codes below. All money is RMB with two decimals unless said otherwise.
 */
public class Orders {

	/** Status codes, as the app reads ProductOrder.status (the stand-in makes only these). */
	public static final String UNPAID = "20";
	/** Paid, waiting for the shop to ship (a refund can be asked). */
	public static final String PAID = "21";
	public static final String SHIPPED = "23";
	/** Received, products may be reviewed. */
	public static final String RECEIVED = "24";
	/** Cancelled or not paid in time. */
	public static final String CLOSED = "25";
	public static final String REFUNDED = "26";
	/** Received and every product reviewed. */
	public static final String DONE = "30";

	/** Pay types, shown as text in the order details. */
	public static final String PAY_BALANCE = "Account balance";
	public static final String PAY_ZERO = "Coupon (nothing to pay)";
	public static final String PAY_ALIPAY = "Alipay";

	/** The only delivery type, shown as text. */
	public static final String DELIVERY = "International express";

	/** Orders by orderNo, oldest first. */
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	public void add(Order o) {
		orders.put(o.orderNo, o);
	}

	/** The order with this orderNo or id, or null. */
	public Order find(String orderNoOrId) {
		Order o = orders.get(orderNoOrId);
		if (o == null) {
			for (Order x : orders.values()) {
				if (x.id.equals(orderNoOrId)) {
					o = x;
				}
			}
		}
		return o;
	}

	/** The user's order with this orderNo or id, else a "400001" error. */
	public Order of(Store.User u, String orderNoOrId) {
		Order o = orderNoOrId == null ? null : find(orderNoOrId);
		if (o == null || !o.userId.equals(u.id)) {
			throw ApiError.bad("This order does not exist");
		}
		return o;
	}

	/** A user's orders, newest first. */
	public List<Order> list(Store.User u) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.userId.equals(u.id)) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<Order>() {
			@Override
			public int compare(Order a, Order b) {
				return HomeApi.compareCursor(b.createTime, b.id, a.createTime, a.id);
			}
		});
		return list;
	}

	/** The user's order to pay now (unpaid, not closed), else a "400001" error. */
	public Order unpaid(Store.User u, String orderNo) {
		expire(System.currentTimeMillis());
		Order o = of(u, orderNo);
		if (CLOSED.equals(o.status)) {
			throw ApiError.bad("This order is closed");
		}
		if (!UNPAID.equals(o.status)) {
			throw ApiError.bad("This order is already paid");
		}
		return o;
	}

	/** Closes every unpaid order whose pay time is over (as at now). */
	public void expire(long now) {
		for (Order o : orders.values()) {
			if (UNPAID.equals(o.status) && now >= o.expireTime) {
				close(o);
			}
		}
	}

	/** Marks an unpaid order paid. */
	public void paid(Order o, String payType) {
		o.status = PAID;
		o.payType = payType;
		o.payTime = System.currentTimeMillis();
	}

	/** Closes an order: status {@link #CLOSED}, its stock and its coupon given back. */
	public void close(Order o) {
		o.status = CLOSED;
		for (Line l : o.lines) {
			l.sku.inStoreNum += l.count;
		}
		if (o.coupon != null) {
			o.coupon.status = "1";
			o.coupon.usedDate = 0;
		}
	}

	/** One order. */
	public static class Order {
		public String id;
		public String orderNo;
		public String userId;
		public final List<Line> lines = new ArrayList<Line>();
		/** The products' total (unit priceRMB × count, summed). */
		public BigDecimal price;
		/** Kilograms. */
		public BigDecimal weight;
		/** The tax of the lines, summed (shown). */
		public BigDecimal tariffShow;
		/** The tax charged: tariffShow, or 0 when under the tax-free amount. */
		public BigDecimal tariff;
		public BigDecimal expressFee;
		/** price + tariff + expressFee: the total before the coupon. */
		public BigDecimal handPrice;
		/** The coupon used, or null; it is marked used while the order holds it. */
		public Store.UserCoupon coupon;
		/** What the coupon took off (at most handPrice). */
		public BigDecimal couponAmount = BigDecimal.ZERO;
		/** The amount due: handPrice - couponAmount. */
		public BigDecimal totalPrice;
		/** Exchange rate text of the provider's currency to RMB. */
		public String rate;
		public String consignee;
		public String consigneePhone;
		/** The whole address as one text (region and street). */
		public String userAddress;
		public String status = UNPAID;
		public long createTime;
		/** Unpaid after this time (ms), the order closes. */
		public long expireTime;
		public long payTime;
		/** One of the PAY_ texts once paid, else null. */
		public String payType;
	}

	/** One product line of an order, with the prices of the moment it was made. */
	public static class Line {
		public String id;
		public Store.Product product;
		public Store.Sku sku;
		public int count;
		/** Unit price in the provider's currency (yen or dollars). */
		public BigDecimal price;
		public BigDecimal priceRMB;
		/** Percent, as text. */
		public String taxRate;
		/** The tax of this line (priceRMB × count × taxRate %). */
		public BigDecimal taxRateAmount;
		/** The cart line it came from, or null (bought directly). */
		public String shoppingCartId;
		/** Whether the buyer has reviewed it. */
		public boolean commented;

		public BigDecimal totalPriceRMB() {
			return priceRMB.multiply(new BigDecimal(count));
		}
	}

	/** An order as the app's ProductOrder reads it. */
	public static JsonObject view(Order o) {
		JsonObject v = new JsonObject();
		v.addProperty("id", o.id);
		v.addProperty("orderNo", o.orderNo);
		v.addProperty("status", o.status);
		v.addProperty("price", Views.money(o.price));
		v.addProperty("weight", o.weight.toPlainString());
		v.addProperty("tariff", Views.money(o.tariff));
		v.addProperty("tariffShow", Views.money(o.tariffShow));
		v.addProperty("expressFee", Views.money(o.expressFee));
		v.addProperty("actualPriceRMB", Views.money(o.handPrice));
		v.addProperty("couponAmount", Views.money(o.couponAmount));
		v.addProperty("couponName", o.coupon == null ? null : o.coupon.kind.couponName);
		v.addProperty("totalPrice", Views.money(o.totalPrice));
		v.addProperty("totalPriceRMB", Views.money(o.totalPrice));
		v.addProperty("rate", o.rate);
		v.addProperty("consignee", o.consignee);
		v.addProperty("consigneePhone", o.consigneePhone);
		v.addProperty("userAddress", o.userAddress);
		v.addProperty("createTime", String.valueOf(o.createTime));
		v.addProperty("expireTime", String.valueOf(o.expireTime));
		v.addProperty("payType", o.payType);
		v.addProperty("deliveryType", DELIVERY);
		JsonArray lines = new JsonArray();
		for (Line l : o.lines) {
			JsonObject lv = line(l);
			lv.addProperty("orderNo", o.orderNo);
			lines.add(lv);
		}
		v.add("productList", lines);
		return v;
	}

	/** An order line as the app's Product (order item) and the preview's OrderProduct read it. */
	public static JsonObject line(Line l) {
		JsonObject v = new JsonObject();
		v.addProperty("id", l.id);
		v.addProperty("productId", l.product.id);
		v.addProperty("name", l.product.name);
		v.addProperty("productName", l.product.name);
		v.addProperty("standardId", l.sku.id);
		v.addProperty("standardInfo", standardInfo(l.sku));
		v.addProperty("thumbnail", l.product.thumbnail());
		v.addProperty("count", String.valueOf(l.count));
		v.addProperty("price", Views.plain(l.price));
		v.addProperty("totalPrice", Views.plain(l.price.multiply(new BigDecimal(l.count))));
		v.addProperty("priceRMB", Views.money(l.priceRMB));
		v.addProperty("totalPriceRMB", Views.money(l.totalPriceRMB()));
		v.addProperty("weight", l.product.weight);
		v.addProperty("taxRate", l.taxRate);
		v.addProperty("taxRateAmount", Views.money(l.taxRateAmount));
		v.addProperty("commented", Views.bool(l.commented));
		v.addProperty("status", l.product.status);
		return v;
	}

	/** The standard values of a combination, e.g. "Colour: Red; Size: M". */
	public static String standardInfo(Store.Sku sku) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < sku.values.size(); i++) {
			if (s.length() > 0) {
				s.append("; ");
			}
			s.append(i < sku.product.standards.size() ? sku.product.standards.get(i) + ": " : "").append(sku.values.get(i));
		}
		return s.toString();
	}
}
