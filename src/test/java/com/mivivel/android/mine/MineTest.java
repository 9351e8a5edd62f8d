package com.mivivel.android.mine;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.User;
import com.mivivel.android.db.PreferenceSetting;

/** What the tests of the user's own lists (coupons, favourites, messages, addresses) share. */
public abstract class MineTest extends AppTest {

	/** Signs in the data file's account (13800000000), for tests that only read it. */
	protected static void signInTester() throws Exception {
		// The login answer nests the user as a JSON string under data.data; saving it gives the
		// app its token, as a sign-in through the screens would.
		JSONObject user = http("POST", "http://api.shop.example/xauth/login", "phone=13800000000&passwd=123456");
		new Gson().fromJson(user.getJSONObject("data").getString("data"), User.class).saveUserInfo();
	}

	/** The signed-in user's token, as the app keeps it. */
	protected static String token() {
		return PreferenceSetting.getStringData("access_token");
	}

	/** data.data of a GET as the signed-in user. */
	protected static Object get(String path) throws Exception {
		// A path that already has a query gets the token with "&": "api/x?page=2" becomes
		// "api/x?page=2&accessToken=...". opt gives null when data.data is missing.
		JSONObject o = http("GET", "http://api.shop.example/" + path + (path.contains("?") ? "&" : "?")
				+ "accessToken=" + encode(token()), null);
		return o.getJSONObject("data").opt("data");
	}

	protected static JSONArray getList(String path) throws Exception {
		return (JSONArray) get(path);
	}

	/** The first shown TextView under root whose text is exactly this, or null. */
	protected static TextView findText(View root, String text) {
		// Only views actually shown count, so a text on a hidden page or tab never matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				&& root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The nearest view of this type that holds v (v itself included). */
	protected static <T extends View> T rowOf(View v, Class<T> type) {
		View at = v;
		// Climbs parents until one is of the type; null when v is null or no ancestor matches.
		while (at != null && !type.isInstance(at)) {
			at = at.getParent() instanceof View ? (View) at.getParent() : null;
		}
		return type.cast(at);
	}

	/** The rows of a list (its own rows, without header and footers). */
	protected static int rows(ListView list) {
		// getCount also counts the headers and footers.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a list's own row i, as the list gets it from its adapter. */
	protected static View row(ListView list, int i) {
		// A fresh view (no convertView), not the one on screen; the position counts the headers
		// first.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Taps the list's "load more" footer (its last footer). */
	protected static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with headers or footers wraps its adapter, so the last position is the last
		// footer.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
	}

	/** Drags the list down from its top and lets go, as a pull to refresh. */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// 30 moves of 20 px, from y 30 to 610: a 600 px drag down from y 10.
		for (int y = 30; y <= 610; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
	}

	/** Once the session has run out, the server refuses a load more and a pull: each still ends its spinner. */
	protected static void refusedPagesEndTheirSpinners(ListView list) throws Exception {
		// A token the server does not accept, so each request below fails with a toast.
		PreferenceSetting.saveStringData(PreferenceSetting.ACCESS_TOKEN, "expired");
		// Cleared before each step, so each wait sees only that step's toast.
		ShadowToast.reset();
		loadMore(list);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		ShadowToast.reset();
		pullDown(list);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Position 0 of the wrapped adapter is the pull header, whose spinner must be hidden
		// again.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}
}
