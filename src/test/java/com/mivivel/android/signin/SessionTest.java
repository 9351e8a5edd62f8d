/*
 * Replaces a signed-in user's token with one the server rejects, then makes an authenticated
 * request from the change-password screen. The screen must show the login-invalid prompt, open
 * LoginActivity and clear the stored token, nickname and phone.
 */
package com.mivivel.android.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.UpdatePasswordActivity;

/** An expired session: the server's "400002" answer logs the user out and asks to log in again. */
public class SessionTest extends AppTest {

	@Test
	public void expiredSessionLogsOutAndOpensLogin() throws Exception {
		signInNewUser();
		// the server no longer knows the stored token (as after a password reset elsewhere)
		PreferenceSetting.saveStringData("access_token", "0123456789abcdef01234567");

		// Any signed-in request would do; changing the password is the one driven here, with
		// fields that pass the screen's own checks.
		UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.old_password)).setText("123456");
		((EditText) activity.findViewById(R.id.new_password)).setText("abc12345");
		((EditText) activity.findViewById(R.id.new_password_again)).setText("abc12345");
		activity.findViewById(R.id.sure).performClick();
		final String prompt = activity.getString(R.string.login_invaild);
		// The prompt appears only after the server answers, so the test waits for it before
		// reading the started activity.
		waitUntil(() -> prompt.equals(ShadowToast.getTextOfLatestToast()));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", PreferenceSetting.getStringData("access_token"));
		assertEquals("", PreferenceSetting.getStringData("nike_name"));
		assertEquals("", PreferenceSetting.getStringData("register_phone"));
	}
}
