/*
 * Drives CommentActivity as order details start it for a result, against the test server. The
 * helpers open details from an order, tap evaluate on a product row, rate by touching the star
 * bar, and submit through the bottom bar. After each review the server is checked for the comment,
 * the order's status and the product's commented flag. Results are handed back by hand: from
 * review to details, and from details to the order list, whose row button must then show the
 * finished state. The uploads directory count shows how many photos a submit actually sent.
 */
package com.mivivel.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivivel.android.R;
import com.mivivel.android.ui.CommentActivity;
import com.mivivel.android.ui.productorder.DetailsOrdersActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.widget.ColoredRatingBar;

/** Reviewing a product of a received order (CommentActivity), as order details open it. */
public class CommentTest extends OrderSteps {

	/** Order details of a received order, as the order list opens it. */
	private static DetailsOrdersActivity details(JSONObject order) {
		// The order bean goes under "productOrder", as the order list passes it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsOrdersActivity.class)
				.putExtra("productOrder", bean(order));
		return Robolectric.buildActivity(DetailsOrdersActivity.class, intent).setup().get();
	}

	/** The product row i of order details. */
	private static View product(DetailsOrdersActivity d, int i) {
		// Product rows sit at even child indices, with another view between each pair, so product
		// i is child 2i.
		return ((LinearLayout) d.findViewById(R.id.productLists)).getChildAt(2 * i);
	}

	/** Taps "evaluate" on product i and opens the review screen; answers the request intent. */
	private static Intent evaluate(DetailsOrdersActivity d, int i) {
		product(d, i).findViewById(R.id.orderButton2).performClick();
		// Evaluate starts the review screen for a result, so the intent is taken from the recorded
		// for-result start.
		return shadowOf(d).getNextStartedActivityForResult().intent;
	}

