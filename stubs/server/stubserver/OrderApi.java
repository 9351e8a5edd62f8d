// Stand-in for the shop's API server, which cannot be had here: the buyer's orders after checkout, and the shop's back office.
package stubserver;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The calls on orders after checkout: the user's orders of one status, 20 a page, newest first;
 * cancelling an unpaid order and a refund of a paid one not yet shipped (both close it, which gives
 * its stock and coupon back; a refund also gives back what the balance paid); confirming receipt;
 * the logistics of an order, made from its state and the times of its moves; and reviewing a
 * received product, which adds the review to the product's comments and, once every product is
 * reviewed, completes the order.
 * <p>
 * Also the shop's back office, which the app never calls and only tests use: shipping a paid order
 * (POST shop/ship/&lt;orderNo&gt;) and setting how long an unpaid order waits for its payment
 * (POST shop/payDeadline/&lt;orderNo&gt; with expireTime, ms). And the customs tax page that the
 * bill and the checkout link to.
 */
public class OrderApi {

	static final int PAGE = 20;

	private final Store store;
	private final Orders orders;
	private final Tracks tracks;

	public OrderApi(Store store) {
		this.store = store;
		this.orders = store.area(Orders.class);
		this.tracks = store.area(Tracks.class);
	}

	public void register(StubServer s) {
		s.get("api/user/productOrders/20", this::list);
		s.put("api/user/productOrder/{orderNo}/cancel", this::cancel);
		s.post("api/user/productOrder/applyRefund", this::applyRefund);
		s.put("api/user/productOrder/{orderNo}/confirmReceipt", this::confirmReceipt);
		s.get("api/user/logistics/shop", this::logistics);
		s.post("api/user/productOrder/comments", this::comment);
		s.post("shop/ship/{orderNo}", this::ship);
		s.post("shop/payDeadline/{orderNo}", this::payDeadline);
		s.get("Clearance-Tariff.html", this::tariffPage);
	}

	/** The times of an order's moves after checkout that the order model does not keep, by orderNo. */
	public static class Tracks {
		public final Map<String, Track> byOrder = new HashMap<String, Track>();

		Track of(Orders.Order o) {
			Track t = byOrder.get(o.orderNo);
			if (t == null) {
				t = new Track();
				byOrder.put(o.orderNo, t);
			}
			return t;
		}
	}

	/** When an order was cancelled, refunded, shipped (and its package number) and received; 0 for not yet. */
	public static class Track {
		public long cancelTime;
		public long refundTime;
		public long shipTime;
		public String packageNo;
		public long receiveTime;
	}

	// ---- the buyer's calls ----

	/**
	 * The user's orders, newest first, of one status when state is given. With timestamp and curId,
	 * direct "up" gives the orders newer than that cursor, anything else the older ones.
	 */
	Object list(Request req) {
		Store.User u = req.requireUser();
		orders.expire(System.currentTimeMillis());
		String state = req.param("state", null);
		String timestamp = req.param("timestamp", null);
		boolean up = "up".equals(req.param("direct"));
		JsonArray out = new JsonArray();
		for (Orders.Order o : orders.list(u)) {
			if (state != null && !state.equals(o.status)) {
				continue;
			}
			if (timestamp != null) {
				int c = HomeApi.compareCursor(o.createTime, o.id, HomeApi.time(timestamp), req.param("curId", ""));
				if (up ? c <= 0 : c >= 0) {
					continue;
				}
			}
			if (out.size() < PAGE) {
				out.add(Orders.view(o));
			}
		}
		return out;
	}

	/** Cancels an unpaid order: it closes, and its stock and coupon are given back. */
	Object cancel(Request req) {
		Store.User u = req.requireUser();
		long now = System.currentTimeMillis();
		orders.expire(now);
		Orders.Order o = orders.of(u, req.var("orderNo"));
		if (Orders.CLOSED.equals(o.status)) {
			throw ApiError.bad("This order is already closed");
		}
		if (!Orders.UNPAID.equals(o.status)) {
			throw ApiError.bad("This order is paid and can no longer be cancelled");
		}
		orders.close(o);
		tracks.of(o).cancelTime = now;
		return Orders.view(o);
	}

	/**
	 * Refunds a paid order that is not shipped yet (orderNo): what the balance paid goes back to it,
	 * the order closes with its stock and coupon given back, and shows as refunded.
	 */
	Object applyRefund(Request req) {
		Store.User u = req.requireUser();
		Orders.Order o = orders.of(u, req.need("orderNo"));
		if (!Orders.PAID.equals(o.status)) {
			throw ApiError.bad("Only a paid order that is not shipped yet can be refunded");
		}
		if (Orders.PAY_BALANCE.equals(o.payType)) {
			u.balance = u.balance.add(o.totalPrice);
		}
		orders.close(o);
		o.status = Orders.REFUNDED;
		tracks.of(o).refundTime = System.currentTimeMillis();
		return Orders.view(o);
	}

	/** The buyer has the goods of a shipped order: its products may now be reviewed. */
	Object confirmReceipt(Request req) {
		Store.User u = req.requireUser();
		Orders.Order o = orders.of(u, req.var("orderNo"));
		if (!Orders.SHIPPED.equals(o.status)) {
			throw ApiError.bad(Orders.RECEIVED.equals(o.status) || Orders.DONE.equals(o.status)
					? "The receipt of this order is already confirmed" : "This order is not shipped yet");
		}
		o.status = Orders.RECEIVED;
		tracks.of(o).receiveTime = System.currentTimeMillis();
		return Orders.view(o);
	}

