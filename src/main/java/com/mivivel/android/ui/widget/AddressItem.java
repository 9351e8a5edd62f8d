/*
 * A row widget for one delivery address that shows the name and address behind localized label
 * prefixes and the phone number as given. A selection icon can be shown or hidden, and the row can
 * hold the Address bean it displays.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Address;

public class AddressItem extends LinearLayout {
	private ImageView select_icon;
	private TextView name;
	private TextView phone;
	private TextView address;
	private Address addr;
	/**
	 * Public so that callers can attach their own click handling to the detail area.
	 */
	public LinearLayout detail_icon;

	public AddressItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.address_item, this, true);
		initLayout();
	}

	public AddressItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.address_item, this, true);
		initLayout();
	}

	private void initLayout() {
		select_icon = (ImageView) findViewById(R.id.select_icon);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		detail_icon = (LinearLayout) findViewById(R.id.detail_icon);
	}

	public void setSelect_iconVisible(boolean status) {
		if (status) {
			select_icon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so the row's layout does not shift when selection
			// changes.
			select_icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the selection state straight from the icon's visibility; no separate flag is kept.
	 */
	public boolean getSelect_iconVisible() {
		return select_icon.getVisibility() == View.VISIBLE;
	}

	public void setName(String name) {
		this.name.setText(getResources().getString(R.string.consignee) + name);
	}

	public void setPhone(String phone) {
		this.phone.setText(phone);
	}

	public void setAddress(String address) {
		this.address.setText(getResources().getString(
				R.string.receive_address_maohao)
				+ address);
	}

	public Address getAddr() {
		return addr;
	}

	/**
	 * Only stores the bean for later retrieval; the text fields are not filled from it, so the
	 * setters must be called separately.
	 */
	public void setAddr(Address addr) {
		this.addr = addr;
	}

}
