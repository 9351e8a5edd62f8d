/*
 * Tests the two web screens. The plain one loads a URL under a title; a title supplied in the
 * intent is kept, and one reported by the page is used only when none was given. The campaign one
 * also pushes the local cart into the page once it finishes loading. It exposes a JavaScript
 * bridge named "ezheWebKit" for adding to the cart and ordering, and both the push and the bridge
 * act only while the page belongs to the campaign address. The bridge's methods are called through
 * reflection with a JSON string, just as page script would call them.
 */
package com.mivivel.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mivivel.android.R;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.ConfirmOrderActivity;
import com.mivivel.android.ui.HDWebViewActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.WebViewActivity;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.Utils;

/** The plain web page, and the campaign page with its cart bridge. */
public class WebPageTest extends CatalogTest {

	/**
	 * The campaign address; the page-start and page-finish callbacks are compared against it to
	 * decide whether the cart is injected.
	 */
	private static final String CAMPAIGN = "https://m.store.example/pages/activities.jsp";

	/**
	 * Finds a method of the bridge by name, with one String parameter, and makes it callable even
	 * if it is not public before invoking it with the JSON.
	 */
	private static Object callPage(Object bridge, String name, String json) throws Exception {
		Method method = bridge.getClass().getDeclaredMethod(name, String.class);
		method.setAccessible(true);
		return method.invoke(bridge, json);
	}

	@Test
	public void aWebPageLoadsItsUrlUnderItsTitle() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://m.store.example/help.html").putExtra("title", "Help");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://m.store.example/help.html", shadowOf(web).getLastLoadedUrl());
		TitleView title = (TitleView) activity.findViewById(R.id.title_view);
		assertEquals("Help", title.center_title.getText().toString());
		// The page-reported title comes in through the chrome client's callback, simulated here.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
		assertEquals("the given title stays", "Help", title.center_title.getText().toString());

		WebViewActivity untitled = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", "http://m.store.example/help.html")).setup().get();
		WebView web2 = (WebView) untitled.findViewById(R.id.webView);
		shadowOf(web2).getWebChromeClient().onReceivedTitle(web2, "Page title");
		assertEquals("Page title", ((TitleView) untitled.findViewById(R.id.title_view)).center_title.getText().toString());
		((TitleView) untitled.findViewById(R.id.title_view)).left_icon.performClick();
		assertTrue(untitled.isFinishing());
	}

	@Test
	public void theCampaignPageGetsTheCartAndItsBridgeAddsAndOrders() throws Exception {
		List<ShoppingCar> local = new ArrayList<ShoppingCar>();
		ShoppingCar line = new ShoppingCar();
		line.setProductId("1001");
		line.setStandardId("100101");
		line.setCount("2");
		local.add(line);
		// The local cart is seeded with one line for product 1001 (two items), and that is what
		// the campaign page should receive.
		Utils.put(local);

		HDWebViewActivity activity = Robolectric.buildActivity(HDWebViewActivity.class, new Intent().putExtra("url", CAMPAIGN)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(web);
		assertEquals(CAMPAIGN, page.getLastLoadedUrl());
		Object bridge = page.getJavascriptInterface("ezheWebKit");
		// The JSON that page script would pass: a single line for product 1004, count 1.
		String picked = "[{\"productId\":\"1004\",\"standardId\":\"100401\",\"count\":\"1\"}]";

		// a page of another site, reached from the campaign page, gets neither the cart nor the bridge
		page.getWebViewClient().onPageStarted(web, "https://weibo.com/", null);
		// After another site's page, the last loaded URL is still the campaign address, so no
		// setShoppingCarts script was run.
		page.getWebViewClient().onPageFinished(web, "https://weibo.com/");
		assertEquals(CAMPAIGN, page.getLastLoadedUrl());
		// The bridge returns 0 and the local cart keeps its one line, so nothing was added while
		// off-site.
		assertEquals(0, callPage(bridge, "add2ShoppingCarts", picked));
		assertEquals(1, Utils.get().size());

		page.getWebViewClient().onPageStarted(web, CAMPAIGN, null);
		page.getWebViewClient().onPageFinished(web, CAMPAIGN);
		// On the campaign page, the cart is sent as a javascript: URL that calls setShoppingCarts
		// with the local cart's JSON.
		assertEquals("javascript:setShoppingCarts([{\"productId\":\"1001\",\"standardId\":\"100101\",\"count\":\"2\"}])",
				page.getLastLoadedUrl());
		callPage(bridge, "add2ShoppingCarts", picked);
		assertEquals("Added to the cart", ShadowToast.getTextOfLatestToast());
		// Signed out, the picked line is appended to the local cart, and it becomes the last
		// entry.
		assertEquals("100401", Utils.get().get(Utils.get().size() - 1).getStandardId());

		callPage(bridge, "newOrderView", picked);
		// Signed out, ordering first asks for a login, started for a result.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		signInNewUser();
		// Once signed in and the login result comes back OK, the order screen opens with only the
		// picked line, not the whole cart.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(1, order.getIntExtra("cartSize", 0));
		List<?> ordered = (List<?>) order.getSerializableExtra("shoppingCars");
		assertEquals(1, ordered.size());
		assertEquals("1004", ((ShoppingCar) ordered.get(0)).getProductId());

		// signed in, the bridge adds to the account's cart and updates the count
		callPage(bridge, "add2ShoppingCarts", picked);
		// The new account's server cart goes from empty to one line, and the shared cart count
		// field follows; the total endpoint confirms it.
		waitUntil(() -> "1".equals(BaseActivity.shoppingCarCount));
		assertEquals("1", get("http://api.shop.example/api/user/shoppingCarts/total"));
	}

	@Test
	public void theCampaignPageOpensWhenTheCartCannotBeHad() throws Exception {
		signInNewUser();
		// The page has to load its address even though the cart request fails offline, so the wait
		// is on the last loaded URL.
		offline(() -> {
			HDWebViewActivity activity = Robolectric.buildActivity(HDWebViewActivity.class, new Intent().putExtra("url", CAMPAIGN)).setup().get();
			waitUntil(() -> CAMPAIGN.equals(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl()));
			return null;
		});
	}
}