	/**
	 * An order's logistics (orderNo): list, its moves so far, newest first ({info, timestamp}, ms);
	 * packageNo once shipped, else ""; step, how many of the five stages (ordered overseas, transit
	 * warehouse, air transport, customs, domestic delivery) it has reached: paid 1, shipped 2,
	 * received 5.
	 */
	Object logistics(Request req) {
		Store.User u = req.requireUser();
		orders.expire(System.currentTimeMillis());
		Orders.Order o = orders.of(u, req.need("orderNo"));
		Track t = tracks.of(o);
		JsonArray list = new JsonArray();
		if (t.receiveTime > 0) {
			list.add(move("Signed for by " + o.consignee + ", receipt confirmed", t.receiveTime));
		}
		if (t.shipTime > 0) {
			list.add(move("Shipped from the overseas warehouse, package " + t.packageNo, t.shipTime));
		}
		if (t.refundTime > 0) {
			list.add(move("Refunded ¥" + Views.money(o.totalPrice) + ", the order is closed", t.refundTime));
		}
		if (o.payTime > 0) {
			list.add(move("Paid (" + o.payType + "), the shop is buying your goods overseas", o.payTime));
		}
		if (t.cancelTime > 0) {
			list.add(move("Cancelled by the buyer", t.cancelTime));
		} else if (Orders.CLOSED.equals(o.status) && o.payTime == 0) {
			list.add(move("Not paid in time, the order is closed", o.expireTime));
		}
		list.add(move("Order placed", o.createTime));
		JsonObject out = new JsonObject();
		out.add("list", list);
		out.addProperty("packageNo", t.packageNo == null ? "" : t.packageNo);
		out.addProperty("step", t.receiveTime > 0 ? 5 : t.shipTime > 0 ? 2 : o.payTime > 0 && t.refundTime == 0 ? 1 : 0);
		return out;
	}

	private static JsonObject move(String info, long time) {
		JsonObject m = new JsonObject();
		m.addProperty("info", info);
		m.addProperty("timestamp", String.valueOf(time));
		return m;
	}

	/**
	 * Reviews one product of a received order (orderNo, productId, standardId, content, ranking
	 * 1..5, photo1..photo5 as uploaded): the review joins the product's comments, the product shows
	 * as reviewed in the order, and the order is done once all its products are.
	 */
	Object comment(Request req) {
		Store.User u = req.requireUser();
		Orders.Order o = orders.of(u, req.need("orderNo"));
		if (!Orders.RECEIVED.equals(o.status)) {
			throw ApiError.bad("Only the products of a received order can be reviewed");
		}
		Orders.Line line = null;
		for (Orders.Line l : o.lines) {
			if (l.product.id.equals(req.param("productId")) && l.sku.id.equals(req.param("standardId")) && !l.commented) {
				line = l;
			}
		}
		if (line == null) {
			throw ApiError.bad("This product is already reviewed");
		}
		String content = req.param("content", "").trim();
		if (content.length() == 0) {
			throw ApiError.bad("Please write your review");
		}
		int ranking;
		try {
			ranking = Integer.parseInt(req.param("ranking", "").trim());
		} catch (NumberFormatException e) {
			ranking = 0;
		}
		if (ranking < 1 || ranking > 5) {
			throw ApiError.bad("Please rate the product from 1 to 5 stars");
		}
		Store.Comment c = new Store.Comment();
		c.id = store.nextId();
		c.productId = line.product.id;
		c.userId = u.id;
		c.nickName = u.nickName;
		c.userPhoto = u.photo;
		c.content = content;
		c.ranking = ranking;
		c.createTime = System.currentTimeMillis();
		c.orderTime = o.createTime;
		c.standardInfo = Orders.standardInfo(line.sku);
		for (int i = 1; i <= 5; i++) {
			String photo = req.param("photo" + i, null);
			if (photo != null) {
				c.photos.add(photo);
			}
		}
		line.product.comments.add(c);
		line.commented = true;
		boolean all = true;
		for (Orders.Line l : o.lines) {
			all = all && l.commented;
		}
		if (all) {
			o.status = Orders.DONE;
		}
		return Views.comment(c, u);
	}

	// ---- the shop's back office (used by tests only) ----

	/** The shop ships a paid order: it shows as shipped, with a package number to track. */
	Object ship(Request req) {
		Orders.Order o = orderOf(req.var("orderNo"));
		if (!Orders.PAID.equals(o.status)) {
			throw ApiError.bad("Only a paid order that is not shipped yet can be shipped");
		}
		Track t = tracks.of(o);
		t.shipTime = System.currentTimeMillis();
		t.packageNo = "MV" + o.orderNo;
		o.status = Orders.SHIPPED;
		return Orders.view(o);
	}

	/** The shop sets until when an unpaid order waits for its payment (expireTime, ms). */
	Object payDeadline(Request req) {
		Orders.Order o = orderOf(req.var("orderNo"));
		if (!Orders.UNPAID.equals(o.status)) {
			throw ApiError.bad("Only an unpaid order waits for its payment");
		}
		o.expireTime = HomeApi.time(req.need("expireTime"));
		return Orders.view(o);
	}

	private Orders.Order orderOf(String orderNo) {
		Orders.Order o = orders.find(orderNo);
		if (o == null) {
			throw ApiError.bad("This order does not exist");
		}
		return o;
	}

	// ---- pages ----

	/** The customs tax page: the rule the stand-in prices orders with (data.json's orderRules). */
	Object tariffPage(Request req) {
		String free = store.seed.getAsJsonObject("orderRules").get("tariffFreeUnder").getAsString();
		return SiteApi.page("Customs tax", "<p>Each product is taxed at its own rate. When the tax of an order is under ¥"
				+ free + " it is waived; from ¥" + free + " the whole tax is charged.</p>");
	}
}
