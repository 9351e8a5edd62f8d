package com.mivivel.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.SearchActivity;
import com.mivivel.android.ui.ShoppingCartActivity;
import com.mivivel.android.ui.widget.SlidingMenu;
import com.mivivel.android.ui.widget.TopEventViewPager;

/** The home feed: tabs, banner and products from the server; a tab shows its category; a row and the title open their screens. */
public class HomeFeedTest extends HomeTest {

	@Test
	public void feedShowsTheServersProductsBannerAndTabs() throws Exception {
		MainActivity main = openHome();
		ListView all = page(main, 0);
		// serverProducts(null) is the full product list that page 0 shows.
		JSONArray expected = serverProducts(null);
		// Products come after the list headers (pull-to-refresh and banner), so adapter positions
		// are offset by this count.
		int first = all.getHeaderViewsCount();
		assertEquals(expected.length(), all.getAdapter().getCount() - first - all.getFooterViewsCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(expected.getJSONObject(i).getString("name"), ((Product) all.getAdapter().getItem(first + i)).getName());
		}
		// the banner above the list, from global/carousel (3 pictures and the two copies that loop it)
		waitUntil(() -> banner(all).getAdapter() != null);
		// Three pictures, plus a copy of the last before the first and of the first after the
		// last: 5 in all.
		assertEquals(5, banner(all).getAdapter().getCount());
		// its pictures open what their type names: the first a product, the second the activities page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewPager pictures = banner(all);
		String opened = "";
		for (int i = 0; i < pictures.getChildCount(); i++) {
			pictures.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) {
				// Records class name, productId and url. The extra a page lacks shows as "null".
				opened += next.getComponent().getShortClassName() + " " + next.getStringExtra("productId") + next.getStringExtra("url") + ";";
			}
		}
		assertTrue(opened, opened.contains(".ui.ProductDetailsActivity 1001null;"));
		assertTrue(opened, opened.contains(".ui.HDWebViewActivity nullhttps://m.store.example/pages/activities.jsp;"));
		// each page keeps its picture when the carousel loops back to the first
		waitUntil(() -> pictured(pictures));
		// Steps to pages 2, 3 and 4. Page 4 is the copy of the first, so the pager jumps back to
		// 1.
		for (int page = 2; page <= 4; page++) {
			pictures.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Back on the real first page, not its copy.
		assertEquals(1, pictures.getCurrentItem());
		assertTrue(pictured(pictures));

		// tabs from api/categorys after "all"
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		waitUntil(() -> tabs.getChildCount() > 1);
		// Child 0 is the "all" tab.
		assertEquals("Beauty", ((RadioButton) tabs.getChildAt(1)).getText().toString());

		// a tab shows its category's products
		tabs.getChildAt(2).performClick();
		ListView health = page(main, 2);
		JSONArray healthProducts = serverProducts("2");
		assertEquals(healthProducts.length(), health.getAdapter().getCount() - health.getHeaderViewsCount() - health.getFooterViewsCount());
		assertEquals(healthProducts.getJSONObject(0).getString("name"),
				((Product) health.getAdapter().getItem(health.getHeaderViewsCount())).getName());

		// a row opens its product
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The list is still at the top, so child views are offset by the headers just like adapter
		// positions.
		View row = health.getChildAt(health.getHeaderViewsCount());
		row.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(healthProducts.getJSONObject(0).getString("productId"), ((Product) detail.getSerializableExtra("product")).getProductId());
	}

	/**
	 * A page with no drawable has lost its picture or never loaded one.
	 */
	private static boolean pictured(ViewPager pictures) {
		for (int i = 0; i < pictures.getChildCount(); i++) {
			if (((ImageView) pictures.getChildAt(i)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	/** The list pulled down and let go: the banner and the products come again, handled before the next layout. */
	@Test
	public void feedScrollsAfterAPullToRefresh() throws Exception {
		MainActivity main = openHome();
		ListView all = page(main, 0);
		waitUntil(() -> banner(all).getAdapter() != null);
		// One gesture: down at y 10, moves every 30 px up to 700, then up at 700. Times run from
		// t, so the pull is slow enough to refresh.
		long t = SystemClock.uptimeMillis();
		all.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 700; y += 30) {
			all.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		all.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
		// Gives the refresh time to reload the banner and the products.
		settle(3000);
		// Scrolls three list heights down. Wherever the banner is still a child, it must be at
		// adapter position 1, and the list must have moved past it.
		all.scrollListBy(3 * all.getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (int i = 0; i < all.getChildCount(); i++) {
			if (all.getChildAt(i) instanceof TopEventViewPager) {
				assertEquals(1, all.getFirstVisiblePosition() + i);
			}
		}
		assertTrue(all.getFirstVisiblePosition() > 1);
	}

	/** The banner's pager: the list's second header (the first is the pull-to-refresh one). */
	private static ViewPager banner(ListView all) {
		// For a header position the list's adapter returns the header view itself, so this is the
		// banner on screen, not a new copy.
		TopEventViewPager banner = (TopEventViewPager) all.getAdapter().getView(1, null, all);
		return (ViewPager) banner.findViewById(R.id.top_event);
	}

	@Test
	public void titleOpensSearchCartAndMenuAndShowsTheCartCount() throws Exception {
		signInNewUser();
		String token = "accessToken=" + PreferenceSetting.getStringData("access_token");
		// Two of 1001 go into the server cart. The title must show the server's own total, read
		// back as text.
		http("POST", "http://api.shop.example/api/user/shoppingCart", "productId=1001&standardId=100101&count=2&" + token);
		String total = http("GET", "http://api.shop.example/api/user/shoppingCarts/total?" + token, null).getJSONObject("data").getString("data");
		MainActivity main = openHome();
		// the title counts the server's cart; the menu marks the unread messages a new account starts with
		waitUntil(() -> total.equals(((TextView) main.findViewById(R.id.shoppingCart_count)).getText().toString()));
		// The point on the messages item marks unread messages.
		waitUntil(() -> main.findViewById(R.id.myMessage_item).findViewById(R.id.point).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.search).performClick();
		// Search opens for a result; the cart opens plainly.
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		main.findViewById(R.id.right_icon).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slidingMenu);
		main.findViewById(R.id.left_layout).performClick();
		// The menu slides in over time; idling lets the slide finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(menu.isLeftShowing());
	}
}
