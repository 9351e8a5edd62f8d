/*
 * Covers setting a first pay password from the account settings and resetting a forgotten one from
 * the pay dialog. Each test then pays a ¥111.00 order with the new password through payByBalance.
 * That helper checks the progress dialog, the paid status on the server and the balance left. The
 * second test sets a pay password over the API instead of through the screens, so the reset flow
 * has one to replace. It pays on the same confirm screen once the reset screen closes.
 */
package com.mivivel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AccountSettingActivity;
import com.mivivel.android.ui.AddPayPasswordActivity;
import com.mivivel.android.ui.ConfirmOrderActivity;
import com.mivivel.android.ui.PaySuccessActivity;
import com.mivivel.android.ui.UpdatePayPasswordActivity;

/** Setting the pay password and resetting a forgotten one; each new password then pays an order from the balance. */
public class PayPasswordTest extends Checkout {

	/**
	 * Fills an EditText found under the given view, unlike type(), which looks in the pay dialog.
	 */
	private static void set(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Confirms a ¥111.00 order and pays it from the balance with this pay password. */
	private static void payByBalance(ConfirmOrderActivity a, String password) throws Exception {
		type(R.id.pay_password_edit, password);
		dialogView(R.id.sure).performClick();
		// the payment shows its progress over the dialog until the server answers
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
		waitUntil(a::isFinishing);
		Intent paid = shadowOf(a).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("21", orderStatus(paid.getStringExtra("orderId")));
		// 300.00 - 111.00 = 189.00 left.
		assertEquals("189.00", balance());
	}

	@Test
	public void setPasswordThenPaysFromTheBalance() throws Exception {
		String phone = signInNewUser();
		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		// A new user has no pay password, so this setting opens the add screen.
		settings.findViewById(R.id.update_paypassword).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(AddPayPasswordActivity.class.getName(), next.getComponent().getClassName());

		AddPayPasswordActivity add = Robolectric.buildActivity(AddPayPasswordActivity.class, next).setup().get();
		View form = add.findViewById(R.id.addPayPassword);
		set(form, R.id.phone_edit, phone);
		// Each submit is checked in order: with no code the code prompt shows, and with a code but
		// no password the password prompt shows.
		form.findViewById(R.id.sure).performClick();
		assertEquals(add.getString(R.string.input_login_code), ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.send_message_code).performClick();
		waitUntil(() -> add.getString(R.string.code_sended).equals(ShadowToast.getTextOfLatestToast()));
		set(form, R.id.code_edit, smsCode(phone));
		form.findViewById(R.id.sure).performClick();
		assertEquals(add.getString(R.string.input_pay_password), ShadowToast.getTextOfLatestToast());
		set(form, R.id.pay_password_edit, "246810");
		form.findViewById(R.id.sure).performClick();
		waitUntil(add::isFinishing);
		assertEquals(add.getString(R.string.pay_password_set_success), ShadowToast.getTextOfLatestToast());
		// Only a masked marker is stored locally, never the password itself.
		assertEquals("******", PreferenceSetting.getStringData("tradePasswd"));

		ConfirmOrderActivity a = buy("1017", "101701");
		a.findViewById(R.id.confirm_and_pay).performClick();
		waitUntil(() -> dialogView(R.id.forget_password) != null);
		payByBalance(a, "246810");
	}

	@Test
	public void forgottenPasswordResetThenPaysFromTheBalance() throws Exception {
		String phone = signInNewUser();
		// Sets 111111 as the pay password through the API, with an empty old password, using a
		// code sent for the pay password business.
		http("GET", "http://api.shop.example/xauth/sendVerifyCode/" + phone + "?businessName=SET_PAY_PASSWORD_CODE", null);
		call("POST", "updatePayPasswd", "phone=" + phone + "&verifyCode=" + smsCode(phone)
				+ "&oldPasswd=&newPasswd=111111&businessName=SET_PAY_PASSWORD_CODE");
		// Stores the same masked marker that the add flow in the other test leaves after setting a
		// password.
		PreferenceSetting.saveStringData("tradePasswd", "******");

		ConfirmOrderActivity a = buy("1017", "101701");
		a.findViewById(R.id.confirm_and_pay).performClick();
		waitUntil(() -> dialogView(R.id.forget_password) != null);
		dialogView(R.id.forget_password).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UpdatePayPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isReset", false));

		UpdatePayPasswordActivity reset = Robolectric.buildActivity(UpdatePayPasswordActivity.class, next).setup().get();
		// The decor view holds every field, whichever layout is showing.
		View page = reset.getWindow().getDecorView();
		set(page, R.id.phone_edit, phone);
		reset.findViewById(R.id.send_message_code).performClick();
		waitUntil(() -> reset.getString(R.string.code_sended).equals(ShadowToast.getTextOfLatestToast()));
		set(page, R.id.code_edit, smsCode(phone));
		reset.findViewById(R.id.next).performClick();
		waitUntil(() -> reset.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
		set(page, R.id.password_edit, "222222");
		// With only the first field filled, the new-password prompt shows; a mismatch then shows
		// the mismatch prompt, and only matching fields save.
		reset.findViewById(R.id.save).performClick();
		assertEquals(reset.getString(R.string.input_new_password), ShadowToast.getTextOfLatestToast());
		set(page, R.id.password_again_edit, "222223");
		reset.findViewById(R.id.save).performClick();
		assertEquals(reset.getString(R.string.input_new_password_wrong), ShadowToast.getTextOfLatestToast());
		set(page, R.id.password_again_edit, "222222");
		reset.findViewById(R.id.save).performClick();
		waitUntil(reset::isFinishing);
		assertEquals(reset.getString(R.string.pay_password_reset), ShadowToast.getTextOfLatestToast());

		// The pay dialog opened before the reset is still there and takes the new password.
		payByBalance(a, "222222");
	}
}
