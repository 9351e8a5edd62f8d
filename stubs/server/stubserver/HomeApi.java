// Stand-in for the shop's API server, which cannot be had here: home, catalogue and product calls.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Home and catalogue calls: categories, product lists and search (40 a page, newest first, paged by
 * timestamp/curProductId and direct), carousel, hot words, suggestions, product detail, standards,
 * comments and their statistics, share link, comment support, collect, and adding to the
 * cart (one line, or the local cart uploaded at login) with the cart count.
 */
public class HomeApi {

	static final int PAGE = 40;
	static final int COMMENT_PAGE = 10;

	private final Store store;

	public HomeApi(Store store) {
		this.store = store;
	}

	public void register(StubServer s) {
		s.get("api/categorys", this::categories);
		s.get("api/products/40", this::products);
		s.get("global/carousel", this::carousel);
		s.get("api/products/search/40", this::search);
		s.get("api/products/hotkeys", this::hotKeys);
		s.get("api/products/suggestName", this::suggestName);
		s.get("api/product/{id}", this::product);
		s.get("api/product/{id}/standards", this::standards);
		s.get("api/product/share/{id}", this::share);
		s.get("api/comment/statistic/{id}", this::commentStatistic);
		s.get("api/comments/product/10/{id}", this::comments);
		s.post("api/user/comment/supportCount/{id}/{productId}", this::support);
		s.delete("api/user/comment/supportCount/{id}/{productId}", this::unsupport);
		s.post("api/user/collect", this::collect);
		s.delete("api/user/collect", this::uncollect);
		s.post("api/user/shoppingCart", this::addToCart);
		s.post("api/user/shoppingCarts", this::uploadCart);
		s.get("api/user/shoppingCarts/total", this::cartTotal);
	}

	// ---- lists ----

