// Stand-in for the shop's API server, which cannot be had here: its pictures, files, pages and the log upload.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonParser;

/**
 * The non-JSON side: placeholder pictures (one solid colour each, drawn from the name), uploaded
 * files, product pages, the plain pages the app's web screens open, and the analytics upload of
 * com.belvinia.android (a multipart form whose "content" part is gzipped JSON, kept as
 * stateDir/app-logs/&lt;n&gt;.json).
 */
public class SiteApi {

	private final Store store;
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** The plain pages the app opens in its web screens: path, title and a line of text. */
	private static final String[][] PAGES = {
			{ "Service-Agreement.html", "Service agreement", "Buying here, you order for your own use and give true details for customs." },
			{ "About.html", "About", "A shop of goods from Japan, sent to your door with customs taken care of." },
			{ "Help-Center.html", "Help center", "For questions about orders, payment, delivery or customs tax, write to us from the feedback screen." },
			{ "invite.html", "Invite friends", "A friend has invited you to the shop. Sign up in the app to start shopping." },
			{ "pages/activities.jsp", "Activities", "The shop's current offers are shown here." } };

	public SiteApi(Store store) {
		this.store = store;
	}

	public void register(StubServer s) {
		s.get("img/{name}", this::picture);
		s.get("upload/{name}", this::upload);
		s.get("product/{page}", this::productPage);
		s.post("uploadAppLogs", this::appLogs);
		for (String[] page : PAGES) {
			s.get(page[0], req -> page(page[1], "<p>" + page[2] + "</p>"));
		}
	}

	/**
	 * A plain PNG in one colour that depends on the name; banners ("banner...") are wide, the rest
	 * square.
	 */
	Object picture(Request req) throws Exception {
		String name = req.var("name");
		byte[] png = pictures.get(name);
		if (png == null) {
			boolean wide = name.startsWith("banner");
			BufferedImage image = new BufferedImage(wide ? 640 : 200, wide ? 260 : 200, BufferedImage.TYPE_INT_RGB);
			float hue = (name.hashCode() & 0xffff) / 65536f;
			int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			pictures.put(name, png);
		}
		return new StubServer.Raw(200, "image/png", png);
	}

	Object upload(Request req) throws Exception {
		File file = new File(new File(store.stateDir, "uploads"), req.var("name"));
		if (req.var("name").contains("..") || !file.isFile()) {
			return new StubServer.Raw(404, "text/plain", "not found".getBytes(StubServer.UTF8));
		}
		String lower = file.getName().toLowerCase(Locale.ROOT);
		String type = lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		return new StubServer.Raw(200, type, Files.readAllBytes(file.toPath()));
	}

	/** A plain HTML page with its title as heading. */
	static StubServer.Raw page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1>" + body + "</body></html>";
		return new StubServer.Raw(200, "text/html; charset=UTF-8", html.getBytes(StubServer.UTF8));
	}

	/**
	 * product/&lt;id&gt;.html: the product's description page (also the shared link). A tap on a
	 * picture shows them all in the app, through its bridge ezheWebKit.showImages(index, urls).
	 */
	Object productPage(Request req) {
		String page = req.var("page");
		String id = page.endsWith(".html") ? page.substring(0, page.length() - 5) : page;
		Store.Product p = store.products.get(id);
		if (p == null) {
			return new StubServer.Raw(404, "text/html; charset=UTF-8", "<html><body>No such product</body></html>".getBytes(StubServer.UTF8));
		}
		StringBuilder html = new StringBuilder("<p>").append(escape(p.summary == null ? "" : p.summary)).append("</p>");
		html.append("<script>var urls = ").append(StubServer.GSON.toJson(p.images)).append(";</script>");
		for (int i = 0; i < p.images.size(); i++) {
			html.append("<p><img src=\"").append(escape(p.images.get(i))).append("\" width=\"100%\" onclick=\"ezheWebKit.showImages(")
					.append(i).append(", urls)\"></p>");
		}
		return page(p.name, html.toString());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The analytics upload: part "content", gzipped (or plain) JSON. Kept as app-logs/&lt;n&gt;.json;
	 * the SDK counts HTTP 200 with a body as sent. A body that is not JSON gets HTTP 400, so the SDK
	 * keeps its files.
	 */
	Object appLogs(Request req) throws Exception {
		Request.Part part = req.part("content");
		if (part == null) {
			return new StubServer.Raw(400, "text/plain", "missing part content".getBytes(StubServer.UTF8));
		}
		byte[] data = part.data;
		if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			data = Request.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
		}
		String json = new String(data, StubServer.UTF8);
		try {
			JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return new StubServer.Raw(400, "text/plain", "content is not a JSON object".getBytes(StubServer.UTF8));
		}
		return store.saveAppLog(json);
	}
}
