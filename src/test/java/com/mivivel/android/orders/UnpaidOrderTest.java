/*
 * Drives an unpaid order from the order list into ConfirmOrdersActivity and checks it against the
 * server's copy of the order. Each test creates a buyer and an order, opens the list, taps the
 * order's row and then acts on the detail screen: it pays with the pay password, cancels, or lets
 * the pay deadline pass. After each action the test checks the status the server holds for the
 * order. It then hands the intent the screen returned back to the list, whose row buttons must
 * show the new state.
 */
package com.mivivel.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivivel.android.R;
import com.mivivel.android.ui.PaySuccessActivity;
import com.mivivel.android.ui.productorder.ConfirmOrdersActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;

/** An unpaid order (ConfirmOrdersActivity): its figures, the pay countdown, paying, cancelling, expiry. */
public class UnpaidOrderTest extends OrderSteps {

	/** Taps an unpaid order in the list and opens the screen it starts. */
	private static ConfirmOrdersActivity open(MyOrderActivity list, JSONObject order) throws Exception {
		// The row's centre area is the tap target that opens the order; openNext then builds the
		// screen the list started.
		row(list, order).findViewById(R.id.centerLayout).performClick();
		return openNext(list, ConfirmOrdersActivity.class);
	}

	@Test
	public void unpaidOrderShowsItsFiguresAndPays() throws Exception {
		newBuyer();
		// Each argument pairs a product id with a standard id, the same pairs stock() and buy()
		// take elsewhere; this order has three lines.
		JSONObject o = order("1017:101701", "1029:102901", "1039:103902");
		ActivityController<MyOrderActivity> list = openList();
		ConfirmOrdersActivity c = open(list.get(), o);
		assertEquals(c.getString(R.string.order_number) + o.getString("orderNo"), text(c, R.id.title));
		assertEquals("Li Lei", text(c, R.id.receive_name));
		assertEquals("¥155.15", text(c, R.id.total_price));
		assertEquals("¥15.00", text(c, R.id.total_freight));
		assertEquals("¥" + o.getString("tariff"), text(c, R.id.estimated_tariff));
		assertEquals("¥" + o.getString("totalPrice"), text(c, R.id.real_pay));
		assertEquals(4, ((LinearLayout) c.findViewById(R.id.productLists)).getChildCount());
		assertEquals(2, ((LinearLayout) c.findViewById(R.id.productListsMore)).getChildCount());
		waitUntil(() -> text(c, R.id.pay_time).length() > 0);
		// Shows the hours, minutes and seconds left to pay. Both 29 and 30 minutes are accepted,
		// so the check holds whichever side of a minute the first tick lands on.
		assertTrue(text(c, R.id.pay_time), text(c, R.id.pay_time).matches("00时(29|30)分\\d\\d秒"));
		assertHttps("GET api.store.example/global/version");

		c.findViewById(R.id.confirm_and_pay).performClick();
		waitUntil(() -> dialogView(R.id.forget_password) != null);
		((EditText) dialogView(R.id.pay_password_edit)).setText(PAY_PASSWORD);
		dialogView(R.id.sure).performClick();
		waitUntil(c::isFinishing);
		assertEquals("21", server(o).getString("status"));
		// Finishing starts two activities in turn: the first is the intent handed back to the
		// list, which carries the new status, and the second is the success screen.
		Intent back = shadowOf(c).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals("22", back.getStringExtra("newStatus"));
		backToList(list, back);
		// The third row button (index 2) now reads the to-be-shipped label.
		assertEquals(list.get().getString(R.string.To_be_shipped), button(list.get(), o, 2));
	}

	@Test
	public void cancelReachesTheList() throws Exception {
		newBuyer();
		JSONObject o = order("1026:102601");
		ActivityController<MyOrderActivity> list = openList();
		ConfirmOrdersActivity c = open(list.get(), o);
		c.findViewById(R.id.cancel).performClick();
		// Cancelling first asks for confirmation, and sure() accepts it.
		sure();
		assertNull("the confirm dialog closes", dialogView(R.id.sure));
		waitUntil(c::isFinishing);
		assertEquals("25", server(o).getString("status"));
		backToList(list, shadowOf(c).getNextStartedActivity());
		assertEquals(c.getString(R.string.close_trading), button(list.get(), o, 1));
	}

	@Test
	public void expiredOrderShowsClosed() throws Exception {
		newBuyer();
		int stock = stock("1030", "103001");
		JSONObject o = order("1030:103001");
		// Moves the server's pay deadline for this order to 1.5 s from now, so the list still
		// offers cancelling while the deadline is ahead.
		long deadline = System.currentTimeMillis() + 1500;
		http("POST", SHOP + "payDeadline/" + o.getString("orderNo"), "expireTime=" + deadline);
		ActivityController<MyOrderActivity> list = openList();
		assertEquals(list.get().getString(R.string.cancel_the_order), button(list.get(), o, 1));
		// Sleeps until 100 ms past the deadline, so the order has expired by the time the row is
		// tapped.
		while (System.currentTimeMillis() <= deadline + 100) {
			Thread.sleep(50);
		}
		row(list.get(), o).findViewById(R.id.centerLayout).performClick();
		// Builds the screen from the intent that was started for a result rather than through
		// open(), so its result can be delivered back to the list below.
		Intent request = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		ConfirmOrdersActivity c = Robolectric.buildActivity(ConfirmOrdersActivity.class, request).setup().get();
		waitUntil(c::isFinishing);
		assertEquals(c.getString(R.string.order_alreay_time), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(list.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals(c.getString(R.string.close_trading), button(list.get(), o, 1));
		assertEquals("25", server(o).getString("status"));
		// After expiry the stock matches the count read before the order was placed.
		assertEquals(stock, stock("1030", "103001"));
		assertEquals(View.VISIBLE, button(row(list.get(), o), 2).getVisibility());
	}
}
