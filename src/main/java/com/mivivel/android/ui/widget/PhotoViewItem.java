/*
 * Builds a photo cell from the photoview_item layout with two GestureImageView layers, a loading
 * overlay and a FrameLayout container. Callers fill the bottom layer through the setUnderImage
 * overloads, reach either layer through the getters, and show or hide the overlay with loading and
 * loadover. One click listener is shared by all the inner views, so a tap anywhere in the cell
 * reaches it.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivivel.android.R;
import com.mivivel.android.gestureimage.GestureImageView;

public class PhotoViewItem extends LinearLayout {
	private LayoutInflater mInflater;
	private LinearLayout mItemView;
	private FrameLayout photoview_all;
	/**
	 * Both constructors use this to make the inflated root fill this item, because inflating with
	 * a null parent leaves that root without layout params of its own.
	 */
	private LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private GestureImageView underImage;
	private GestureImageView topImage;
	private RelativeLayout photo_loading;

	/**
	 * Both constructors build the same hierarchy, so a change to the lookups must be made in each
	 * of them.
	 */
	public PhotoViewItem(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemView = (LinearLayout) mInflater.inflate(R.layout.photoview_item, null);
		addView(mItemView, lp);
		photoview_all = (FrameLayout) mItemView.findViewById(R.id.photoview_all);
		underImage = (GestureImageView) mItemView.findViewById(R.id.bitmap_bottom);
		topImage = (GestureImageView) mItemView.findViewById(R.id.bitmap_top);
		photo_loading = (RelativeLayout) mItemView.findViewById(R.id.photo_loading);
	}

	public PhotoViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemView = (LinearLayout) mInflater.inflate(R.layout.photoview_item, null);
		addView(mItemView, lp);
		photoview_all = (FrameLayout) mItemView.findViewById(R.id.photoview_all);
		underImage = (GestureImageView) mItemView.findViewById(R.id.bitmap_bottom);
		topImage = (GestureImageView) mItemView.findViewById(R.id.bitmap_top);
		photo_loading = (RelativeLayout) mItemView.findViewById(R.id.photo_loading);
	}

	public void setUnderImage(int resid) {
		underImage.setImageResource(resid);
	}

	public void setUnderImage(Bitmap bm) {
		underImage.setImageBitmap(bm);
	}

	public void setUnderImage(Drawable drawable) {
		underImage.setImageDrawable(drawable);
	}

	public ImageView getTopImage() {
		return topImage;
	}

	public ImageView getBottomImage() {
		return underImage;
	}

	public void loading() {
		photo_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the overlay's space in the layout.
	 */
	public void loadover() {
		photo_loading.setVisibility(View.GONE);
	}

	/**
	 * Overrides the View method: the listener goes on the four inner views rather than on this
	 * layout, so a tap on any of them reaches the same handler.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		photoview_all.setOnClickListener(l);
		underImage.setOnClickListener(l);
		topImage.setOnClickListener(l);
		photo_loading.setOnClickListener(l);
	}
}
