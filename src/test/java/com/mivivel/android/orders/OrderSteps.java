package com.mivivel.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.ProductOrderViewHolder;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.widget.ProductViewPagerItem;

/**
 * What the order tests share: a buyer with an address and a pay password, orders placed and paid
 * through the calls the app's checkout makes, the shop's back office (shipping, the pay deadline),
 * and reading the order list the way the user sees it.
 */
abstract class OrderSteps extends AppTest {

	static final String API = "http://api.shop.example/api/user/";
	static final String SHOP = "http://api.store.example/shop/";
	static final String PAY_PASSWORD = "135790";

	// ---- the server side, as the app's other screens and the shop reach it ----

	/** data.data of a call of the signed-in user, as text. */
	static String call(String method, String path, String form) throws Exception {
		// The token goes in the query string for calls without a form and at the end of the form
		// body for calls with one.
		String auth = "accessToken=" + PreferenceSetting.getStringData("access_token");
		// Appends with "&" when the path already has a query, else with "?"; for example "a?x=1"
		// becomes "a?x=1&accessToken=...".
		JSONObject reply = form == null ? http(method, API + path + (path.contains("?") ? "&" : "?") + auth, null)
				: http(method, API + path, form + "&" + auth);
		// Any code other than "200" fails the test, and the failure message shows the whole reply.
		assertEquals(reply.toString(), "200", reply.getString("code"));
		// data.data comes back as text, so callers parse it into a JSONArray or JSONObject
		// themselves.
		return reply.getJSONObject("data").getString("data");
	}

	/**
	 * Signs a new account in with a delivery address and a pay password, as the address screen and
	 * the pay password dialog leave it.
	 */
	static String newBuyer() throws Exception {
		String phone = signInNewUser();
		call("POST", "deliveryAddress", "consignee=Li+Lei&phone=13900000001&provinceId=310000&cityId=310100"
				+ "&countyId=310104&address=1+Tianping+Road");
		// This request goes to xauth, outside API, with no token. It must come before
		// smsCode(phone), which reads the code it sends.
		http("GET", "http://api.shop.example/xauth/sendVerifyCode/" + phone + "?businessName=SET_PAY_PASSWORD_CODE", null);
		call("POST", "updatePayPasswd", "phone=" + phone + "&verifyCode=" + smsCode(phone) + "&oldPasswd=&newPasswd="
				+ PAY_PASSWORD + "&businessName=SET_PAY_PASSWORD_CODE");
		// The stored value is the mask, not PAY_PASSWORD.
		PreferenceSetting.saveStringData("tradePasswd", "******");
		return phone;
	}

	/**
	 * Places an order of one of each combination ("productId:standardId"), as the confirm screen does
	 * for a direct buy; with a coupon when userCouponId is not null. Answers the new order.
	 */
	static JSONObject orderWithCoupon(String userCouponId, String... items) throws Exception {
		// Each item is "productId:standardId" or "productId:standardId:count", with count 1 when
		// left out. For example "1017:101701" and "1039:103902:3" give
		// [{productId:1017,count:1,standardId:101701},{productId:1039,count:3,standardId:103902}].
		StringBuilder list = new StringBuilder("[");
		for (String item : items) {
			String[] p = item.split(":");
			// A length over 1 means an entry follows "[", so a comma is needed first.
			list.append(list.length() > 1 ? "," : "").append("{productId:").append(p[0]).append(",count:")
					.append(p.length > 2 ? p[2] : "1").append(",standardId:").append(p[1]).append("}");
		}
		list.append("]");
		// Uses the first delivery address. With no address, getJSONObject(0) throws, so the buyer
		// must come from newBuyer.
		String addressId = new JSONArray(call("GET", "deliveryAddresses", null)).getJSONObject(0).getString("id");
		String coupon = userCouponId == null ? "" : "&userCouponId=" + userCouponId;
		// The list goes through encode because it travels as a single form value.
		return new JSONObject(call("POST", "productOrder", "addressId=" + addressId + "&productList=" + encode(list.toString())
				+ coupon + "&returnType=all"));
	}

	static JSONObject order(String... items) throws Exception {
		return orderWithCoupon(null, items);
	}

	/** Pays an order from the balance, as the pay password dialog does. */
	static void pay(JSONObject order) throws Exception {
		// Sends the order's totalPrice text exactly as placing the order returned it.
		call("POST", "payWithUserBalances", "orderNo=" + order.getString("orderNo") + "&totalPrice="
				+ order.getString("totalPrice") + "&payPasswd=" + PAY_PASSWORD);
	}

	/** The shop's back office ships an order. */
	static void ship(JSONObject order) throws Exception {
		// The back office is reached under SHOP with an empty body and no user token.
		JSONObject reply = http("POST", SHOP + "ship/" + order.getString("orderNo"), "");
		assertEquals(reply.toString(), "200", reply.getString("code"));
	}

	/** An order placed, paid, shipped and received. */
	static JSONObject received(String... items) throws Exception {
		// The order of these steps matters: receipt is confirmed only after paying and shipping.
		JSONObject o = order(items);
		pay(o);
		ship(o);
		call("PUT", "productOrder/" + o.getString("orderNo") + "/confirmReceipt", null);
		// Re-read from the server, because o still holds the order as it was when placed.
		return server(o);
	}

	/** The order as the server has it now. */
	static JSONObject server(JSONObject order) throws Exception {
		return new JSONObject(call("GET", "productOrder/" + order.getString("orderNo"), null));
	}

