// Stand-in for the shop's API server, which cannot be had here: a user's own lists (coupons, collects, messages, addresses).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The calls of a user's own lists: coupons by status (usable "1", used "0", expired "-1"), redeeming
 * a code and a coupon's description; collected products (20 a page, newest collect first); messages
 * with their read state (every user starts with the data file's "messages", and gets one more per
 * redeemed coupon); delivery addresses; and the region tree (provinces, cities, counties).
 */
public class MineApi {

	static final int COLLECT_PAGE = 20;
	static final int MESSAGE_PAGE = 10;

	private final Store store;
	private final State state;

	public MineApi(Store store) {
		this.store = store;
		this.state = store.area(State.class);
	}

	public void register(StubServer s) {
		s.get("api/user/coupons/{status}", this::coupons);
		s.post("api/user/coupon/{code}", this::redeem);
		s.get("api/user/coupon/desp/{couponId}", this::couponInfo);
		s.get("api/user/collects/20", this::collects);
		s.get("api/user/messages", this::messages);
		s.get("api/user/hasNotReadMessage", this::hasNotRead);
		s.get("api/user/message/{id}", this::message);
		s.put("api/user/message/readAll", this::readAll);
		s.put("api/user/message/{id}/status", this::read);
		s.get("api/user/deliveryAddresses", this::addresses);
		s.post("api/user/deliveryAddress", this::addAddress);
		s.put("api/user/deliveryAddress/{id}", this::updateAddress);
		s.delete("api/user/deliveryAddress/{id}", this::deleteAddress);
		s.get("api/city", this::provinces);
		s.get("api/city/{pid}", this::regions);
	}

	/** What this area keeps beside the Store, by user id. */
	public static class State {
		public final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
		public final Map<String, List<Address>> addresses = new HashMap<String, List<Address>>();
		/** Codes (upper-cased) each user has redeemed. */
		public final Map<String, Set<String>> redeemed = new HashMap<String, Set<String>>();

		/** A user's addresses, oldest first. */
		public List<Address> addressesOf(Store.User u) {
			List<Address> list = addresses.get(u.id);
			if (list == null) {
				list = new ArrayList<Address>();
				addresses.put(u.id, list);
			}
			return list;
		}
	}

	/** A message in a user's inbox; status "0" unread, "1" read. */
	public static class Message {
		public String id;
		public String title;
		public String summary;
		public String contentClient;
		public long createTime;
		public String status;
	}

	/** A delivery address. */
	public static class Address {
		public String id;
		public Store.City province;
		public Store.City city;
		public Store.City county;
		public String consignee;
		public String phone;
		public String email;
		/** The street part, as typed. */
		public String address;
	}

	// ---- coupons ----

	/** What a held coupon shows as: "-1" once its kind has expired while still unused. */
	private static String statusOf(Store.UserCoupon c, long now) {
		if ("1".equals(c.status) && c.kind.expiredDate <= now) {
			return "-1";
		}
		return c.status;
	}

	/** The user's coupons of one status, newest received first. */
	Object coupons(Request req) {
		Store.User u = req.requireUser();
		String status = req.var("status");
		if (!status.equals("1") && !status.equals("0") && !status.equals("-1")) {
			throw ApiError.bad("Wrong coupon status");
		}
		long now = System.currentTimeMillis();
		List<Store.UserCoupon> list = new ArrayList<Store.UserCoupon>();
		for (Store.UserCoupon c : u.coupons) {
			if (status.equals(statusOf(c, now))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Store.UserCoupon>() {
			@Override
			public int compare(Store.UserCoupon a, Store.UserCoupon b) {
				return HomeApi.compareCursor(b.receivedTime, b.id, a.receivedTime, a.id);
			}
		});
		JsonArray out = new JsonArray();
		for (Store.UserCoupon c : list) {
			out.add(coupon(c, now));
		}
		return out;
	}

	private static JsonObject coupon(Store.UserCoupon c, long now) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("couponId", c.kind.couponId);
		o.addProperty("couponName", c.kind.couponName);
		o.addProperty("amount", Views.plain(c.kind.amount));
		o.addProperty("expiredDate", String.valueOf(c.kind.expiredDate));
		String status = statusOf(c, now);
		// a used coupon always shows a date: the seeded ones have none, so their receiving time
		o.addProperty("usedDate", status.equals("0") ? String.valueOf(c.usedDate != 0 ? c.usedDate : c.receivedTime) : null);
		o.addProperty("status", status);
		return o;
	}

