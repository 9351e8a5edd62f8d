/*
 * Seeds favourites on the server with direct POSTs, then drives MyCollectActivity's list with
 * MineTest's helpers: it waits on own-row counts, taps a row and the load-more footer, and uses
 * edit mode's select-all and delete. The second test reuses the shared check that a refused load
 * more and a refused pull each end their spinners.
 */
package com.mivivel.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.mivivel.android.R;
import com.mivivel.android.ui.MyCollectActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.widget.TitleView;

/** My favourites: 20 a page with load more, a row opens the product, edit mode deletes the chosen ones. */
public class CollectsTest extends MineTest {

	@Test
	public void favouritesPageOpenAndDeleteAll() throws Exception {
		signInNewUser();
		// Product ids 1001 to 1022 make 22 collects, so the first page of 20 is full and the
		// second page holds the last 2.
		for (int id = 1001; id <= 1022; id++) {
			http("POST", "http://api.shop.example/api/user/collect", "accessToken=" + encode(token()) + "&productId=" + id);
		}
		final MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.collect_list);
		waitUntil(() -> rows(list) == 20);

		// the newest collect comes first, and its row opens the product
		row(list, 0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The first row is the last product collected.
		assertEquals("1022", next.getStringExtra("productId"));

		loadMore(list);
		waitUntil(() -> rows(list) == 22);
		// Own row 21, offset past the headers, holds the first product collected, so the order is
		// newest first across both pages.
		assertEquals("1001", ((com.mivivel.android.bean.Product) list.getItemAtPosition(list.getHeaderViewsCount() + 21)).getProductId());

		((TitleView) activity.findViewById(R.id.title_view)).right_layout.performClick();
		activity.findViewById(R.id.select_all).performClick();
		activity.findViewById(R.id.delete).performClick();
		// The rows go at once, before the server answers; the wait that follows checks that the
		// server's list has emptied.
		assertEquals(0, rows(list));
		waitUntil(() -> getList("api/user/collects/20").length() == 0);
		// the list and the deletes (the token in their query) go over https
		assertTrue(requests("GET api.shop.example/api/user/collects/20?accessToken=" + token()).get(0).startsWith("https "));
		assertTrue(requests("DELETE api.shop.example/api/user/collect?accessToken=" + token()).get(0).startsWith("https "));
	}

	@Test
	public void refusedLoadMoreAndRefreshStopTheirSpinners() throws Exception {
		signInNewUser();
		http("POST", "http://api.shop.example/api/user/collect", "accessToken=" + encode(token()) + "&productId=1001");
		final MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.collect_list);
		waitUntil(() -> rows(list) == 1);
		// One collect is enough, since only the refused requests and the spinners are checked.
		refusedPagesEndTheirSpinners(list);
	}
}
