/*
 * Runs an auto-rotating image banner. initPageViews builds a looping page list with a copy of the
 * last image in front and a copy of the first at the end, so pages 1 to n are real and pages 0 and
 * n+1 are wrap-around copies. A Timer posts a message every five seconds to a Handler, which
 * advances the page. Both that handler and the page change listener call toRealPage to jump from a
 * copy to its real page without animation, and that call also redraws the dot indicator. The
 * ViewPager's scroller is swapped by reflection to set the slide duration, and tapping an image
 * starts an activity chosen by the image's type.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivivel.android.R;
import com.mivivel.android.bean.ActivityImage;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.ui.HDWebViewActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopEventViewPager extends RelativeLayout {
    private RelativeLayout top_event_layout;
    private ViewPager top_event;
    private LinearLayout bottom_layout;
    /**
     * Starts at 1, the first real image, matching the setCurrentItem(1) in initPageViews.
     */
    private int position = 1;// position设成第一页是为了下面的初始化值。
    private ArrayList<ImageView> pageViews;// 页视图
    private List<ActivityImage> images;
    private Timer timer = null;
    private MyPageAdapter myPageAdapter;
    private FixedSpeedScroller scroller = null;
    /**
     * Only its length, the number of real images, is read; it sets the range of real pages and the
     * number of dots.
     */
    private Drawable[] drawables;

    /**
     * Kept for loading images with Picasso and for starting activities from image clicks.
     */
    private Context context;

    public TopEventViewPager(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.top_event_viewpager, this, true);
        initLayout();
    }

    public TopEventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.top_event_viewpager, this, true);
        initLayout();
    }

    private void initLayout() {
        top_event_layout = (RelativeLayout) findViewById(R.id.top_event_layout);
        top_event = (ViewPager) findViewById(R.id.top_event);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
    }

    /**
     * A second call while a timer exists returns false, so repeated calls never stack schedules.
     * The first tick comes after 5000 ms and the next ones every 5000 ms; the TimerTask runs on
     * the timer's own thread, so it only posts a message and the handler does the view work.
     */
    private boolean startTime() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

            }, 5000, 5000);
            return true;
        } else {
            return false;
        }
    }


    public boolean startAutoScroller() {
        return startTime();
    }

    /**
     * Cancelling stops future ticks, and clearing the field lets startAutoScroller create a fresh
     * Timer, since a cancelled Timer cannot be scheduled again.
     */
    public boolean stopAutoScroller() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            return true;
        }
        return false;
    }


    /**
     * The list must not be empty, because the first step reads its last element. With images A, B,
     * C the pages are C, A, B, C, A, five in all.
     */
    public void initPageViews(List<ActivityImage> images) {
        this.images = images;
        pageViews = new ArrayList<ImageView>();
        drawables = new Drawable[images.size()];
        pageViews.add(newImageView(images.get(images.size() - 1), -1));
        for (int i = 0, length = images.size(); i < length; i++) {
            ImageView imageView = newImageView(images.get(i), i);
            pageViews.add(imageView);
        }
        pageViews.add(newImageView(images.get(0), -1));

        myPageAdapter = new MyPageAdapter();
        top_event.setAdapter(myPageAdapter);
        myPageAdapter.notifyDataSetChanged();
        top_event.setOnPageChangeListener(new MyPageChangeListener());
        // Opening on page 1 shows A and leaves the C copy to its left, so the first swipe
        // backwards still has a page to land on.
        top_event.setCurrentItem(1);
        setScrollerTime(200);
        top_event.setPageTransformer(true, new AccordionTransformer());
        // Highlights the first dot to match page 1.
        initBottom(0);
    }

    public ImageView newImageView(final ActivityImage image, int index) {
        ImageView imageView = new ImageView(context);
        // fit() waits until the view is measured and scales the image to its size.
        Picasso.with(context).load(image.getImage()).fit().into(imageView);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String value = image.getValue();
                // For URL images, a value starting with "ezhe" goes to the system as a VIEW
                // intent. A value equal to the configured activity URL opens HDWebViewActivity,
                // and any other URL opens WebViewActivity with the value as the "url" extra.
                if (ActivityImage.URL.equals(image.getType())) {
                    Intent intent = new Intent();
                    if (value.startsWith("ezhe")) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(value);
                        intent.setData(url);
                        context.startActivity(intent);
                    } else if (BuildConfig.getActivityUrl().equals(value)) {
                        intent.setClass(context, HDWebViewActivity.class);
                        intent.putExtra("url", value);
                        context.startActivity(intent);
                    } else {
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("url", value);
                        context.startActivity(intent);
                    }
                } else if (ActivityImage.PRODUCT.equals(image.getType())) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductDetailsActivity.class);
                    intent.putExtra("productId", value);
                    context.startActivity(intent);
                } else if (ActivityImage.CATEGORY.equals(image.getType())) {

                }

            }
        });
        return imageView;
    }


    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (pageViews != null) {
                        // position holds the last selected page, since onPageSelected overwrites
                        // it, so the timer carries on from a manual swipe.
                        position += 1;
                        // Example with 3 images (5 pages): position 4 is the copy of the first
                        // image, so toRealPage returns 1 and the pager jumps there without animation.
                        int index = position % pageViews.size();
                        int realPage = toRealPage(index);
                        setScrollerTime(200);
                        // A copy page is replaced by its real page without animation; a real page
                        // is reached with the normal animated slide.
                        if (index != realPage) {
                            top_event.setCurrentItem(realPage, false);
                        } else {
                            top_event.setCurrentItem(realPage);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Serves the prebuilt pageViews by index. instantiateItem adds the existing view to the pager
     * and returns the view itself as the key, which is why isViewFromObject compares identity.
     */
    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged does not
            // recreate pages already shown.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View view, int index, Object object) {
            ((ViewPager) view).removeView(pageViews.get(index));
        }

        @Override
        public Object instantiateItem(View v, int index) {
            ((ViewPager) v).addView(pageViews.get(index));
            return pageViews.get(index);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state across configuration changes.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        /**
         * Recording pos keeps the timer in step with swipes; landing on copy 0 or n+1 jumps at
         * once to the matching real page.
         */
        @Override
        public void onPageSelected(int pos) {
            position = pos;
            int realPage = toRealPage(pos);
            if (pos != realPage) {
                top_event.setCurrentItem(realPage, false);
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    // 修改scroller 控制切换速度
    public void setScrollerTime(int time) {
        // The first call replaces ViewPager's private mScroller with a FixedSpeedScroller using an
        // AccelerateInterpolator, and later calls only change its time. Any reflection failure is
        // swallowed, so the pager may keep its default slide speed.
        try {

            if (scroller != null) {
                scroller.setTime(time);
            } else {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new FixedSpeedScroller(top_event.getContext(),
                        new AccelerateInterpolator());
                scroller.setTime(time);
                mScroller.set(top_event, scroller);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps an adapter index to a real page: with 3 images, 0 gives 3, 4 gives 1 and 2 stays 2. It
     * also redraws the dots for that page, so it needs initPageViews to have run first.
     */
    public int toRealPage(int indexAdapter) {
        int index = indexAdapter;
        if (indexAdapter == 0) {
            index = drawables.length;
        } else if (indexAdapter == drawables.length + 1) {
            index = 1;
        }
        initBottom(index - 1);
        return index;
    }


    /**
     * Rebuilds every dot on each call, with only the one at index selected. An index past the last
     * dot returns without redrawing, and a negative index draws no dot as selected.
     */
    public void initBottom(int index) {
        if (index > drawables.length - 1) {
            return;
        }
        bottom_layout.removeAllViews();
        for (int i = 0; i < drawables.length; i++) {
            Drawable dot = null;
            if (i == index) {
                dot = getResources().getDrawable(R.drawable.detail_point_selected);
            } else {
                dot = getResources().getDrawable(R.drawable.detail_point_unselect);
            }
            View v = LayoutInflater.from(context).inflate(R.layout.point_imageview, null);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            icon.setBackgroundDrawable(dot);
            bottom_layout.addView(v);
        }
    }

}
