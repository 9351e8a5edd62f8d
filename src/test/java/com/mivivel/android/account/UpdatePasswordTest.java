/*
 * Drives the password-change screen against the server. A signed-in user opens it from account
 * settings, and each tap of confirm is made with one more field filled, so every client-side
 * prompt appears in turn. Then a wrong old password and a right one are sent. The private login
 * helper posts a phone and password to the login endpoint, which lets the test show that the new
 * password logs in and the old one no longer does.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.ui.AccountSettingActivity;
import com.mivivel.android.ui.UpdatePasswordActivity;

/** Changing the login password: the form's prompts, a wrong old password, and the new one logging in. */
public class UpdatePasswordTest extends AppTest {

	/**
	 * Returns the code field of the server's answer as a string; the test expects "200" after a
	 * good login and anything else after a refused one.
	 */
	private static String login(String phone, String password) throws Exception {
		return http("POST", "https://api.store.example/xauth/login", "phone=" + phone + "&passwd=" + password).getString("code");
	}

	@Test
	public void newPasswordReplacesTheOld() throws Exception {
		String phone = signInNewUser();
		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		settings.findViewById(R.id.update_password).performClick();
		assertEquals(UpdatePasswordActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		final UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		EditText old = (EditText) activity.findViewById(R.id.old_password);
		EditText neu = (EditText) activity.findViewById(R.id.new_password);
		EditText again = (EditText) activity.findViewById(R.id.new_password_again);
		// Confirm checks the fields in order and toasts about the first problem. Filling them one
		// at a time walks every prompt: empty old, empty new, empty repeat, then a repeat that
		// differs (654322 against 654321).
		activity.findViewById(R.id.sure).performClick();
		assertEquals(activity.getString(R.string.input_old_password), ShadowToast.getTextOfLatestToast());
		old.setText("123456");
		activity.findViewById(R.id.sure).performClick();
		assertEquals(activity.getString(R.string.input_new_password), ShadowToast.getTextOfLatestToast());
		neu.setText("654321");
		activity.findViewById(R.id.sure).performClick();
		assertEquals(activity.getString(R.string.input_new_password_again), ShadowToast.getTextOfLatestToast());
		again.setText("654322");
		activity.findViewById(R.id.sure).performClick();
		assertEquals(activity.getString(R.string.input_new_password_wrong), ShadowToast.getTextOfLatestToast());

		// The two new fields now match, so the request goes out. 000000 is not the password the
		// new user was made with, so the server refuses it and the screen must stay open.
		old.setText("000000");
		again.setText("654321");
		activity.findViewById(R.id.sure).performClick();
		// This toast comes from the server's answer, which arrives asynchronously, so the test
		// waits for it instead of asserting at once.
		waitUntil(() -> "Wrong old password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		old.setText("123456");
		activity.findViewById(R.id.sure).performClick();
		waitUntil(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(activity.getString(R.string.new_password_reset), ShadowToast.getTextOfLatestToast());
		assertEquals("200", login(phone, "654321"));
		// requests() entries begin with the scheme and a space, as the startsWith check shows; the
		// last call to the update endpoint must have used https.
		List<String> made = requests("POST api.shopapp.example/api/user/updatePasswd");
		assertTrue(made.get(made.size() - 1).startsWith("https "));
		assertNotEquals("200", login(phone, "123456"));
	}
}
