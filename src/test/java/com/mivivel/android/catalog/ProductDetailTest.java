/*
 * Drives the product page against the server: openProduct waits for the standards and the name,
 * addToCart opens the choice panel, and each test checks shown data or one buying path against
 * what the server returns. Product 1001 is the main subject, while 1002, 1005 and 1010 cover
 * unlimited stock, sold out and off the shelf. A signed-in cart lives on the server and an
 * anonymous one in the local list from Utils.get, which merges lines by product and standard and
 * caps counts. Collecting and liking require signing in, and their results are polled from the
 * server.
 */
package com.mivivel.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.ConfirmOrderActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.widget.ColoredRatingBar;
import com.mivivel.android.ui.widget.ProductStandardsItem;
import com.mivivel.android.util.ShareUtil;
import com.mivivel.android.util.Utils;
import com.umeng.socialize.controller.UMSocialService;

/** The product page: what it shows, choosing standard and count, cart, buy now, collect, share. */
public class ProductDetailTest extends CatalogTest {

	/**
	 * Product 1001 offers the two standards Moist and Light and a limit of 5 per customer.
	 */
	private static final String CREAM = "1001";

	private static void addToCart(Activity activity) {
		click(activity, R.id.join_shoppingcar);
		// This only opens the choice panel; nothing is added until sure is tapped.
		assertTrue(shown(activity, R.id.select_product_layout));
	}

	private static boolean collected(String productId) throws Exception {
		// Asks the server whether the current user has collected the product; get adds the stored
		// access token when there is one.
		return new JSONObject(get("http://api.shop.example/api/product/" + productId)).getBoolean("collected");
	}

	@Test
	public void showsTheProductItsStandardsLabelsInfoAndComments() throws Exception {
		JSONObject served = new JSONObject(get("http://api.shop.example/api/product/" + CREAM));
		JSONObject statistic = new JSONObject(get("http://api.store.example/api/comment/statistic/" + CREAM));
		final ProductDetailsActivity activity = openProduct(CREAM);
		assertEquals(served.getString("name"), text(activity, R.id.productName));
		assertEquals(served.getString("summary"), text(activity, R.id.summary));
		// One label view is expected for each entry in labelList.
		assertEquals(served.getJSONArray("labelList").length(), ((ViewGroup) activity.findViewById(R.id.label_layout)).getChildCount());
		assertEquals("Choose Type", text(activity, R.id.select_size_color));
		ProductStandardsItem type = (ProductStandardsItem) ((LinearLayout) activity.findViewById(R.id.product_standards)).getChildAt(0);
		assertEquals(2, type.getTextViews().length);

		click(activity, R.id.top_basic_info);
		assertTrue(shown(activity, R.id.product_basicInfo_layout));
		// baseInfo is itself a JSON string, and one row is shown for each of its keys.
		assertEquals(new JSONObject(served.getString("baseInfo")).length(),
				((LinearLayout) activity.findViewById(R.id.product_basicInfo_layout)).getChildCount());

		// Comment statistics load on their own, so the page waits for the total to appear at the
		// end of the all-comments tab.
		waitUntil(() -> text(activity, R.id.all_comment).endsWith(statistic.getString("totalCount")));
		assertEquals("Bad " + statistic.getString("badCount"), text(activity, R.id.negative_comment));
		assertEquals("Positive rating " + statistic.getString("nicePercent") + "%", text(activity, R.id.good_comment_rate));

		click(activity, R.id.top_user_comments);
		final LinearLayout comments = (LinearLayout) activity.findViewById(R.id.comment_list);
		waitUntil(() -> comments.getChildCount() == 10);
		click(activity, R.id.negative_comment);
		final int bad = statistic.getInt("badCount");
		// The bad filter shows exactly badCount comments, each rated 2 stars or fewer.
		waitUntil(() -> comments.getChildCount() == bad);
		for (int i = 0; i < bad; i++) {
			assertTrue(((ColoredRatingBar) comments.getChildAt(i).findViewById(R.id.star)).getRating() <= 2);
		}
		assertTrue(shown(activity, R.id.noMoreComment));
		click(activity, R.id.all_comment);
		// The check is immediate, with no wait, once the tab switches back to all.
		assertEquals(10, comments.getChildCount());
	}

