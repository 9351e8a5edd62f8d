/*
 * Drives the account settings screen for a freshly signed-in user. It checks the masked phone and
 * the pay-password row, then feeds a gallery pick through the photo dialog and follows the picture
 * to the server and to stored preferences. A second gallery answer with no picture checks that the
 * avatar already shown survives.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AccountSettingActivity;
import com.mivivel.android.ui.BaseActivity;

/** Account settings: the masked phone, and a picked picture becoming the account's avatar. */
public class AccountSettingTest extends AppTest {

	@Test
	public void pickedPictureIsScaledUploadedAndKeptAsPhoto() throws Exception {
		String phone = signInNewUser();
		AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		// Only the first three digits and the digits from index 7 on are kept, so an 11-digit
		// 13800138000 shows as 138****8000.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), MyEzheTest.content(activity, R.id.update_phone));
		assertEquals(activity.getString(R.string.ADD_PAYPASSWORD),
				((android.widget.TextView) activity.findViewById(R.id.update_paypassword).findViewById(R.id.title)).getText().toString());

		Gallery.pick(activity, activity.findViewById(R.id.head_setting), 1600, 1200);
		// The upload finishes off the test's own flow, so the test polls until a photo is stored
		// before checking the toast and the bitmap.
		waitUntil(() -> PreferenceSetting.getStringData("photo").length() > 0);
		assertEquals(activity.getString(R.string.UPDATE_PHOTO_SUCCESS), ShadowToast.getTextOfLatestToast());
		// A 1600 by 1200 picture ends up as 800 by 600, half on each side, which keeps the 4:3
		// ratio.
		assertEquals(800, BaseActivity.head_bitmap.getWidth());
		assertEquals(600, BaseActivity.head_bitmap.getHeight());
		// The server's own record is read back, so the stored photo must match what was uploaded
		// and not only what was kept locally.
		JSONObject user = http("GET", "http://api.store.example/api/user/personal?accessToken="
				+ encode(PreferenceSetting.getStringData("access_token")), null).getJSONObject("data").getJSONObject("data");
		assertEquals(user.getString("photo"), PreferenceSetting.getStringData("photo"));
		assertTrue(user.getString("photo").startsWith("http://api.store.example/upload/"));

		// a gallery that answers with no picture keeps the avatar shown
		activity.findViewById(R.id.head_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ablum).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// An OK result whose intent carries no data URI stands for a gallery that returned
		// nothing.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertFalse(BaseActivity.head_bitmap.isRecycled());
		assertEquals(activity.getString(R.string.please_select_picture), ShadowToast.getTextOfLatestToast());
	}
}
