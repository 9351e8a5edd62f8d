/*
 * Drives order confirmation and payment on a new account against the server, checking both the
 * screens and what the server then reports. The helper call sends the signed-in user's API
 * requests with the stored token and unwraps their reply. The helper buy opens the confirm screen
 * for one unit of a product and waits until its address area has settled. Every test signs in a
 * new user first. Tests that expect an address on the confirm screen create one through the API
 * before opening it, because the screen reads it only while loading.
 */
package com.mivivel.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.Address;
import com.mivivel.android.bean.Coupon;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AddressInfoActivity;
import com.mivivel.android.ui.ConfirmOrderActivity;
import com.mivivel.android.ui.PaySuccessActivity;
import com.mivivel.android.ui.RealNameLegalActivity;
import com.mivivel.android.ui.RechargeCommitActivity;
import com.mivivel.android.ui.SelectCouponActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.widget.ProductViewPagerItem;

/**
 * Confirming an order (ConfirmOrderActivity, SelectCouponActivity) and paying it (Pay, PayDialog,
 * AddPayPasswordView, PayPasswordDialogView, PaySuccessActivity). New accounts get data.json's
 * newUserBalance (300.00) and no pay password.
 */
public class CheckoutTest extends AppTest {

	private static final String API = "http://api.shop.example/api/user/";

	/**
	 * Reads the token that sign-in stored, so each call goes out as whoever is signed in at that
	 * moment.
	 */
	private static String token() {
		return PreferenceSetting.getStringData("access_token");
	}

	/** data.data of a call of the signed-in user, as text. */
	private static String call(String method, String path, String form) throws Exception {
		// For a body-less call the token goes into the query, joined with "&" when the path
		// already has a query; for example, GET userAmount becomes userAmount?accessToken=… .
		// Otherwise it is appended to the form body.
		String auth = "accessToken=" + token();
		JSONObject reply = form == null ? http(method, API + path + (path.contains("?") ? "&" : "?") + auth, null)
				: http(method, API + path, form + "&" + auth);
		// Replies nest their payload as data.data, and it is returned as raw text for the caller
		// to parse as an object, an array or a bean.
		return reply.getJSONObject("data").getString("data");
	}

	/**
	 * Creates a delivery address for the signed-in user, so a confirm screen opened afterwards
	 * loads it.
	 */
	private static void addAddress() throws Exception {
		call("POST", "deliveryAddress", "consignee=Li+Lei&phone=13900000001&provinceId=310000&cityId=310100"
				+ "&countyId=310104&address=1+Tianping+Road");
	}

	private static void setPayPassword(String phone, String password) throws Exception {
		// The verification code must be sent first so that smsCode has one to read for the phone.
		http("GET", "http://api.shop.example/xauth/sendVerifyCode/" + phone + "?businessName=SET_PAY_PASSWORD_CODE", null);
		call("POST", "updatePayPasswd", "phone=" + phone + "&verifyCode=" + smsCode(phone) + "&oldPasswd=&newPasswd="
				+ password + "&businessName=SET_PAY_PASSWORD_CODE");
		// A masked value in the preferences stands for an existing pay password; after this, the
		// pay dialog in wrongPayPasswordPaysNothing goes straight to asking for the password.
		PreferenceSetting.saveStringData("tradePasswd", "******");
	}

	/** The confirm screen's intent for one of a product, as the product screen opens it. */
	private static Intent buying(String productId, String standardId) throws Exception {
		// The product comes from the public product endpoint, so the intent carries the same bean
		// the product screen would pass.
		Product p = new Gson().fromJson(http("GET", "http://api.shop.example/api/product/" + productId, null)
				.getJSONObject("data").getString("data"), Product.class);
		// There is no standard name, only its id, and cartSize 1 with count 1 means a single unit
		// of one product.
		return new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("cartSize", 1)
				.putExtra("product", p).putExtra("count", 1).putExtra("standard", "").putExtra("standardId", standardId);
	}

