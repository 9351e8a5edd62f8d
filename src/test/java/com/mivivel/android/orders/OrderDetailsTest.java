/*
 * Covers the order details screen (DetailsOrdersActivity), opened from a list row, and the bill
 * screen (OrderBillsActivity), opened from the details. The helpers logistics, moves and
 * stagesReached read the tracking widget. They wait for its first child, join the timeline texts
 * and count the stages drawn in the "reached" colour. The first test follows a shipped order
 * through details and confirming receipt, and hands the details' result intent back to the list
 * with backToList. The second test builds the details screen straight from a Gson bean to check
 * prices, tax, a missing weight, the bill rows and the tariff help page.
 */
package com.mivivel.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.ui.WebViewActivity;
import com.mivivel.android.ui.productorder.DetailsOrdersActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.productorder.OrderBillsActivity;
import com.mivivel.android.ui.widget.LogisticsInformationItem;
import com.mivivel.android.ui.widget.LogisticsItem;
import com.mivivel.android.ui.widget.OrderBillItem;

/** Order details (DetailsOrdersActivity) with the logistics, confirming receipt, and the bill (OrderBillsActivity). */
public class OrderDetailsTest extends OrderSteps {

	/**
	 * The tracking block is filled in asynchronously, so this waits for its first child before
	 * returning it.
	 */
	private static LogisticsInformationItem logistics(DetailsOrdersActivity d) throws Exception {
		LinearLayout tracking = (LinearLayout) d.findViewById(R.id.package_tracking);
		waitUntil(() -> tracking.getChildCount() > 0);
		return (LogisticsInformationItem) tracking.getChildAt(0);
	}

