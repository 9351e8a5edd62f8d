// Stand-in for the shop's API server, which cannot be had here: account, settings and device calls.
package stubserver;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Account calls: sign-in, registration and password resets with SMS codes (sent to the outbox),
 * profile, balance, login and pay passwords, nickname, avatar and file uploads, phone change,
 * real-name check, push settings, feedback, invite link, app version, and device registration.
 */
public class AccountApi {

	static final String REGISTER = "REGISTER_CODE";
	static final String RESET_LOGIN_PASSWORD = "RESET_LOGIN_PASSWORD_CODE";
	static final String MODIFY_PHONE = "MODIFY_PHONE";
	static final String SET_PAY_PASSWORD = "SET_PAY_PASSWORD_CODE";
	static final String RESET_PAY_PASSWORD = "RESET_PAY_PASSWORD_CODE";
	static final String MODIFY_PAY_PASSWORD = "MODIFY_PAY_PASSWORD_CODE";

	private final Store store;

	public AccountApi(Store store) {
		this.store = store;
	}

	public void register(StubServer s) {
		s.post("xauth/login", this::login);
		s.post("xauth/register/check", this::registerCheck);
		s.get("xauth/sendVerifyCode/{phone}", this::sendVerifyCode);
		s.post("xauth/register", this::register);
		s.post("xauth/checkResetPasswd", this::checkResetPasswd);
		s.post("xauth/resetPasswd", this::resetPasswd);
		s.post("xauth/checkVerifyCode", this::checkVerifyCode);
		s.post("xauth/resetTradePassword", this::resetTradePassword);
		s.get("api/user/personal", this::personal);
		s.get("api/user/userAmount", this::userAmount);
		s.post("api/user/updatePasswd", this::updatePasswd);
		s.post("api/user/updatePayPasswd", this::updatePayPasswd);
		s.post("api/user/update", this::update);
		s.post("api/user/uploadPhoto64", this::uploadPhoto64);
		s.post("file/upload64", this::upload64);
		s.post("api/user/checkLoginPasswd", this::checkLoginPasswd);
		s.post("api/user/verifyFormodifyUserPhone", this::verifyForModifyPhone);
		s.post("api/user/modifyPhone", this::modifyPhone);
		s.put("api/user/realNameVerify", this::realNameVerify);
		s.get("api/user/pushSetting", this::pushSetting);
		s.post("api/user/updatePushSetting", this::updatePushSetting);
		s.post("api/feedback", this::feedback);
		s.get("api/user/inviteUrl", this::inviteUrl);
		s.get("global/version", this::version);
		s.get("app/appVersion/lastest", this::lastVersion);
		s.post("api/device", this::device);
		s.post("api/user/device", this::device);
	}

	// ---- helpers ----

