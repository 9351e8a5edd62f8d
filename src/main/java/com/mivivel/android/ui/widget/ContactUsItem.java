/*
 * Contact row that inflates contact_us_item and lets callers set its title and content text and
 * show or hide the trailing detail icon.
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

public class ContactUsItem extends LinearLayout {
	private TextView title;
	private TextView content;
	private ImageView detail;

	public ContactUsItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.contact_us_item, this,
				true);
		initLayout();
	}

	public ContactUsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.contact_us_item, this,
				true);
		initLayout();

	}

	private void initLayout() {
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		detail = (ImageView) findViewById(R.id.detail);
	}

	public void setTitle(String s) {
		title.setText(s);
	}

	public void setContent(String s) {
		content.setText(s);
	}

	public void setDetailVisible(boolean b) {
		// GONE rather than INVISIBLE, so the row gives up the icon's space when it is hidden.
		if (b) {
			detail.setVisibility(View.VISIBLE);
		} else {
			detail.setVisibility(View.GONE);
		}
	}

}