	/** Redeems a code (any case) once per user; the new coupon is usable, and a message tells of it. */
	Object redeem(Request req) {
		Store.User u = req.requireUser();
		String code = req.var("code").trim().toUpperCase(Locale.ROOT);
		Store.CouponKind kind = store.couponCodes.get(code);
		if (kind == null) {
			throw ApiError.bad("This coupon code does not exist");
		}
		long now = System.currentTimeMillis();
		if (kind.expiredDate <= now) {
			throw ApiError.bad("This coupon code has expired");
		}
		Set<String> used = state.redeemed.get(u.id);
		if (used == null) {
			used = new HashSet<String>();
			state.redeemed.put(u.id, used);
		}
		if (!used.add(code)) {
			throw ApiError.bad("You have already redeemed this code");
		}
		Store.UserCoupon c = new Store.UserCoupon();
		c.id = store.nextId();
		c.kind = kind;
		c.status = "1";
		c.receivedTime = now;
		u.coupons.add(c);
		addMessage(store, u, "Coupon received", "\"" + kind.couponName + "\" is in your coupons.",
				"<p>You redeemed the code <b>" + code + "</b>: \"" + kind.couponName + "\" is now in My coupons.</p>");
		return coupon(c, now);
	}

	/** The description of a kind of coupon (a plain string). */
	Object couponInfo(Request req) {
		req.requireUser();
		Store.CouponKind kind = store.couponKinds.get(req.var("couponId"));
		if (kind == null) {
			throw ApiError.bad("This coupon does not exist");
		}
		return kind.info;
	}

	// ---- collects ----