	/** The texts of the timeline's moves, newest first. */
	private static String moves(LogisticsInformationItem l) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.tracking_history.getChildCount(); i++) {
			s.append(text(l.tracking_history.getChildAt(i), R.id.goods_state_tv)).append('\n');
		}
		return s.toString();
	}

	/** How many of the five stages show as reached. */
	private static int stagesReached(DetailsOrdersActivity d, LogisticsInformationItem l) {
		// The stage row is the first child of tracking_details and must have exactly five stages.
		ViewGroup stages = (ViewGroup) l.tracking_details.getChildAt(0);
		assertEquals(5, stages.getChildCount());
		int reached = 0;
		for (int i = 0; i < 5; i++) {
			// A stage counts as reached when its text is drawn in the bulejiantou colour.
			if (((LogisticsItem) stages.getChildAt(i)).package_tracking_text.getCurrentTextColor()
					== d.getResources().getColor(R.color.bulejiantou)) {
				reached++;
			}
		}
		return reached;
	}

	@Test
	public void detailsWithLogisticsAndReceipt() throws Exception {
		newBuyer();
		// An order of two products yields four children in productLists, two views per product.
		// That is why the next test finds the second product at index 2.
		JSONObject o = order("1008:100801", "1015:101501");
		pay(o);
		ship(o);
		ActivityController<MyOrderActivity> list = openList();
		// Tapping a row's centre opens the details for a result, and openNext then builds that
		// screen.
		row(list.get(), o).findViewById(R.id.centerLayout).performClick();
		DetailsOrdersActivity d = openNext(list.get(), DetailsOrdersActivity.class);
		assertEquals(d.getString(R.string.unreceive), text(d, R.id.content));
		assertEquals("¥ " + o.getString("totalPrice"), text(d, R.id.payMoney));
		assertEquals(4, ((LinearLayout) d.findViewById(R.id.productLists)).getChildCount());
		LinearLayout info = (LinearLayout) d.findViewById(R.id.information);
		assertEquals(o.getString("userAddress"), text(info.getChildAt(0), R.id.two));
		// The contact line is the consignee, two spaces, then the phone number from newBuyer.
		assertEquals("Li Lei  13900000001", text(info.getChildAt(1), R.id.two));
		assertEquals("Account balance", text(info.getChildAt(3), R.id.two));

		LogisticsInformationItem l = logistics(d);
		// The tracking number is "MV" followed by the order number.
		assertEquals(d.getString(R.string.package_tracking) + " : " + d.getString(R.string.tracking_no) + " MV"
				+ o.getString("orderNo"), l.package_tracking_text.getText().toString());
		String moves = moves(l);
		// The timeline runs newest first: the shipping move comes first and "Order placed" last,
		// with the balance payment in between. A shipped order has two of the five stages reached.
		assertTrue(moves, moves.startsWith("Shipped from the overseas warehouse"));
		assertTrue(moves, moves.contains("Paid (Account balance)") && moves.endsWith("Order placed\n"));
		assertEquals(2, stagesReached(d, l));
		assertHttps("GET api.shop.example/api/user/logistics/shop");

		// confirm receipt: the list under it learns of it
		TextView receive = (TextView) ((ViewGroup) ((LinearLayout) d.findViewById(R.id.bottomLayout)).getChildAt(0))
				.findViewById(R.id.text);
		assertEquals(d.getString(R.string.To_receive_the_goods), receive.getText().toString());
		receive.performClick();
		// After the receipt, the details screen finishes and starts the list again with newStatus
		// "24". Passing that intent through backToList updates the row without a refresh.
		waitUntil(d::isFinishing);
		assertEquals("24", server(o).getString("status"));
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals("24", back.getStringExtra("newStatus"));
		backToList(list, back);
		assertEquals(d.getString(R.string.unevaluate), button(list.get(), o, 1));

		// opened again: to review, each product with "evaluate", the package delivered
		row(list.get(), o).findViewById(R.id.centerLayout).performClick();
		DetailsOrdersActivity again = openNext(list.get(), DetailsOrdersActivity.class);
		assertEquals(d.getString(R.string.unevaluate), text(again, R.id.content));
		View first = ((LinearLayout) again.findViewById(R.id.productLists)).getChildAt(0);
		assertEquals(d.getString(R.string.evaluate), text(first, R.id.orderButton2));
		assertEquals(View.VISIBLE, first.findViewById(R.id.orderButton2).getVisibility());
		LogisticsInformationItem delivered = logistics(again);
		assertTrue(moves(delivered).startsWith("Signed for by Li Lei"));
		assertEquals(5, stagesReached(again, delivered));
	}

	@Test
	public void theBillAndItsTaxPage() throws Exception {
		newBuyer();
		// The third field of "1002:100201:2" sets that line's count to 2.
		JSONObject o = order("1002:100201:2", "1018:101801");
		pay(o);
		ProductOrder shown = bean(server(o));
		// a line whose weight the server left empty
		shown.getProductList().get(1).setWeight("");
		// Opens the details directly with the bean as the "productOrder" extra, without going
		// through the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsOrdersActivity.class)
				.putExtra("productOrder", shown);
		DetailsOrdersActivity d = Robolectric.buildActivity(DetailsOrdersActivity.class, intent).setup().get();
		// a line of 2 shows its RMB price and total, and its tax as the bill has it
		JSONObject line = o.getJSONArray("productList").getJSONObject(0);
		View first = ((LinearLayout) d.findViewById(R.id.productLists)).getChildAt(0);
		// The price, total and tax texts must match the placed order's first line, with the tax
		// rate shown as a percentage.
		assertEquals("¥ " + line.getString("priceRMB"), text(first, R.id.price));
		assertEquals("Total ¥" + line.getString("totalPriceRMB"), text(first, R.id.opera1));
		assertEquals("Tax: ¥" + line.getString("taxRateAmount") + "(" + line.getString("taxRate") + "%)", text(first, R.id.opera3));
		View second = ((LinearLayout) d.findViewById(R.id.productLists)).getChildAt(2);
		assertEquals(d.getString(R.string.weight) + d.getString(R.string.unkown), text(second, R.id.opera2));
		d.findViewById(R.id.checkInfo).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderBillsActivity.class.getName(), next.getComponent().getClassName());
		OrderBillsActivity b = Robolectric.buildActivity(OrderBillsActivity.class, next).setup().get();
		LinearLayout rows = (LinearLayout) b.findViewById(R.id.order_bill_list);
		// In the bill, row 0 shows the total value as the order price, row 3 the tariff and row 7
		// the total price.
		assertEquals(b.getString(R.string.Total_value), ((OrderBillItem) rows.getChildAt(0)).title_name.getText().toString());
		assertEquals("¥" + o.getString("price"), ((OrderBillItem) rows.getChildAt(0)).content.getText().toString());
		assertEquals("¥" + o.getString("tariffShow"), ((OrderBillItem) rows.getChildAt(3)).content.getText().toString());
		assertEquals("¥" + o.getString("totalPrice"), ((OrderBillItem) rows.getChildAt(7)).content.getText().toString());

		((OrderBillItem) rows.getChildAt(3)).umage_show.performClick();
		dialogView(R.id.text).performClick();
		Intent page = shadowOf(b).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(b.getString(R.string.ClearanceTariff), page.getStringExtra("title"));
		// Reads the whole page as a single token, since the delimiter matches only the start of
		// input, and checks it for the waiver rule.
		String html = new java.util.Scanner(new java.net.URL(page.getStringExtra("url")).openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		assertTrue(html, html.contains("under ¥50.00 it is waived"));
	}
}
