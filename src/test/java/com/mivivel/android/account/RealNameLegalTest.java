/*
 * Runs real-name verification end to end. The form is opened for result from the hub, checked
 * field by field, given two ID photos through the gallery and saved. The results are compared with
 * the server's personal record and local preferences, then handed back to the hub. A second test
 * puts an account into the verified state directly on the server and in the local store, and
 * checks that the hub then asks for the login password before reopening the form.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.User;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.MyEzheActivity;
import com.mivivel.android.ui.RealNameLegalActivity;

/** Real-name verification from the account hub, and the login password asked before editing it again. */
public class RealNameLegalTest extends AppTest {

	/**
	 * Reads the signed-in user's personal record from the fake server with the stored access
	 * token; the record sits under data twice.
	 */
	private static JSONObject personal() throws Exception {
		return http("GET", "http://api.store.example/api/user/personal?accessToken="
				+ encode(PreferenceSetting.getStringData("access_token")), null).getJSONObject("data").getJSONObject("data");
	}

	@Test
	public void nameIdNumberAndPhotosVerifyTheAccount() throws Exception {
		signInNewUser();
		MyEzheActivity hub = Robolectric.buildActivity(MyEzheActivity.class).setup().get();
		hub.findViewById(R.id.realname_legal).performClick();
		ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(RealNameLegalActivity.class.getName(), request.intent.getComponent().getClassName());

		final RealNameLegalActivity activity = Robolectric.buildActivity(RealNameLegalActivity.class, request.intent).setup().get();
		// Save checks the name before the ID number, so each empty field gives its own toast in
		// that order.
		activity.findViewById(R.id.save).performClick();
		assertEquals(activity.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.name_edit)).setText("Li Lei");
		activity.findViewById(R.id.save).performClick();
		assertEquals(activity.getString(R.string.please_input_idcode), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.idcode_edit)).setText("11010519491231002X");

		// Each pick gets a new content URI from the Gallery counter, so the two uploads are
		// distinct and their stored URLs are expected to differ.
		Gallery.pick(activity, activity.findViewById(R.id.idcode_front_iamge), 1200, 800);
		Gallery.pick(activity, activity.findViewById(R.id.idcode_back_iamge), 1200, 800);
		activity.findViewById(R.id.save).performClick();
		waitUntil(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.realname_legal_success), ShadowToast.getTextOfLatestToast());
		// Finishing with RESULT_OK is what lets the hub update its row below.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String front = PreferenceSetting.getStringData("idCardImage1");
		String back = PreferenceSetting.getStringData("idCardImage2");
		assertTrue(front.startsWith("http://api.store.example/upload/"));
		assertTrue(back.startsWith("http://api.store.example/upload/"));
		assertFalse(front.equals(back));
		// The latest recorded request for each call must start with https.
		for (String call : new String[] { "POST api.shop.example/file/upload64", "PUT api.store.example/api/user/realNameVerify" }) {
			List<String> made = requests(call);
			assertTrue(call, made.get(made.size() - 1).startsWith("https "));
		}
		JSONObject user = personal();
		assertEquals("true", user.getString("realNameVerified"));
		assertEquals("11010519491231002X", user.getString("idCardNo"));
		assertEquals(front, user.getString("idCardImage1"));
		assertEquals(back, user.getString("idCardImage2"));
		// The real name reaches preferences later than the finish, so it is polled for.
		waitUntil(() -> "Li Lei".equals(PreferenceSetting.getStringData("realName")));

		// The form's own result intent is passed back to the hub, as the system would pass it.
		shadowOf(hub).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals(hub.getString(R.string.hasLegal), MyEzheTest.content(hub, R.id.realname_legal));
		assertEquals("true", PreferenceSetting.getStringData("realNameVerified"));
	}

	@Test
	public void verifiedAccountAsksLoginPasswordFirst() throws Exception {
		signInNewUser();
		String token = PreferenceSetting.getStringData("access_token");
		// Verification is done straight on the server, and the fetched record is then saved
		// locally through User, so the hub starts in the verified state without going through the
		// form.
		http("PUT", "http://api.store.example/api/user/realNameVerify?accessToken=" + encode(token)
				+ "&realName=" + encode("Han Meimei") + "&idCardNo=110105194912310021", null);
		new Gson().fromJson(personal().toString(), User.class).saveUserInfo();

		final MyEzheActivity hub = Robolectric.buildActivity(MyEzheActivity.class).setup().get();
		assertEquals(hub.getString(R.string.hasLegal), MyEzheTest.content(hub, R.id.realname_legal));
		hub.findViewById(R.id.realname_legal).performClick();
		final Dialog wrong = ShadowDialog.getLatestDialog();
		((EditText) wrong.findViewById(R.id.login_password)).setText("000000");
		wrong.findViewById(R.id.sure).performClick();
		// The dialog closes on a wrong password too, and no screen is started.
		waitUntil(() -> !wrong.isShowing());
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());

		hub.findViewById(R.id.realname_legal).performClick();
		Dialog right = ShadowDialog.getLatestDialog();
		((EditText) right.findViewById(R.id.login_password)).setText("123456");
		right.findViewById(R.id.sure).performClick();
		// The password check is asynchronous, so the test waits for the form request to appear
		// before taking it.
		waitUntil(() -> shadowOf(hub).peekNextStartedActivityForResult() != null);
		assertEquals(RealNameLegalActivity.class.getName(),
				shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(right.isShowing());
	}
}
