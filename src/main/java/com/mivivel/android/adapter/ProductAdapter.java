/*
 * Binds products into rows inflated from product_list_item. A ProductViewHolder is cached in each
 * row's tag, so recycled rows skip the view lookups. getView creates or reuses the holder, then
 * initProductData fills every field from the Product, and a click opens ProductDetailsActivity
 * with the product as the "product" extra. Each field is set on both branches of its condition, so
 * a recycled row never keeps state from the product it showed before.
 */
package com.mivivel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ProductViewHolder;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private Context context;
	private List<Product> products = new ArrayList<Product>();
	
	public ProductAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * The list is kept by reference without notifying the view. A null list makes getCount return
	 * 0.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		return products != null? products.size() : 0;
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductViewHolder viewHolder = null;
		if (convertView == null) {
			// The parent is passed so the row gets its layout params, and attachToRoot is false
			// because the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.product_list_item, parent, false);
			viewHolder = new ProductViewHolder();
			viewHolder.product_image = (ImageView) convertView
					.findViewById(R.id.product_image);
			viewHolder.tuijian = (ImageView) convertView
					.findViewById(R.id.tuijian);
			viewHolder.country = (TextView) convertView
					.findViewById(R.id.country);
			viewHolder.place = (TextView) convertView
					.findViewById(R.id.place);
			viewHolder.product_title = (TextView) convertView
					.findViewById(R.id.product_title);
			viewHolder.rmb = (TextView) convertView.findViewById(R.id.rmb);
			viewHolder.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			viewHolder.sale_icon = (TextView) convertView.findViewById(R.id.sale_icon);
			viewHolder.sale = (TextView) convertView.findViewById(R.id.sale);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.ori_price = (TextView) convertView.findViewById(R.id.ori_price);
			// Adds the strike-through to the paint's own flags. This runs only when the row is
			// first inflated, and the flag stays on the recycled view.
			viewHolder.ori_price.getPaint().setFlags(
					viewHolder.ori_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.love_icon = (ImageView) convertView
					.findViewById(R.id.love_icon);
			viewHolder.collect_icon = (ImageView) convertView.findViewById(R.id.collect_icon);
			viewHolder.message_icon = (ImageView) convertView.findViewById(R.id.message_icon);
			viewHolder.love_num = (TextView) convertView.findViewById(R.id.love_num);
			viewHolder.collect_num = (TextView) convertView.findViewById(R.id.collect_num);
			viewHolder.message_num = (TextView) convertView.findViewById(R.id.message_num);
			// The holder is stored in the tag so later binds of this recycled row fetch views
			// through getTag instead of findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductViewHolder) convertView.getTag();
		}
		initProductData(viewHolder, this.getItem(position));
		// A new listener is set on each bind. getItem(position) runs at click time, so if the list
		// is replaced before the tap, whatever sits at that position then is opened.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ProductDetailsActivity.class);
				intent.putExtra("product", getItem(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Public, and works for any holder filled the way getView fills one. Every setter here must
	 * cover both outcomes, because the holder's views still carry the last product's text,
	 * visibility and icons.
	 */
	public void initProductData(ProductViewHolder viewHolder, Product product) {
		Utils.setWebImageScale(context, viewHolder.product_image, product.getThumbnail());
		// Only the exact string "0" hides the recommended badge. Null, "" or any other value shows
		// it.
		if("0".equals(product.getHot())){
			viewHolder.tuijian.setVisibility(View.GONE);
		} else {
			viewHolder.tuijian.setVisibility(View.VISIBLE);
		}
		if(StringUtils.isNotNullOrEmpty(product.getProvider())){
			viewHolder.place.setVisibility(View.VISIBLE);
			viewHolder.place.setText(product.getProvideType());
			viewHolder.country.setText(product.getProvider());
		} else {
			viewHolder.place.setVisibility(View.GONE);
			// Country is cleared so a recycled row does not keep the last product's provider.
			viewHolder.country.setText("");
		}
		// The name is parsed as HTML, so tags like <b> render as styling and entities such as
		// &amp; are decoded.
		viewHolder.product_title.setText(Html.fromHtml(product.getName()),
				TextView.BufferType.SPANNABLE);
		// Fake bold is set on the paint on every bind, and the setting stays on the view.
		viewHolder.rmb.getPaint().setFakeBoldText(true);
		viewHolder.product_price.setText(product.getPriceRMB());
		viewHolder.product_price.getPaint().setFakeBoldText(true);
		if(StringUtils.isNotNullOrEmpty(product.getSale())){
			viewHolder.sale_icon.setVisibility(View.VISIBLE);
			viewHolder.sale.setVisibility(View.VISIBLE);
			viewHolder.sale.setText(product.getSale());
		} else {
			viewHolder.sale_icon.setVisibility(View.GONE);
			viewHolder.sale.setVisibility(View.GONE);
		}
		// provide "2" is priced in yen, anything else in dollars
		if("2".equals(product.getProvide())){
			// With provide "2" and price "1200", the text is the price label, then "1200", then
			// the yen string. The other branch puts the dollar string before the number, for
			// example label, dollar string, "15".
			viewHolder.price.setText(context.getString(R.string.price)+(product.getPrice()+context.getString(R.string.Yen)));
			viewHolder.ori_price.setText(context.getString(R.string.ori_price)+(product.getSourcePrice()+context.getString(R.string.Yen)));
		} else {
			viewHolder.price.setText(context.getString(R.string.price)+(context.getString(R.string.DOLLAR)+product.getPrice()));
			viewHolder.ori_price.setText(context.getString(R.string.ori_price)+(context.getString(R.string.DOLLAR)+product.getSourcePrice()));
		}
		// parseBoolean is true only for "true" in any letter case. Null, "1" or "yes" all give the
		// unselected icon.
		if (Boolean.parseBoolean(product.getLiked())) {
			viewHolder.love_icon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.love_selected));
		} else {
			viewHolder.love_icon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.love));
		}
		if(Boolean.parseBoolean(product.getCollected())){
			viewHolder.collect_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.collect_selected));
		} else {
			viewHolder.collect_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.collection));
		}
		if(Boolean.parseBoolean(product.getCommented())){
			viewHolder.message_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.message_selected));
		} else {
			viewHolder.message_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.message));
		}
		// The three counts are shown exactly as the product supplies them, with no formatting.
		viewHolder.love_num.setText(product.getUserLikes());
		viewHolder.collect_num.setText(product.getUserCollects());
		viewHolder.message_num.setText(product.getUserComments());
	}
}
