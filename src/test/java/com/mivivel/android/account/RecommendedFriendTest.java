/*
 * Starts the invite screen logged out and checks that its button asks for login first. It then
 * signs in and returns OK to the screen so that it shares the invite link. The shared fields are
 * compared with the server's invite record, and back is checked to close the share board before
 * the screen.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.view.KeyEvent;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.RecommendedFriendActivity;
import com.mivivel.android.util.ShareUtil;

/** Inviting a friend: logged out it asks for the login first; then the user's invite link goes to the share board. */
public class RecommendedFriendTest extends AppTest {

	@Test
	public void inviteLinkIsSharedAfterLogin() throws Exception {
		// isShow is static and outlives single tests, so it is reset before starting.
		ShareUtil.isShow = false;
		final RecommendedFriendActivity activity = Robolectric.buildActivity(RecommendedFriendActivity.class).setup().get();
		activity.findViewById(R.id.recommended_btn).performClick();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertFalse(ShareUtil.isShow);

		signInNewUser();
		// The login result carries no data; the screen goes on to share with only the OK code.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitUntil(() -> ShareUtil.isShow);
		JSONObject invite = http("GET", "http://api.store.example/api/user/inviteUrl?accessToken="
				+ encode(PreferenceSetting.getStringData("access_token")), null).getJSONObject("data").getJSONObject("data");
		assertEquals(invite.getString("url"), ShareUtil.mController.getTargetUrl());
		assertEquals(invite.getString("msg"), ShareUtil.mController.getContent());
		assertEquals(invite.getString("image"), ShareUtil.mController.getImageUrl());
		assertEquals(activity.getString(R.string.share_title), ShareUtil.mController.getTitle());

		// With the board up, back is consumed: the board hides and the screen stays.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ShareUtil.isShow);
		assertFalse(activity.isFinishing());
	}
}