	@Test
	public void addsTheChosenStandardAndCountToTheSignedInCart() throws Exception {
		signInNewUser();
		ProductDetailsActivity activity = openProduct(CREAM);
		addToCart(activity);
		chooseStandard(activity, "Light");
		// The summary joins standard and count, here Light with 1 piece.
		assertEquals("Light,1 pcs", text(activity, R.id.standars_value_text));
		click(activity, R.id.count_jia_btn);
		assertEquals("2", text(activity, R.id.count));
		click(activity, R.id.sure);
		waitUntil(() -> "Added to the cart".equals(ShadowToast.getTextOfLatestToast()));
		// The badge counts lines, not pieces: one line of 2 pieces shows as 1, both on the page
		// and in the shared count.
		assertEquals("1", text(activity, R.id.bottom_shoppingCart_count));
		assertEquals("1", BaseActivity.shoppingCarCount);
		assertFalse(shown(activity, R.id.select_product_layout));
		assertEquals("1", get("http://api.shop.example/api/user/shoppingCarts/total"));
		assertTrue("the local cart is left alone", Utils.get().isEmpty());
	}

	@Test
	public void theLocalCartMergesTheSameProductAndStandard() throws Exception {
		ProductDetailsActivity activity = openProduct(CREAM);
		addToCart(activity);
		chooseStandard(activity, "Moist");
		click(activity, R.id.sure);
		// Kept so the merged line's tax and weight can be compared with those of a single piece.
		ShoppingCar one = Utils.get().get(0);
		addToCart(activity);
		click(activity, R.id.sure);
		List<ShoppingCar> cart = Utils.get();
		// The same product and standard merge into one line of count 2, with 456.00 as the total
		// for the two.
		assertEquals(1, cart.size());
		assertEquals("2", cart.get(0).getCount());
		assertEquals("100101", cart.get(0).getStandardId());
		assertEquals("456.00", cart.get(0).getTotalPriceRMB());
		// the tax of one and the weight of both, as a new line of 2 has them
		assertEquals(one.getTaxRateAmount(), cart.get(0).getTaxRateAmount());
		// The weight doubles through BigDecimal, so a one-piece weight of 0.25 becomes 0.50.
		assertEquals(new BigDecimal(one.getWeightTotal()).multiply(new BigDecimal(2)).toString(), cart.get(0).getWeightTotal());

		// 2 in the cart and 4 more would pass the limit of 5
		addToCart(activity);
		for (int i = 0; i < 3; i++) {
			click(activity, R.id.count_jia_btn);
		}
		// The add is rejected, so the line keeps its count of 2.
		click(activity, R.id.sure);
		assertEquals("Limited to 5 per customer", ShadowToast.getTextOfLatestToast());
		assertEquals("2", Utils.get().get(0).getCount());

		// The panel's count of 1 plus 3 taps stays at 4; with another standard it becomes a line
		// of its own, so the limit is not passed.
		chooseStandard(activity, "Light");
		click(activity, R.id.sure);
		cart = Utils.get();
		assertEquals("another standard is another line", 2, cart.size());
		assertEquals("4", cart.get(1).getCount());
		assertEquals("2", text(activity, R.id.bottom_shoppingCart_count));
	}