	/**
	 * The user's collected products, newest collect first, 20 a page; their actionTime is the
	 * collect time, the cursor the app sends back as timestamp with curId (the productId).
	 */
	Object collects(Request req) {
		Store.User u = req.requireUser();
		final Map<String, Long> times = u.collects;
		List<String> ids = new ArrayList<String>(times.keySet());
		Collections.sort(ids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return HomeApi.compareCursor(times.get(b), b, times.get(a), a);
			}
		});
		String timestamp = req.param("timestamp", null);
		boolean up = "up".equals(req.param("direct"));
		List<String> page = new ArrayList<String>();
		for (String id : ids) {
			boolean take = true;
			if (timestamp != null) {
				int c = HomeApi.compareCursor(times.get(id), id, HomeApi.time(timestamp), req.param("curId", ""));
				take = up ? c > 0 : c < 0;
			}
			if (take) {
				page.add(id);
			}
		}
		// newer ones: those nearest the cursor, so that nothing is skipped
		page = up ? page.subList(Math.max(0, page.size() - COLLECT_PAGE), page.size())
				: page.subList(0, Math.min(COLLECT_PAGE, page.size()));
		JsonArray out = new JsonArray();
		for (String id : page) {
			Store.Product p = store.products.get(id);
			if (p != null) {
				JsonObject o = Views.product(store, u, p);
				o.addProperty("actionTime", String.valueOf(times.get(id)));
				out.add(o);
			}
		}
		return out;
	}

	// ---- messages ----

	/** A user's messages, newest first; the first use gives the user the data file's "messages". */
	static List<Message> messagesOf(Store store, Store.User u) {
		State state = store.area(State.class);
		List<Message> list = state.messages.get(u.id);
		if (list == null) {
			list = new ArrayList<Message>();
			state.messages.put(u.id, list);
			JsonArray seed = store.seed.has("messages") ? store.seed.getAsJsonArray("messages") : new JsonArray();
			long now = System.currentTimeMillis();
			// the data file lists them newest first, an hour apart
			for (int i = seed.size() - 1; i >= 0; i--) {
				JsonObject o = seed.get(i).getAsJsonObject();
				Message m = new Message();
				m.id = store.nextId();
				m.title = o.get("title").getAsString();
				m.summary = o.get("summary").getAsString();
				m.contentClient = o.get("contentClient").getAsString();
				m.createTime = now - i * 3600000L;
				m.status = "0";
				list.add(0, m);
			}
		}
		return list;
	}

	/** Puts a new unread message at the top of a user's inbox (for any area that tells the user something). */
	public static Message addMessage(Store store, Store.User u, String title, String summary, String contentClient) {
		List<Message> list = messagesOf(store, u);
		Message m = new Message();
		m.id = store.nextId();
		m.title = title;
		m.summary = summary;
		m.contentClient = contentClient;
		m.createTime = Math.max(System.currentTimeMillis(), list.isEmpty() ? 0 : list.get(0).createTime);
		m.status = "0";
		list.add(0, m);
		return m;
	}

	private static JsonObject messageView(Message m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("title", m.title);
		o.addProperty("summary", m.summary);
		o.addProperty("contentClient", m.contentClient);
		o.addProperty("createTime", String.valueOf(m.createTime));
		o.addProperty("status", m.status);
		return o;
	}

	/**
	 * Ten messages a page, newest first (of one status when status is given). With timestamp and id:
	 * direct "up" gives the newer ones, anything else the older ones.
	 */
	Object messages(Request req) {
		Store.User u = req.requireUser();
		String status = req.param("status", null);
		String timestamp = req.param("timestamp", null);
		boolean up = "up".equals(req.param("direct"));
		List<Message> page = new ArrayList<Message>();
		for (Message m : messagesOf(store, u)) {
			boolean take = status == null || status.equals(m.status);
			if (take && timestamp != null) {
				int c = HomeApi.compareCursor(m.createTime, m.id, HomeApi.time(timestamp), req.param("id", ""));
				take = up ? c > 0 : c < 0;
			}
			if (take) {
				page.add(m);
			}
		}
		page = up ? page.subList(Math.max(0, page.size() - MESSAGE_PAGE), page.size())
				: page.subList(0, Math.min(MESSAGE_PAGE, page.size()));
		JsonArray out = new JsonArray();
		for (Message m : page) {
			out.add(messageView(m));
		}
		return out;
	}

	/** Whether any message is unread (a JSON boolean). */
	Object hasNotRead(Request req) {
		for (Message m : messagesOf(store, req.requireUser())) {
			if (!"1".equals(m.status)) {
				return true;
			}
		}
		return false;
	}

	private Message messageOf(Request req) {
		for (Message m : messagesOf(store, req.requireUser())) {
			if (m.id.equals(req.var("id"))) {
				return m;
			}
		}
		throw ApiError.bad("This message does not exist");
	}

	Object message(Request req) {
		return messageView(messageOf(req));
	}

	Object readAll(Request req) {
		for (Message m : messagesOf(store, req.requireUser())) {
			m.status = "1";
		}
		return null;
	}

	Object read(Request req) {
		Message m = messageOf(req);
		m.status = "1";
		return messageView(m);
	}

	// ---- addresses ----

	/** An address as the address screens and checkout read it; detailAddress is region and street. */
	public static JsonObject address(Address a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("consignee", a.consignee);
		o.addProperty("phone", a.phone);
		o.addProperty("email", a.email);
		o.addProperty("provinceId", a.province.id);
		o.addProperty("province", a.province.name);
		o.addProperty("cityId", a.city.id);
		o.addProperty("city", a.city.name);
		o.addProperty("countyId", a.county.id);
		o.addProperty("county", a.county.name);
		o.addProperty("address", a.address);
		o.addProperty("detailAddress", a.province.name + a.city.name + a.county.name + a.address);
		return o;
	}

	Object addresses(Request req) {
		JsonArray out = new JsonArray();
		for (Address a : state.addressesOf(req.requireUser())) {
			out.add(address(a));
		}
		return out;
	}

	private Address addressOf(Request req) {
		for (Address a : state.addressesOf(req.requireUser())) {
			if (a.id.equals(req.var("id"))) {
				return a;
			}
		}
		throw ApiError.bad("This address does not exist");
	}

	/** Reads and checks the fields (the region must be a province, one of its cities and one of that city's counties). */
	private void fill(Address a, Request req) {
		Store.City province = store.cities.get(req.param("provinceId", ""));
		Store.City city = store.cities.get(req.param("cityId", ""));
		Store.City county = store.cities.get(req.param("countyId", ""));
		if (province == null || province.parent != null || city == null || city.parent != province
				|| county == null || county.parent != city) {
			throw ApiError.bad("Please choose the province, city and county");
		}
		String consignee = req.need("consignee").trim();
		String phone = req.need("phone").trim();
		String street = req.need("address").trim();
		a.province = province;
		a.city = city;
		a.county = county;
		a.consignee = consignee;
		a.phone = phone;
		a.email = req.param("email", "").trim();
		a.address = street;
	}

	/** Adds an address; the answer is its id. */
	Object addAddress(Request req) {
		Store.User u = req.requireUser();
		Address a = new Address();
		fill(a, req);
		a.id = store.nextId();
		state.addressesOf(u).add(a);
		return a.id;
	}

	Object updateAddress(Request req) {
		Address a = addressOf(req);
		fill(a, req);
		return a.id;
	}

	Object deleteAddress(Request req) {
		Address a = addressOf(req);
		state.addressesOf(req.requireUser()).remove(a);
		return null;
	}

	// ---- regions ----

	private static JsonArray regionList(List<Store.City> list) {
		JsonArray out = new JsonArray();
		for (Store.City c : list) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("name", c.name);
			out.add(o);
		}
		return out;
	}

	Object provinces(Request req) {
		return regionList(store.provinces);
	}

	/** The cities of a province, or the counties of a city (none for a county). */
	Object regions(Request req) {
		Store.City parent = store.cities.get(req.var("pid"));
		if (parent == null) {
			throw ApiError.bad("This region does not exist");
		}
		return regionList(parent.children);
	}
}
