package com.mivivel.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.mivivel.android.bean.User;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.BaseActivity;

/**
 * Base of the app's tests: they run the real screens under Robolectric against the stand-in server
 * (stubs/server), which Maven starts before the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Where the stand-in server writes what it sends out (the SMS outbox) and what it receives. */
	public static final Path STATE = Paths.get("target/stub-state");

	@BeforeClass
	public static void waitForServer() throws Exception {
		// Waits up to 60 s for something to accept connections on localhost:443, retrying every
		// 200 ms. After that the last connect failure is rethrown.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("localhost", 443), 1000);
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Each test gets a new Application: drop what the app's statics keep from the one before. */
	@Before
	@After
	public void forgetStatics() throws Exception {
		// These statics hold the preferences of an earlier Application. Left set, a test would
		// read and write the previous test's data.
		setStatic(PreferenceSetting.class, "sharePrefs", null);
		setStatic(PreferenceSetting.class, "shareEditor", null);
		// Runs both before and after each test, so no test starts or ends with another's cart
		// count or avatar.
		BaseActivity.shoppingCarCount = "0";
		BaseActivity.head_bitmap = null;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper, where the HTTP callbacks arrive, until the condition holds (at most 60 s). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked before each pass, so one already true runs the looper once
		// only, after the loop.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The real sleep gives the HTTP worker threads time to post their callbacks.
			Thread.sleep(10);
		}
		// One more pass, for callbacks queued alongside the one that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests under way finish: runs the main looper for the given time. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A view of the showing dialog that has it, else null. */
	protected static View dialogView(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched newest first: if several showing dialogs hold the id, the latest one wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i).findViewById(id);
			}
		}
		return null;
	}

	/** The last code the stand-in's SMS gateway sent to this phone. */
	protected static String smsCode(String phone) throws Exception {
		String code = null;
		Path outbox = STATE.resolve("sms-outbox.txt");
		if (Files.exists(outbox)) {
			List<String> lines = Files.readAllLines(outbox, StandardCharsets.UTF_8);
			// Each outbox line starts with the phone and ends with the code. The last matching
			// line wins, so a resent code replaces an earlier one. No file or no match gives null.
			for (String line : lines) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length > 0 && parts[0].equals(phone)) {
					code = parts[parts.length - 1];
				}
			}
		}
		return code;
	}

	/** The stand-in's log of the calls whose "METHOD host/path" starts with the given text: "https METHOD host/path?query" each. */
	protected static List<String> requests(String call) throws Exception {
		List<String> found = new java.util.ArrayList<String>();
		for (String line : Files.readAllLines(STATE.resolve("requests.log"), StandardCharsets.UTF_8)) {
			// Skips the leading "https " before matching. A line with no space is matched whole.
			if (line.substring(line.indexOf(' ') + 1).startsWith(call)) {
				found.add(line);
			}
		}
		return found;
	}

	/** A phone number no other test uses. */
	protected static String newPhone() {
		// Microseconds modulo 10^8, zero-padded to eight digits: 12345 gives "13900012345", always
		// 11 digits. Numbers repeat after 100 s.
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** A request made as a browser or another client would, outside the app: the server's JSON answer. */
	protected static JSONObject http(String method, String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// "\A" makes the whole body one token. An empty body throws, and an error status
			// already throws in getInputStream.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	protected static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Registers a new account with the stand-in server (as the register screen does) and stores it
	 * as the signed-in user, as LoginActivity does. Returns its phone; its password is "123456".
	 */
	protected static String signInNewUser() throws Exception {
		String phone = newPhone();
		// The check only returns a temporary token, nested as a JSON string in data.data.
		// Registering needs it together with the SMS code.
		JSONObject check = http("POST", "http://api.shop.example/xauth/register/check",
				"phone=" + phone + "&passwd=123456&nickName=u" + phone.substring(5));
		String token = new JSONObject(check.getJSONObject("data").getString("data")).getString("accessTokenTemp");
		http("GET", "http://api.shop.example/xauth/sendVerifyCode/" + phone + "?businessName=REGISTER_CODE", null);
		JSONObject user = http("POST", "http://api.shop.example/xauth/register", "verifyCode=" + smsCode(phone)
				+ "&businessName=REGISTER_CODE&accessTokenTemp=" + encode(token));
		new Gson().fromJson(user.getJSONObject("data").getString("data"), User.class).saveUserInfo();
		return phone;
	}
}
