// Stand-in for the shop's API server, which cannot be had here: how its records look on the wire.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * JSON forms of the shop's records as the app's beans read them (every bean field a string, except
 * the few real booleans such as Product.soldOut); shared by all areas.
 */
public class Views {

	/** Base of the URLs the stand-in serves itself (images, uploads, pages). */
	public static final String SELF = "http://api.store.example/";
	/** Base of the shop's web pages. */
	public static final String WEB = "http://m.store.example/";

	/** An amount with two decimals, e.g. "72.00". */
	public static String money(BigDecimal amount) {
		return amount == null ? null : amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A price as written in the data, e.g. "1200" yen or "19.99" dollars. */
	public static String plain(BigDecimal amount) {
		return amount == null ? null : amount.toPlainString();
	}

	public static String bool(boolean b) {
		return b ? "true" : "false";
	}

	/** The product page (description, share target). */
	public static String productPage(Store.Product p) {
		return WEB + "product/" + p.id + ".html";
	}

	/** A product as lists, detail, cart and collect screens read it, seen by viewer (may be null). */
	public static JsonObject product(Store store, Store.User viewer, Store.Product p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("productId", p.id);
		o.addProperty("name", p.name);
		o.addProperty("thumbnail", p.thumbnail());
		o.addProperty("hot", p.hot);
		o.addProperty("provide", p.provide);
		o.addProperty("provider", p.provider);
		o.addProperty("provideType", p.provideType);
		o.addProperty("status", p.status);
		o.addProperty("summary", p.summary);
		o.addProperty("taxRate", p.taxRate);
		o.addProperty("weight", p.weight);
		o.addProperty("limitNum", String.valueOf(p.limitNum));
		Store.Sku cheapest = p.cheapest();
		BigDecimal min = cheapest == null ? null : cheapest.priceRMB;
		BigDecimal max = min;
		for (Store.Sku s : p.skus.values()) {
			max = s.priceRMB.max(max);
		}
		o.addProperty("price", cheapest == null ? null : plain(cheapest.price));
		o.addProperty("priceRMB", cheapest == null ? null : money(min));
		boolean range = min != null && min.compareTo(max) != 0;
		o.addProperty("minPrice", range ? money(min) : null);
		o.addProperty("maxPrice", range ? money(max) : null);
		o.addProperty("sourcePrice", p.sourcePrice);
		String sale = null;
		if (cheapest != null && p.sourcePrice != null) {
			BigDecimal source = new BigDecimal(p.sourcePrice);
			if (source.signum() > 0 && cheapest.price.compareTo(source) < 0) {
				int off = BigDecimal.ONE.subtract(cheapest.price.divide(source, 4, RoundingMode.HALF_UP))
						.multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).intValue();
				if (off > 0) {
					sale = off + "% off";
				}
			}
		}
		o.addProperty("sale", sale);
		String viewerId = viewer == null ? null : viewer.id;
		int collects = 0;
		for (Store.User u : store.users.values()) {
			if (u.collects.containsKey(p.id)) {
				collects++;
			}
		}
		boolean commented = false;
		for (Store.Comment c : p.comments) {
			if (viewerId != null && viewerId.equals(c.userId)) {
				commented = true;
			}
		}
		o.addProperty("liked", bool(viewerId != null && p.likedBy.contains(viewerId)));
		o.addProperty("collected", bool(viewer != null && viewer.collects.containsKey(p.id)));
		o.addProperty("commented", bool(commented));
		o.addProperty("userLikes", String.valueOf(p.likedBy.size()));
		o.addProperty("userCollects", String.valueOf(collects));
		o.addProperty("userComments", String.valueOf(p.comments.size()));
		o.addProperty("actionTime", String.valueOf(p.actionTime));
		o.addProperty("soldOut", p.soldOut());
		JsonArray labels = new JsonArray();
		for (Store.Label l : p.labels) {
			JsonObject lo = new JsonObject();
			lo.addProperty("icon", l.icon);
			lo.addProperty("name", l.name);
			labels.add(lo);
		}
		o.add("labelList", labels);
		JsonObject images = new JsonObject();
		JsonArray list = new JsonArray();
		for (String i : p.images) {
			list.add(i);
		}
		images.add("Large", list);
		o.add("images", images);
		JsonObject base = new JsonObject();
		for (Map.Entry<String, String> e : p.baseInfo.entrySet()) {
			base.addProperty(e.getKey(), e.getValue());
		}
		o.addProperty("baseInfo", StubServer.GSON.toJson(base));
		o.addProperty("descUrl", productPage(p));
		return o;
	}

	/** A user as login, register and api/user/personal return it (with the session's token). */
	public static JsonObject user(Store.User u, String accessToken) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("userName", u.phone);
		o.addProperty("nickName", u.nickName);
		o.addProperty("phone", u.phone);
		o.addProperty("accessToken", accessToken);
		o.addProperty("photo", u.photo);
		o.addProperty("idCardNo", u.idCardNo);
		o.addProperty("idCardImage1", u.idCardImage1);
		o.addProperty("idCardImage2", u.idCardImage2);
		o.addProperty("realName", u.realName);
		o.addProperty("realNameVerified", bool(u.realNameVerified));
		o.addProperty("couponCount", String.valueOf(u.usableCouponCount()));
		o.add("userAmount", userAmount(u));
		return o;
	}

	/** A user's balance; tradePasswd is "******" once a pay password is set, else null. */
	public static JsonObject userAmount(Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("amount", money(u.balance));
		o.addProperty("tradePasswd", u.payPassword == null ? null : "******");
		return o;
	}

	/** The cart count after a cart change: {"total": number of lines}. */
	public static JsonObject cartTotal(Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("total", String.valueOf(u.cartTotal()));
		return o;
	}

	/** A comment as the product screen reads it, seen by viewer (may be null). */
	public static JsonObject comment(Store.Comment c, Store.User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("productId", c.productId);
		o.addProperty("nickName", c.nickName);
		o.addProperty("userPhoto", c.userPhoto);
		o.addProperty("content", c.content);
		o.addProperty("ranking", String.valueOf(c.ranking));
		o.addProperty("createTime", String.valueOf(c.createTime));
		o.addProperty("orderTime", c.orderTime == 0 ? null : String.valueOf(c.orderTime));
		o.addProperty("standardInfo", c.standardInfo);
		o.addProperty("reply", c.reply);
		for (int i = 0; i < 5; i++) {
			o.addProperty("photo" + (i + 1), i < c.photos.size() ? c.photos.get(i) : null);
		}
		o.addProperty("supportCount", String.valueOf(c.supportedBy.size()));
		o.addProperty("supported", viewer != null && c.supportedBy.contains(viewer.id));
		return o;
	}
}
