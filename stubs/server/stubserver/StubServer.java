// Stand-in for the shop's API server, which cannot be had here: a small working shop in memory.
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in server's core: starts http on port 80 and https on 443 of the address the hosts setting
 * gives localhost (127.0.0.1), routes every
 * host by path to the handlers registered in {@link Apis}, and wraps answers in the shop's Result
 * envelope.
 * <p>
 * Run: {@code java -cp <classes+gson> stubserver.StubServer <stubsDir> <serverKeystore.p12> <stateDir>}
 * (keystore PKCS12, password "changeit"; data from {@code <stubsDir>/data.json}).
 */
public class StubServer {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	/** Gson for answers: nulls are written, since the app tells a JSON null from a missing key. */
	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** Code of a request the shop refuses (bad or missing input, wrong password, no stock...). */
	public static final String BAD_REQUEST = "400001";
	/** Code the app reads as "login expired": it logs out and opens the login screen. */
	public static final String LOGIN_INVALID = "400002";

	private final Store store;
	private final List<Route> routes = new ArrayList<Route>();

	public StubServer(Store store) {
		this.store = store;
	}

	public Store getStore() {
		return store;
	}

	/**
	 * Adds a call. The pattern is a path without leading slash; a segment "{name}" matches any one
	 * segment and is read back with {@link Request#var}. Where two patterns match, the one with a
	 * literal segment earlier wins (so "api/user/productOrder/preview" beats
	 * "api/user/productOrder/{orderNo}"). Registering the same method and pattern twice fails.
	 */
	public void add(String method, String pattern, Handler handler) {
		Route route = new Route(method.toUpperCase(), pattern, handler);
		for (Route r : routes) {
			if (r.method.equals(route.method) && r.shape.equals(route.shape)) {
				throw new IllegalStateException("call registered twice: " + method + " " + pattern);
			}
		}
		routes.add(route);
	}

	public void get(String pattern, Handler handler) {
		add("GET", pattern, handler);
	}

	public void post(String pattern, Handler handler) {
		add("POST", pattern, handler);
	}

	public void put(String pattern, Handler handler) {
		add("PUT", pattern, handler);
	}

	public void delete(String pattern, Handler handler) {
		add("DELETE", pattern, handler);
	}