	@Test
	public void aStandardMustBeChosen() throws Exception {
		ProductDetailsActivity activity = openProduct(CREAM);
		addToCart(activity);
		// With no standard chosen, sure only toasts, and the local cart stays empty.
		click(activity, R.id.sure);
		assertEquals("Please choose the product's standards", ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.get().isEmpty());

		signInNewUser();
		// Closing the panel and tapping buy reopens it for buying; without a standard, no order
		// screen is started.
		click(activity, R.id.close);
		click(activity, R.id.buy);
		click(activity, R.id.sure);
		assertEquals("Please choose the product's standards", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a standard with an empty value still greys the values out of stock
		ProductStandardsItem gaps = new ProductStandardsItem(activity);
		// A null value sits in the middle and only S is passed as clickable, so L at index 2 must
		// end up unclickable even past the gap.
		gaps.setStandards_value(new String[] { "S", null, "L" }, value -> { });
		gaps.setStandardsIsClick(new String[] { "S" });
		assertFalse(gaps.getTextViews()[2].isClickable());
	}

	@Test
	public void theCountStaysWithinStockAndThePurchaseLimit() throws Exception {
		ProductDetailsActivity limited = openProduct(CREAM);
		addToCart(limited);
		chooseStandard(limited, "Moist");
		// Eight taps from 1 would reach 9, but the count stops at the limit of 5 and the tip says
		// why.
		for (int i = 0; i < 8; i++) {
			click(limited, R.id.count_jia_btn);
		}
		assertEquals("5", text(limited, R.id.count));
		assertEquals("Limited to 5 per customer", text(limited, R.id.count_tips));

		JSONObject details = new JSONObject(get("http://api.store.example/api/product/1002/standards")).getJSONObject("details");
		// Product 1002 has no purchase limit, so the stock of its Original standard becomes the
		// cap.
		int stock = details.getJSONObject("Original").getInt("inStoreNum");
		ProductDetailsActivity unlimited = openProduct("1002");
		addToCart(unlimited);
		ProductStandardsItem type = (ProductStandardsItem) ((LinearLayout) unlimited.findViewById(R.id.product_standards)).getChildAt(0);
		for (TextView value : type.getTextViews()) {
			if (value.getText().toString().equals("Rich")) {
				assertFalse("a standard out of stock cannot be chosen", value.isClickable());
			}
		}
		chooseStandard(unlimited, "Original");
		// Two taps beyond the stock are tried. The count stays at the stock and the tip switches
		// to the stock message; minus then steps down by one.
		for (int i = 0; i < stock + 2; i++) {
			click(unlimited, R.id.count_jia_btn);
		}
		assertEquals(String.valueOf(stock), text(unlimited, R.id.count));
		assertEquals("That is all there is in stock", text(unlimited, R.id.count_tips));
		click(unlimited, R.id.count_jian_btn);
		assertEquals(String.valueOf(stock - 1), text(unlimited, R.id.count));
	}

	@Test
	public void soldOutAndOffTheShelfProductsCannotBeBought() throws Exception {
		ProductDetailsActivity soldOut = openProduct("1005");
		assertTrue(shown(soldOut, R.id.has_sale_out));
		assertEquals("Sold out", text(soldOut, R.id.has_sale_out));
		assertFalse(soldOut.findViewById(R.id.join_shoppingcar).isEnabled());
		assertFalse(soldOut.findViewById(R.id.buy).isEnabled());

		ProductDetailsActivity offShelf = openProduct("1010");
		assertEquals("Off the shelves", text(offShelf, R.id.has_sale_out));
		assertFalse(offShelf.findViewById(R.id.join_shoppingcar).isEnabled());
		assertFalse(offShelf.findViewById(R.id.buy).isEnabled());

		// A product in stock keeps buy enabled, so the disabled buttons above come from each
		// product's state.
		assertTrue(openProduct(CREAM).findViewById(R.id.buy).isEnabled());
	}

	@Test
	public void buyNowSignsInFirstThenOpensTheOrder() throws Exception {
		ProductDetailsActivity activity = openProduct(CREAM);
		// When not signed in, buy starts login for a result instead of opening the panel.
		click(activity, R.id.buy);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		signInNewUser();
		// Delivering RESULT_OK after signing in lets the page go on with buying and show the
		// panel's sure button.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertTrue(shown(activity, R.id.sure));
		chooseStandard(activity, "Light");
		click(activity, R.id.count_jia_btn);
		click(activity, R.id.sure);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order screen gets one cart line, a count of 2 (1 plus a tap), the chosen standard
		// with its id 100102, and the product itself.
		assertEquals(1, order.getIntExtra("cartSize", 0));
		assertEquals(2, order.getIntExtra("count", 0));
		assertEquals("Light", order.getStringExtra("standard"));
		assertEquals("100102", order.getStringExtra("standardId"));
		assertEquals(CREAM, ((Product) order.getSerializableExtra("product")).getProductId());
	}

	@Test
	public void collectAndUncollectAfterSigningIn() throws Exception {
		// Two pages of the same product: on one the login is given up, on the other it succeeds.
		ProductDetailsActivity cancelled = openProduct(CREAM);
		ProductDetailsActivity signedIn = openProduct(CREAM);
		click(cancelled, R.id.collect_img);
		ShadowActivity.IntentForResult login = shadowOf(cancelled).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A cancelled login is delivered with no data.
		shadowOf(cancelled).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		click(signedIn, R.id.collect_img);
		ShadowActivity.IntentForResult login2 = shadowOf(signedIn).getNextStartedActivityForResult();

		signInNewUser();
		// a login given up leaves the product uncollected, so the next tap collects it
		click(cancelled, R.id.collect_img);
		// Collecting is stored on the server, so its state is polled there.
		waitUntil(() -> collected(CREAM));
		click(cancelled, R.id.collect_img);
		waitUntil(() -> !collected(CREAM));

		// a login that succeeds collects at once, and the icon shows it; the next tap uncollects
		shadowOf(signedIn).receiveResult(login2.intent, Activity.RESULT_OK, new Intent());
		waitUntil(() -> collected(CREAM));
		// collectIcon idles the main looper first, so an icon change posted with a delay has
		// already run.
		assertEquals(R.drawable.collected, collectIcon(signedIn));
		click(signedIn, R.id.collect_img);
		waitUntil(() -> !collected(CREAM));
		assertEquals(R.drawable.un_collect, collectIcon(signedIn));
		List<String> uncollects = requests("DELETE api.shop.example/api/user/collect");
		assertTrue("the token goes over https", uncollects.get(uncollects.size() - 1).startsWith("https "));
	}

	/** The drawable the collect icon shows once its turn has run. */
	private static int collectIcon(Activity activity) {
		// Running the main looper forward by one second lets a posted icon update take effect
		// before the drawable's resource id is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(((ImageView) activity.findViewById(R.id.collect_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shareHandsTheProductLinkToTheShareBoard() throws Exception {
		// A fresh share controller and a cleared shown flag keep a board left by an earlier test
		// from interfering.
		ShareUtil.mController = new UMSocialService();
		ShareUtil.isShow = false;
		// The link comes from the server's share endpoint. The board's text is the name followed
		// by the summary, and its image is the thumbnail.
		String link = get("http://api.store.example/api/product/share/" + CREAM);
		JSONObject served = new JSONObject(get("http://api.shop.example/api/product/" + CREAM));
		ProductDetailsActivity activity = openProduct(CREAM);
		activity.findViewById(R.id.title_view).findViewById(R.id.right_icon).performClick();
		waitUntil(() -> ShareUtil.mController.isShareBoardOpen());
		assertEquals(link, ShareUtil.mController.getTargetUrl());
		assertEquals(served.getString("name") + served.getString("summary"), ShareUtil.mController.getContent());
		assertEquals(served.getString("thumbnail"), ShareUtil.mController.getImageUrl());

		// Back while the board is open is consumed: it closes the board and the page stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ShareUtil.mController.isShareBoardOpen());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void likeAComment() throws Exception {
		final ProductDetailsActivity activity = openProduct(CREAM);
		click(activity, R.id.top_user_comments);
		final LinearLayout comments = (LinearLayout) activity.findViewById(R.id.comment_list);
		waitUntil(() -> comments.getChildCount() == 10);
		View first = comments.getChildAt(0);
		TextView count = (TextView) first.findViewById(R.id.useable_count);
		String before = count.getText().toString();
		first.findViewById(R.id.useable_icon).performClick();
		// When not signed in, liking starts login and leaves the shown count unchanged.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, count.getText().toString());

		signInNewUser();
		// Before the like, the server's support count matches the one shown.
		JSONObject comment = new JSONArray(get("http://api.store.example/api/comments/product/10/" + CREAM)).getJSONObject(0);
		assertEquals(before, comment.getString("supportCount"));
		first.findViewById(R.id.useable_icon).performClick();
		// The shown count rises at once, before the server confirms, so the server's supported
		// flag is polled afterwards.
		assertEquals(String.valueOf(Integer.parseInt(before) + 1), count.getText().toString());
		waitUntil(() -> new JSONArray(get("http://api.store.example/api/comments/product/10/" + CREAM)).getJSONObject(0).getBoolean("supported"));
		// A second tap takes the like back and restores the original count.
		first.findViewById(R.id.useable_icon).performClick();
		assertEquals(before, count.getText().toString());
		waitUntil(() -> !new JSONArray(get("http://api.store.example/api/comments/product/10/" + CREAM)).getJSONObject(0).getBoolean("supported"));
	}
}
