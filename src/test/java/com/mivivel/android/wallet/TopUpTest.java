/*
 * Drives a balance top-up through the app's screens under Robolectric, with a new account starting
 * at 300.00. openTopUp goes from the hub through the amount screen to the commit screen, checking
 * each started Intent, and returns once the payment methods have loaded. Each test taps the first
 * method and waits for a toast. The unpaid test then shows that neither the app's report nor a
 * notify with a broken sign changes the balance. The paid test checks the balance rises by the
 * typed amount.
 */
package com.mivivel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AccountAmountActivity;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.MyEzheActivity;
import com.mivivel.android.ui.RechargeCommitActivity;

/**
 * Topping up the balance from the account hub: the payment service's stand-in leaves it unpaid
 * unless a test says paid, and only its notify raises the balance (new accounts start with 300.00).
 */
public class TopUpTest extends Checkout {

	/** Posts a notify as the payment service would; answers the server's plain-text reply. */
	static String postNotify(String form) throws Exception {
		// The form goes out as a URL-encoded body, so callers must encode its values themselves,
		// as the sign is with encode.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://pay.store.example/notify/alipay").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The output stream closes before the reply is read, and getInputStream throws on an HTTP
		// error status.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// With the start-of-input delimiter, next() returns the whole body as one token; an
			// empty body would throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** The top-up screen as AccountAmountActivity starts it, after the amount is chosen there. */
	private static RechargeCommitActivity openTopUp(String typed, int preset) throws Exception {
		MyEzheActivity hub = Robolectric.buildActivity(MyEzheActivity.class).setup().get();
		hub.findViewById(R.id.account_amount).performClick();
		// getNextStartedActivity removes the Intent it returns, so each started screen is read
		// exactly once.
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(AccountAmountActivity.class.getName(), next.getComponent().getClassName());
		AccountAmountActivity amount = Robolectric.buildActivity(AccountAmountActivity.class, next).setup().get();
		// Before any choice, the screen must show the stored user_amount preference.
		assertEquals(PreferenceSetting.getStringData("user_amount"),
				((TextView) amount.findViewById(R.id.account_amount_text)).getText().toString());
		// The preset is tapped before the text is typed: "" keeps the preset (50 on pay_amount),
		// while "88.50" overrides the 300 preset.
		amount.findViewById(preset).performClick();
		((EditText) amount.findViewById(R.id.amount_edit)).setText(typed);
		amount.findViewById(R.id.recharge_btn).performClick();
		assertTrue(amount.isFinishing());
		next = shadowOf(amount).getNextStartedActivity();
		assertEquals(RechargeCommitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("recharge", false));
		final RechargeCommitActivity commit = Robolectric.buildActivity(RechargeCommitActivity.class, next).setup().get();
		final LinearLayout methods = (LinearLayout) commit.findViewById(R.id.pay_type_layout);
		// The methods list fills in later, so this waits for a first child before getChildAt(0) is
		// read.
		waitUntil(() -> methods.getChildCount() > 0);
		assertEquals(commit.getString(R.string.zhifubaopay),
				((TextView) methods.getChildAt(0).findViewById(R.id.title)).getText().toString());
		return commit;
	}

	@Test
	public void unpaidTopUpLeavesTheBalanceAndShowsTheFailure() throws Exception {
		signInNewUser();
		RechargeCommitActivity commit = openTopUp("", R.id.recharge_50);
		assertEquals("50", ((TextView) commit.findViewById(R.id.pay_amount)).getText().toString());
		// The reset means the awaited toast can only come from this tap.
		ShadowToast.reset();
		((LinearLayout) commit.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		settle(300);
		assertEquals("300.00", balance());

		// Neither the app's own report nor a notify without the server's sign pays anything.
		String orderNo = call("POST", "recharge", "amount=50&provider=Alipay");
		call("POST", "pay/process", "paymentType=RECHARGE&payProvider=ALIPAY&resultStatus=9000&urlParameter=x&orderNo=" + orderNo);
		String sign = new JSONObject(call("POST", "pay/sign", "context="
				+ encode("out_trade_no=\"" + orderNo + "\"&total_fee=\"50\""))).getString("sign");
		// Moving the sign's first character to its end changes the sign, and the server must
		// answer "fail".
		assertEquals("fail", postNotify("out_trade_no=" + orderNo + "&total_fee=50&trade_status=TRADE_SUCCESS&sign="
				+ encode(sign.substring(1) + sign.charAt(0))));
		assertEquals("300.00", balance());
	}

	@Test
	public void paidTopUpRaisesTheBalanceAfterTheNotify() throws Exception {
		signInNewUser();
		RechargeCommitActivity commit = openTopUp("88.50", R.id.recharge_300);
		assertEquals("88.50", ((TextView) commit.findViewById(R.id.recharge_amount)).getText().toString());
		// Clearing the flag first means the check further down shows this payment set it.
		MainActivity.isAmountChange = false;
		PayTask.setNextOutcome(true);
		((LinearLayout) commit.findViewById(R.id.pay_type_layout)).getChildAt(0).performClick();
		waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// 300.00 plus the typed 88.50 gives 388.50; the 300 preset adds nothing.
		assertEquals("388.50", balance());
		assertTrue(MainActivity.isAmountChange);
		// the top-up and the payment notify it names go over https
		for (String call : new String[] { "POST api.store.example/api/user/recharge", "POST pay.store.example/notify/alipay" }) {
			List<String> made = requests(call);
			// Only the latest request of each kind is checked; an empty list would throw.
			assertTrue(call, made.get(made.size() - 1).startsWith("https "));
		}
		// No pay password yet: the screen offers to set one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(commit.getString(R.string.pay_password_tips2),
				((TextView) dialog.findViewById(R.id.tips)).getText().toString());
	}
}
