/*
 * One message row from the my_message_item layout with title, content and date texts. Callers set
 * each text and can recolour the title and the content separately.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class MyMessageItem extends LinearLayout {
	private TextView message_title;
	private TextView message_content;
	private TextView message_date;

	public MyMessageItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.my_message_item,
				this, true);
		initLayout();
	}

	public MyMessageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_message_item,
				this, true);
		initLayout();
	}

	private void initLayout() {
		message_title=(TextView) findViewById(R.id.message_title);
		message_content=(TextView) findViewById(R.id.message_content);
		message_date=(TextView) findViewById(R.id.message_date);

	}

	public void setMessage_title(String message_title) {
		this.message_title.setText(message_title);
	}
	/**
	 * setTextColor takes a resolved ARGB colour value, such as one from getResources().getColor,
	 * not a colour resource id. The same holds for setMessage_contentColor.
	 */
	public void setMessage_titleColor(int colour) {
		this.message_title.setTextColor(colour);
	}

	public void setMessage_content(String message_content) {
		this.message_content.setText(message_content);
	}
	public void setMessage_contentColor(int colour) {
		this.message_content.setTextColor(colour);
	}

	/**
	 * The date is shown exactly as passed; this view does no formatting.
	 */
	public void setMessage_date(String message_date) {
		this.message_date.setText(message_date);
	}

}
