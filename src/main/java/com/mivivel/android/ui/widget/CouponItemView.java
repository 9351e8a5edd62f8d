/*
 * Card view for one coupon. setCoupon stores a Coupon and, when it is non-null, initData fills the
 * amount, name and validity text and picks background, icons and colors from the status string.
 * Status "1" shows the plain card, "0" adds the used stamp and the rotated use date, and "-1"
 * switches to the expired background with white and black text. Any other status keeps whatever
 * styling the views already had.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Coupon;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

public class CouponItemView extends RelativeLayout {

	private ImageView background;
	private TextView rmb;
	private TextView amount;
	private TextView couponName;
	private TextView expiredDate;
	private RotateTextView use_date;
	private ImageView has_use_icon;
	private ImageView expired_icon;
	private Context context;
	private Coupon coupon;
	public RelativeLayout select_layout;

	public CouponItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.coupon_item, this, true);
		initLayout();
	}

	public CouponItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.coupon_item, this, true);
		initLayout();
	}

	private void initLayout() {
		background = (ImageView) findViewById(R.id.background);
		has_use_icon = (ImageView) findViewById(R.id.has_use_icon);
		expired_icon = (ImageView) findViewById(R.id.expired_icon);

		rmb = (TextView) findViewById(R.id.rmb);
		// Fake bold draws the currency sign and amount heavier without needing a bold typeface.
		rmb.getPaint().setFakeBoldText(true);
		amount = (TextView) findViewById(R.id.amount);
		amount.getPaint().setFakeBoldText(true);
		couponName = (TextView) findViewById(R.id.couponName);
		expiredDate = (TextView) findViewById(R.id.expiredDate);
		use_date = (RotateTextView) findViewById(R.id.use_date);

		select_layout = (RelativeLayout) findViewById(R.id.select_layout);
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
		// A null coupon is still stored, but all views keep whatever they showed before.
		if (coupon != null) {
			initData();
		}
	}

	/**
	 * 根据优惠券的属性，显示不同的视图
	 */
	private void initData() {

		amount.setText(coupon.getAmount());
		couponName.setText(coupon.getCouponName());
		// Skips empty values and the literal text null. Otherwise the value must parse as a long,
		// or Long.parseLong throws NumberFormatException. When the value is skipped, expiredDate
		// keeps its earlier text.
		if (StringUtils.isNotNullOrEmpty(coupon.getExpiredDate())
				&& !"null".equals(coupon.getExpiredDate())) {
			expiredDate.setText(context.getString(R.string.validity)+ Utils.convertDate(Long.parseLong(coupon.getExpiredDate())));
		}

		if ("1".equals(coupon.getStatus())) {
			// 未使用
			background.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coupon));
			has_use_icon.setVisibility(View.GONE);
			expired_icon.setVisibility(View.GONE);
			use_date.setVisibility(View.GONE);
			rmb.setTextColor(context.getResources().getColor(R.color.coupon_text));
			amount.setTextColor(context.getResources().getColor(R.color.coupon_text));
			couponName.setBackgroundColor(context.getResources().getColor(R.color.coupon_text));
			couponName.setTextColor(context.getResources().getColor(R.color.white));
			expiredDate.setTextColor(context.getResources().getColor(R.color.coupon_text2));
		} else if ("0".equals(coupon.getStatus())) {
			// 已使用
			background.setImageDrawable(context.getResources().getDrawable(
					R.drawable.coupon));
			has_use_icon.setVisibility(View.VISIBLE);
			expired_icon.setVisibility(View.GONE);
			use_date.setVisibility(View.VISIBLE);
			// The used date must also be a numeric string, but unlike the expiry date it is not
			// checked before parsing.
			use_date.setText(Utils.convertDate(Long.parseLong(coupon.getUsedDate())));
			rmb.setTextColor(context.getResources().getColor(R.color.coupon_text));
			amount.setTextColor(context.getResources().getColor(R.color.coupon_text));
			couponName.setBackgroundColor(context.getResources().getColor(R.color.coupon_text));
			couponName.setTextColor(context.getResources().getColor(R.color.white));
			expiredDate.setTextColor(context.getResources().getColor(R.color.coupon_text2));
			
		} else if ("-1".equals(coupon.getStatus())) {
			// 已过期
			background.setImageDrawable(context.getResources().getDrawable(R.drawable.guoqi));
			has_use_icon.setVisibility(View.GONE);
			expired_icon.setVisibility(View.VISIBLE);
			use_date.setVisibility(View.GONE);
			rmb.setTextColor(context.getResources().getColor(R.color.white));
			amount.setTextColor(context.getResources().getColor(R.color.white));
			couponName.setBackgroundColor(context.getResources().getColor(R.color.white));
			couponName.setTextColor(context.getResources().getColor(R.color.black));
			expiredDate.setTextColor(context.getResources().getColor(R.color.black));
		}
	}

}
