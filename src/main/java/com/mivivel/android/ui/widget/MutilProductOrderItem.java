/*
 * Sums up an order with several products as a row of thumbnails and a count line, from the
 * multiproductorder layout. initData reads the order's product list, adds pictures from at most
 * the first three entries and writes the total count. addPic builds each square ImageView and
 * leaves loading to Picasso.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ProductOrder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MutilProductOrderItem extends LinearLayout {
	private TextView title;
	private TextView type;
	private TextView count;
	private TextView more;
	private LinearLayout picsLayout;
	
	/**
	 * Field initialisers run right after super(), so getContext() is already usable here. width is
	 * a quarter of the display width, for example 270 for a 1080-pixel display.
	 */
	WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	int width =wm.getDefaultDisplay().getWidth()/4;

	public MutilProductOrderItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.multiproductorder,
				this, true);
		initLayout();
	}

	public MutilProductOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.multiproductorder,
				this, true);
		initLayout();
	}

	private void initLayout() {
		picsLayout = (LinearLayout) findViewById(R.id.picsLayout);
		title = (TextView) findViewById(R.id.title);
		type = (TextView) findViewById(R.id.type);
		count = (TextView) findViewById(R.id.count);

	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public View addPic(String url) {
		ImageView imageView = new ImageView(getContext());
		// This is LinearLayout's LayoutParams, width by width with weight 1, so the pictures share
		// the row. Picasso resizes to the same square and shows product_default while loading and
		// on error.
		imageView.setLayoutParams(new LayoutParams(width,width,1));
		imageView.setPadding(10, 10, 10, 10);
		Picasso.with(getContext()).load(url).resize(width,width).error(R.drawable.product_default)
				.placeholder(R.drawable.product_default).into(imageView);
		picsLayout.addView(imageView);
		return imageView;
	}

	public void setCountVisible(boolean isVisible) {
		if (isVisible) {
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
	}

	public void initData(ProductOrder order) {
		ArrayList<Product> products = order.getProductList();
		if (products.size() > 0) {
			// A product with an empty thumbnail is skipped but still uses up one of the three
			// slots, so fewer than three pictures may appear.
			for (int i = 0; i < products.size() && i < 3; i++) {
				Product product = products.get(i);
				if (!TextUtils.isEmpty(product.getThumbnail())) {
					addPic(product.getThumbnail());
				}
			}
		}
		// The count uses the full list size, not the number of pictures. For example, five
		// products show three pictures and a count of 5.
		count.setText(String.format(getContext().getString(R.string.count),String.valueOf(products.size())));
	}
}
