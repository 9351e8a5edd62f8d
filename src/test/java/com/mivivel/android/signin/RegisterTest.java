/*
 * Walks RegisterActivity through its two steps against the server. toStepTwo fills in the phone,
 * nickname and password, ticks the agreement and submits. The screen then hides the first layout,
 * shows the second and starts the code countdown. The tests read the SMS code sent to the phone
 * and submit it, which must finish the screen signed in with the details stored. Or they submit a
 * different code, which must leave step two open with no token.
 */
package com.mivivel.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.RegisterActivity;
import com.mivivel.android.ui.WebViewActivity;

/** Registering: step 1 (details and agreement), step 2 (the SMS code), and a wrong code. */
public class RegisterTest extends AppTest {

	/** Opens the screen, fills step 1 for a new phone and waits for step 2 with its code sent. */
	private RegisterActivity toStepTwo(String phone, String nickName) throws Exception {
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
		((EditText) activity.findViewById(R.id.username_edit)).setText(nickName);
		((EditText) activity.findViewById(R.id.password_edit)).setText("123456");
		((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
		// Submitting step 1 sends the code, so waiting for the countdown means waiting for the
		// send.
		activity.findViewById(R.id.register).performClick();
		waitUntil(() -> activity.findViewById(R.id.send_code_countdown).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.register_layout1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.register_layout2).getVisibility());
		assertEquals(activity.getString(R.string.code_sended), ShadowToast.getTextOfLatestToast());
		return activity;
	}

	@Test
	public void registerWithSmsCodeSignsIn() throws Exception {
		String phone = newPhone();
		// The nickname is derived from the phone, so it is as new as the phone; for 13800000000 it
		// is u000000.
		String nickName = "u" + phone.substring(5);
		RegisterActivity opened = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The agreement link opens the web view on the agreement page.
		opened.findViewById(R.id.service_agreement).performClick();
		Intent agreement = shadowOf(opened).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("https://m.shop.example/Service-Agreement.html", agreement.getStringExtra("url"));

		final RegisterActivity activity = toStepTwo(phone, nickName);
		String code = smsCode(phone);
		assertNotNull(code);
		((EditText) activity.findViewById(R.id.code_edit)).setText(code);
		activity.findViewById(R.id.commit).performClick();
		waitUntil(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(PreferenceSetting.getStringData("access_token").isEmpty());
		assertEquals(nickName, PreferenceSetting.getStringData("nike_name"));
		assertEquals(phone, PreferenceSetting.getStringData("register_phone"));
		// The three calls of a registration: the step 1 check, the code request and the
		// registration itself.
		for (String call : new String[] { "POST api.shop.example/xauth/register/check", "GET api.shop.example/xauth/sendVerifyCode/" + phone,
				"POST api.shop.example/xauth/register" }) {
			List<String> made = requests(call);
			// The latest recorded request of each call must have gone out over https.
			assertTrue(call, made.get(made.size() - 1).startsWith("https "));
		}
	}

	@Test
	public void wrongCodeShowsServerMessageAndKeepsStepTwo() throws Exception {
		String phone = newPhone();
		final RegisterActivity activity = toStepTwo(phone, "u" + phone.substring(5));
		String code = smsCode(phone);
		// Picks a code that surely differs from the one sent: 111111 if the real one is 000000,
		// otherwise 000000.
		String wrong = code.equals("000000") ? "111111" : "000000";
		((EditText) activity.findViewById(R.id.code_edit)).setText(wrong);
		activity.findViewById(R.id.commit).performClick();
		waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// There is still no token after the rejected code.
		assertEquals("", PreferenceSetting.getStringData("access_token"));
	}
}
