/*
 * A pager page holding a MyListView of products plus an empty-state text and icon from
 * product_viewgroup_item. Callers fill the list and decide what is shown through the getters.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.ui.widget.listview.MyListView;

public class ProductViewPagerItem extends LinearLayout {
	private TextView noProducts;
	private MyListView product_list;
	private Context context;
	private ImageView coupon_empty_icon;

	public ProductViewPagerItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.product_viewgroup_item, this, true);
		initLayout();
	}

	public ProductViewPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.product_viewgroup_item, this, true);
		initLayout();
	}

	/**
	 * The lookups run after inflation, which attached the layout's views to this LinearLayout.
	 */
	private void initLayout() {
		noProducts = (TextView) this.findViewById(R.id.noProducts);
		product_list = (MyListView) this.findViewById(R.id.product_list);
		coupon_empty_icon = (ImageView) this.findViewById(R.id.coupon_empty_icon);
	}

	public TextView getNoProducts() {
		return noProducts;
	}

	/**
	 * Changes only the text; showing or hiding the empty state is left to the caller through
	 * getNoProducts and getCouponEmptyIcon.
	 */
	public void setNoProducts(String noProducts) {
		this.noProducts.setText(noProducts);
	}

	public MyListView getProduct_list() {
		return product_list;
	}

	
	public ImageView getCouponEmptyIcon() {
		return coupon_empty_icon;
	}
}
