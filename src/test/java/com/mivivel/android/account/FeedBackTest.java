/*
 * Submits feedback first as a guest and then as a signed-in user, checking the validation toasts
 * in order: content first, then contact. Each submit waits for the screen to finish. The signed-in
 * case then reads the fake server's stored feedback file to confirm that the content, contact and
 * user were recorded.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.ui.FeedBackActivity;

/** Feedback: content and a contact are required; the signed-in user's phone is offered as the contact. */
public class FeedBackTest extends AppTest {

	@Test
	public void feedbackNeedsContentAndContact() throws Exception {
		final FeedBackActivity guest = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		guest.findViewById(R.id.commit).performClick();
		// With both fields empty, the content check fires before the contact check.
		assertEquals(guest.getString(R.string.please_input_feedback_content), ShadowToast.getTextOfLatestToast());
		((EditText) guest.findViewById(R.id.content_edit)).setText("Please add more toys.");
		guest.findViewById(R.id.commit).performClick();
		assertEquals(guest.getString(R.string.please_input_feedback_contact), ShadowToast.getTextOfLatestToast());
		// a typed number is kept, also when the field is left and corrected later
		EditText guestPhone = (EditText) guest.findViewById(R.id.phone_edit);
		// Moving focus away and back must not clear or alter the typed digits; the final append
		// completes the 11 digits.
		guestPhone.requestFocus();
		guestPhone.append("1380013800");
		guest.findViewById(R.id.qq_edit).requestFocus();
		guestPhone.requestFocus();
		guestPhone.append("0");
		assertEquals("13800138000", guestPhone.getText().toString());
		((EditText) guest.findViewById(R.id.qq_edit)).setText("12345678");
		guest.findViewById(R.id.commit).performClick();
		waitUntil(() -> guest.isFinishing());
		assertEquals(guest.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

		// Signing in after the guest submit means the second screen is built with a user present,
		// which fills in the phone field.
		String phone = signInNewUser();
		final FeedBackActivity user = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// The field shows the masked phone, yet the recorded contact checked below is the full
		// number.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
				((EditText) user.findViewById(R.id.phone_edit)).getText().toString());
		((EditText) user.findViewById(R.id.content_edit)).setText("Faster delivery, please.");
		user.findViewById(R.id.commit).performClick();
		waitUntil(() -> user.isFinishing());
		assertEquals(user.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		// the shop keeps it, with who sent it and how to reach them
		JSONArray kept = new JSONArray(new String(Files.readAllBytes(STATE.resolve("feedback.json")), StandardCharsets.UTF_8));
		// The last entry of the kept array is taken as this submission.
		JSONObject last = kept.getJSONObject(kept.length() - 1);
		assertEquals("Faster delivery, please.", last.getString("content"));
		assertEquals(phone, last.getString("contact"));
		assertFalse(last.isNull("user"));
	}
}