	static ProductOrder bean(JSONObject order) {
		return new Gson().fromJson(order.toString(), ProductOrder.class);
	}

	/** Stock of a combination, as the product screen reads it. */
	static int stock(String productId, String standardId) throws Exception {
		JSONObject details = new JSONObject(http("GET", "http://api.shop.example/api/product/" + productId + "/standards", null)
				.getJSONObject("data").getString("data")).getJSONObject("details");
		// Scans every entry for a matching id instead of looking one up by key.
		for (java.util.Iterator<String> i = details.keys(); i.hasNext();) {
			JSONObject d = details.getJSONObject(i.next());
			if (d.getString("id").equals(standardId)) {
				return d.getInt("inStoreNum");
			}
		}
		// An unknown combination fails the test rather than returning a stock of 0.
		throw new AssertionError("no combination " + standardId);
	}

	static String balance() throws Exception {
		// Kept as text so that tests compare the exact amount string.
		return new JSONObject(call("GET", "userAmount", null)).getString("amount");
	}

	/** The last such call ("METHOD host/path") went over https. */
	static void assertHttps(String call) throws Exception {
		java.util.List<String> made = requests(call);
		// Only the last recorded call counts. No such call at all also fails, and the message
		// lists every call made.
		assertTrue(call + " " + made, !made.isEmpty() && made.get(made.size() - 1).startsWith("https "));
	}

	// ---- the screens ----

	static String text(View parent, int id) {
		// Expects a TextView at that id and fails with an exception when the view is absent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}


	/** Confirms the "are you sure" dialog. */
	static void sure() {
		dialogView(R.id.sure).performClick();
	}

	/**
	 * Each picked picture gets its own uri: 9001, 9002 and so on. The count is never reset between
	 * tests.
	 */
	private static int pictures;

	/**
	 * Taps the view that opens the photo dialog, chooses the album there, and hands back a picture
	 * through onActivityResult, as the gallery app would.
	 */
	static void pickPhoto(Activity activity, View opener) {
		opener.performClick();
		dialogView(R.id.ablum).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + (9000 + ++pictures));
		// Robolectric does not decode real image data, so this hint makes bitmaps decoded from the
		// uri 800x600.
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, 800, 600);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Taps the view that opens the photo dialog, chooses the camera there, and lets it write its photo where the app asked. */
	static void takePhoto(Activity activity, View opener) throws Exception {
		opener.performClick();
		dialogView(R.id.camera).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// Takes the path from the EXTRA_OUTPUT the app put in its request. The directory may not
		// exist yet.
		File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 1600x1200 JPEG so that the app has a file to read and scale.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No result data is passed, so the app must read the photo from the path it chose.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/** Opens the order list (its first tab, every order) and waits for its first rows. */
	static ActivityController<MyOrderActivity> openList() throws Exception {
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		// Rows arrive after setup, so this waits until the shown tab has at least one.
		waitUntil(() -> rows(list(c.get())) > 0);
		return c;
	}

	/** The list of the tab shown (the pager lays a tab's page out at the next frame). */
	static ListView list(MyOrderActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Gives up after 20 frames of 20 ms each, that is 400 ms of looper time.
		for (int frame = 0; frame < 20; frame++) {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// A width of 0 means the page is not laid out yet. The shown page starts at
				// currentItem times the pager width; for example, item 2 of a 1080-wide pager has
				// left 2160.
				if (page instanceof ProductViewPagerItem && page.getWidth() > 0
						&& page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
					return ((ProductViewPagerItem) page).getProduct_list();
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		throw new AssertionError("no page shown");
	}

	static int rows(ListView list) {
		// Counts only order rows. For example, 1 header, 5 orders and 1 footer give 7 - 1 - 1 = 5.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of an order in the tab shown, as the list gets it from its adapter; null when absent. */
	static View row(MyOrderActivity a, JSONObject order) throws Exception {
		ListView list = list(a);
		for (int i = 0; i < rows(list); i++) {
			// Positions are offset by the header count because getAdapter includes the headers. A
			// null convertView makes a fresh row every time.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, (ViewGroup) list);
			if (text(row, R.id.orderno).equals(order.getString("orderNo"))) {
				return row;
			}
		}
		return null;
	}

	/** A row's own first or second button (the product views inside a row have ids of their own). */
	static TextView button(View row, int which) {
		// The buttons are taken from the holder because product views inside a row can reuse the
		// same ids.
		ProductOrderViewHolder holder = (ProductOrderViewHolder) row.getTag();
		// Any value other than 1 gives the second button.
		return which == 1 ? holder.orderButton1 : holder.orderButton2;
	}

	/** The text of a row's first or second button. */
	static String button(MyOrderActivity a, JSONObject order, int which) throws Exception {
		// Throws a NullPointerException when the order has no row in the shown tab.
		return button(row(a, order), which).getText().toString();
	}

	/** Opens the screen a tap started for a result. */
	static <T extends Activity> T openNext(Activity from, Class<T> type) {
		// Only an activity started for a result is taken. The new screen is built from that intent
		// so it gets its extras.
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Hands an intent a screen above the list started back to the list, as Android does: the list
	 * (launchMode singleTask in the manifest) gets it in onNewIntent, the screens above it closed.
	 */
	static void backToList(ActivityController<MyOrderActivity> list, Intent intent) throws Exception {
		assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MyOrderActivity.class), 0);
		// If the manifest's launchMode changes, this fails instead of letting newIntent stand in
		// for a delivery Android would not make.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		list.newIntent(intent);
	}
}