	Object categories(Request req) {
		JsonArray list = new JsonArray();
		for (Store.Category c : store.categories) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("name", c.name);
			list.add(o);
		}
		return list;
	}

	Object products(Request req) {
		String categoryId = req.param("categoryId", null);
		List<Store.Product> found = new ArrayList<Store.Product>();
		for (Store.Product p : listed(req.param("provide", null))) {
			if (categoryId == null || categoryId.equals(p.categoryId)) {
				found.add(p);
			}
		}
		return render(req, page(found, req));
	}

	Object search(Request req) {
		String name = req.param("name", "").trim().toLowerCase(Locale.ROOT);
		List<Store.Product> found = new ArrayList<Store.Product>();
		for (Store.Product p : listed(req.param("provide", null))) {
			if (matches(p, name)) {
				found.add(p);
			}
		}
		return render(req, page(found, req));
	}

	private boolean matches(Store.Product p, String words) {
		if (words.length() == 0) {
			return false;
		}
		String category = "";
		for (Store.Category c : store.categories) {
			if (c.id.equals(p.categoryId)) {
				category = c.name;
			}
		}
		String text = (p.name + " " + category + " " + p.provider).toLowerCase(Locale.ROOT);
		for (String w : words.split("\\s+")) {
			if (!text.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** Products on sale (of one provider when provide is given), newest first. */
	private List<Store.Product> listed(String provide) {
		List<Store.Product> list = new ArrayList<Store.Product>();
		for (Store.Product p : store.products.values()) {
			if (p.onSale() && (provide == null || provide.equals(p.provide))) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Store.Product>() {
			@Override
			public int compare(Store.Product a, Store.Product b) {
				return compareCursor(b.actionTime, b.id, a.actionTime, a.id);
			}
		});
		return list;
	}

	/**
	 * One page of a newest-first list. Without timestamp: the first page. With timestamp and
	 * curProductId: direct "up" gives the items newer than that cursor, anything else the older ones.
	 */
	private List<Store.Product> page(List<Store.Product> sorted, Request req) {
		String timestamp = req.param("timestamp", null);
		List<Store.Product> out = new ArrayList<Store.Product>();
		if (timestamp == null) {
			for (Store.Product p : sorted) {
				if (out.size() < PAGE) {
					out.add(p);
				}
			}
			return out;
		}
		long t = time(timestamp);
		String curId = req.param("curProductId", "");
		boolean up = "up".equals(req.param("direct"));
		for (Store.Product p : sorted) {
			int c = compareCursor(p.actionTime, p.id, t, curId);
			if ((up ? c > 0 : c < 0) && out.size() < PAGE) {
				out.add(p);
			}
		}
		return out;
	}

	private JsonArray render(Request req, List<Store.Product> list) {
		JsonArray out = new JsonArray();
		for (Store.Product p : list) {
			out.add(Views.product(store, req.user(), p));
		}
		return out;
	}

	/** A timestamp parameter (ms), else a "400001" error. */
	static long time(String timestamp) {
		try {
			return Long.parseLong(timestamp.trim());
		} catch (NumberFormatException e) {
			throw ApiError.bad("Wrong timestamp");
		}
	}

	/** Orders (time, id) pairs: positive when the first is newer. Ids compare as numbers when they are. */
	static int compareCursor(long timeA, String idA, long timeB, String idB) {
		if (timeA != timeB) {
			return timeA > timeB ? 1 : -1;
		}
		try {
			return Long.compare(Long.parseLong(idA), Long.parseLong(idB));
		} catch (NumberFormatException e) {
			return idA.compareTo(idB);
		}
	}

	Object carousel(Request req) {
		JsonArray list = new JsonArray();
		for (Store.CarouselItem c : store.carousel) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("image", c.image);
			o.addProperty("type", c.type);
			o.addProperty("value", c.value);
			list.add(o);
		}
		return list;
	}

	Object hotKeys(Request req) {
		return new ArrayList<String>(store.hotKeys);
	}

	/** Up to ten product names containing the text typed. */
	Object suggestName(Request req) {
		String text = req.param("name", "").trim().toLowerCase(Locale.ROOT);
		Set<String> names = new LinkedHashSet<String>();
		if (text.length() > 0) {
			for (Store.Product p : listed(null)) {
				if (p.name.toLowerCase(Locale.ROOT).contains(text) && names.size() < 10) {
					names.add(p.name);
				}
			}
		}
		return new ArrayList<String>(names);
	}

	// ---- one product ----

	private Store.Product productOf(String id) {
		Store.Product p = store.products.get(id);
		if (p == null) {
			throw ApiError.bad("This product does not exist");
		}
		return p;
	}

	Object product(Request req) {
		return Views.product(store, req.user(), productOf(req.var("id")));
	}

	/** Standards, their values, and each combination ("v1,v2") with its stock and prices. */
	Object standards(Request req) {
		Store.Product p = productOf(req.var("id"));
		JsonObject o = new JsonObject();
		JsonArray standards = new JsonArray();
		JsonObject values = new JsonObject();
		for (String s : p.standards) {
			standards.add(s);
			JsonArray v = new JsonArray();
			for (String x : p.standardValues.get(s)) {
				v.add(x);
			}
			values.add(s, v);
		}
		JsonObject details = new JsonObject();
		for (Store.Sku sku : p.skus.values()) {
			JsonObject d = new JsonObject();
			d.addProperty("id", sku.id);
			d.addProperty("inStoreNum", String.valueOf(sku.inStoreNum));
			d.addProperty("price", Views.plain(sku.price));
			d.addProperty("priceRMB", Views.money(sku.priceRMB));
			d.addProperty("image", p.thumbnail());
			details.add(sku.key(), d);
		}
		o.add("standards", standards);
		o.add("standardValues", values);
		o.add("details", details);
		return o;
	}

	/** The product page link to share; it names the sharing user when signed in. */
	Object share(Request req) {
		Store.Product p = productOf(req.var("id"));
		String url = Views.productPage(p) + "?from=share";
		if (req.user() != null) {
			url += "&inviter=" + req.user().id;
		}
		return url;
	}

	// ---- comments ----

	Object commentStatistic(Request req) {
		Store.Product p = productOf(req.var("id"));
		int nice = 0;
		int acceptable = 0;
		int bad = 0;
		int pictures = 0;
		for (Store.Comment c : p.comments) {
			if (inLevel(c, "0")) {
				nice++;
			}
			if (inLevel(c, "1")) {
				acceptable++;
			}
			if (inLevel(c, "2")) {
				bad++;
			}
			if (inLevel(c, "10")) {
				pictures++;
			}
		}
		int total = p.comments.size();
		JsonObject o = new JsonObject();
		o.addProperty("nicePercent", String.valueOf(total == 0 ? 0 : Math.round(nice * 100f / total)));
		o.addProperty("totalCount", String.valueOf(total));
		o.addProperty("niceCount", String.valueOf(nice));
		o.addProperty("acceptableCount", String.valueOf(acceptable));
		o.addProperty("showPicCount", String.valueOf(pictures));
		o.addProperty("badCount", String.valueOf(bad));
		return o;
	}

	/** Levels: "0" good (4-5 stars), "1" average (3), "2" bad (1-2), "10" with pictures; absent: all. */
	static boolean inLevel(Store.Comment c, String level) {
		if (level == null || level.length() == 0) {
			return true;
		}
		if (level.equals("0")) {
			return c.ranking >= 4;
		}
		if (level.equals("1")) {
			return c.ranking == 3;
		}
		if (level.equals("2")) {
			return c.ranking <= 2;
		}
		if (level.equals("10")) {
			return !c.photos.isEmpty();
		}
		return true;
	}

	/** Ten comments a page, newest first; timestamp+curId with direct "down" give the older ones. */
	Object comments(Request req) {
		Store.Product p = productOf(req.var("id"));
		String level = req.param("level", null);
		List<Store.Comment> list = new ArrayList<Store.Comment>();
		for (Store.Comment c : p.comments) {
			if (inLevel(c, level)) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Store.Comment>() {
			@Override
			public int compare(Store.Comment a, Store.Comment b) {
				return compareCursor(b.createTime, b.id, a.createTime, a.id);
			}
		});
		String timestamp = req.param("timestamp", null);
		boolean up = "up".equals(req.param("direct"));
		JsonArray out = new JsonArray();
		for (Store.Comment c : list) {
			boolean take = true;
			if (timestamp != null) {
				int cmp = compareCursor(c.createTime, c.id, time(timestamp), req.param("curId", ""));
				take = up ? cmp > 0 : cmp < 0;
			}
			if (take && out.size() < COMMENT_PAGE) {
				out.add(Views.comment(c, req.user()));
			}
		}
		return out;
	}

	private Store.Comment commentOf(Request req) {
		Store.Product p = productOf(req.var("productId"));
		for (Store.Comment c : p.comments) {
			if (c.id.equals(req.var("id"))) {
				return c;
			}
		}
		throw ApiError.bad("This comment does not exist");
	}

	Object support(Request req) {
		Store.Comment c = commentOf(req);
		c.supportedBy.add(req.requireUser().id);
		return supportCount(c);
	}

	Object unsupport(Request req) {
		Store.Comment c = commentOf(req);
		c.supportedBy.remove(req.requireUser().id);
		return supportCount(c);
	}

	private JsonObject supportCount(Store.Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("supportCount", String.valueOf(c.supportedBy.size()));
		return o;
	}

	// ---- collect ----

	Object collect(Request req) {
		Store.User u = req.requireUser();
		Store.Product p = productOf(req.need("productId"));
		if (!u.collects.containsKey(p.id)) {
			u.collects.put(p.id, System.currentTimeMillis());
		}
		return collectState(u, p);
	}

	Object uncollect(Request req) {
		Store.User u = req.requireUser();
		Store.Product p = productOf(req.need("productId"));
		u.collects.remove(p.id);
		return collectState(u, p);
	}

	private JsonObject collectState(Store.User u, Store.Product p) {
		JsonObject o = new JsonObject();
		o.addProperty("productId", p.id);
		o.addProperty("collected", Views.bool(u.collects.containsKey(p.id)));
		return o;
	}

	// ---- cart ----

	Object addToCart(Request req) {
		Store.User u = req.requireUser();
		add(u, req.need("productId"), req.need("standardId"), req.need("count"));
		return Views.cartTotal(u);
	}

	/** The local cart uploaded after sign-in: productsInfo = [{productId,standardId,count}]. */
	Object uploadCart(Request req) {
		Store.User u = req.requireUser();
		JsonArray info = CommerceApi.jsonArray(req.need("productsInfo"), "productsInfo");
		List<Store.CartLine> before = new ArrayList<Store.CartLine>();
		List<Integer> counts = new ArrayList<Integer>();
		for (Store.CartLine l : u.cart) {
			before.add(l);
			counts.add(l.count);
		}
		try {
			for (JsonElement e : info) {
				JsonObject o = e.getAsJsonObject();
				add(u, Store.str(o, "productId"), Store.str(o, "standardId"), Store.str(o, "count"));
			}
		} catch (ApiError e) {
			// all or nothing: the cart goes back to what it was
			u.cart.clear();
			for (int i = 0; i < before.size(); i++) {
				before.get(i).count = counts.get(i);
				u.cart.add(before.get(i));
			}
			throw e;
		}
		return Views.cartTotal(u);
	}

	/** Adds count of one combination to the cart, merging with its line; stock and limit are checked. */
	private void add(Store.User u, String productId, String standardId, String countText) {
		Store.Product p = productOf(productId);
		if (!p.onSale()) {
			throw ApiError.bad("\"" + p.name + "\" is no longer on sale");
		}
		Store.Sku sku = standardId == null ? null : store.skus.get(standardId);
		if (sku == null || sku.product != p) {
			throw ApiError.bad("Please choose the product's standards");
		}
		Store.CartLine line = null;
		for (Store.CartLine l : u.cart) {
			if (l.productId.equals(p.id) && l.standardId.equals(sku.id)) {
				line = l;
			}
		}
		int already = line == null ? 0 : line.count;
		int wanted = already + CommerceApi.checkCount(sku, countText, already);
		long now = System.currentTimeMillis();
		if (line == null) {
			line = new Store.CartLine();
			line.id = store.nextId();
			line.productId = p.id;
			line.standardId = sku.id;
			line.createTime = now;
			u.cart.add(line);
		}
		line.count = wanted;
		line.actionTime = now;
	}

	/** The cart count: the number of lines, as text. */
	Object cartTotal(Request req) {
		return String.valueOf(req.requireUser().cartTotal());
	}
}
