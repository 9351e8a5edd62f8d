/*
 * Checks LoginActivity against the server and the stored preferences. The main test signs up a
 * user, logs out, puts one line in the logged-out local cart and logs in again. The login must
 * store the token and user details, set MainActivity's login-changed flag and move the local cart
 * to the account. Other tests cover the field prompts, which show before any request, the server's
 * error message, and the hand-off between the login and register screens in both directions.
 */
package com.mivivel.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.RegisterActivity;
import com.mivivel.android.util.Utils;

/** Logging in: the stored user, the logged-out cart moved to the account, and the prompts. */
public class LoginTest extends AppTest {

	/**
	 * Builds the screen and runs it through its lifecycle, so its views can be used at once.
	 */
	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(Activity activity, String phone, String password) {
		((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
	}

	@Test
	public void logInStoresUserMovesLocalCartAndCloses() throws Exception {
		String phone = signInNewUser();
		// Read before logout, so the value stored by the new login can be compared with it.
		String nickName = PreferenceSetting.getStringData("nike_name");
		BaseActivity.logout();
		// Cleared here, so the later check proves that the login itself set the flag.
		MainActivity.isLoginChange = false;
		ShoppingCar line = new ShoppingCar();
		line.setProductId("1001");
		line.setStandardId("100101");
		// One line with a quantity of 2; the cart count checked at the end is 1 for this single
		// line.
		line.setCount("2");
		List<ShoppingCar> cart = new ArrayList<ShoppingCar>();
		cart.add(line);
		Utils.put(cart);

		final LoginActivity activity = open();
		type(activity, phone, "123456");
		activity.findViewById(R.id.login).performClick();
		waitUntil(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(PreferenceSetting.getStringData("access_token").isEmpty());
		// what the home screen's left menu shows
		assertEquals(nickName, PreferenceSetting.getStringData("nike_name"));
		// The stored balance of a new user; the wallet tests start from the same 300.00.
		assertEquals("300.00", PreferenceSetting.getStringData("user_amount"));
		assertTrue(MainActivity.isLoginChange);
		// the local cart went to the account: it is empty here and the account's cart has its line
		assertTrue(Utils.get().isEmpty());
		assertEquals("1", BaseActivity.shoppingCarCount);
	}

	@Test
	public void emptyFieldsArePromptedPhoneFirst() throws Exception {
		LoginActivity activity = open();
		activity.findViewById(R.id.login).performClick();
		// Both fields are empty, yet only the phone prompt shows, because the phone is checked
		// first. No wait is needed, since the prompts appear on the click itself.
		assertEquals(activity.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
		type(activity, "13800000000", "");
		activity.findViewById(R.id.login).performClick();
		assertEquals(activity.getString(R.string.input_login_password), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity activity = open();
		type(activity, "13800000000", "wrong-password");
		activity.findViewById(R.id.login).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast shows the server's message text as it comes.
		assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A failed login stores no token.
		assertEquals("", PreferenceSetting.getStringData("access_token"));
	}

	@Test
	public void aRegistrationFromTheLoginScreenClosesItSignedIn() throws Exception {
		LoginActivity activity = open();
		activity.findViewById(R.id.register).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertFalse(activity.isFinishing());
		// When a registration returns successfully to the login screen, that screen also closes
		// with RESULT_OK.
		shadowOf(activity).receiveResult(register, Activity.RESULT_OK, new Intent());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void theRegisterScreensLoginLinkGoesBackToTheLoginScreenUnderIt() throws Exception {
		LoginActivity login = open();
		login.findViewById(R.id.register).performClick();
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity());
		// Set before setup, so the register screen sees the login screen as its caller.
		shadowOf(register.get()).setCallingActivity(login.getComponentName());
		register.setup().get().findViewById(R.id.login).performClick();
		assertTrue(register.get().isFinishing());
		// With a caller present, the link just finishes the register screen and starts nothing.
		assertNull(shadowOf(register.get()).getNextStartedActivity());

		// opened from a link, with no login screen under it, it opens one
		RegisterActivity linked = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		linked.findViewById(R.id.login).performClick();
		assertTrue(linked.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
	}
}
