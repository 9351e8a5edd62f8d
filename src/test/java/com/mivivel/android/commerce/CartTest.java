/*
 * Tests the cart screen against two cart sources: a local cart kept by Utils while signed out, and
 * the account's cart on the server once signed in. The helpers add lines over HTTP with the stored
 * access token, read the server cart back, and open the screen and wait until it shows a given
 * number of rows. Each test then changes rows through clicks, long-click dialogs and the title
 * bar's edit toggle, and checks the totals, toasts, server state and started activities that
 * result. Because loading is asynchronous, every check that depends on a network call waits on a
 * visible effect first.
 */
package com.mivivel.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.ConfirmOrderActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.ShoppingCartActivity;
import com.mivivel.android.ui.widget.CartItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.Utils;

/** The cart (ShoppingCartActivity): the local cart, the server's cart, counts, delete, favourites, totals, check out. */
public class CartTest extends AppTest {

	/**
	 * Posts one line as form fields, with the stored access token in the body, to the signed-in
	 * user's cart.
	 */
	private static void addToCart(String productId, String standardId, int count) throws Exception {
		http("POST", "http://api.shop.example/api/user/shoppingCart", "productId=" + productId + "&standardId=" + standardId
				+ "&count=" + count + "&accessToken=" + PreferenceSetting.getStringData("access_token"));
	}

	/** The server's cart of the signed-in user. */
	private static JSONArray serverCart() throws Exception {
		// The response nests the line list as a JSON string under data.data, so it is parsed a
		// second time into an array.
		return new JSONArray(http("GET", "http://api.shop.example/api/user/shoppingCarts/40?accessToken="
				+ PreferenceSetting.getStringData("access_token"), null).getJSONObject("data").getString("data"));
	}

	/**
	 * Waits for the product container to reach the expected row count, because lines load
	 * asynchronously.
	 */
	private static ShoppingCartActivity openCart(int rows) throws Exception {
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		LinearLayout list = a.findViewById(R.id.shoppingCartProducts);
		waitUntil(() -> list.getChildCount() == rows);
		return a;
	}

	private static CartItem row(ShoppingCartActivity a, int i) {
		return (CartItem) ((LinearLayout) a.findViewById(R.id.shoppingCartProducts)).getChildAt(i);
	}

