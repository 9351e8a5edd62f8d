/*
 * Shows one product row of an order: the constructors inflate a fixed layout and cache its child
 * views, then initData fills them from a Product and hides each text view whose source string is
 * empty. The show type decides whether the price row appears. Two flags decide whether the weight
 * line is written and whether a totals row is computed from price, weight and count. initData and
 * the setters read the cached view fields, so they work only after a constructor has run
 * initLayout.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class SingleProductOrderItem extends FrameLayout {

	/** 产品列表项对应的类型 */
	public final static int LIST_ITEM = 0;
	/** 产品详情项对应的类型 */
	public final static int DETILS_ITEM = 1;

	public ImageView product_image;
	private TextView title;
	private TextView type;
	private TextView count;
	private TextView weight;
	private TextView price;
	private TextView old_price;
	private LinearLayout product_weight_layout;
	private TextView orderButton2;


	/**
	 * Returns the cached order button view, which callers use to set its text, visibility or click
	 * handling.
	 */
	public TextView getOrderButton2() {
		return orderButton2;
	}

	/**
	 * Replaces only the cached reference; the button inflated from the layout stays in the view
	 * tree untouched.
	 */
	public void setOrderButton2(TextView orderButton2) {
		this.orderButton2 = orderButton2;
	}

	private LinearLayout price_ll;
	public LinearLayout operaLL;
	private TextView opera1;
	private TextView opera2;
	private TextView opera3;

	public SingleProductOrderItem(Context context) {
		super(context);

		// Attaching to this FrameLayout puts the layout's children directly under it, which is
		// what lets initLayout find them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.singleproductorder, this, true);
		initLayout();
	}

	public SingleProductOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.singleproductorder, this, true);
		initLayout();
	}

	/**
	 * Every lookup assumes the layout declares these ids; a missing id leaves its field null and
	 * the first use of it throws.
	 */
	private void initLayout() {
		price_ll = (LinearLayout) findViewById(R.id.price_ll);
		product_image = (ImageView) findViewById(R.id.product_image);
		title = (TextView) findViewById(R.id.title);
		type = (TextView) findViewById(R.id.type);
		count = (TextView) findViewById(R.id.count);
		weight = (TextView) findViewById(R.id.weight);
		price = (TextView) findViewById(R.id.price);
		old_price = (TextView) findViewById(R.id.old_price);
		orderButton2= (TextView) findViewById(R.id.orderButton2);
		operaLL = (LinearLayout) findViewById(R.id.operaLL);
		opera1 = (TextView) findViewById(R.id.opera1);
		opera2 = (TextView) findViewById(R.id.opera2);
		opera3 = (TextView) findViewById(R.id.opera3);
		product_weight_layout = (LinearLayout) findViewById(R.id.product_weight_layout);

	}

	/**
	 * Shorthand for the common case: no totals row, weight line shown.
	 */
	public void initData(int show_type, Product product) {
		initData(show_type, product, false, true);
	}

	/**
	 * 初始化产品信息
	 * @param show_type 显示类型
	 * @param product
	 * @param showBottom 是否显示细节
	 * @param showWeight 是否显示重量
	 */
	public void initData(int show_type, Product product, boolean showBottom, boolean showWeight) {
		// A null product leaves every view exactly as it was before the call.
		if (product != null) {
			//初始化图片
			if (!TextUtils.isEmpty(product.getThumbnail())) {
				// The thumbnail is loaded at 200 by 200 pixels; the else branch sets the
				// background rather than the image, so an image loaded by an earlier call is not
				// cleared.
				Picasso.with(getContext()).load(product.getThumbnail()).resize(200, 200).into(product_image);
			} else {
				product_image.setBackgroundResource(R.drawable.product_default);
			}
			//初始化标题
			if (!TextUtils.isEmpty(product.getProductName())) {
				title.setVisibility(View.VISIBLE);
				title.setText(product.getProductName());
			} else {
				title.setVisibility(View.GONE);
			}
			//初始化规格
			if (!TextUtils.isEmpty(product.getStandardInfo())) {
				type.setVisibility(View.VISIBLE);
				type.setText(product.getStandardInfo());
			} else {
				type.setVisibility(View.GONE);
			}
			//初始化数量
			if (!TextUtils.isEmpty(product.getCount())) {
				count.setVisibility(View.VISIBLE);
				// A count of "3" is shown as "x3".
				count.setText("x" + product.getCount());
			} else {
				count.setVisibility(View.GONE);
			}
			//初始化重量
			if (showWeight) {
				if (!TextUtils.isEmpty(product.getWeight())) {
					weight.setVisibility(View.VISIBLE);
					weight.setText(getContext().getString(R.string.weight)+product.getWeight()+"kg");
				} else {
					// Only the unknown-weight branch forces the weight row visible; a known weight
					// leaves the row's visibility as the layout or an earlier call set it.
					product_weight_layout.setVisibility(View.VISIBLE);
					weight.setVisibility(View.VISIBLE);
					weight.setText(getContext().getString(R.string.weight)+getContext().getString(R.string.unkown));
				}
			}
			//初始化价格
			if(show_type == LIST_ITEM){
				// LIST_ITEM hides the whole price row; any other value, DETILS_ITEM included,
				// shows it with the price string appended as is.
				price_ll.setVisibility(View.GONE);
			} else {
				price_ll.setVisibility(View.VISIBLE);
				price.setText(getContext().getString(R.string.RMB) + " " + product.getPriceRMB());
			}
			// The totals row multiplies the price and weight by the count; the tax is the line's. For
			// example, price "12.5" with count "3" prints a total of 37.50.
			if (showBottom) {
				operaLL.setVisibility(View.VISIBLE);

				opera1.setVisibility(View.VISIBLE);
				// Float.parseFloat and Integer.parseInt throw on an empty, null or non-numeric
				// price or count, so showBottom needs both to be numeric; an empty weight shows as
				// unknown, as above. A count such as "2.0" fails Integer.parseInt.
				opera1.setText("" + getContext().getString(R.string.total)+getContext().getString(R.string.RMB)
						+ numberTwo(Float
						.parseFloat(product.getPriceRMB())
						* Integer.parseInt(product.getCount())) + "");
				opera2.setVisibility(View.VISIBLE);
				// Weight "1.2" with count "3" multiplies to about 3.6 in float and is printed as
				// "3.60kg".
				opera2.setText(getContext().getString(R.string.weight)+ (TextUtils.isEmpty(product.getWeight())
						? getContext().getString(R.string.unkown) : numberTwo(Float
						.parseFloat(product.getWeight())
						* Integer.parseInt(product.getCount())) + "kg"));
				opera3.setVisibility(View.VISIBLE);
				// The tax text is only written when both tax amount and count are non-empty and
				// not the literal text "null"; otherwise opera3 is shown but keeps its previous
				// text. Amount "4.5" with rate "10" prints "4.50(10%)".
				if (StringUtils.isNotNullOrEmpty(product.getTaxRateAmount())&&!"null".equals(product.getTaxRateAmount())&&StringUtils.isNotNullOrEmpty(product.getCount())&&!"null".equals(product.getCount())) {
					opera3.setText(getContext().getString(R.string.tax)+ getContext().getString(R.string.RMB)
							+ numberTwo(Float
							.parseFloat(product.getTaxRateAmount())) + "("+product.getTaxRate()+"%)");
				}
			}
		}

	}

	/**
	 * 显示小数点后两位
	 */
	private String numberTwo(float value) {
		// The "0.00" pattern always gives two decimals and DecimalFormat rounds half-even by
		// default, so 37.5 gives "37.50" and 0.125 gives "0.12".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(value);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Overrides the visibility initData chose for the count, so call it after initData for it to
	 * stick.
	 */
	public void setCountVisible(boolean isVisible) {
		if(isVisible){
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
	}

}