	/** The confirm screen for one of a product, once its address is loaded. */
	private static ConfirmOrderActivity buy(String productId, String standardId) throws Exception {
		// setup() runs the screen through create, start and resume, which starts its loading.
		ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, buying(productId, standardId)).setup().get();
		// Either the add-address prompt or the address details become visible once the address
		// lookup has answered, so this wait also covers accounts with no address.
		waitUntil(() -> a.findViewById(R.id.add_address_layout).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.receive_address_info_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	private static void type(int id, String text) {
		((EditText) dialogView(id)).setText(text);
	}

	/**
	 * Throws if the screen started nothing, because getNextStartedActivity then returns null.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void orderWithCodeCouponPaidByBalance() throws Exception {
		String phone = signInNewUser();
		addAddress();
		ConfirmOrderActivity a = buy("1017", "101701");
		assertEquals("Li Lei", text(a, R.id.receive_name));
		// Product 1017 costs 96.00 and carries 15.00 of freight, so the pay line is 96.00 + 15.00
		// = 111.00; the 9.60 tariff estimate is shown but not added.
		assertEquals("¥96.00", text(a, R.id.total_price));
		assertEquals("¥15.00", text(a, R.id.total_freight));
		assertEquals("¥9.60", text(a, R.id.estimated_tariff));
		assertEquals("¥111.00", text(a, R.id.real_pay));

		a.findViewById(R.id.select_coupon).performClick();
		// The picker is started for a result, and this intent both builds the picker below and
		// hands its result back.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectCouponActivity s = Robolectric.buildActivity(SelectCouponActivity.class, pick).setup().get();
		((EditText) s.findViewById(R.id.code_edit)).setText("welcome10");
		s.findViewById(R.id.exchange).performClick();
		ListView list = ((ProductViewPagerItem) s.findViewById(R.id.list_parent)).getProduct_list();
		// Waits for at least one coupon row beyond the list's header and footer views.
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first position after the headers is the redeemed coupon, and tapping it selects it.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first recorded request for each of these paths went out over HTTPS.
		assertTrue(requests("POST api.shopapp.example/api/user/coupon/").get(0).startsWith("https "));
		assertTrue(requests("GET api.shopapp.example/api/user/coupons/1").get(0).startsWith("https "));
		s.findViewById(R.id.sure).performClick();
		// Robolectric does not deliver results between screens, so the picker's result is fed back
		// to the confirm screen here.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// The redeemed coupon takes 10.00 off, so 111.00 − 10.00 = 101.00.
		assertEquals("¥101.00", text(a, R.id.real_pay));

		// no pay password yet: the dialog sets one first, then asks for it
		a.findViewById(R.id.confirm_and_pay).performClick();
		// Without a pay password, the dialog first shows the phone and code fields for setting
		// one.
		waitUntil(() -> dialogView(R.id.phone_edit) != null);
		type(R.id.phone_edit, phone);
		dialogView(R.id.send_message_code).performClick();
		// Waiting for the code-sent toast ensures the code exists before smsCode reads it.
		waitUntil(() -> a.getString(R.string.code_sended).equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.code_edit, smsCode(phone));
		type(R.id.pay_password_edit, "135790");
		dialogView(R.id.sure).performClick();
		// The forgot-password link appears once the dialog has switched from setting the password
		// to asking for it.
		waitUntil(() -> dialogView(R.id.forget_password) != null);
		type(R.id.pay_password_edit, "135790");
		dialogView(R.id.sure).performClick();
		// The confirm screen finishes when payment is done and then starts the success screen.
		waitUntil(a::isFinishing);
		Intent paid = shadowOf(a).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());

		// The server confirms the total after the coupon and the coupon amount.
		JSONObject order = new JSONObject(call("GET", "productOrder/" + paid.getStringExtra("orderId"), null));
		assertEquals("21", order.getString("status"));
		assertEquals("101.00", order.getString("totalPrice"));
		assertEquals("10.00", order.getString("couponAmount"));
		// The new-account balance of 300.00 less the 101.00 paid leaves 199.00.
		assertEquals("199.00", new JSONObject(call("GET", "userAmount", null)).getString("amount"));
		PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
		waitUntil(() -> text(done, R.id.order_amount).equals("¥ 101.00"));
		assertEquals(a.getString(R.string.consignee) + "Li Lei", text(done, R.id.consignee_name));
	}

	@Test
	public void zeroPayWhenTheCouponCoversTheOrder() throws Exception {
		signInNewUser();
		addAddress();
		// An empty form still sends a body, "&accessToken=…", so the coupon is redeemed as a POST.
		Coupon gift = new Gson().fromJson(call("POST", "coupon/GIFT100", ""), Coupon.class);
		ConfirmOrderActivity a = buy("1029", "102901");
		a.findViewById(R.id.select_coupon).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The coupon bean is handed back directly, skipping the picker screen.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("coupon", gift));
		// The coupon covers the whole price, and a zero amount is shown without decimals.
		assertEquals("¥0", text(a, R.id.real_pay));

		a.findViewById(R.id.confirm_and_pay).performClick();
		waitUntil(a::isFinishing);
		// Nothing is due, so no payment dialog opens and the screen goes to the order list.
		assertEquals(MyOrderActivity.class.getName(), started(a));
		// The spent coupon is first in the list fetched from coupons/0.
		assertEquals(gift.getId(), new JSONArray(call("GET", "coupons/0", null)).getJSONObject(0).getString("id"));
	}

	@Test
	public void wrongPayPasswordPaysNothing() throws Exception {
		String phone = signInNewUser();
		addAddress();
		setPayPassword(phone, "135790");
		ConfirmOrderActivity a = buy("1017", "101701");
		a.findViewById(R.id.confirm_and_pay).performClick();
		// With a password already set, the dialog opens directly at the password prompt.
		waitUntil(() -> dialogView(R.id.forget_password) != null);
		type(R.id.pay_password_edit, "000000");
		dialogView(R.id.sure).performClick();
		waitUntil(a::isFinishing);
		// A wrong password shows the server's message, yet the screen still finishes and opens the
		// order list.
		assertEquals("Wrong pay password", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActivity.class.getName(), started(a));
		// The balance is untouched at 300.00.
		assertEquals("300.00", new JSONObject(call("GET", "userAmount", null)).getString("amount"));
	}

	@Test
	public void cartOrderBeyondTheBalanceGoesToThePaymentService() throws Exception {
		String phone = signInNewUser();
		addAddress();
		// Adds the item to the server cart, so the cart list below has something to order.
		call("POST", "shoppingCart", "productId=1014&standardId=101401&count=1");
		List<ShoppingCar> cart = new Gson().fromJson(call("GET", "shoppingCarts/40", null), new TypeToken<List<ShoppingCar>>() {
		}.getType());
		// The cart path passes cart rows instead of a product, and the cast picks the Serializable
		// overload of putExtra.
		Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
				.putExtra("cartSize", 1).putExtra("shoppingCars", (Serializable) cart);
		ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, fromCart).setup().get();
		waitUntil(() -> a.findViewById(R.id.receive_address_info_layout).getVisibility() == View.VISIBLE);
		// 330.00 is more than the 300.00 new-account balance.
		assertEquals("¥330.00", text(a, R.id.real_pay));
		a.findViewById(R.id.confirm_and_pay).performClick();
		waitUntil(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RechargeCommitActivity.class.getName(), next.getComponent().getClassName());
		// Because the balance cannot cover it, the order goes to the recharge screen for the full
		// amount.
		assertEquals("330.00", next.getStringExtra("amount"));

		// Placing the order empties the server cart.
		assertEquals("[]", call("GET", "shoppingCarts/40", null));
		String orderNo = next.getStringExtra("orderId");
		assertEquals("20", new JSONObject(call("GET", "productOrder/" + orderNo, null)).getString("status"));
		setPayPassword(phone, "135790");
		// Even a claimed total of 1.00, which the balance could cover, is refused, so the server
		// checks the order's own total.
		JSONObject refused = http("POST", API + "payWithUserBalances", "orderNo=" + orderNo + "&totalPrice=1.00"
				+ "&payPasswd=135790&accessToken=" + token());
		assertEquals("Your balance is not enough for this order", refused.getString("msg"));
	}

	@Test
	public void previewRefusedTakesItsProgressAway() throws Exception {
		signInNewUser();
		// the server no longer knows the stored token (as after a password reset elsewhere)
		PreferenceSetting.saveStringData("access_token", "0123456789abcdef01234567");
		ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, buying("1017", "101701")).setup().get();
		waitUntil(() -> a.getString(R.string.login_invaild).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog shown while loading is dismissed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noAddressAsksForOne() throws Exception {
		signInNewUser();
		ConfirmOrderActivity a = buy("1017", "101701");
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_address_layout).getVisibility());
		a.findViewById(R.id.confirm_and_pay).performClick();
		// Without an address, confirming only shows a toast and starts no screen.
		assertEquals(a.getString(R.string.please_add_receive_address), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.add_address_layout).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AddressInfoActivity.class.getName(), add.getComponent().getClassName());
		addAddress();
		Address address = new Gson().fromJson(new JSONArray(call("GET", "deliveryAddresses", null))
				.getJSONObject(0).toString(), Address.class);
		// Hands back the address that the add-address screen would return.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("address", address));
		assertEquals(View.VISIBLE, a.findViewById(R.id.receive_address_info_layout).getVisibility());
		assertEquals("Li Lei", text(a, R.id.receive_name));
	}

	@Test
	public void unknownCouponCodeIsRefused() throws Exception {
		signInNewUser();
		// Opened without an intent, as its own screen rather than as a picker.
		SelectCouponActivity s = Robolectric.buildActivity(SelectCouponActivity.class).setup().get();
		// A new account has no coupons, so the empty view shows once loading is done.
		waitUntil(() -> s.findViewById(R.id.noProducts).getVisibility() == View.VISIBLE);
		((EditText) s.findViewById(R.id.code_edit)).setText("NOSUCH1");
		s.findViewById(R.id.exchange).performClick();
		waitUntil(() -> "This coupon code does not exist".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code adds nothing to the coupon list.
		assertEquals("[]", call("GET", "coupons/1", null));
	}

	@Test
	public void largeOrderNeedsARealName() throws Exception {
		signInNewUser();
		addAddress();
		ConfirmOrderActivity a = buy("1031", "103101");
		// Product 1031 shows the real-name button instead of letting payment go ahead.
		assertEquals(View.VISIBLE, a.findViewById(R.id.need_submit_idcardImage_btn).getVisibility());
		assertEquals(a.getString(R.string.please_legal_realName), text(a, R.id.need_submit_idcardImage_btn));
		a.findViewById(R.id.confirm_and_pay).performClick();
		// Confirming shows a dialog explaining that the real-name check comes first.
		waitUntil(() -> dialogView(R.id.text) != null);
		assertEquals("Please verify your real name before this order", ((TextView) dialogView(R.id.text)).getText().toString());

		a.findViewById(R.id.need_submit_idcardImage_btn).performClick();
		assertEquals(RealNameLegalActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
	}
}
