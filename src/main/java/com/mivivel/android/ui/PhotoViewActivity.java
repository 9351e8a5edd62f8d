/*
 * Pages through image URLs passed in the intent, downloading each page's image with Picasso when
 * the pager creates that page, with a row of dots below that marks the current page. Pages are
 * built on demand rather than held in a list, so both the adapter's page count and each page's URL
 * come straight from viewListURL. Tapping a page closes the screen. The current page is tracked in
 * showPosition, which starts at the intent's index and follows each selection.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.ui.widget.PhotoViewItem;
import com.mivivel.android.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

    private final String TAG = "PhotoViewActivity";
    private LinearLayout bottom_layout;
    public ArrayList<String> viewListURL;
    public LinearLayout back;
    private ViewPager viewPhotoPager;
    private PopupWindow menuPopupWindow;
    private int showPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_activity);
        Intent i = getIntent();
        showPosition = i.getIntExtra("index", -1); // 需要显示的position
        // Read as a Serializable, so the caller must supply an ArrayList of String; the adapter's
        // getCount and initBottom both read its size, so the list must be present.
        viewListURL = (ArrayList<String>) i.getSerializableExtra("viewListURL");
        bottom_layout = (LinearLayout) findViewById(R.id.photo_index);
        viewPhotoPager = (ViewPager) findViewById(R.id.cloudPhotoView);
        final photoViewAdapter mAdapter = new photoViewAdapter();
        // The adapter is attached before setCurrentItem so the pager has pages to move to; with
        // showPosition -1 it stays on page 0.
        viewPhotoPager.setAdapter(mAdapter);
        viewPhotoPager.setOnPageChangeListener(new photoViewChangeListener());
        if (showPosition != -1) {
            viewPhotoPager.setCurrentItem(showPosition);
        }
        // Marks the dot of the page shown, the first one when no start page was given.
        initBottom(viewPhotoPager.getCurrentItem());

    }

    /**
     * Rebuilds one 8dp dot per URL with 4dp side margins, marking the dot at index as selected. An
     * index beyond the list returns early and leaves the existing row unchanged.
     */
    public void initBottom(int index) {
        if (index > viewListURL.size() - 1) {
            return;
        }
        bottom_layout.removeAllViews();
        for (int i = 0; i < viewListURL.size(); i++) {
            Drawable d = null;
            if (i == index) {
                d = getResources().getDrawable(R.drawable.detail_point_selected);
            } else {
                d = getResources().getDrawable(R.drawable.detail_point_unselect);
            }
            View point = LayoutInflater.from(this).inflate(R.layout.point_imageview, null);
            ImageView imageView = (ImageView) point.findViewById(R.id.icon);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dipToPixels(this, 8f), Utils.dipToPixels
                    (this, 8f));
            lp.setMargins(Utils.dipToPixels(this, 4f), 0, Utils.dipToPixels(this, 4f), 0);
            imageView.setLayoutParams(lp);
            imageView.setBackgroundDrawable(d);
            bottom_layout.addView(point);
        }
    }

    class photoViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewListURL.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only removes the page's view; nothing is cached, so instantiateItem builds and downloads
         * the page again when it comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((PhotoViewItem) object);
        }

        /**
         * Each call creates a fresh PhotoViewItem, adds it to the pager and returns it as the page
         * key that isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            PhotoViewItem item = getCurrentPhotoView(position);
            ((ViewPager) container).addView(item);
            return item;
        }

    }

    /**
     * Dismisses any popup menu when the screen stops and drops the reference, so later checks see
     * no popup.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (menuPopupWindow != null) {
            menuPopupWindow.dismiss();
            menuPopupWindow = null;
        }
    }

    class photoViewChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int id) {
            // Records the selected page and redraws the dots for it.
            showPosition = id;
            initBottom(id);
        }
    }

    /**
     * Creates a new page view in its loading state and asks Picasso to load the URL into its
     * bottom image, with product_default as the error image. On success the top image is hidden,
     * the bottom image is shown and loading ends. On error loading ends and a long toast reports
     * the failure.
     */
    private PhotoViewItem getCurrentPhotoView(int pos) {
        final PhotoViewItem photo = new PhotoViewItem(this);
        String showUrl = getPhotoDownloadURL(pos);
        photo.loading();
        //下载图片
        Picasso.with(this).load(showUrl).error(R.drawable.product_default).noFade().into
                (photo.getBottomImage(), new com.squareup.picasso.Callback() {
                    @Override
                    public void onError() {
                        photo.loadover();
                        Toast.makeText(PhotoViewActivity.this, R.string.get_pic_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        photo.getTopImage().setVisibility(View.GONE);
                        photo.getBottomImage().setVisibility(View.VISIBLE);
                        photo.loadover();
                        photo.getBottomImage().refreshDrawableState();
                    }

                });
        photo.setClickable(true);
        // 点击图片关闭
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewActivity.this.finish();
            }
        });

        return photo;
    }

    /**
     * Positions come only from the adapter, whose page count is this same list's size, so each
     * position is a valid index.
     */
    private String getPhotoDownloadURL(int position) {
        return viewListURL.get(position);
    }

}
