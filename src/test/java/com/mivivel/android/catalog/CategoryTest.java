/*
 * Checks that a category screen titles itself with the category, shows the category's products in
 * the server's order, and keeps its rows unchanged both when paging finds nothing more and when
 * the network is down. shownIds reads the product ids off the adapter, skipping the list's header
 * rows.
 */
package com.mivivel.android.catalog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.ui.CategroyActivity;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.listview.MyListView;

/** A category's product list, titled by the category, paged on without repeating rows. */
public class CategoryTest extends CatalogTest {

	private static List<String> shownIds(MyListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions include the header views, so row i is found at i plus the header
			// count.
			ids.add(((Product) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getProductId());
		}
		return ids;
	}

	@Test
	public void listsTheCategorysProductsAndPagesOn() throws Exception {
		// The server's own list for category 3 gives the expected ids and their order.
		JSONArray served = new JSONArray(get("http://api.catalog.example/api/products/40?categoryId=3"));
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < served.length(); i++) {
			expected.add(served.getJSONObject(i).getString("productId"));
		}
		Intent intent = new Intent().putExtra("categoryId", "3").putExtra("title", "Food");
		CategroyActivity activity = Robolectric.buildActivity(CategroyActivity.class, intent).setup().get();
		final MyListView list = (MyListView) activity.findViewById(R.id.product_list);
		waitUntil(() -> rows(list) > 0);
		assertEquals("Food", ((TitleView) activity.findViewById(R.id.title_view)).center_title.getText().toString());
		assertEquals(expected, shownIds(list));

		loadMore(list);
		// Loading more finds nothing further, so the rows stay exactly as they were.
		assertEquals("nothing older in this category", expected, shownIds(list));
		// With every call failing, loadMore must end without adding or dropping rows.
		offline(() -> {
			loadMore(list);
			return null;
		});
		assertEquals("a failed load keeps the list", expected, shownIds(list));
	}
}
