/*
 * Checks that usage analytics reach the server's log upload, which the server keeps as JSON files
 * under STATE/app-logs. uploads() gathers every file that parses, while part() and terminate()
 * pick sections out of one upload. The tests poll these while driving the app through a
 * first-start event, a session that ends and is later sent with its screens, an event saved during
 * an auto-send, and a logged crash. Sessions are followed through the app's _state preferences
 * (session_id and end_millis). The @After method restores the continue window and auto-send that
 * some tests change, because those settings outlive a test.
 */
package com.mivivel.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvinia.android.AutoSendEnableReceiver;
import com.belvinia.android.BelviniaAnalytics;
import com.mivivel.android.AppTest;
import com.mivivel.android.config.Tracker;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.MainActivity;

/**
 * Usage analytics reach the stand-in's log upload (kept as target/stub-state/app-logs/&lt;n&gt;.json):
 * the first start's event at once, finished sessions by the SDK's own rules.
 */
public class AnalyticsTest extends AppTest {

	@After
	public void restoreContinueWindow() {
		// Some tests shorten the window to 1000 ms or turn auto-send on; both are reset so the
		// next test starts from 60000 ms with auto-send off.
		BelviniaAnalytics.setSessionContinueMillis(60000);
		BelviniaAnalytics.setAutoSend(RuntimeEnvironment.getApplication(), false);
	}

