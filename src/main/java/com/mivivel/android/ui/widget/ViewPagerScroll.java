package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivivel.android.R;

/**
 * Picture pager with a row of dots under it marking the page shown; the owner sets the adapter
 * and moves the dots.
 */
public class ViewPagerScroll extends RelativeLayout {
	private Context context;
	private ViewPager picArea;
	private LinearLayout bottom_layout;

	public ViewPagerScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating with attachToRoot true makes the layout's views children of this widget, so
		// initLayout can find them; it must run after this line.
		LayoutInflater.from(context).inflate(R.layout.switchpic, this, true);
		initLayout();
	}

	private void initLayout() {
		picArea = (ViewPager) findViewById(R.id.picArea);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	public ViewPager getViewPager() {
		return picArea;
	}

	/**
	 * Rebuilds one dot per page and highlights the one at selected.
	 */
	public void initBottom(int count, int selected) {
		// Clearing first makes repeated calls replace the dots instead of adding more. A count of
		// 0 leaves the row empty, and a selected outside 0..count-1 leaves every dot unselected.
		bottom_layout.removeAllViews();
		for (int i = 0; i < count; i++) {
			Drawable d = null;
			if (i == selected) {
				d = getResources().getDrawable(R.drawable.detail_point_selected);
			} else {
				d = getResources().getDrawable(R.drawable.detail_point_unselect);
			}
			// Inflated without a parent, so the dot's root layout params from XML are dropped and
			// addView gives it default ones.
			View v = LayoutInflater.from(context).inflate(R.layout.point_imageview, null);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setBackgroundDrawable(d);
			bottom_layout.addView(v);
		}
	}

}
