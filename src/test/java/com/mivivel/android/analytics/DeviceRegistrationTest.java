package com.mivivel.android.analytics;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.provider.Settings;
import android.widget.EditText;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.config.EzheApp;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.MainActivity;

/**
 * The push token of this device is registered with the shop at start, and under the user after
 * login. The stand-in keeps its devices (by "imei|deviceToken") in target/stub-state/devices.json.
 */
public class DeviceRegistrationTest extends AppTest {

	/** The stand-in's record of this device and token, or null. */
	private static JSONObject device(String imei, String token) throws Exception {
		Path file = STATE.resolve("devices.json");
		try {
			return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).optJSONObject(imei + "|" + token);
		} catch (Exception e) {
			return null; // not written yet, or being written
		}
	}

	@Test
	public void theDeviceIsRegisteredAtStartAndUnderTheUserAfterLogin() throws Exception {
		// A fresh id on each run, so a record left in devices.json by an earlier run cannot
		// satisfy the waits below.
		String imei = "dev" + System.nanoTime();
		// Set before any activity starts, so the registration is keyed under this id.
		Settings.Secure.putString(EzheApp.applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID, imei);

		Robolectric.buildActivity(MainActivity.class).setup();
		String token = PreferenceSetting.getStringData(PreferenceSetting.DEVICE_TOKEN);
		assertTrue(token, token.length() > 0);
		// Registration happens without a user, so the record must appear before any sign-in.
		waitUntil(() -> device(imei, token) != null);
		assertTrue("anonymous", device(imei, token).isNull("userId"));

		String phone = signInNewUser();
		String userId = PreferenceSetting.getStringData(PreferenceSetting.USER_ID);
		// Logging out and back in through the login screen tests that login itself registers the
		// device under the user.
		BaseActivity.logout();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// The same imei|token key as before, so the token must not change at login; only its
		// userId is filled in.
		waitUntil(() -> userId.equals(device(imei, token).optString("userId")));
	}
}
