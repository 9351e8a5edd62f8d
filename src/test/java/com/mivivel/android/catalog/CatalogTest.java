package com.mivivel.android.catalog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.mivivel.android.AppTest;
import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpClient;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.widget.ProductStandardsItem;

/** What the catalogue's tests share: reading screens, list rows, and a product page once loaded. */
abstract class CatalogTest extends AppTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Product rows shown in a list (its pull header and load-more footer left out). */
	static int rows(ListView list) {
		// The list's adapter wraps its own with the header and footer views, so its count includes
		// them: 40 products, one header and one footer count 42.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the list's "load more" footer and waits until the footer stops loading. */
	static void loadMore(ListView list) throws Exception {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapped adapter's last position, and getView there gives back the
		// footer view itself.
		final View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		// Waits on the progress bar rather than the row count, so it also returns when a load adds
		// nothing or fails.
		waitUntil(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
	}

	/** The data.data of a GET to the stand-in server, as the signed-in user when there is one. */
	static String get(String url) throws Exception {
		String token = PreferenceSetting.getStringData("access_token");
		if (token != null && token.length() > 0) {
			// Joins with "&" when the url already has a query, e.g.
			// "...40?categoryId=3&accessToken=...".
			url += (url.contains("?") ? "&" : "?") + "accessToken=" + token;
		}
		JSONObject answer = http("GET", url, null);
		// The payload sits under data.data as a string; callers parse it as JSON themselves.
		return answer.getJSONObject("data").getString("data");
	}

	/** Runs the step with the network down: each call the app makes then fails, as with no connection. */
	static void offline(Callable<?> step) throws Exception {
		AsyncHttpClient online = BaseActivity.client;
		BaseActivity.client = new AsyncHttpClient();
		// Every request goes through a proxy that does not answer; no retries and a 1000 ms
		// timeout make each call fail quickly.
		BaseActivity.client.setProxy("offline.example", 80);
		BaseActivity.client.setMaxRetriesAndTimeout(0, 1000);
		try {
			step.call();
		} finally {
			// Restored in finally, since the client is static and a failing step would otherwise
			// leave later tests offline.
			BaseActivity.client = online;
		}
	}

	/** Opens a product by its id and waits until the product and its standards are shown. */
	static ProductDetailsActivity openProduct(String productId) throws Exception {
		Intent intent = new Intent().putExtra("productId", productId);
		final ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
		final LinearLayout standards = (LinearLayout) activity.findViewById(R.id.product_standards);
		// Both the standards and the name must be filled before a test reads the page.
		waitUntil(() -> standards.getChildCount() > 0 && text(activity, R.id.productName).length() > 0);
		return activity;
	}

	/** Taps a value of the product's first standard in the choice panel. */
	static void chooseStandard(Activity activity, String value) {
		ProductStandardsItem item = (ProductStandardsItem) ((LinearLayout) activity.findViewById(R.id.product_standards)).getChildAt(0);
		for (TextView v : item.getTextViews()) {
			if (v.getText().toString().equals(value)) {
				v.performClick();
				return;
			}
		}
		// A missing value fails the test rather than going on with nothing chosen.
		throw new AssertionError("no standard value " + value);
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
