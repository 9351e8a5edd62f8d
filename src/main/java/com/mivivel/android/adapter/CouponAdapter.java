/*
 * Shows a list of coupons as CouponItemView rows that work either as a picker or for browsing,
 * depending on isSelect. In select mode, tapping a row toggles it as the one chosen coupon, which
 * is held in select_coupon and matched to rows by id. Otherwise, tapping opens
 * CouponDetailActivity with the coupon passed as the "coupon" extra. Callers set the list and the
 * mode, then read the choice back through getSelect_coupon.
 */
package com.mivivel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivivel.android.bean.Coupon;
import com.mivivel.android.ui.CouponDetailActivity;
import com.mivivel.android.ui.widget.CouponItemView;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Defaults to false, so taps open the detail screen until setSelect(true) is called.
	 */
	private boolean isSelect;
	/**
	 * Null means no coupon is chosen. Rows compare against this by id, so a different object with
	 * the same id still shows as selected; its id must not be null.
	 */
	private Coupon select_coupon;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	
	public CouponAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * The list is kept by reference and nothing is redrawn here, so the caller must call
	 * notifyDataSetChanged. A null list gives a count of 0.
	 */
	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

	public void setSelect_coupon(Coupon select_coupon) {
		this.select_coupon = select_coupon;
	}
	
	public Coupon getSelect_coupon() {
		return select_coupon;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public int getCount() {
		return coupons==null? 0 : coupons.size();
	}

	@Override
	public Coupon getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		CouponItemView itemView;
		if( convertView == null ){
			itemView = new CouponItemView(context);
		}else{
			// Every view this adapter hands out is a CouponItemView, so the cast holds for
			// recycled views.
			itemView = (CouponItemView) convertView;
		}
		
		final Coupon coupon = getItem(position);
		itemView.setCoupon(coupon);
		
		// The marker is reset on every bind because a recycled view keeps the visibility left by
		// the row it showed before.
		if(select_coupon!=null && select_coupon.getId().equals(coupon.getId())){
			itemView.select_layout.setVisibility(View.VISIBLE);
		} else {
			itemView.select_layout.setVisibility(View.GONE);
		}
		
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSelect) {
					// The toggle reads the marker's current visibility rather than select_coupon.
					if(itemView.select_layout.getVisibility() == View.VISIBLE){
						itemView.select_layout.setVisibility(View.GONE);
						select_coupon = null;
					} else {
						itemView.select_layout.setVisibility(View.VISIBLE);
						select_coupon = coupon;
						// Notifying redraws every row so any other row that was marked loses
						// its marker. Deselecting needs no redraw, since only this row changes.
						notifyDataSetChanged();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(context, CouponDetailActivity.class);
					intent.putExtra("coupon", coupon);
					context.startActivity(intent);
				}
			}
		});
		return itemView;
	}
	
}
