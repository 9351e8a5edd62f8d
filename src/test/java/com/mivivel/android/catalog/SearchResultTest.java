/*
 * Drives the search results screen through a test that builds it with a keyword in the start
 * intent. The test waits for the first page, loads more, checks for duplicates and checks that a
 * failed load changes nothing. It then opens a product and re-searches through the search box. A
 * second test covers the other half of that round trip: the search screen, started with a word,
 * returns a new word as its result rather than opening results itself. Both lean on the inherited
 * polling and offline helpers, because the screens fetch their data asynchronously.
 */
package com.mivivel.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.SearchActivity;
import com.mivivel.android.ui.SearchResultActivity;
import com.mivivel.android.ui.widget.listview.MyListView;

/** The search results: a page of 40, more on demand, a row opens its product, and searching again. */
public class SearchResultTest extends CatalogTest {

	@Test
	public void resultsPageOnAndSearchAgainFromTheBox() throws Exception {
		Intent intent = new Intent().putExtra("search_keyword", "a");
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final MyListView list = (MyListView) activity.findViewById(R.id.search_product_list);
		// The first page holds exactly 40 rows, so the wait ends only when that page has fully
		// arrived.
		waitUntil(() -> rows(list) == 40);
		assertFalse(shown(activity, R.id.noProducts));

		loadMore(list);
		assertTrue(rows(list) > 40);
		Set<String> ids = new HashSet<String>();
		// The adapter's positions count the list's header views first, so row i is read at i plus
		// the header count.
		for (int i = 0; i < rows(list); i++) {
			ids.add(((Product) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getProductId());
		}
		// A set of ids as large as the row count means the second page repeated nothing from the
		// first.
		assertEquals("each product once", rows(list), ids.size());
		int shown = rows(list);
		// The load runs inside the offline helper so that the request fails, and the row count
		// taken beforehand must survive that failure.
		offline(() -> {
			loadMore(list);
			return null;
		});
		assertEquals("a failed load keeps the list", shown, rows(list));

		// The view for the first real row is built and clicked directly, and the next started
		// intent must carry that same product as its serialized extra.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Product) list.getAdapter().getItem(list.getHeaderViewsCount())).getProductId(),
				((Product) detail.getSerializableExtra("product")).getProductId());

		click(activity, R.id.search_edit);
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals("a", search.intent.getStringExtra("search_keyword"));
		// Handing back a word that matches nothing makes the results screen search again and show
		// its empty notice, which names the word; the box is also updated to it.
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("search_keyword", "qqzzx"));
		waitUntil(() -> shown(activity, R.id.noProducts));
		assertTrue(text(activity, R.id.noProducts).contains("qqzzx"));
		assertEquals("qqzzx", text(activity, R.id.search_edit));
	}

	@Test
	public void theSearchScreenHandsANewWordBackToTheResults() throws Exception {
		Intent intent = new Intent().putExtra("search_keyword", "matcha");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals("matcha", text(activity, R.id.search_edit));
		EditText edit = (EditText) activity.findViewById(R.id.search_edit);
		edit.setText("vitamin");
		// An enter key-down is what submits the box.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("vitamin", shadowOf(activity).getResultIntent().getStringExtra("search_keyword"));
		// No results screen is started here, because this screen was given a word and so answers
		// its caller instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