	private static String text(ShoppingCartActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutCartIsLocalAndCheckOutAsksToLogIn() throws Exception {
		// Two signed-out lines priced 72.00 and 96.00 make a total of 168.00.
		List<ShoppingCar> local = new Gson().fromJson("[" + line("1002", "100201", "72.00", "0.55", "15") + ","
				+ line("1017", "101701", "96.00", "0.90", "10") + "]", new TypeToken<List<ShoppingCar>>() {
				}.getType());
		Utils.put(local);
		ShoppingCartActivity a = openCart(2);
		assertEquals("¥168.00", text(a, R.id.total_amount));

		row(a, 0).performLongClick();
		// On a row's long-click dialog, the R.id.ablum button deletes the line; row 0 was 1002, so
		// only 1017 is left.
		ShadowDialog.getLatestDialog().findViewById(R.id.ablum).performClick();
		assertEquals(1, Utils.get().size());
		assertEquals("1017", Utils.get().get(0).getProductId());

		a.findViewById(R.id.clear_buy).performClick();
		// Checking out while signed out starts the login screen for a result.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Builds one cart line as JSON with count 1; the id equals the standard id, and the line
	 * totals equal the unit price and weight.
	 */
	private static String line(String productId, String standardId, String priceRMB, String weight, String taxRate) {
		return "{\"id\":\"" + standardId + "\",\"productId\":\"" + productId + "\",\"standardId\":\"" + standardId
				+ "\",\"count\":\"1\",\"name\":\"p" + productId + "\",\"price\":\"1\",\"priceRMB\":\"" + priceRMB
				+ "\",\"totalPriceRMB\":\"" + priceRMB + "\",\"weight\":\"" + weight + "\",\"weightTotal\":\"" + weight
				+ "\",\"taxRate\":\"" + taxRate + "\",\"taxRateAmount\":\"1.00\",\"status\":\"1\",\"soldOut\":false}";
	}

	@Test
	public void countsDeleteAndMoveToFavouritesReachTheServer() throws Exception {
		signInNewUser();
		addToCart("1002", "100201", 1);
		addToCart("1017", "101701", 1);
		addToCart("1029", "102901", 2);
		ShoppingCartActivity a = openCart(3);
		// Rows are newest first, so the last added, 1029, is row 0 and 1002 is row 2.
		assertEquals("1029", row(a, 0).getShoppingCar().getProductId());

		TitleView title = a.findViewById(R.id.title_view);
		// The title's right control enters edit mode; the plus button raises 1029 from 2 to 3, and
		// toggling again saves.
		title.right_layout.performClick();
		CartItem edited = row(a, 0);
		edited.findViewById(R.id.jia_btn).performClick();
		title.right_layout.performClick();
		// Saving rebuilds the rows, so the wait is for row 0 to become a new view before the
		// server is read.
		waitUntil(() -> row(a, 0) != edited);
		assertEquals("3", serverCart().getJSONObject(0).getString("count"));

		// Row 1 is 1017 and is deleted, which leaves 1029 and 1002 on the server.
		row(a, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ablum).performClick();
		waitUntil(() -> a.getString(R.string.delete_shoppingcar_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, serverCart().length());

		row(a, 1).performLongClick();
		// The dialog's R.id.camera button moves row 1, now 1002, to favourites, which removes it
		// from the cart and marks it collected.
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		waitUntil(() -> a.getString(R.string.move_to_collet_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, serverCart().length());
		// the signed-in cart's changes (the PUT and DELETE carry the token in their query) go over https
		assertTrue(requests("PUT api.shop.example/api/user/shoppingCarts").get(0).startsWith("https "));
		assertTrue(requests("DELETE api.shop.example/api/user/shoppingCart").get(0).startsWith("https "));
		assertTrue(requests("POST api.shop.example/api/user/shoppingCart/toCollect").get(0).startsWith("https "));
		assertEquals("true", http("GET", "http://api.shop.example/api/product/1002?accessToken="
				+ PreferenceSetting.getStringData("access_token"), null).getJSONObject("data").getJSONObject("data")
				.getString("collected"));
	}

	@Test
	public void selectedLinesGiveTotalsGuideOnceAndCheckOut() throws Exception {
		signInNewUser();
		addToCart("1014", "101401", 1);
		addToCart("1001", "100101", 1);
		ShoppingCartActivity a = openCart(2);
		// all lines start selected: 228 + 330, tax 22.80 + 49.50 is over 50, so the guide shows once
		assertEquals("¥558.00", text(a, R.id.total_amount));
		assertEquals(a.getString(R.string.total_weight2) + "2.50kg", text(a, R.id.total_weight));
		assertEquals("72.30", text(a, R.id.total_taxi));
		assertEquals(View.VISIBLE, a.findViewById(R.id.guideLayout).getVisibility());

		// Tapping a row's left area unselects it, and the total is recomputed from the selected
		// lines alone.
		row(a, 1).left_layout.performClick();
		assertEquals("¥228.00", text(a, R.id.total_amount));
		a.findViewById(R.id.clear_buy).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		// Only the still-selected line, 1001, is passed on to the order screen.
		List<?> lines = (List<?>) next.getSerializableExtra("shoppingCars");
		assertEquals(1, lines.size());
		assertEquals("1001", ((ShoppingCar) lines.get(0)).getProductId());

		ShoppingCartActivity again = openCart(2);
		// A second opening no longer shows the guide, even though the tax is still over the
		// threshold.
		assertEquals(View.GONE, again.findViewById(R.id.guideLayout).getVisibility());
		// With every line already selected, the select-all control clears them all, so checking
		// out has nothing to send and only shows a toast.
		again.findViewById(R.id.buy_select_all).performClick();
		again.findViewById(R.id.clear_buy).performClick();
		assertEquals(again.getString(R.string.please_select_product), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
