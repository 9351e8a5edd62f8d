package com.mivivel.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.FindPasswordActivity;
import com.mivivel.android.ui.widget.SendCodeCountDown_View;

/** Resetting a forgotten password with an SMS code, its checks, and the code countdown. */
public class FindPasswordTest extends AppTest {

	/** Opens the screen for a registered, logged-out phone and asks for an SMS code. */
	private FindPasswordActivity sendCode(String phone) throws Exception {
		// The screen starts without being signed in. Sending a code hides the send button and
		// shows the countdown.
		final FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
		activity.findViewById(R.id.send_message_code).performClick();
		waitUntil(() -> activity.findViewById(R.id.send_code_countdown).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.send_message_code).getVisibility());
		return activity;
	}

	private static int login(String phone, String password) throws Exception {
		// Asks the server directly over https and returns only the reply code, 200 when it
		// succeeds.
		JSONObject answer = http("POST", "https://api.store.example/xauth/login",
				"phone=" + phone + "&passwd=" + encode(password));
		return answer.getInt("code");
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String phone = signInNewUser();
		// The screen is for a logged-out user.
		BaseActivity.logout();
		final FindPasswordActivity activity = sendCode(phone);
		((EditText) activity.findViewById(R.id.code_edit)).setText(smsCode(phone));
		activity.findViewById(R.id.next).performClick();
		waitUntil(() -> activity.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
		// After the code is checked, the second step replaces the first.
		assertEquals(View.GONE, activity.findViewById(R.id.layout1).getVisibility());

		((EditText) activity.findViewById(R.id.password_edit)).setText("abc12345");
		((EditText) activity.findViewById(R.id.password_again_edit)).setText("abc12345");
		activity.findViewById(R.id.save).performClick();
		waitUntil(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.new_password_reset), ShadowToast.getTextOfLatestToast());
		assertEquals(200, login(phone, "abc12345"));
		// "123456" is the password the new account was signed in with, and it must no longer work.
		assertTrue(login(phone, "123456") != 200);
	}

	@Test
	public void mismatchedNewPasswordsArePrompted() throws Exception {
		// No code step is needed. Because the prompt appears without any wait, the mismatch is
		// caught on the device before any request is made.
		FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.password_edit)).setText("abc12345");
		((EditText) activity.findViewById(R.id.password_again_edit)).setText("abc12346");
		activity.findViewById(R.id.save).performClick();
		assertEquals(activity.getString(R.string.input_new_password_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/**
	 * The countdown ticks once a second from 60 on its own thread. To keep the test short, the count
	 * left is set to 1 (the view's recLen), so the next tick ends it; then a second request, asked at
	 * once, must count down again, once a second. A countdown that stayed stopped would show 59 (the
	 * ended thread's last tick) for ever; one that the ended countdown's thread also ticked runs fast.
	 * The second one ends while the main thread is busy, so the thread's next tick queues behind the
	 * zero: the count stays at 0.
	 */
	@Test
	public void secondCodeRequestAfterCountdownEndsCountsAgain() throws Exception {
		String phone = signInNewUser();
		final FindPasswordActivity activity = sendCode(phone);
		final SendCodeCountDown_View countdown = (SendCodeCountDown_View) activity.findViewById(R.id.send_code_countdown);
		// Set through reflection. With a value of 1, the next tick ends the countdown.
		setField(countdown, "recLen", 1);
		waitUntil(() -> activity.findViewById(R.id.send_message_code).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, countdown.getVisibility());

		activity.findViewById(R.id.send_message_code).performClick();
		waitUntil(() -> countdown.getVisibility() == View.VISIBLE);
		final TextView second = (TextView) countdown.findViewById(R.id.second);
		// 3.5 s is about three ticks from 60, so 56 to 58 allows one tick either way.
		settle(3500);
		int left = Integer.parseInt(second.getText().toString());
		assertTrue(second.getText().toString(), left >= 56 && left <= 58);
		setField(countdown, "recLen", 1);
		// The real-time sleep keeps the main thread busy, so the thread's ticks queue behind the
		// zero; settle then runs them.
		Thread.sleep(2500);
		settle(2500);
		assertEquals("0", second.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.send_message_code).getVisibility());
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// Finds only fields declared on the target's own class, not on its superclasses.
		java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
