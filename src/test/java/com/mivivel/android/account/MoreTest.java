/*
 * Exercises the More screen row by row. The tap helper clicks a row and takes the intent it
 * started, so each call must match exactly one started screen, or a later call reads the wrong
 * one. Other tests seed the cache directory before the screen is created, drive the version check
 * against the fake server's latest version by editing the package info, and flip the
 * smooth-version switch across two screen instances to see that it persists.
 */
package com.mivivel.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.ContactUsActivity;
import com.mivivel.android.ui.FeedBackActivity;
import com.mivivel.android.ui.MoreActivity;
import com.mivivel.android.ui.RecommendedFriendActivity;
import com.mivivel.android.ui.WebViewActivity;

/** The More screen: its pages and screens, clearing the cache, the version check, and the smooth-version switch. */
public class MoreTest extends AppTest {

	/**
	 * Returns null if the click started nothing; getNextStartedActivity also removes the intent
	 * from the queue.
	 */
	private static Intent tap(MoreActivity activity, int row) {
		activity.findViewById(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirPagesAndScreens() throws Exception {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Intent agreement = tap(activity, R.id.service_agreement);
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("https://m.company.example/Service-Agreement.html", agreement.getStringExtra("url"));
		// The agreement intent is fed into a real WebViewActivity to check that its extras become
		// the title and the loaded URL.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
		assertEquals(activity.getString(R.string.service_agreement_text),
				((TextView) page.findViewById(R.id.center_title)).getText().toString());
		assertEquals("https://m.company.example/Service-Agreement.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		Intent help = tap(activity, R.id.help);
		assertEquals(BuildConfig.getHelpUrl(), help.getStringExtra("url"));
		assertEquals(activity.getString(R.string.help), help.getStringExtra("title"));
		Intent about = tap(activity, R.id.ABOUT_US);
		assertEquals("https://m.company.example/About.html", about.getStringExtra("url"));
		assertEquals(activity.getString(R.string.ABOUT_US), about.getStringExtra("title"));
		assertEquals(FeedBackActivity.class.getName(), tap(activity, R.id.feed_back).getComponent().getClassName());
		assertEquals(RecommendedFriendActivity.class.getName(), tap(activity, R.id.SHARE).getComponent().getClassName());
		assertEquals(ContactUsActivity.class.getName(), tap(activity, R.id.Contact_Us).getComponent().getClassName());
		// The support row opens a market details link for the app's package.
		assertEquals("market://details?id=com.mivivel.android", tap(activity, R.id.SUPPORT).getDataString());
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
		File pictures = new File(cacheDir, "pictures");
		// The file is written before the screen is built, so the size label read right after setup
		// is not zero.
		pictures.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "a.jpg"))) {
			// 4096 zero bytes, that is 4 KB, make the label differ from 0.00KB.
			out.write(new byte[4096]);
		}
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertFalse("0.00KB".equals(MyEzheTest.content(activity, R.id.Clear_Cache)));
		activity.findViewById(R.id.Clear_Cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.clear_cache_confirm),
				((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.sure).performClick();
		assertEquals(activity.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		// The whole cache folder is emptied, including the pictures subfolder and not only its
		// files.
		assertEquals(0, cacheDir.list().length);
		assertEquals("0.00KB", MyEzheTest.content(activity, R.id.Clear_Cache));
	}

	@Test
	public void versionCheckOffersTheNewerVersionOrSaysUpToDate() throws Exception {
		final MoreActivity older = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The installed version starts older than the server's, so the row switches to the
		// new-version label once the check returns.
		waitUntil(() -> older.getString(R.string.has_new_version).equals(MyEzheTest.content(older, R.id.Check_Update)));
		older.findViewById(R.id.Check_Update).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.summary) != null);
		JSONObject latest = http("GET", "http://api.store.example/app/appVersion/lastest", null)
				.getJSONObject("data").getJSONObject("data");
		assertEquals(latest.getString("summary"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.summary)).getText().toString());

		PackageInfo info = shadowOf(older.getPackageManager()).getInternalMutablePackageInfo(older.getPackageName());
		// Setting the package's versionName to the server's majorVersion makes a fresh screen see
		// itself as current.
		info.versionName = latest.getString("majorVersion");
		final MoreActivity current = Robolectric.buildActivity(MoreActivity.class).setup().get();
		current.findViewById(R.id.Check_Update).performClick();
		waitUntil(() -> current.getString(R.string.unneed_up).equals(ShadowToast.getTextOfLatestToast()));
		// The toast can appear before the row text changes, so the test settles before reading it.
		settle(300);
		assertEquals(current.getString(R.string.THE_NEWEST), MyEzheTest.content(current, R.id.Check_Update));
	}

	@Test
	public void smoothVersionSwitchIsKept() throws Exception {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		CheckBox smooth = (CheckBox) activity.findViewById(R.id.open_smooth_version);
		// The switch starts checked.
		assertTrue(smooth.isChecked());
		smooth.performClick();
		// Turning it off stores the string false, and turning it back on stores an empty string,
		// so on is the absence of a value rather than true.
		assertEquals("false", PreferenceSetting.getStringData("smooth_version"));
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		CheckBox smoothAgain = (CheckBox) again.findViewById(R.id.open_smooth_version);
		assertFalse(smoothAgain.isChecked());
		smoothAgain.performClick();
		assertEquals("", PreferenceSetting.getStringData("smooth_version"));
	}
}
