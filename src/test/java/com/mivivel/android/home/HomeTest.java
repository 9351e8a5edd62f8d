package com.mivivel.android.home;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.ui.LeftMenuFragment;
import com.mivivel.android.ui.MainActivity;

/** Base of the home screen tests: the home's statics start clean, and the feed can be waited for. */
public abstract class HomeTest extends AppTest {

	/**
	 * Static fields keep their values from one test to the next, so each test starts the home with
	 * these flags false and no category chosen.
	 */
	@Before
	public void forgetHomeStatics() {
		MainActivity.changeCategory = false;
		MainActivity.categoryId = null;
		MainActivity.isLoginChange = false;
		MainActivity.isAmountChange = false;
		LeftMenuFragment.hasNotReadMessage = false;
	}

	/** Opens the home screen and waits until its "all" list shows products. */
	protected static MainActivity openHome() throws Exception {
		// Waits on page 0 before returning, so callers get a home whose "all" list already shows
		// products.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		page(main, 0);
		return main;
	}

	/** The product list of the feed's page index (0 is "all"), once it shows products. */
	protected static ListView page(MainActivity main, int index) throws Exception {
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitUntil(() -> {
			// the fragment asks for a page 100 ms after a tab is chosen
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			ListView list = list(pager, index);
			// A list counts as ready only once it has a row beyond its headers and footers. For
			// example, with 1 header, 1 footer and an adapter count of 2, it is still empty.
			return list != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		});
		return list(pager, index);
	}

	/** The pager lays its pages side by side, page i at i widths from its start. */
	private static ListView list(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Before layout the width is 0, so index * 0 would match every page at left 0. The
			// width check skips the pages until they are laid out.
			if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.product_list);
			}
		}
		// Null while the page is not yet created; the wait in page treats that as not ready.
		return null;
	}

	/** The names of the products the stand-in server lists first (of a category when one is given). */
	protected static JSONArray serverProducts(String categoryId) throws Exception {
		String url = "http://api.store.example/api/products/40?direct=down" + (categoryId == null ? "" : "&categoryId=" + categoryId);
		// The products sit under data.data, and that value's text is parsed as the array.
		return new JSONArray(http("GET", url, null).getJSONObject("data").getString("data"));
	}
}
