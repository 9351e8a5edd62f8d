/*
 * Walks the phone-change flow end to end. Account settings starts the screen for a result. The
 * first step checks the login password and reveals the second layout, and the second step sends an
 * SMS code to a fresh number and saves it. The result is then handed back to the settings screen
 * by hand, which must show the number masked, and the server must accept a login with the new
 * number and the unchanged password.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AccountSettingActivity;
import com.mivivel.android.ui.UpdatePhoneActivity;

/** Changing the account's phone: the login password, then the new number with the code sent to it. */
public class UpdatePhoneTest extends AppTest {

	@Test
	public void accountMovesToTheNewNumber() throws Exception {
		signInNewUser();
		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		settings.findViewById(R.id.update_phone).performClick();
		// The screen is started for a result, so this same intent is passed to receiveResult at
		// the end to deliver the reply.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(UpdatePhoneActivity.class.getName(), request.intent.getComponent().getClassName());

		final UpdatePhoneActivity activity = Robolectric.buildActivity(UpdatePhoneActivity.class, request.intent).setup().get();
		activity.findViewById(R.id.next).performClick();
		assertEquals(activity.getString(R.string.input_login_password), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.login_password)).setText("123456");
		activity.findViewById(R.id.next).performClick();
		final View layout2 = activity.findViewById(R.id.layout2);
		// The server checks the password; the second layout becoming visible is the only sign that
		// it was accepted.
		waitUntil(() -> layout2.getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.send_message_code).performClick();
		assertEquals(activity.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
		String newPhone = newPhone();
		((EditText) activity.findViewById(R.id.phone_edit)).setText(newPhone);
		activity.findViewById(R.id.send_message_code).performClick();
		waitUntil(() -> activity.getString(R.string.code_sended).equals(ShadowToast.getTextOfLatestToast()));
		// The assertNotNull below fails the test if no code was issued for the new number.
		String code = smsCode(newPhone);
		assertNotNull(code);
		((EditText) activity.findViewById(R.id.code_edit)).setText(code);
		activity.findViewById(R.id.save).performClick();
		waitUntil(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.phone_reset), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(newPhone, shadowOf(activity).getResultIntent().getStringExtra("phone"));
		// Besides returning the number in the result intent, the screen also stores it locally
		// under register_phone.
		assertEquals(newPhone, PreferenceSetting.getStringData("register_phone"));

		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		// The mask keeps the first three digits and everything from index 7 on, so 13812345678
		// shows as 138****5678.
		assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7), MyEzheTest.content(settings, R.id.update_phone));
		assertEquals("200", http("POST", "https://api.store.example/xauth/login", "phone=" + newPhone + "&passwd=123456")
				.getString("code"));
	}
}
