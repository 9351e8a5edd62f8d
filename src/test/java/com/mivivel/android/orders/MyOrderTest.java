/*
 * Drives the order list screen (MyOrderActivity) under Robolectric. Each test signs in a fresh
 * buyer and sets orders up on the server with the inherited OrderSteps calls (place, cancel, pay,
 * ship), then opens the list. It reads rows and button texts through the list, row and button
 * helpers and uses waitUntil for the screen's asynchronous loads. Server changes made after the
 * list opened are checked after a pull to refresh, a tab switch or a row action. The tests cover
 * paging, tabs, refresh endings, row reuse in ProductOrderAdapter and each row action: cancel,
 * pay, refund, confirm receipt and buy again.
 */
package com.mivivel.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.mivivel.android.R;
import com.mivivel.android.adapter.ProductOrderAdapter;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.PaySuccessActivity;
import com.mivivel.android.ui.ShoppingCartActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;

/** My orders (MyOrderActivity): the tabs, refresh and load more, and each row's buttons. */
public class MyOrderTest extends OrderSteps {

	/** Drags the list down from its top and lets go, as a pull to refresh. */
	private static void pullDown(ListView list) {
		// Every event shares one timestamp. The finger goes down at y 10, makes 30 moves in 20 px
		// steps from 30 to 610, and lifts at 610, a 600 px drag in all.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y <= 610; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
	}

	@Test
	public void tabsRefreshAndLoadMore() throws Exception {
		newBuyer();
		List<JSONObject> placed = new ArrayList<JSONObject>();
		// Makes 22 unpaid orders with a short pause between them, so no two are placed in the same
		// millisecond.
		for (int i = 0; i < 22; i++) {
			placed.add(order("1039:103901"));
			Thread.sleep(3);
		}
		// Cancels orders 0 to 19. That leaves order 20 to be paid below and order 21 still unpaid.
		for (int i = 0; i < 20; i++) {
			call("PUT", "productOrder/" + placed.get(i).getString("orderNo") + "/cancel", null);
		}
		JSONObject paid = placed.get(20);
		pay(paid);
		MyOrderActivity a = openList().get();
		ListView all = list(a);
		// The first page holds 20 rows, and it has the newest order (21) but not the oldest (0),
		// so the list runs newest first.
		assertEquals(20, rows(all));
		assertNotNull(row(a, placed.get(21)));
		assertNull(row(a, placed.get(0)));

		ListAdapter adapter = all.getAdapter();
		// The adapter's last position is past the rows, so clicking the view there asks for the
		// next page; the two remaining orders then bring the count to 22.
		adapter.getView(adapter.getCount() - 1, null, all).performClick();
		waitUntil(() -> rows(all) == 22);
		assertNotNull(row(a, placed.get(0)));

		// the shop ships: a pull to refresh shows it
		assertEquals(a.getString(R.string.cancel_the_order), button(a, paid, 2));
		ship(paid);
		pullDown(all);
		waitUntil(() -> button(a, paid, 2).equals(a.getString(R.string.To_receive_the_goods)));
		// The refresh reloads only the first page, so the two rows from "load more" are gone
		// again.
		assertEquals(20, rows(all));

		((RadioGroup) a.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		waitUntil(() -> rows(list(a)) == 1);
		assertNotNull(row(a, placed.get(21)));
		((RadioGroup) a.findViewById(R.id.radioGroup)).getChildAt(3).performClick();
		waitUntil(() -> rows(list(a)) == 1);
		assertNotNull(row(a, paid));
		// The paging request asked for 20 orders and went over https.
		assertHttps("GET api.shop.example/api/user/productOrders/20");
	}

	@Test
	public void aTabLeftBeforeItsOrdersCameBackKeepsThemToItself() throws Exception {
		newBuyer();
		order("1017:101701");
		pay(order("1024:102401"));
		MyOrderActivity a = openList().get();
		assertEquals(2, rows(list(a)));
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.radioGroup);
		// Leaves tab 1 before its request can answer. After the wait, the first tab must still
		// show both orders and not the one unpaid order that tab 1's answer carries.
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		settle(1000);
		assertEquals(2, rows(list(a)));
	}

