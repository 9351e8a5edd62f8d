/*
 * Shows product images full screen in a pager. It takes a list of image URLs and a start index
 * from the intent, builds one ImageView per URL up front, and shows a row of dots that marks the
 * current page. Tapping an image closes the screen. A long press opens a dialog that can save the
 * image's current drawable to the device's media store. The pageViews list is built once and
 * shared with the adapter, and its order matches url, so page positions and dot positions refer to
 * the same image.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.util.ImageTools;
import com.mivivel.android.util.Utils;

import java.util.ArrayList;

/**
 * desc:查看产品图片
 **/
public class PhotoShowActivity extends BaseActivity {

    private ViewPager view_pager;
    private LinearLayout bottom_layout;
    private ArrayList<String> url;
    /**
     * One view per URL in the same order, created once in initPageView and reused by the adapter
     * rather than rebuilt for each page.
     */
    private ArrayList<ImageView> pageViews;
    private Dialog dialog;
    private PageAdapter pageAdapter;
    /**
     * Start page from the intent, 0 when the extra is absent.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_show_activity);

        url = getIntent().getStringArrayListExtra("viewListURL");
        index = getIntent().getIntExtra("index", 0);

        initLayout();
    }

    private void initLayout() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        // Without a URL list nothing is set up. initPageView must run before the adapter is
        // attached because getCount reads pageViews, and initBottom(index) draws the dots for the
        // start page directly.
        if (url != null) {
            initPageView();
            initBottom(index);
            pageAdapter = new PageAdapter();
            view_pager.setAdapter(pageAdapter);
            view_pager.setOnPageChangeListener(new MyPageChangeListener());
            view_pager.setCurrentItem(index);
        }
    }

    public void initPageView() {

        pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < url.size(); i++) {
            final ImageView imageView = new ImageView(PhotoShowActivity.this);
            // Each page starts with the product placeholder drawable before its URL is handed to
            // Utils.setWebImageScale.
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.product_default));
            Utils.setWebImageScale(PhotoShowActivity.this, imageView, url.get(i));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Saves whatever drawable the view holds at the moment of the long press.
                    initDialog(imageView.getDrawable());
                    return true;
                }
            });
            pageViews.add(imageView);
        }
    }


    /**
     * Rebuilds the dot row from scratch: one 8dp dot per URL with 4dp side margins, and the dot at
     * index drawn as selected. An index past the last URL returns without touching the row; for
     * example, index 5 with three URLs keeps the old dots.
     */
    public void initBottom(int index) {
        if (index > url.size() - 1) {
            return;
        }
        bottom_layout.removeAllViews();
        for (int i = 0; i < url.size(); i++) {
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

    /**
     * Serves the prebuilt views. instantiateItem adds the view for a position to the pager and
     * returns that view as the page key, and isViewFromObject compares by identity, so each key is
     * its own view.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removing only detaches the view; pageViews keeps it, so the same view is added back when
         * the page is instantiated again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No adapter state is saved, so restoreState has nothing to read back.
         */
        @Override
        public Parcelable saveState() {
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
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Redraws the dots for each newly selected page so they follow swipes.
         */
        @Override
        public void onPageSelected(int position) {
            initBottom(position);
        }
    }

    /**
     * Builds a new dialog on each long press and stores it in the dialog field so that both
     * buttons can dismiss it.
     */
    public void initDialog(final Drawable drawable) {

        dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.save_photo, null);
        TextView save_photo = (TextView) view.findViewById(R.id.save_photo);
        save_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                ContentResolver cr = getContentResolver();
                // ImageTools converts the drawable to a bitmap, which is inserted through the
                // content resolver with a fixed title and description. The insert runs inside the
                // click handler, between showProgress and dismissProgress.
                MediaStore.Images.Media.insertImage(cr, ImageTools.drawableToBitmap(drawable), "ezhe", "ezhe product photo");
                dismissProgress();
                Toast.makeText(PhotoShowActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

}
