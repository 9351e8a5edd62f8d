/*
 * A row widget for one product comment, with setters for the name, date, content text and star
 * rating. Both constructors inflate the same layout and bind the views, and the rating bar is put
 * into indicator mode when it is bound.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class AmazonCommentItem extends LinearLayout {
	private TextView name, date, content;
	private ColoredRatingBar star;

	public AmazonCommentItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.amazon_comment_item,
				this, true);
		initLayout();
	}

	public AmazonCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.amazon_comment_item,
				this, true);
		initLayout();
	}

	private void initLayout() {
		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.content);
		star = (ColoredRatingBar) findViewById(R.id.star);
		// Set once here, so every item gets this mode whichever constructor created it.
		star.setIndicator(true);
	}

	public void setName(String text) {
		name.setText(text);
	}

	public void setDate(String text) {
		date.setText(text);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public void setStar(float rating) {
		star.setRating(rating);
	}
}
