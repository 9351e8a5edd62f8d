// Stand-in for the shop's API server, which cannot be had here: its state, kept in memory for the run.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The shop's state for one run, seeded from data.json: catalogue (categories, products with their
 * standards and stock, comments), home content, cities, pay methods, coupons, the app version,
 * users with their carts, collects, coupons and devices, plus sign-in tokens, verification codes and
 * one-time grants. Every handler runs while holding this object's lock.
 * <p>
 * Areas that need more state keep it in their own class, got with {@link #area(Class)}; seed
 * sections this class does not read stay available in {@link #seed}.
 */
public class Store {

	/** The whole data.json, for sections other areas read themselves. */
	public final JsonObject seed;
	/** Where the SMS outbox, uploads and app logs go. */
	public final File stateDir;

	public final List<Category> categories = new ArrayList<Category>();
	/** Products by productId, in data-file order. */
	public final Map<String, Product> products = new LinkedHashMap<String, Product>();
	/** Standard combinations (SKUs) by their id, the standardId the app sends. */
	public final Map<String, Sku> skus = new LinkedHashMap<String, Sku>();
	public final List<CarouselItem> carousel = new ArrayList<CarouselItem>();
	public final List<String> hotKeys = new ArrayList<String>();
	/** Top-level cities (provinces); each holds its children. */
	public final List<City> provinces = new ArrayList<City>();
	public final Map<String, City> cities = new LinkedHashMap<String, City>();
	public final List<PayMethod> payMethods = new ArrayList<PayMethod>();
	/** Coupon kinds by couponId. */
	public final Map<String, CouponKind> couponKinds = new LinkedHashMap<String, CouponKind>();
	/** Redeemable codes (as typed, upper-cased) to the coupon kind they give. */
	public final Map<String, CouponKind> couponCodes = new LinkedHashMap<String, CouponKind>();
	public JsonObject version;
	public JsonObject invite;
	/** Users by id. */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Devices by "imei|deviceToken". */
	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	/** Feedback as sent, oldest first: user (id, or null for a guest), content, contactQQ, contact. */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, SentCode> codes = new HashMap<String, SentCode>();
	private final Map<String, Grant> grants = new HashMap<String, Grant>();
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
	private final SecureRandom random = new SecureRandom();
	private long lastId = 1000000;
	private int uploadCount;
	private int logCount;

	private Store(JsonObject seed, File stateDir) {
		this.seed = seed;
		this.stateDir = stateDir;
	}

	/** Reads data.json and prepares stateDir (no request log, an empty outbox, empty uploads and app-logs folders, no devices or feedback). */
	public static Store load(File dataFile, File stateDir) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(dataFile), StubServer.UTF8);
		JsonObject seed;
		try {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		stateDir.mkdirs();
		new File(stateDir, "requests.log").delete();
		new File(stateDir, "sms-outbox.txt").delete();
		new File(stateDir, "sms-outbox.txt").createNewFile();
		clear(new File(stateDir, "uploads"));
		clear(new File(stateDir, "app-logs"));
		new File(stateDir, "devices.json").delete();
		new File(stateDir, "feedback.json").delete();
		Store store = new Store(seed, stateDir);
		store.read();
		return store;
	}

	private static void clear(File dir) {
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void read() {
		for (JsonElement e : array(seed, "categories")) {
			JsonObject o = e.getAsJsonObject();
			Category c = new Category();
			c.id = str(o, "id");
			c.name = str(o, "name");
			categories.add(c);
		}
		for (JsonElement e : array(seed, "products")) {
			JsonObject o = e.getAsJsonObject();
			Product p = new Product();
			p.id = str(o, "productId");
			p.categoryId = str(o, "categoryId");
			p.name = str(o, "name");
			p.provide = str(o, "provide");
			p.provider = str(o, "provider");
			p.provideType = str(o, "provideType");
			p.hot = str(o, "hot");
			p.status = str(o, "status");
			p.summary = str(o, "summary");
			p.taxRate = str(o, "taxRate");
			p.weight = str(o, "weight");
			p.sourcePrice = str(o, "sourcePrice");
			p.limitNum = o.has("limitNum") ? o.get("limitNum").getAsInt() : 0;
			p.actionTime = o.get("actionTime").getAsLong();
			for (JsonElement i : array(o, "images")) {
				p.images.add(i.getAsString());
			}
			for (JsonElement l : array(o, "labels")) {
				Label label = new Label();
				label.icon = str(l.getAsJsonObject(), "icon");
				label.name = str(l.getAsJsonObject(), "name");
				p.labels.add(label);
			}
			if (o.has("baseInfo")) {
				for (Map.Entry<String, JsonElement> b : o.getAsJsonObject("baseInfo").entrySet()) {
					p.baseInfo.put(b.getKey(), b.getValue().getAsString());
				}
			}
			for (JsonElement s : array(o, "standards")) {
				p.standards.add(s.getAsString());
			}
			for (String s : p.standards) {
				List<String> values = new ArrayList<String>();
				for (JsonElement v : o.getAsJsonObject("standardValues").getAsJsonArray(s)) {
					values.add(v.getAsString());
				}
				p.standardValues.put(s, values);
			}
			for (JsonElement s : array(o, "skus")) {
				JsonObject so = s.getAsJsonObject();
				Sku sku = new Sku();
				sku.id = str(so, "id");
				sku.product = p;
				for (JsonElement v : so.getAsJsonArray("values")) {
					sku.values.add(v.getAsString());
				}
				sku.inStoreNum = so.get("inStoreNum").getAsInt();
				sku.price = new BigDecimal(str(so, "price"));
				sku.priceRMB = new BigDecimal(str(so, "priceRMB"));
				p.skus.put(sku.key(), sku);
				skus.put(sku.id, sku);
			}
			for (JsonElement u : array(o, "likedBy")) {
				p.likedBy.add(u.getAsString());
			}
			products.put(p.id, p);
		}
		for (JsonElement e : array(seed, "comments")) {
			JsonObject o = e.getAsJsonObject();
			Comment c = new Comment();
			c.id = str(o, "id");
			c.productId = str(o, "productId");
			c.userId = str(o, "userId");
			c.nickName = str(o, "nickName");
			c.userPhoto = str(o, "userPhoto");
			c.content = str(o, "content");
			c.ranking = o.get("ranking").getAsInt();
			c.createTime = o.get("createTime").getAsLong();
			c.orderTime = o.has("orderTime") ? o.get("orderTime").getAsLong() : 0;
			c.standardInfo = str(o, "standardInfo");
			c.reply = str(o, "reply");
			for (JsonElement i : array(o, "photos")) {
				c.photos.add(i.getAsString());
			}
			for (JsonElement i : array(o, "supportedBy")) {
				c.supportedBy.add(i.getAsString());
			}
			products.get(c.productId).comments.add(c);
		}
		for (JsonElement e : array(seed, "carousel")) {
			JsonObject o = e.getAsJsonObject();
			CarouselItem c = new CarouselItem();
			c.id = str(o, "id");
			c.image = str(o, "image");
			c.type = str(o, "type");
			c.value = str(o, "value");
			carousel.add(c);
		}
		for (JsonElement e : array(seed, "hotKeys")) {
			hotKeys.add(e.getAsString());
		}
		for (JsonElement e : array(seed, "cities")) {
			provinces.add(readCity(e.getAsJsonObject(), null));
		}
		for (JsonElement e : array(seed, "payMethods")) {
			JsonObject o = e.getAsJsonObject();
			PayMethod m = new PayMethod();
			m.name = str(o, "name");
			m.icon = str(o, "icon");
			m.summary = str(o, "summary");
			payMethods.add(m);
		}
		for (JsonElement e : array(seed, "coupons")) {
			JsonObject o = e.getAsJsonObject();
			CouponKind k = new CouponKind();
			k.couponId = str(o, "couponId");
			k.couponName = str(o, "couponName");
			k.amount = new BigDecimal(str(o, "amount"));
			k.minAmount = o.has("minAmount") ? new BigDecimal(str(o, "minAmount")) : BigDecimal.ZERO;
			k.expiredDate = o.get("expiredDate").getAsLong();
			k.info = str(o, "info");
			for (JsonElement c : array(o, "codes")) {
				couponCodes.put(c.getAsString().toUpperCase(), k);
			}
			couponKinds.put(k.couponId, k);
		}
		version = seed.has("version") ? seed.getAsJsonObject("version") : new JsonObject();
		invite = seed.has("invite") ? seed.getAsJsonObject("invite") : new JsonObject();
		for (JsonElement e : array(seed, "users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = str(o, "id");
			u.phone = str(o, "phone");
			u.password = str(o, "password");
			u.payPassword = str(o, "payPassword");
			u.nickName = str(o, "nickName");
			u.photo = str(o, "photo");
			u.balance = new BigDecimal(o.has("balance") ? str(o, "balance") : "0");
			u.realName = str(o, "realName");
			u.idCardNo = str(o, "idCardNo");
			u.realNameVerified = o.has("realNameVerified") && o.get("realNameVerified").getAsBoolean();
			u.registerTime = o.has("registerTime") ? o.get("registerTime").getAsLong() : System.currentTimeMillis();
			for (JsonElement c : array(o, "coupons")) {
				JsonObject co = c.getAsJsonObject();
				UserCoupon uc = new UserCoupon();
				uc.id = str(co, "id");
				uc.kind = couponKinds.get(str(co, "couponId"));
				uc.status = str(co, "status");
				uc.receivedTime = u.registerTime;
				u.coupons.add(uc);
			}
			for (JsonElement c : array(o, "collects")) {
				u.collects.put(c.getAsString(), u.registerTime);
			}
			users.put(u.id, u);
		}
	}

	private City readCity(JsonObject o, City parent) {
		City c = new City();
		c.id = str(o, "id");
		c.name = str(o, "name");
		c.parent = parent;
		cities.put(c.id, c);
		for (JsonElement e : array(o, "children")) {
			c.children.add(readCity(e.getAsJsonObject(), c));
		}
		return c;
	}

	private static JsonArray array(JsonObject o, String name) {
		return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
	}

	/** A member as text, or null when absent or JSON null. */
	static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	// ---- ids, users and tokens ----

	/** A new id, unique in this run (numeric text). */
	public String nextId() {
		return String.valueOf(++lastId);
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User userByToken(String token) {
		if (token == null) {
			return null;
		}
		String id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	/** Signs a user in: a new access token (older ones stay valid). */
	public String newToken(User user) {
		String token = randomHex(16);
		tokens.put(token, user.id);
		return token;
	}

	/** Ends every session of a user (after a password change by reset). */
	public void dropTokens(User user) {
		tokens.values().removeIf(id -> id.equals(user.id));
	}

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	// ---- verification codes (the SMS gateway's stand-in is the outbox file) ----

	/**
	 * Makes a new random 6-digit code for this phone and business name (replacing an older one) and
	 * writes "phone business/type code" as one line to stateDir/sms-outbox.txt.
	 */
	public String sendCode(String phone, String businessName, String type) throws IOException {
		String code = String.format("%06d", random.nextInt(1000000));
		SentCode sent = new SentCode();
		sent.code = code;
		sent.time = System.currentTimeMillis();
		codes.put(phone + "|" + businessName, sent);
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(stateDir, "sms-outbox.txt"), true), StubServer.UTF8);
		try {
			out.write(phone + " " + businessName + "/" + (type == null || type.length() == 0 ? "sms" : type) + " " + code + "\n");
		} finally {
			out.close();
		}
		return code;
	}

	/** Codes stay usable this long after they are sent. */
	public static final long CODE_LIFETIME = 30 * 60 * 1000L;

	/**
	 * Checks and uses up the code last sent to this phone for this business name; a wrong, unknown
	 * or old code is a "400001" error.
	 */
	public void useCode(String phone, String businessName, String code) {
		SentCode sent = codes.get(phone + "|" + businessName);
		if (sent == null || code == null || !sent.code.equals(code.trim())) {
			throw ApiError.bad("Wrong verification code");
		}
		if (System.currentTimeMillis() - sent.time > CODE_LIFETIME) {
			throw ApiError.bad("The verification code has expired, please get a new one");
		}
		codes.remove(phone + "|" + businessName);
	}

	// ---- one-time grants (the accessTokenTemp of multi-step flows) ----

	/** Issues a one-time token for the next step of a flow. */
	public String grant(Grant grant) {
		String token = randomHex(12);
		grant.time = System.currentTimeMillis();
		grants.put(token, grant);
		return token;
	}

	/** The grant for this token and purpose, else a "400001" error; it stays until {@link #endGrant}. */
	public Grant grantOf(String token, String purpose) {
		Grant g = token == null ? null : grants.get(token);
		if (g == null || !g.purpose.equals(purpose) || System.currentTimeMillis() - g.time > CODE_LIFETIME) {
			throw ApiError.bad("This step has expired, please start again");
		}
		return g;
	}

	/** Uses up a one-time token once its step is done. */
	public void endGrant(String token) {
		grants.remove(token);
	}

	// ---- files in stateDir ----

	/** Keeps an uploaded file in stateDir/uploads and returns its stored name. */
	public String saveUpload(String fileName, byte[] data) throws IOException {
		String clean = fileName == null ? "upload.bin" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String name = (++uploadCount) + "-" + clean;
		FileOutputStream out = new FileOutputStream(new File(new File(stateDir, "uploads"), name));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return name;
	}

	/** Keeps one analytics upload as stateDir/app-logs/<n>.json and returns n. */
	public int saveAppLog(String json) throws IOException {
		int n = ++logCount;
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(new File(stateDir, "app-logs"), n + ".json")), StubServer.UTF8);
		try {
			out.write(json);
		} finally {
			out.close();
		}
		return n;
	}

	/** Keeps what the app sent (devices.json, feedback.json) in stateDir as JSON, for reading back. */
	public void save(String name, Object value) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(stateDir, name)), StubServer.UTF8);
		try {
			StubServer.GSON.toJson(value, out);
		} finally {
			out.close();
		}
	}

	/** The state object of another area, made on first use with its no-argument constructor. */
	@SuppressWarnings("unchecked")
	public <T> T area(Class<T> type) {
		Object o = areas.get(type);
		if (o == null) {
			try {
				o = type.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			areas.put(type, o);
		}
		return (T) o;
	}

	// ---- the state model ----

	/** A category (home tab). */
	public static class Category {
		public String id;
		public String name;
	}

	/** A product with its standards, combinations (stock and prices) and comments. */
	public static class Product {
		public String id;
		public String categoryId;
		public String name;
		/** "1" USA (dollars), "2" Japan (yen). */
		public String provide;
		public String provider;
		public String provideType;
		/** "0" hides the recommended badge. */
		public String hot;
		/** "1" on sale; anything else is off the shelves. */
		public String status;
		public String summary;
		/** Percent, as text. */
		public String taxRate;
		/** Kilograms, as text. */
		public String weight;
		/** Original price in the provider's currency. */
		public String sourcePrice;
		/** Most a user may buy at once; 0 for no limit. */
		public int limitNum;
		/** Listing time in ms; lists are newest first. */
		public long actionTime;
		public final List<String> images = new ArrayList<String>();
		public final List<Label> labels = new ArrayList<Label>();
		public final Map<String, String> baseInfo = new LinkedHashMap<String, String>();
		/** Standard names in order, e.g. ["Colour","Size"]. */
		public final List<String> standards = new ArrayList<String>();
		public final Map<String, List<String>> standardValues = new LinkedHashMap<String, List<String>>();
		/** Combinations by their values joined with "," in standards order. */
		public final Map<String, Sku> skus = new LinkedHashMap<String, Sku>();
		public final List<Comment> comments = new ArrayList<Comment>();
		public final Set<String> likedBy = new LinkedHashSet<String>();

		public Sku cheapest() {
			Sku best = null;
			for (Sku s : skus.values()) {
				if (best == null || s.priceRMB.compareTo(best.priceRMB) < 0) {
					best = s;
				}
			}
			return best;
		}

		public boolean soldOut() {
			for (Sku s : skus.values()) {
				if (s.inStoreNum > 0) {
					return false;
				}
			}
			return true;
		}

		public boolean onSale() {
			return "1".equals(status);
		}

		/** The first picture, or null. */
		public String thumbnail() {
			return images.isEmpty() ? null : images.get(0);
		}
	}

	/** One combination of standard values: its stock and prices. */
	public static class Sku {
		public String id;
		public Product product;
		public final List<String> values = new ArrayList<String>();
		public int inStoreNum;
		/** Price in the provider's currency. */
		public BigDecimal price;
		public BigDecimal priceRMB;

		/** The values joined with ",", as the app looks combinations up. */
		public String key() {
			StringBuilder s = new StringBuilder();
			for (String v : values) {
				if (s.length() > 0) {
					s.append(',');
				}
				s.append(v);
			}
			return s.toString();
		}
	}

	/** A product label (icon and text). */
	public static class Label {
		public String icon;
		public String name;
	}

	/** A product comment; ranking 1..5. */
	public static class Comment {
		public String id;
		public String productId;
		/** The author's user id when the author is a user of this shop, else null. */
		public String userId;
		public String nickName;
		public String userPhoto;
		public String content;
		public int ranking;
		public long createTime;
		public long orderTime;
		public String standardInfo;
		public String reply;
		public final List<String> photos = new ArrayList<String>();
		/** Users who marked it useful. */
		public final Set<String> supportedBy = new LinkedHashSet<String>();
	}

	/** A home carousel picture; type "1" (web address), "2" (product id) or "3" (category id) says what value is. */
	public static class CarouselItem {
		public String id;
		public String image;
		public String type;
		public String value;
	}

	/** A province, city or county. */
	public static class City {
		public String id;
		public String name;
		public City parent;
		public final List<City> children = new ArrayList<City>();
	}

	/** A way to pay (top-up or third-party order payment). */
	public static class PayMethod {
		public String name;
		public String icon;
		public String summary;
	}

	/** A kind of coupon (the codes that redeem it are in {@link Store#couponCodes}). */
	public static class CouponKind {
		public String couponId;
		public String couponName;
		public BigDecimal amount;
		/** Order total it needs; zero for none. */
		public BigDecimal minAmount;
		public long expiredDate;
		public String info;
	}

	/** A coupon a user holds; status "1" usable, "0" used ("-1" is left to the coupon calls). */
	public static class UserCoupon {
		public String id;
		public CouponKind kind;
		public String status;
		public long receivedTime;
		public long usedDate;
	}

	/** One line of a user's cart. */
	public static class CartLine {
		public String id;
		public String productId;
		public String standardId;
		public int count;
		public long createTime;
		public long actionTime;
	}

	/** A user account with everything it owns. */
	public static class User {
		public String id;
		public String phone;
		public String password;
		/** Null until set. */
		public String payPassword;
		public String nickName;
		public String photo;
		public BigDecimal balance = BigDecimal.ZERO;
		public String realName;
		public String idCardNo;
		public String idCardImage1;
		public String idCardImage2;
		public boolean realNameVerified;
		public long registerTime;
		public boolean pushPromotion = true;
		public boolean pushOrderInfo = true;
		public final List<CartLine> cart = new ArrayList<CartLine>();
		/** Collected productIds to the time they were collected, oldest first. */
		public final Map<String, Long> collects = new LinkedHashMap<String, Long>();
		public final List<UserCoupon> coupons = new ArrayList<UserCoupon>();

		/** Usable coupons that have not expired. */
		public int usableCouponCount() {
			int n = 0;
			long now = System.currentTimeMillis();
			for (UserCoupon c : coupons) {
				if ("1".equals(c.status) && c.kind.expiredDate > now) {
					n++;
				}
			}
			return n;
		}

		/** Number of lines in the cart (what the app shows as the cart count). */
		public int cartTotal() {
			return cart.size();
		}
	}

	/** A registered device (for push): what it sent, and its user when registered signed in. */
	public static class Device {
		public String userId;
		public final Map<String, String> info = new LinkedHashMap<String, String>();
	}

	/** A code sent by SMS. */
	private static class SentCode {
		String code;
		long time;
	}

	/** What a one-time token allows: purpose (business name), and the phone/user/data it carries. */
	public static class Grant {
		public String purpose;
		public String phone;
		public String userId;
		public final Map<String, String> data = new HashMap<String, String>();
		long time;

		public Grant(String purpose) {
			this.purpose = purpose;
		}
	}
}
