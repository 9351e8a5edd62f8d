/*
 * A share panel inflated from share_view with six share entries and a copy-link button. Each of
 * them registers this view as its click listener, so every tap arrives in onClick, which tells the
 * tapped control apart by its id. setFromProduct records whether the panel was opened for a
 * product.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivivel.android.R;

public class ShareView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout weixin_share;
	private LinearLayout weixin_circle_share;
	private LinearLayout weibo_share;
	private LinearLayout qq_share;
	private LinearLayout qzon_share;
	private LinearLayout phone_message_share;
	private Button copy_url;

	/** 是否是商品的分享 */
	private boolean isFromProduct;

	public ShareView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.share_view, this, true);
		initLayout();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.share_view, this, true);
		initLayout();
	}

	public void setFromProduct(boolean isFromProduct) {
		this.isFromProduct = isFromProduct;
	}

	/**
	 * Runs after inflation in both constructors, because the lookups and the listener wiring need
	 * the layout to be attached to this view first.
	 */
	private void initLayout() {
		weixin_share = (LinearLayout) this.findViewById(R.id.weixin_share);
		weixin_share.setOnClickListener(this);
		weixin_circle_share = (LinearLayout) this.findViewById(R.id.weixin_circle_share);
		weixin_circle_share.setOnClickListener(this);
		weibo_share = (LinearLayout) this.findViewById(R.id.weibo_share);
		weibo_share.setOnClickListener(this);
		qq_share = (LinearLayout) this.findViewById(R.id.qq_share);
		qq_share.setOnClickListener(this);
		qzon_share = (LinearLayout) this.findViewById(R.id.qzon_share);
		qzon_share.setOnClickListener(this);
		
		phone_message_share = (LinearLayout) this.findViewById(R.id.phone_message_share);
		phone_message_share.setOnClickListener(this);
		
		copy_url = (Button) this.findViewById(R.id.copy_url);
		copy_url.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Branches on the id of the clicked control, one of the seven that were wired in
		// initLayout.
		switch (v.getId()) {
		default:
			return;
		}
	}
}