	@Test
	public void refreshEndsWhenTheTabEmptiesAndWhenTheSessionHasEnded() throws Exception {
		newBuyer();
		JSONObject o = order("1017:101702");
		MyOrderActivity a = openList().get();
		((RadioGroup) a.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		waitUntil(() -> rows(list(a)) == 1);
		ListView toPay = list(a);
		int[] told = { 0 };
		// Counts the adapter's change notices, so the test can tell when the refresh result has
		// reached this list.
		toPay.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		// Paying moves the only order out of the "to pay" tab, so the next refresh comes back
		// empty.
		pay(o);
		pullDown(toPay);
		// the list is told that its order is gone
		waitUntil(() -> told[0] > 0);
		assertEquals(0, rows(toPay));
		// Position 0 of the list's adapter is the pull header, which holds the refresh spinner.
		// The spinner must be hidden once the empty result arrives.
		View spinner = toPay.getAdapter().getView(0, null, toPay).findViewById(R.id.xlistview_header_progressbar);
		assertEquals(View.INVISIBLE, spinner.getVisibility());

		// the server no longer knows the stored token (as after a password reset elsewhere)
		PreferenceSetting.saveStringData("access_token", "0123456789abcdef01234567");
		// With the stored token rejected, the refresh must end with the login_invaild toast and
		// the spinner hidden as well.
		pullDown(toPay);
		waitUntil(() -> a.getString(R.string.login_invaild).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	@Test
	public void aReusedRowKeepsNoButtonOfTheOrderBefore() throws Exception {
		newBuyer();
		JSONObject o = order("1017:101702");
		MyOrderActivity a = openList().get();
		// Three beans are made from one order and differ only in status: the server's unpaid
		// status, "33" and "99".
		ProductOrder unpaid = bean(o), paying = bean(o), unknown = bean(o);
		paying.setStatus("33");
		unknown.setStatus("99");
		ProductOrderAdapter adapter = new ProductOrderAdapter(a);
		adapter.setProducts(Arrays.asList(unpaid, paying, unknown));
		// The same row view is passed back to getView for each status in turn, as a ListView
		// recycles rows. A status that shows no button must hide both buttons, even after a row
		// showed "pay".
		View row = adapter.getView(0, null, list(a));
		assertEquals(a.getString(R.string.pay), button(row, 2).getText().toString());
		adapter.getView(1, row, list(a));
		assertEquals(View.GONE, button(row, 2).getVisibility());
		adapter.getView(0, row, list(a));
		adapter.getView(2, row, list(a));
		assertEquals(View.GONE, button(row, 1).getVisibility());
		assertEquals(View.GONE, button(row, 2).getVisibility());
	}

	@Test
	public void cancelGivesStockAndCouponBack() throws Exception {
		newBuyer();
		// Claims a coupon and keeps its id, to check later that cancelling gives it back.
		String coupon = new JSONObject(call("POST", "coupon/WELCOME10", "")).getString("id");
		int stock = stock("1017", "101701");
		JSONObject o = orderWithCoupon(coupon, "1017:101701");
		// Placing the order takes one unit from the stock.
		assertEquals(stock - 1, stock("1017", "101701"));
		MyOrderActivity a = openList().get();
		View row = row(a, o);
		assertEquals(a.getString(R.string.Payables), text(row, R.id.payment_type).trim());
		assertEquals("101.00", text(row, R.id.totalPrice));

		// Button 1 of an unpaid row cancels the order after a confirm dialog.
		button(row, 1).performClick();
		assertEquals(a.getString(R.string.are_you_sure_cancel), text(dialogView(R.id.content).getRootView(), R.id.content));
		sure();
		waitUntil(() -> button(a, o, 1).equals(a.getString(R.string.close_trading)));
		assertEquals(a.getString(R.string.buyAgain), button(a, o, 2));
		// After the cancel, the server records status 25, the unit goes back to stock and the
		// coupon is again the first in the buyer's coupon list.
		assertEquals("25", server(o).getString("status"));
		assertEquals(stock, stock("1017", "101701"));
		assertEquals(coupon, new JSONArray(call("GET", "coupons/1", null)).getJSONObject(0).getString("id"));
	}

	@Test
	public void payFromTheList() throws Exception {
		newBuyer();
		JSONObject o = order("1017:101702");
		MyOrderActivity a = openList().get();
		// Button 2 of an unpaid row opens the pay password dialog. Its "forget password" view
		// shows that the dialog is up.
		button(row(a, o), 2).performClick();
		waitUntil(() -> dialogView(R.id.forget_password) != null);
		((android.widget.EditText) dialogView(R.id.pay_password_edit)).setText(PAY_PASSWORD);
		dialogView(R.id.sure).performClick();
		// Once paid, the row moves on to "to be shipped", hides button 1 and starts
		// PaySuccessActivity. The server records status 21.
		waitUntil(() -> button(a, o, 2).equals(a.getString(R.string.To_be_shipped)));
		assertEquals(View.GONE, button(row(a, o), 1).getVisibility());
		assertEquals(PaySuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("21", server(o).getString("status"));
		assertEquals("189.00", balance());
	}

	@Test
	public void refundOfAPaidOrder() throws Exception {
		newBuyer();
		int stock = stock("1024", "102401");
		JSONObject o = order("1024:102401");
		pay(o);
		// The balance is 246.00 after paying and 300.00 after the refund, so the refund returns
		// the 54.00 the order cost, and the stock is restored.
		assertEquals("246.00", balance());
		MyOrderActivity a = openList().get();
		assertEquals(a.getString(R.string.Payment), button(a, o, 1));
		button(row(a, o), 2).performClick();
		assertEquals(a.getString(R.string.are_you_sure_applyRefund), text(dialogView(R.id.content).getRootView(), R.id.content));
		sure();
		waitUntil(() -> button(a, o, 1).equals(a.getString(R.string.Refund)));
		assertEquals("26", server(o).getString("status"));
		assertEquals("300.00", balance());
		assertEquals(stock, stock("1024", "102401"));
		assertHttps("POST api.shop.example/api/user/productOrder/applyRefund");
	}

	@Test
	public void confirmReceiptOfAShippedOrder() throws Exception {
		newBuyer();
		JSONObject o = order("1012:101201");
		pay(o);
		MyOrderActivity a = openList().get();
		// not shipped yet: the server refuses a receipt
		JSONObject early = http("PUT", "http://api.store.example/api/user/productOrder/" + o.getString("orderNo")
				+ "/confirmReceipt?accessToken=" + PreferenceSetting.getStringData("access_token"), null);
		assertEquals("This order is not shipped yet", early.getString("msg"));
		ship(o);
		pullDown(list(a));
		waitUntil(() -> button(a, o, 2).equals(a.getString(R.string.To_receive_the_goods)));
		button(row(a, o), 2).performClick();
		assertEquals(a.getString(R.string.are_you_sure_receive), text(dialogView(R.id.content).getRootView(), R.id.content));
		sure();
		// After the receipt, the row offers a review (button 1) and "buy again" (button 2), and
		// the server records status 24.
		waitUntil(() -> button(a, o, 1).equals(a.getString(R.string.unevaluate)));
		assertEquals(a.getString(R.string.buyAgain), button(a, o, 2));
		assertEquals("24", server(o).getString("status"));
	}

	@Test
	public void buyAgainPutsTheProductsBackInTheCart() throws Exception {
		newBuyer();
		JSONObject o = order("1019:101902", "1038:103801");
		call("PUT", "productOrder/" + o.getString("orderNo") + "/cancel", null);
		MyOrderActivity a = openList().get();
		// On a cancelled order, button 2 is "buy again". It adds both products to the cart over
		// https and opens ShoppingCartActivity.
		button(row(a, o), 2).performClick();
		waitUntil(() -> a.getString(R.string.join_shoppingcar_success).equals(ShadowToast.getTextOfLatestToast()));
		assertHttps("POST api.shop.example/api/user/shoppingCarts");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
		JSONArray cart = new JSONArray(call("GET", "shoppingCarts/40", null));
		assertEquals(2, cart.length());
		List<String> skus = new ArrayList<String>();
		for (int i = 0; i < cart.length(); i++) {
			skus.add(cart.getJSONObject(i).getString("standardId"));
		}
		assertTrue(skus.contains("101902") && skus.contains("103801"));
		// The cart total is read again over https, and the list's static cart count becomes "2".
		waitUntil(() -> "2".equals(MyOrderActivity.shoppingCarCount));
		assertHttps("GET api.shop.example/api/user/shoppingCarts/total");
	}
}