	/** Strips leading slashes and collapses "//": "//api/x", "/api/x" and "api/x" are the same call. */
	public static String normalize(String path) {
		if (path == null) {
			return "";
		}
		String p = path;
		while (p.contains("//")) {
			p = p.replace("//", "/");
		}
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/** Whether a call needs a signed-in user: everything under api/user/. */
	public static boolean needsUser(String path) {
		return path.equals("api/user") || path.startsWith("api/user/");
	}

	/** Handles one exchange: parse, route, check the token, run the handler, answer. */
	private void serve(HttpExchange exchange) throws IOException {
		Object answer;
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		try {
			Request req = Request.parse(exchange, store);
			line = req.method + " " + req.host() + "/" + req.path;
			Route route = null;
			String bestScore = null;
			Map<String, String> bestVars = null;
			for (Route r : routes) {
				if (!r.method.equals(req.method)) {
					continue;
				}
				Map<String, String> vars = r.match(req.segments);
				if (vars != null && (bestScore == null || r.score.compareTo(bestScore) > 0)) {
					route = r;
					bestScore = r.score;
					bestVars = vars;
				}
			}
			if (route == null) {
				answer = new Raw(404, "application/json; charset=UTF-8",
						envelope("404", "no such call: " + req.method + " " + req.path, "", null, null).getBytes(UTF8));
			} else {
				req.vars.putAll(bestVars);
				synchronized (store) {
					req.resolveUser();
					if (needsUser(req.path) && req.user() == null) {
						throw new ApiError(LOGIN_INVALID, "Please sign in again");
					}
					answer = route.handler.handle(req);
				}
			}
		} catch (ApiError e) {
			answer = new Raw(200, "application/json; charset=UTF-8",
					envelope(e.code, e.getMessage(), "", null, null).getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			answer = new Raw(500, "application/json; charset=UTF-8",
					envelope("500", "server error: " + e, trace.toString(), null, null).getBytes(UTF8));
		}
		Raw raw;
		if (answer instanceof Raw) {
			raw = (Raw) answer;
		} else if (answer instanceof Reply) {
			Reply reply = (Reply) answer;
			raw = new Raw(200, "application/json; charset=UTF-8",
					envelope("200", "", "", reply.payload, reply.top).getBytes(UTF8));
		} else {
			raw = new Raw(200, "application/json; charset=UTF-8",
					envelope("200", "", "", answer, null).getBytes(UTF8));
		}
		System.out.println(line + " -> " + raw.status + " " + codeOf(raw));
		log(exchange, line);
		exchange.getResponseHeaders().set("Content-Type", raw.contentType);
		exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(raw.body);
		out.close();
	}

	/** Keeps each call's scheme, call and query in requests.log, so that tests can tell what went how. */
	private void log(HttpExchange exchange, String line) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String entry = (exchange instanceof HttpsExchange ? "https " : "http ") + line + (query == null ? "" : "?" + query) + "\n";
		synchronized (store) {
			java.nio.file.Files.write(new java.io.File(store.stateDir, "requests.log").toPath(), entry.getBytes(UTF8),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		}
	}

	private static String codeOf(Raw raw) {
		if (!raw.contentType.startsWith("application/json") || raw.body.length > 4096) {
			return raw.contentType;
		}
		String text = new String(raw.body, UTF8);
		int i = text.indexOf("\"code\":\"");
		if (i < 0) {
			return "";
		}
		int end = text.indexOf('"', i + 8);
		return "code " + text.substring(i + 8, end);
	}

	/**
	 * The shop's Result envelope: {"code","msg","stackMsg","data":{"data":payload}} plus any extra
	 * top-level keys. All four keys are always there, as the app's Result.parseResult needs them.
	 */
	public static String envelope(String code, String msg, String stackMsg, Object payload, Map<String, Object> top) {
		JsonObject root = new JsonObject();
		root.addProperty("code", code);
		root.addProperty("msg", msg == null ? "" : msg);
		root.addProperty("stackMsg", stackMsg == null ? "" : stackMsg);
		JsonObject data = new JsonObject();
		if ("200".equals(code)) {
			data.add("data", toJson(payload));
		}
		root.add("data", data);
		if (top != null) {
			for (Map.Entry<String, Object> e : top.entrySet()) {
				root.add(e.getKey(), toJson(e.getValue()));
			}
		}
		return GSON.toJson(root);
	}

	public static JsonElement toJson(Object value) {
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		return GSON.toJsonTree(value);
	}

	/** Starts both listeners and returns once they accept. */
	public void start(String keystorePath) throws Exception {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 50);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		InputStream in = new FileInputStream(keystorePath);
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());

		http.start();
		https.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: StubServer <stubsDir> <serverKeystore.p12> <stateDir>");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		Store store = Store.load(new java.io.File(args[0], "data.json"), new java.io.File(args[2]));
		StubServer server = new StubServer(store);
		Apis.registerAll(server);
		server.start(args[1]);
		System.out.println("StubServer ready on " + InetAddress.getByName("localhost").getHostAddress() + ":80 and :443, " + server.routes.size() + " calls, state in " + args[2]);
	}

	/** One registered call. */
	private static class Route {
		final String method;
		final String[] parts;
		final Handler handler;
		/** The pattern with every variable written as "{}", to find double registrations. */
		final String shape;
		/** One char per segment, '1' literal and '0' variable: the higher, the more specific. */
		final String score;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.parts = normalize(pattern).split("/");
			this.handler = handler;
			StringBuilder shape = new StringBuilder();
			StringBuilder score = new StringBuilder();
			for (String p : parts) {
				boolean var = p.startsWith("{") && p.endsWith("}");
				shape.append('/').append(var ? "{}" : p);
				score.append(var ? '0' : '1');
			}
			this.shape = shape.toString();
			this.score = score.toString();
		}

		Map<String, String> match(String[] segments) {
			if (segments.length != parts.length) {
				return null;
			}
			Map<String, String> vars = new HashMap<String, String>();
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i];
				if (p.startsWith("{") && p.endsWith("}")) {
					vars.put(p.substring(1, p.length() - 1), segments[i]);
				} else if (!p.equals(segments[i])) {
					return null;
				}
			}
			return vars;
		}
	}

	/** What a handler returns when the answer is not the JSON envelope (images, pages, files). */
	public static class Raw {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** A payload plus keys at the top level of the envelope (e.g. global/version's systemTime). */
	public static class Reply {
		public final Object payload;
		public final Map<String, Object> top = new LinkedHashMap<String, Object>();

		public Reply(Object payload) {
			this.payload = payload;
		}

		public Reply top(String key, Object value) {
			top.put(key, value);
			return this;
		}
	}
}
