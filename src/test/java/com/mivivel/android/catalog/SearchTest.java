/*
 * Exercises the search screen in three parts: the hot-word row, suggestions shown while typing,
 * and the search history kept in preferences. Each step opens a fresh screen, so saved history
 * carries from one screen to the next within a test. The history container is also where typed
 * suggestions appear; the helpers read the keyword text of each child of such a container. The
 * expected hot words are fetched from the same endpoint the screen uses and compared against what
 * the screen shows.
 */
package com.mivivel.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.SearchActivity;
import com.mivivel.android.ui.SearchResultActivity;

/** The search screen: hot words, suggestions while typing, and the kept history. */
public class SearchTest extends CatalogTest {

	/**
	 * Builds and runs the search screen through setup with no start intent, so no word is
	 * prefilled.
	 */
	private static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/**
	 * Collects each child's keyword label in display order, which the history ordering checks rely
	 * on.
	 */
	private static List<String> words(LinearLayout list) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			words.add(((TextView) list.getChildAt(i).findViewById(R.id.keyword)).getText().toString());
		}
		return words;
	}

	/**
	 * Sets the box and sends an enter key-down, which the screen treats as a submitted search.
	 */
	private static void enter(SearchActivity activity, String word) {
		EditText edit = (EditText) activity.findViewById(R.id.search_edit);
		edit.setText(word);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void hotWordsAndSuggestionsOpenTheResults() throws Exception {
		JSONArray hot = new JSONArray(get("http://api.store.example/api/products/hotkeys"));
		SearchActivity activity = open();
		final LinearLayout hotList = (LinearLayout) activity.findViewById(R.id.search_hot);
		// The row fills asynchronously, so the wait is on its child count matching the endpoint's
		// array length.
		waitUntil(() -> hotList.getChildCount() == hot.length());
		assertEquals(hot.getString(0), words(hotList).get(0));

		hotList.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(hot.getString(0), next.getStringExtra("search_keyword"));
		// Choosing a hot word both starts the results and finishes the search screen.
		assertTrue(activity.isFinishing());
		// An empty string in the history preference means the hot word was not recorded.
		assertEquals("a hot word is not kept in the history", "", PreferenceSetting.getStringData("search_history"));

		SearchActivity typing = open();
		final LinearLayout list = (LinearLayout) typing.findViewById(R.id.search_history);
		((EditText) typing.findViewById(R.id.search_edit)).setText("kit k");
		// The partial text "kit k" has to produce the product name as a suggestion in the history
		// container, and it must be the only child.
		waitUntil(() -> words(list).contains("Kit Kat Matcha 12 bars"));
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).performClick();
		next = shadowOf(typing).getNextStartedActivity();
		assertEquals("Kit Kat Matcha 12 bars", next.getStringExtra("search_keyword"));
		// Choosing a suggestion stores it, making it the whole history as the sole entry.
		assertEquals("Kit Kat Matcha 12 bars", PreferenceSetting.getStringData("search_history"));
	}

	@Test
	public void historyIsNewestFirstAtMostTenAndClearable() throws Exception {
		// Eleven words, w0 through w10, are submitted, one screen each; with a limit of ten, w0
		// should fall off.
		for (int i = 0; i <= 10; i++) {
			enter(open(), "w" + i);
		}
		SearchActivity again = open();
		LinearLayout list = (LinearLayout) again.findViewById(R.id.search_history);
		assertEquals("w10", words(list).get(0));
		// a word used again moves to the top
		list.getChildAt(7).performClick();
		assertEquals(SearchResultActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		SearchActivity shown = open();
		list = (LinearLayout) shown.findViewById(R.id.search_history);
		List<String> expected = new ArrayList<String>();
		expected.add("w3");
		// Expected order after the reuse: w3 first, then w10 down to w1 with w3 skipped, which
		// gives ten entries.
		for (int i = 10; i >= 1; i--) {
			if (i != 3) {
				expected.add("w" + i);
			}
		}
		assertEquals(expected, words(list));

		click(shown, R.id.clear_history);
		// Clearing hides the whole history section at once, and a screen opened afterwards has no
		// entries and keeps the section hidden.
		assertEquals(View.GONE, shown.findViewById(R.id.search_history_layout).getVisibility());
		SearchActivity cleared = open();
		assertEquals(0, ((LinearLayout) cleared.findViewById(R.id.search_history)).getChildCount());
		assertFalse(shown(cleared, R.id.search_history_layout));
	}
}
