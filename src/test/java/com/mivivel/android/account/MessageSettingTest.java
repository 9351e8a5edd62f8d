/*
 * Sets push preferences directly on the server, opens the message settings screen and checks that
 * it loads them. It then flips one box and confirms the save dialog shown on back. The server is
 * read again at the end, so the saved state is verified remotely.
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

import android.app.Dialog;
import android.widget.CheckBox;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.MessageSettingActivity;
import com.mivivel.android.ui.widget.TitleView;

/** Push settings: loaded from the server, and saved on leaving when the user confirms a change. */
public class MessageSettingTest extends AppTest {

	@Test
	public void changedSettingIsSavedOnLeaving() throws Exception {
		signInNewUser();
		String token = PreferenceSetting.getStringData("access_token");
		// Promotion off and orderInfo on give the two boxes different starting states, so the load
		// is visible.
		http("POST", "http://api.store.example/api/user/updatePushSetting",
				"accessToken=" + encode(token) + "&promotion=false&orderInfo=true");
		final MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		final CheckBox promotion = (CheckBox) activity.findViewById(R.id.activity_push_checkbox);
		final CheckBox orderInfo = (CheckBox) activity.findViewById(R.id.trading_reminder_checkbox);
		// Loading is asynchronous, so the test waits on the box expected to be checked before
		// reading the other.
		waitUntil(() -> orderInfo.isChecked());
		assertFalse(promotion.isChecked());

		promotion.performClick();
		((TitleView) activity.findViewById(R.id.title_view)).left_icon.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Back with a change pending shows a dialog instead of closing the screen.
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.sure).performClick();
		waitUntil(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.save_message_setting_success), ShadowToast.getTextOfLatestToast());

		JSONObject saved = http("GET", "http://api.store.example/api/user/pushSetting?accessToken=" + encode(token), null)
				.getJSONObject("data").getJSONObject("data");
		// Promotion was flipped on and orderInfo was left untouched, so both end up true.
		assertTrue(saved.getBoolean("promotion"));
		assertTrue(saved.getBoolean("orderInfo"));
	}
}
