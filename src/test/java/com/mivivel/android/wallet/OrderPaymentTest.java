/*
 * Buys a product whose price is more than the balance, so confirming opens the recharge screen
 * instead of the pay password dialog. The order is then paid there through the payment service. It
 * must end up paid, with the service as its pay type, and the balance must be untouched.
 */
package com.mivivel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivivel.android.R;
import com.mivivel.android.ui.ConfirmOrderActivity;
import com.mivivel.android.ui.PaySuccessActivity;
import com.mivivel.android.ui.RechargeCommitActivity;

/** An order the balance does not cover, paid by the payment service: the notify marks it paid. */
public class OrderPaymentTest extends Checkout {

	@Test
	public void orderPaidByThePaymentService() throws Exception {
		signInNewUser();
		// This product's total of 330.00 is more than the new user's 300.00 balance.
		ConfirmOrderActivity a = buy("1014", "101401");
		a.findViewById(R.id.confirm_and_pay).performClick();
		waitUntil(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RechargeCommitActivity.class.getName(), next.getComponent().getClassName());
		String orderNo = next.getStringExtra("orderId");

		RechargeCommitActivity commit = Robolectric.buildActivity(RechargeCommitActivity.class, next).setup().get();
		assertEquals(commit.getString(R.string.continue_pay), ((TextView) commit.findViewById(R.id.text2)).getText().toString());
		assertEquals("330.00", ((TextView) commit.findViewById(R.id.pay_amount)).getText().toString());
		LinearLayout methods = (LinearLayout) commit.findViewById(R.id.pay_type_layout);
		waitUntil(() -> methods.getChildCount() > 0);
		// Set before the tap, so the payment that the first method starts reports the outcome
		// asserted below.
		PayTask.setNextOutcome(true);
		methods.getChildAt(0).performClick();
		waitUntil(commit::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent done = shadowOf(commit).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(orderNo, done.getStringExtra("orderId"));
		JSONObject order = new JSONObject(call("GET", "productOrder/" + orderNo, null));
		assertEquals("21", order.getString("status"));
		assertEquals("Alipay", order.getString("payType"));
		// The balance is unchanged because the service paid the whole 330.00.
		assertEquals("300.00", balance());
	}
}