	private static void checkPhone(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw ApiError.bad("Please enter a valid phone number");
		}
	}

	private Store.User registered(String phone) {
		Store.User u = store.userByPhone(phone);
		if (u == null) {
			throw ApiError.bad("This phone number is not registered");
		}
		return u;
	}

	private void notRegistered(String phone) {
		if (store.userByPhone(phone) != null) {
			throw ApiError.bad("This phone number is already registered");
		}
	}

	/** A new login password (passwd), at least 6 characters. */
	private static String newPassword(Request req) {
		String passwd = req.need("passwd");
		if (passwd.length() < 6) {
			throw ApiError.bad("The password needs at least 6 characters");
		}
		return passwd;
	}

	private static JsonObject temp(String token) {
		JsonObject o = new JsonObject();
		o.addProperty("accessTokenTemp", token);
		return o;
	}

	// ---- sign-in and registration ----

	Object login(Request req) {
		String phone = req.need("phone");
		String passwd = req.need("passwd");
		Store.User u = store.userByPhone(phone.trim());
		if (u == null || !passwd.equals(u.password)) {
			throw ApiError.bad("Wrong phone number or password");
		}
		return Views.user(u, store.newToken(u));
	}

	/** Step 1 of registration: checks phone, password and nickname, and holds them for step 2. */
	Object registerCheck(Request req) {
		String phone = req.need("phone").trim();
		checkPhone(phone);
		notRegistered(phone);
		String passwd = newPassword(req);
		String nickName = req.need("nickName").trim();
		Store.Grant g = new Store.Grant(REGISTER);
		g.phone = phone;
		g.data.put("passwd", passwd);
		g.data.put("nickName", nickName);
		return temp(store.grant(g));
	}

	/** Sends a new code for the phone and business name (type "voice" for a call) to the outbox. */
	Object sendVerifyCode(Request req) throws Exception {
		String phone = req.var("phone").trim();
		checkPhone(phone);
		String business = req.need("businessName");
		if (business.equals(REGISTER) || business.equals(MODIFY_PHONE)) {
			notRegistered(phone);
		} else if (business.equals(RESET_LOGIN_PASSWORD) || business.equals(SET_PAY_PASSWORD)
				|| business.equals(RESET_PAY_PASSWORD) || business.equals(MODIFY_PAY_PASSWORD)) {
			registered(phone);
		} else {
			throw ApiError.bad("Unknown businessName " + business);
		}
		String type = req.param("type", "sms");
		store.sendCode(phone, business, type);
		JsonObject o = new JsonObject();
		o.addProperty("phone", phone);
		o.addProperty("type", type);
		return o;
	}

	/** Step 2 of registration: the code sent to the phone makes the account and signs it in. */
	Object register(Request req) {
		String token = req.need("accessTokenTemp");
		Store.Grant g = store.grantOf(token, REGISTER);
		String business = req.param("businessName", REGISTER);
		notRegistered(g.phone);
		store.useCode(g.phone, business, req.need("verifyCode"));
		store.endGrant(token);
		Store.User u = new Store.User();
		u.id = store.nextId();
		u.phone = g.phone;
		u.password = g.data.get("passwd");
		u.nickName = g.data.get("nickName");
		u.registerTime = System.currentTimeMillis();
		u.balance = new java.math.BigDecimal(store.seed.has("newUserBalance") ? store.seed.get("newUserBalance").getAsString() : "0");
		store.users.put(u.id, u);
		return Views.user(u, store.newToken(u));
	}

	// ---- forgotten login password ----

	Object checkResetPasswd(Request req) {
		String phone = req.need("phone").trim();
		String business = req.param("businessName", RESET_LOGIN_PASSWORD);
		registered(phone);
		store.useCode(phone, business, req.need("verifyCode"));
		Store.Grant g = new Store.Grant(RESET_LOGIN_PASSWORD);
		g.phone = phone;
		return temp(store.grant(g));
	}

	Object resetPasswd(Request req) {
		String token = req.need("accessTokenTemp");
		Store.Grant g = store.grantOf(token, RESET_LOGIN_PASSWORD);
		String phone = req.need("phone").trim();
		if (!phone.equals(g.phone)) {
			throw ApiError.bad("This phone number was not verified");
		}
		String passwd = newPassword(req);
		Store.User u = registered(phone);
		store.endGrant(token);
		u.password = passwd;
		store.dropTokens(u);
		return "";
	}

	// ---- pay password ----

	/** Checks a code (pay-password reset) and allows the next step. */
	Object checkVerifyCode(Request req) {
		String phone = req.need("phone").trim();
		String business = req.need("businessName");
		registered(phone);
		store.useCode(phone, business, req.need("verifyCode"));
		Store.Grant g = new Store.Grant(business);
		g.phone = phone;
		return temp(store.grant(g));
	}

	Object resetTradePassword(Request req) {
		String token = req.need("accessTokenTemp");
		Store.Grant g = store.grantOf(token, RESET_PAY_PASSWORD);
		String phone = req.need("phone").trim();
		if (!phone.equals(g.phone)) {
			throw ApiError.bad("This phone number was not verified");
		}
		String passwd = req.need("tradePasswd");
		if (!passwd.equals(req.need("tradePasswdConfirm"))) {
			throw ApiError.bad("The two passwords differ");
		}
		Store.User u = registered(phone);
		store.endGrant(token);
		u.payPassword = passwd;
		return Views.userAmount(u);
	}

	/** Sets (first time) or changes the pay password with a code sent to the account's phone. */
	Object updatePayPasswd(Request req) {
		Store.User u = req.requireUser();
		String phone = req.need("phone").trim();
		if (!phone.equals(u.phone)) {
			throw ApiError.bad("This is not the account's phone number");
		}
		String business = req.need("businessName");
		String newPasswd = req.need("newPasswd");
		if (business.equals(MODIFY_PAY_PASSWORD) && (u.payPassword == null || !u.payPassword.equals(req.param("oldPasswd")))) {
			throw ApiError.bad("Wrong old pay password");
		}
		store.useCode(phone, business, req.need("verifyCode"));
		u.payPassword = newPasswd;
		return Views.userAmount(u);
	}

	// ---- profile ----

	Object personal(Request req) {
		return Views.user(req.requireUser(), req.token());
	}

	Object userAmount(Request req) {
		return Views.userAmount(req.requireUser());
	}

	Object updatePasswd(Request req) {
		Store.User u = req.requireUser();
		if (!u.password.equals(req.need("oldPasswd"))) {
			throw ApiError.bad("Wrong old password");
		}
		u.password = newPassword(req);
		return "";
	}

	Object update(Request req) {
		Store.User u = req.requireUser();
		u.nickName = req.need("nickName").trim();
		return Views.user(u, req.token());
	}

	private String saveBase64(String fileName, String data) throws Exception {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw ApiError.bad("The file is not Base64");
		}
		if (bytes.length == 0) {
			throw ApiError.bad("The file is empty");
		}
		return Views.SELF + "upload/" + store.saveUpload(fileName, bytes);
	}

	/** A new avatar: kept in the uploads and set as the user's photo. */
	Object uploadPhoto64(Request req) throws Exception {
		Store.User u = req.requireUser();
		String url = saveBase64(req.param("fileName", "photo.jpg"), req.need("data"));
		u.photo = url;
		JsonObject file = new JsonObject();
		file.addProperty("url", url);
		JsonObject o = new JsonObject();
		o.add("uploadFile", file);
		return o;
	}

	/** A picture (ID card, comment photo): kept in the uploads; answers its URL. */
	Object upload64(Request req) throws Exception {
		String url = saveBase64(req.param("filename", "upload.jpg"), req.need("data"));
		JsonObject o = new JsonObject();
		o.addProperty("url", url);
		return o;
	}

	/** Checks the login password. */
	Object checkLoginPasswd(Request req) {
		Store.User u = req.requireUser();
		if (!req.need("password").equals(u.password)) {
			throw ApiError.bad("Wrong password");
		}
		return true;
	}

	/** Step 1 of a phone change: the login password allows step 2. */
	Object verifyForModifyPhone(Request req) {
		Store.User u = req.requireUser();
		if (!req.need("password").equals(u.password)) {
			throw ApiError.bad("Wrong password");
		}
		Store.Grant g = new Store.Grant(MODIFY_PHONE);
		g.userId = u.id;
		return temp(store.grant(g));
	}

	/** Step 2 of a phone change: the code sent to the new number moves the account to it. */
	Object modifyPhone(Request req) {
		Store.User u = req.requireUser();
		String token = req.need("accessTokenTemp");
		Store.Grant g = store.grantOf(token, MODIFY_PHONE);
		if (!u.id.equals(g.userId)) {
			throw ApiError.bad("This step has expired, please start again");
		}
		String phone = req.need("phone").trim();
		checkPhone(phone);
		notRegistered(phone);
		store.useCode(phone, req.param("businessName", MODIFY_PHONE), req.need("verifyCode"));
		store.endGrant(token);
		u.phone = phone;
		JsonObject o = new JsonObject();
		o.addProperty("phone", phone);
		return o;
	}

	/** Real name and ID card number (15 or 18 characters), with optional pictures of the card. */
	Object realNameVerify(Request req) {
		Store.User u = req.requireUser();
		String realName = req.need("realName").trim();
		String idCardNo = req.need("idCardNo").trim().toUpperCase(Locale.ROOT);
		if (!idCardNo.matches("\\d{15}|\\d{17}[\\dX]")) {
			throw ApiError.bad("Please enter a valid ID card number");
		}
		u.realName = realName;
		u.idCardNo = idCardNo;
		if (req.param("idCardImage1", null) != null) {
			u.idCardImage1 = req.param("idCardImage1");
		}
		if (req.param("idCardImage2", null) != null) {
			u.idCardImage2 = req.param("idCardImage2");
		}
		u.realNameVerified = true;
		return Views.user(u, req.token());
	}

	// ---- settings ----

	private static JsonObject push(Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("promotion", u.pushPromotion);
		o.addProperty("orderInfo", u.pushOrderInfo);
		return o;
	}

	Object pushSetting(Request req) {
		return push(req.requireUser());
	}

	Object updatePushSetting(Request req) {
		Store.User u = req.requireUser();
		u.pushPromotion = Boolean.parseBoolean(req.need("promotion"));
		u.pushOrderInfo = Boolean.parseBoolean(req.need("orderInfo"));
		return push(u);
	}

	/** A feedback message (content, and contactQQ or contact): kept, and written to stateDir/feedback.json. */
	Object feedback(Request req) throws IOException {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("user", req.user() == null ? null : req.user().id);
		f.put("content", req.need("content"));
		f.put("contactQQ", req.param("contactQQ", null));
		f.put("contact", req.param("contact", null));
		if (f.get("contactQQ") == null && f.get("contact") == null) {
			throw ApiError.bad("Please leave a QQ number or a phone number");
		}
		store.feedback.add(f);
		store.save("feedback.json", store.feedback);
		return "";
	}

	/** The user's invite link, with the text and picture the share shows. */
	Object inviteUrl(Request req) {
		Store.User u = req.requireUser();
		JsonObject o = new JsonObject();
		o.addProperty("url", Views.WEB + "invite.html?inviter=" + u.id);
		o.addProperty("msg", store.invite.has("msg") ? store.invite.get("msg").getAsString() : null);
		o.addProperty("image", store.invite.has("image") ? store.invite.get("image").getAsString() : null);
		return o;
	}

	/** The latest app version, with the server's clock (ms) as top-level systemTime. */
	Object version(Request req) {
		return new StubServer.Reply(store.version.deepCopy()).top("systemTime", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * The latest app version as the update check reads it: majorVersion holds the whole version name
	 * ("1.2.0"), which the app compares with its own versionName.
	 */
	Object lastVersion(Request req) {
		JsonObject v = store.version.deepCopy();
		v.addProperty("majorVersion", part(v, "majorVersion") + "." + part(v, "minorVersion") + "." + part(v, "revisionVersion"));
		return v;
	}

	private static String part(JsonObject v, String name) {
		return v.has(name) && !v.get(name).isJsonNull() ? v.get(name).getAsString() : "0";
	}

	/** Registers (or updates) a device for push; under api/user/ it is bound to the user. */
	Object device(Request req) throws IOException {
		String key = req.param("imei", "") + "|" + req.param("deviceToken", "");
		Store.Device d = store.devices.get(key);
		if (d == null) {
			d = new Store.Device();
			store.devices.put(key, d);
		}
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (!e.getKey().equals("accessToken")) {
				d.info.put(e.getKey(), e.getValue());
			}
		}
		d.userId = req.path.startsWith("api/user/") ? req.requireUser().id : null;
		store.save("devices.json", store.devices);
		return "";
	}
}
