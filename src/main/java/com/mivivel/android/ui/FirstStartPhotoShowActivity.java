/*
 * Shows a swipeable three-image introduction and then opens MainActivity. initPageView builds the
 * page ImageViews once, and PageAdapter hands those same views to the ViewPager.
 * MyPageChangeListener redraws the dot indicator through initBottom each time a page is selected.
 * On the last page the dots are hidden, and tapping the image or the root layout starts
 * MainActivity and finishes this activity.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivivel.android.R;
import com.mivivel.android.util.Utils;

import java.util.ArrayList;

public class FirstStartPhotoShowActivity extends BaseActivity {

	private ViewPager view_pager;
	private ArrayList<ImageView> pageViews;
	private PageAdapter pageAdapter;
	private LinearLayout bottom_layout;
	
	/**
	 * Page count used for the dots and the last-page checks. It must equal the number of views
	 * added in initPageView, or the indicator and exit logic drift from the pager.
	 */
	private int size = 3;
	
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_show_activity);

		initLayout();
	}

	private void initLayout() {
		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout);
		
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		initPageView();
		// setCurrentItem(0) leaves the pager on the page it already shows, so onPageSelected is
		// not relied on for the first draw and the dots for page 0 are built here.
		initBottom(0);

		pageAdapter = new PageAdapter();
		view_pager.setAdapter(pageAdapter);
		view_pager.setOnPageChangeListener(new MyPageChangeListener());
		view_pager.setCurrentItem(0);
	}
	
	public void initPageView() {
		pageViews = new ArrayList<ImageView>();

		ImageView firstPage = new ImageView(this);
		firstPage.setImageResource(R.drawable.startbj_1);
		firstPage.setScaleType(ImageView.ScaleType.FIT_XY);
		pageViews.add(firstPage);

		ImageView secondPage = new ImageView(this);
		secondPage.setImageResource(R.drawable.startbj_2);
		secondPage.setScaleType(ImageView.ScaleType.FIT_XY);
		pageViews.add(secondPage);

		ImageView thirdPage = new ImageView(this);
		thirdPage.setImageResource(R.drawable.startbj_3);
		thirdPage.setScaleType(ImageView.ScaleType.FIT_XY);
		pageViews.add(thirdPage);
	}
	
	public void initBottom(int postion) {
		// Rebuilds the indicator from scratch on every call: all dots are removed, then size dots
		// are inflated, with the one at postion red and the rest grey. For postion 1 of 3 that
		// gives grey, red, grey.
		bottom_layout.removeAllViews();
		
		for (int i = 0; i < size; i++) {

			Drawable drawable;
			if (i == postion) {
				drawable = getResources().getDrawable(R.drawable.start_point_red);
			} else {
				drawable = getResources().getDrawable(R.drawable.start_point_grey);
			}

			View view = LayoutInflater.from(this).inflate(R.layout.point_imageview, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			// Each dot is 8 by 8 with 4 on its left and right, giving 8 between neighbours; every
			// size goes through Utils.dipToPixels.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					Utils.dipToPixels(this, 8), Utils.dipToPixels(this, 8));
			layoutParams.setMargins(Utils.dipToPixels(this, 4), 0,
					Utils.dipToPixels(this, 4), 0);
			
			icon.setLayoutParams(layoutParams);
			icon.setBackgroundDrawable(drawable);
			
			bottom_layout.addView(view);
			
			// the indicator is hidden on the last page
			if (postion == size - 1) {
				bottom_layout.setVisibility(View.GONE);
			} else {
				bottom_layout.setVisibility(View.VISIBLE);
			}
		}

	}

	class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The adapter returns the page view itself as the item key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the prebuilt view that the position owns. The views are reused, and a view must
		 * be detached before instantiateItem can add it to the pager again.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View view, final int position) {
			// Only the last page gets a click listener, which opens MainActivity and finishes this
			// activity.
			if (position == size - 1) {
				pageViews.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstStartPhotoShowActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			((ViewPager) view).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved or restored; the pages are rebuilt from resources in
			// onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Reaching the last page also makes the root layout clickable, with the same exit as
			// the last image.
			if (position == size - 1) {
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstStartPhotoShowActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			
			initBottom(position);
		}

	}
}
