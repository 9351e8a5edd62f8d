/*
 * Shows an itemised bill for one order passed in the launching intent. onCreate reads the order
 * and wires the title bar's back button to finish the activity. It then fills a vertical list with
 * label and value rows built from the order's fields, separated by line views. The
 * estimated-tariff row has an info icon that opens a tips dialog, and in that dialog tapping the
 * tips text opens a web page. addCount is a separate helper that sums numeric strings.
 */
package com.mivivel.android.ui.productorder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.WebViewActivity;
import com.mivivel.android.ui.widget.LineView;
import com.mivivel.android.ui.widget.OrderBillItem;
import com.mivivel.android.ui.widget.TitleView;

public class OrderBillsActivity extends BaseActivity {

	/**
	 * Container that initData appends every bill row to; the rows appear in the order they are
	 * added.
	 */
	private LinearLayout order_bill_list;
	private ProductOrder productOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_bill_activity);
		// Precondition: the intent must carry a Serializable ProductOrder under "productOrder",
		// since initData dereferences it with no null check.
		productOrder = (ProductOrder) getIntent().getSerializableExtra(
				"productOrder");
		final TitleView title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setTitle(getString(R.string.Order_bills));
		title_view.left_icon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back));
		title_view.left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initLayout must run before initData, because initData adds its rows to order_bill_list.
		initLayout();
		initData();

	}

	private void initLayout() {
		order_bill_list = (LinearLayout) findViewById(R.id.order_bill_list);
	}

	/**
	 * Builds the rows in a fixed order: total value, weight, freight, estimated tariff, hand
	 * price, promotions, a line, actual payment, an optional tariff-return row, a second line and
	 * the exchange rate.
	 */
	private void initData() {
		String rmb = getString(R.string.RMB);
		OrderBillItem valueItem = new OrderBillItem(this).initData(
				getString(R.string.Total_value), rmb + productOrder.getPrice());
		order_bill_list.addView(valueItem);

		OrderBillItem weightItem = new OrderBillItem(this).initData(
				getString(R.string.total_weight), productOrder.getWeight()
						+ "kg");
		order_bill_list.addView(weightItem);
		OrderBillItem freightItem = new OrderBillItem(this).initData(
				getString(R.string.total_freight),
				rmb + productOrder.getExpressFee());
		order_bill_list.addView(freightItem);
		OrderBillItem tariffItem = new OrderBillItem(this).initData(
				getString(R.string.estimated_tariff),
				rmb + productOrder.getTariffShow());
		order_bill_list.addView(tariffItem);
		// The same listener goes on the info icon and on the row title, so tapping either opens
		// the tariff tips dialog.
		OnClickListener tariffTipsListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				initAlterDialog(getString(R.string.guansui_tips),
						getString(R.string.I_KNOW));
			}
		};
		tariffItem.setRightBimap(R.drawable.info, tariffTipsListener);
		tariffItem.title_name.setOnClickListener(tariffTipsListener);

		// Compares the two values as strings, so any textual difference (for example "10" against
		// "10.0") strikes through the shown tariff.
		if (!productOrder.getTariffShow().equals(productOrder.getTariff())) {
			tariffItem.content.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		}

		OrderBillItem priceItem = new OrderBillItem(this).initData(
				getString(R.string.hand_price),
				rmb + productOrder.getActualPriceRMB());
		order_bill_list.addView(priceItem);

		// A null or empty coupon amount is shown as a zero discount, for example "-" + rmb + "0".
		String couponAmount = productOrder.getCouponAmount();
		if (TextUtils.isEmpty(couponAmount))
			couponAmount = "0";
		OrderBillItem promotionItem = new OrderBillItem(this).initData(
					getString(R.string.Promotions),
			"-" + rmb + couponAmount);
			order_bill_list.addView(promotionItem);
		order_bill_list.addView(new LineView(this));
		OrderBillItem paymentItem = new OrderBillItem(this).initData(
				getString(R.string.Actual_payments),
				rmb + productOrder.getTotalPrice());
		paymentItem.content.setTextColor(getResources().getColor(R.color.orange));
		order_bill_list.addView(paymentItem);
		// Only these two status codes add a tariff-return row, and its amount is always zero;
		// getStatus must not be null here.
		if (productOrder.getStatus().equals("30")
				|| productOrder.getStatus().equals("24")) {
			OrderBillItem refundItem = new OrderBillItem(this).initData(
					getString(R.string.Return_the_tariff), rmb + "0");
			order_bill_list.addView(refundItem);
		}
		order_bill_list.addView(new LineView(this));
		// The exchange-rate row has an empty title, so only the rate text shows.
		OrderBillItem rateItem = new OrderBillItem(this).initData("",
				getString(R.string.current_exchange) + ":"
						+ productOrder.getRate());
		order_bill_list.addView(rateItem);

	}

	/**
	 * Builds and shows a one-button dialog with the given text; only the tariff tips text gets the
	 * coloured and bold spans and the tap-through to a web page.
	 */
	private void initAlterDialog(String text, String button) {

		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alter_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		if (getString(R.string.guansui_tips).equals(text)) {
			SpannableString ss = new SpannableString(text);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.main_color));
			// Colours the last four characters and bolds characters 13 to 22, so the text must be
			// at least 22 characters long or setSpan throws IndexOutOfBoundsException.
			ss.setSpan(colorSpan, text.length() - 4, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
			ss.setSpan(bss, 13, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			textView.setText(ss);
			// Opens WebViewActivity with "url" and "title" extras, and the dialog stays open
			// underneath it.
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderBillsActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", BuildConfig.getGuansuiUrl());
					intent.putExtra("title", getString(R.string.ClearanceTariff));
					startActivity(intent);
				}
			});
		} else {
			textView.setText(text);
		}
		Button sure = (Button) view.findViewById(R.id.sure);
		sure.setText(button);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(view);
		// Does not show the dialog while the activity is finishing, so it is never attached to a
		// window that is going away.
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Sums the given strings as floats, writing "0" back into the caller's array for each null or
	 * empty entry; for example addCount("1.5", "", "2") returns 3.5. A non-numeric entry makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	public float addCount(String... price) {
		float count = 0f;
		for (int i = 0; i < price.length; i++) {
			if (TextUtils.isEmpty(price[i]))
				price[i] = "0";
			count += Float.parseFloat(price[i]);
		}
		return count;
	}

}
