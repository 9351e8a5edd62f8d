/*
 * Opens the nickname editor from account settings twice. The first time the unchanged name is
 * submitted, which closes with RESULT_CANCELED; the second time empty, illegal and accepted names
 * are tried. The two open helpers chain from the settings row to its request and from the request
 * to the built editor, so the request kept from the second opening can return the editor's result
 * to the same settings screen.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.AccountSettingActivity;
import com.mivivel.android.ui.UpdateNickNameActivity;

/** Changing the nickname from account settings: empty and illegal names are refused, an unchanged one just closes, a new one is stored. */
public class UpdateNickNameTest extends AppTest {

	/** The nickname row of account settings, opened: the screen it asks for. */
	private static ShadowActivity.IntentForResult open(AccountSettingActivity settings) {
		// Before each opening the row must show the stored nickname, so the second call also
		// checks that the cancelled edit left the row unchanged.
		assertEquals(PreferenceSetting.getStringData("nike_name"), MyEzheTest.content(settings, R.id.nickname));
		settings.findViewById(R.id.nickname).performClick();
		return shadowOf(settings).getNextStartedActivityForResult();
	}

	private static UpdateNickNameActivity open(ShadowActivity.IntentForResult request) {
		// The editor is built from the settings screen's own request intent, so it sees the extras
		// that the row passed.
		return Robolectric.buildActivity(UpdateNickNameActivity.class, request.intent).setup().get();
	}

	@Test
	public void newNicknameIsStored() throws Exception {
		signInNewUser();
		String oldName = PreferenceSetting.getStringData("nike_name");
		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		UpdateNickNameActivity unchanged = open(open(settings));
		// The counter shows the length against a 20-character limit; a 6-character name, for
		// example, shows 6/20.
		assertEquals(oldName.length() + "/20", ((TextView) unchanged.findViewById(R.id.text_length)).getText().toString());
		unchanged.findViewById(R.id.commit).performClick();
		assertTrue(unchanged.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

		ShadowActivity.IntentForResult request = open(settings);
		final UpdateNickNameActivity activity = open(request);
		EditText name = (EditText) activity.findViewById(R.id.nike_name_edit);
		// The clear button empties the field, so the empty-name toast comes next.
		activity.findViewById(R.id.search_delete).performClick();
		assertEquals("", name.getText().toString());
		activity.findViewById(R.id.commit).performClick();
		assertEquals(activity.getString(R.string.input_login_username), ShadowToast.getTextOfLatestToast());
		// A name with a space and an exclamation mark is refused, while the next one, with
		// letters, an underscore and a CJK character, is accepted.
		name.setText("bad name!");
		activity.findViewById(R.id.commit).performClick();
		assertEquals(activity.getString(R.string.unlegal_nikename), ShadowToast.getTextOfLatestToast());

		name.setText("Neko_猫");
		activity.findViewById(R.id.commit).performClick();
		waitUntil(() -> activity.isFinishing());
		// The new name comes back both in the result extra and in preferences.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Neko_猫", shadowOf(activity).getResultIntent().getStringExtra("nike_name"));
		assertEquals("Neko_猫", PreferenceSetting.getStringData("nike_name"));
		// The latest request to the update call must start with https.
		List<String> made = requests("POST api.shopapp.example/api/user/update");
		assertTrue(made.get(made.size() - 1).startsWith("https "));
		// Delivering the result to settings updates its row; the server's record is checked last.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("Neko_猫", MyEzheTest.content(settings, R.id.nickname));
		assertEquals("Neko_猫", http("GET", "http://api.store.example/api/user/personal?accessToken="
				+ encode(PreferenceSetting.getStringData("access_token")), null).getJSONObject("data").getJSONObject("data")
				.getString("nickName"));
	}
}