	/** Taps the star-th star of the rating bar. */
	private static void rate(ColoredRatingBar bar, int star) {
		// (star - 0.5) / 4.8 of the width falls inside the star-th of five equal slots; for star
		// 4, 3.5 / 4.8 is about 0.73 of the width, inside the fourth slot (0.6 to 0.8).
		float x = bar.getWidth() * (star - 0.5f) / 4.8f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap rather than a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void submit(CommentActivity c) {
		((LinearLayout) c.findViewById(R.id.bottomLayout)).getChildAt(0).findViewById(R.id.text).performClick();
	}

	/** The product's comments as its page lists them, newest first. */
	private static JSONArray comments(String productId) throws Exception {
		// The data.data field is a JSON string, so it is parsed a second time into the array.
		return new JSONArray(http("GET", "http://api.shop.example/api/comments/product/10/" + productId, null)
				.getJSONObject("data").getString("data"));
	}

	private static int uploads() {
		// list() gives null while the uploads directory does not exist, which is counted as no
		// uploads.
		String[] files = new File(STATE.toFile(), "uploads").list();
		return files == null ? 0 : files.length;
	}

	/**
	 * Reviews both products of a received order: the first with text, four stars and a photo, the
	 * second with text only, after which the order is complete.
	 */
	@Test
	public void reviewEachProduct() throws Exception {
		newBuyer();
		JSONObject o = received("1006:100601", "1023:102301");
		ActivityController<MyOrderActivity> list = openList();
		// Tapping the row's centre opens details for a result, so the list can learn of changes
		// when details close.
		row(list.get(), o).findViewById(R.id.centerLayout).performClick();
		Intent toDetails = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		DetailsOrdersActivity d = Robolectric.buildActivity(DetailsOrdersActivity.class, toDetails).setup().get();

		Intent request = evaluate(d, 0);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, request).setup().get();
		((EditText) c.findViewById(R.id.advance_friends)).setText("Smells nice, lasts all day.");
		// The counter shows the typed length over the limit; the review text is 27 characters.
		assertEquals("27/1000", text(c, R.id.text_count));
		rate((ColoredRatingBar) c.findViewById(R.id.evaluationStar), 4);
		// The album photo goes into the second photo slot.
		pickPhoto(c, c.findViewById(R.id._iamge2));
		submit(c);
		// The screen closes only after the upload and the review have been sent.
		waitUntil(c::isFinishing);
		assertEquals(c.getString(R.string.already_evaluate), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

		JSONObject review = comments("1006").getJSONObject(0);
		assertEquals("Smells nice, lasts all day.", review.getString("content"));
		assertEquals("4", review.getString("ranking"));
		// The stored photo1 is a link to the uploaded file.
		assertTrue(review.getString("photo1").startsWith("http://api.store.example/upload/"));
		JSONObject after = server(o);
		// Once one product is reviewed, the order's status moves on and that product is marked
		// commented.
		assertEquals("24", after.getString("status"));
		assertEquals("true", after.getJSONArray("productList").getJSONObject(0).getString("commented"));

		shadowOf(d).receiveResult(request, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// After the result, the reviewed product's button reads already evaluated, while the other
		// still offers to evaluate.
		assertEquals(d.getString(R.string.already_evaluate), text(product(d, 0), R.id.orderButton2));
		assertEquals(d.getString(R.string.evaluate), text(product(d, 1), R.id.orderButton2));

		// the last product: the order is complete, and the list learns of it when details close
		request = evaluate(d, 1);
		CommentActivity last = Robolectric.buildActivity(CommentActivity.class, request).setup().get();
		((EditText) last.findViewById(R.id.advance_friends)).setText("Quick breakfast.");
		submit(last);
		waitUntil(last::isFinishing);
		// With every product reviewed, the order's status moves on again.
		assertEquals("30", server(o).getString("status"));
		assertEquals("5", comments("1023").getJSONObject(0).getString("ranking"));
		shadowOf(d).receiveResult(request, Activity.RESULT_OK, shadowOf(last).getResultIntent());
		// Closing details yields a result, which is passed to the list so the row's button shows
		// the completed transaction.
		d.onBackPressed();
		shadowOf(list.get()).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals(d.getString(R.string.Tcompletion_transaction), button(list.get(), o, 1));
	}

	/**
	 * Text of only spaces and a newline counts as empty: the screen stays open and nothing reaches
	 * the server.
	 */
	@Test
	public void blankReviewIsRefused() throws Exception {
		newBuyer();
		JSONObject o = received("1032:103201");
		int before = comments("1032").length();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, evaluate(details(o), 0)).setup().get();
		((EditText) c.findViewById(R.id.advance_friends)).setText("  \n  ");
		submit(c);
		// A refusal leaves nothing to wait for, so the test settles a fixed time before reading
		// the toast.
		settle(300);
		assertEquals(c.getString(R.string.input_commodity_context), ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		assertEquals(before, comments("1032").length());
		assertEquals("false", server(o).getJSONArray("productList").getJSONObject(0).getString("commented"));
	}

	/**
	 * A camera photo fills slot 1 and an album photo slot 2; deleting slot 2 must leave slot 1's
	 * bitmap usable, and the submit must upload only the one photo that remains.
	 */
	@Test
	public void photosAreKeptAndADeletedOneIsNotUploaded() throws Exception {
		newBuyer();
		JSONObject o = received("1040:104002");
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, evaluate(details(o), 0)).setup().get();
		((EditText) c.findViewById(R.id.advance_friends)).setText("Strong bags.");
		// a camera photo, then an album photo, which leaves the camera's shown
		takePhoto(c, c.findViewById(R.id._iamge1));
		pickPhoto(c, c.findViewById(R.id._iamge2));
		// Tapping a filled slot opens a dialog whose delete button clears that slot.
		c.findViewById(R.id._iamge2).performClick();
		dialogView(R.id.del).performClick();
		assertFalse(((BitmapDrawable) c.findViewById(R.id._iamge1).getBackground()).getBitmap().isRecycled());
		// The count taken before submit gives a baseline, so exactly one new file must appear.
		int uploaded = uploads();
		submit(c);
		waitUntil(c::isFinishing);
		assertEquals(uploaded + 1, uploads());
		JSONObject review = comments("1040").getJSONObject(0);
		assertEquals("Strong bags.", review.getString("content"));
		assertTrue(review.getString("photo1").startsWith("http://api.store.example/upload/"));
		// The deleted photo leaves photo2 null.
		assertTrue(review.isNull("photo2"));
	}
}