	/** The uploads the stand-in has kept so far, by file name (one being written is left out). */
	private static Map<String, JSONObject> uploads() throws Exception {
		Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();
		File[] logs = STATE.resolve("app-logs").toFile().listFiles();
		// listFiles gives null while the directory does not exist yet, and that case counts as no
		// uploads.
		for (File log : logs == null ? new File[0] : logs) {
			try {
				// A file caught mid-write fails to parse and is skipped; a later poll picks it up
				// once it is complete.
				uploads.put(log.getName(), new JSONObject(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)));
			} catch (JSONException e) {
				// not whole yet
			}
		}
		return uploads;
	}

	private static JSONArray part(JSONObject log, String name) {
		JSONObject body = log.optJSONObject("body");
		// A missing body and a missing section both yield an empty array, so callers can loop
		// without checking for null.
		return body == null || body.optJSONArray(name) == null ? new JSONArray() : body.optJSONArray(name);
	}

	/**
	 * Returns the terminate entry whose session_id matches the given session, or null when this
	 * upload has none.
	 */
	private static JSONObject terminate(JSONObject log, String session) {
		JSONArray terminates = part(log, "terminate");
		for (int i = 0; i < terminates.length(); i++) {
			if (session.equals(terminates.optJSONObject(i).optString("session_id"))) {
				return terminates.optJSONObject(i);
			}
		}
		return null;
	}

	/** Leaves the screen past the continue window and comes back: a new session starts. */
	private static void newSession(ActivityController<MainActivity> main, SharedPreferences state) throws Exception {
		final String current = state.getString("session_id", null);
		// Pausing ends the session; end_millis leaves -1 once that end is recorded.
		main.pause();
		waitUntil(() -> state.getLong("end_millis", -1) != -1);
		// Sleeping 1100 ms passes a continue window of 1000 ms, so the resume starts a new
		// session; with the default 60000 ms the old session would simply go on.
		Thread.sleep(1100);
		main.resume();
		// A new session shows as a session_id that differs from the one read before pausing.
		waitUntil(() -> !current.equals(state.getString("session_id", null)));
	}

	@Test
	public void firstStartSendsItsEventAtOnceWithTheAppKeyAndChannel() throws Exception {
		// a fresh install starts (again here: under the tests the app's first start may have read the
		// preferences of the test before)
		PreferenceSetting.saveIntData(Tracker.FirstStartUp, 0);
		// Upload names seen before the restart are excluded, so an older first-start log cannot
		// satisfy the wait.
		Set<String> before = uploads().keySet();
		RuntimeEnvironment.getApplication().onCreate();
		// onCreate sets the first-start flag to 1 once it has handled the first start.
		assertEquals(1, PreferenceSetting.getIntData(Tracker.FirstStartUp));
		// A one-slot array is used because the lambda cannot assign a local variable; it holds the
		// matching upload once found.
		JSONObject[] sent = new JSONObject[1];
		waitUntil(() -> {
			for (Map.Entry<String, JSONObject> log : uploads().entrySet()) {
				JSONArray events = part(log.getValue(), "event");
				// Only a new upload whose first event carries the first-start tag counts.
				if (!before.contains(log.getKey()) && events.length() > 0
						&& Tracker.FirstStartUp.equals(events.getJSONObject(0).getString("tag"))) {
					sent[0] = log.getValue();
				}
			}
			return sent[0] != null;
		});
		assertEquals("mivivel-android", sent[0].getJSONObject("header").getString("appkey"));
		assertEquals("wandoujia", sent[0].getJSONObject("header").getString("channel"));
	}

	@Test
	public void aFinishedSessionIsSentWithItsScreensOnceNewSessionsFillTheMinimum() throws Exception {
		// A 1000 ms window lets the test pass it with a short sleep in newSession.
		BelviniaAnalytics.setSessionContinueMillis(1000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences state = main.get().getSharedPreferences(main.get().getPackageName() + "_state", Context.MODE_PRIVATE);
		waitUntil(() -> state.getString("session_id", null) != null);
		final String first = state.getString("session_id", null);
		// Keeps the screen up for 1.5 s before the first pause, so the time recorded for it is at
		// least 1, as checked at the end.
		settle(1500);
		// back within the continue window: the same session goes on
		main.pause();
		waitUntil(() -> state.getLong("end_millis", -1) != -1);
		main.resume();
		// A resume inside the window puts end_millis back to -1, cancelling the pending end.
		waitUntil(() -> state.getLong("end_millis", 0) == -1);
		assertEquals(first, state.getString("session_id", null));
		// back after it: each return starts a new session; the ended ones are sent once there is enough
		JSONObject sent = null;
		// Finished sessions are only sent once enough have piled up, so up to six new sessions are
		// made, stopping as soon as an upload carries the first session's terminate entry.
		for (int round = 0; sent == null && round < 6; round++) {
			newSession(main, state);
			for (JSONObject log : uploads().values()) {
				if (terminate(log, first) != null) {
					sent = log;
				}
			}
		}
		assertNotNull("the first session never reached the stand-in", sent);
		// the stand-in's answer counts as sent: nothing is left waiting to be sent again
		assertFalse(new File(main.get().getFilesDir(), main.get().getPackageName() + "ListbodysFileName").exists());
		assertEquals("mivivel-android", sent.getJSONObject("header").getString("appkey"));
		// Each activities entry is a pair: the screen's class name, then the time spent on it.
		JSONArray screens = terminate(sent, first).getJSONArray("activities");
		assertEquals(MainActivity.class.getName(), screens.getJSONArray(0).getString(0));
		assertTrue("time on the screen", screens.getJSONArray(0).getInt(1) >= 1);
	}

	@Test
	public void anEventSavedWhileTheAutoSendPostsIsKeptForTheNextSend() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Pending events are kept in a file named after the package plus .event; its existence
		// means something is waiting to be sent.
		File events = new File(context.getFilesDir(), context.getPackageName() + ".event");
		BelviniaAnalytics.onEvent(context, "sent_before", "a", null, 2, false);
		waitUntil(() -> events.exists());
		Set<String> before = uploads().keySet();
		// Auto-send is turned on and its receiver fired, so a post of the saved events begins in
		// the background.
		BelviniaAnalytics.setAutoSend(context, true);
		new AutoSendEnableReceiver().onReceive(context, new Intent());
		// saved on this thread while the receiver's post is under way
		Method instance = BelviniaAnalytics.class.getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		((BelviniaAnalytics) instance.invoke(null)).customEvent(context, "saved_while_posting", "b", null, 1, false);
		// A new upload that contains the first event shows that the post has finished.
		waitUntil(() -> {
			for (String name : uploads().keySet()) {
				if (!before.contains(name) && part(uploads().get(name), "event").toString().contains("sent_before")) {
					return true;
				}
			}
			return false;
		});
		// Gives the analytics code time to rewrite the pending file after the post.
		settle(500);
		assertTrue("the event saved while posting is lost", events.exists());
		String left = new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8);
		assertTrue(left, left.contains("saved_while_posting"));
		// The file must keep the event saved during the post and must no longer hold the one that
		// was sent.
		assertFalse(left, left.contains("sent_before"));
	}

	@Test
	public void aCrashTheRuntimeLoggedIsStoredAndSentWithTheNextSession() throws Exception {
		BelviniaAnalytics.setSessionContinueMillis(1000);
		// A line in the runtime's fatal-exception format is logged before the activity starts; the
		// analytics code must pick it up as a crash.
		Log.e("AndroidRuntime", "FATAL EXCEPTION: main\nProcess: com.mivivel.android, PID: 4242",
				new IllegalStateException("crash under test"));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences state = main.get().getSharedPreferences(main.get().getPackageName() + "_state", Context.MODE_PRIVATE);
		JSONObject sent = null;
		waitUntil(() -> state.getString("session_id", null) != null);
		// Errors go out with a later session's upload, so new sessions are made until some
		// upload's error context holds the crash.
		for (int round = 0; sent == null && round < 6; round++) {
			newSession(main, state);
			for (JSONObject log : uploads().values()) {
				JSONArray errors = part(log, "error");
				for (int i = 0; i < errors.length(); i++) {
					if (errors.getJSONObject(i).getString("context").contains("IllegalStateException: crash under test")) {
						sent = errors.getJSONObject(i);
					}
				}
			}
		}
		assertNotNull("the crash never reached the stand-in", sent);
		// The sent context also keeps the process line of the logged message.
		assertTrue(sent.getString("context").contains("Process: com.mivivel.android"));
	}
}
