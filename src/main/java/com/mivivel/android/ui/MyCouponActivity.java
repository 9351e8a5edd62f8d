/*
 * Shows the user's coupons on three swipeable pages (unused, used, expired), kept in step with a
 * three-button radio tab bar, and lets the user redeem a coupon code. The pager listener and the
 * radio listener each repoint a set of shared fields (listView, adapter, noCoupon,
 * coupon_empty_icon, coupons) at the current page before drawing. Each status list is fetched from
 * the server and cached in listHashMap, and later visits to that page reuse the cache. The first
 * load starts only after layout, when the tab width has been measured and the unused button is
 * checked. A successful redemption fetches the unused list again.
 */
package com.mivivel.android.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.adapter.CouponAdapter;
import com.mivivel.android.bean.Coupon;
import com.mivivel.android.bean.Result;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.ProductViewPagerItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	/** viewpager适配器**/
	private MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
	/** 滑动页面**/
	private ArrayList<ProductViewPagerItem> pageViews = new ArrayList<ProductViewPagerItem>();
	/** ListView**/
	private MyListView listView;
	/** 优惠券适配器**/
	private CouponAdapter adapter;
	/**
	 * One adapter per page, in page order, so adapters.get(position) belongs to
	 * pageViews.get(position).
	 */
	private ArrayList<CouponAdapter> adapters = new ArrayList<CouponAdapter>();
	/** 优惠券**/
	private List<Coupon> coupons;
	/**
	 * Cache of fetched lists keyed by status string (UNUSE, HASUSE, EXPIRED). A missing key means
	 * that status was never fetched, which is what triggers getCouponTask.
	 */
	private HashMap<String, List<Coupon>> listHashMap = new HashMap<String, List<Coupon>>();
	/** 无优惠券**/
	private TextView noCoupon;
	private ImageView coupon_empty_icon;
	/** 显示未使用优惠券**/
	private String UNUSE = "1";
	/** 显示已使用优惠券**/
	private String HASUSE = "0";
	/** 显示已过期优惠券**/
	private String EXPIRED = "-1";
	
	private TitleView titleView;
	// 切换标题
	private RadioGroup radioGroup;
	private RadioButton unuse;
	private RadioButton has_use;
	private RadioButton expired;
	// 切换标题下的指示线
	private ImageView radio_line;
	// 当前被选中的
	private RadioButton selected;
	// 从XML获取的RadioButton的宽度
	private int radioButtonWidth;
	// 图片内部的偏移量
	private int padding;
	// 动画起始位置的偏移量
	private int mCurrentCheckedRadioLeft;
	private ViewPager pager;
	private Button inputCouponCodeBtn;
	private RelativeLayout input_layout;
	private EditText code_edit;
	private Button exchange;
	private RelativeLayout layout;
	
	/**
	 * initLayout sets the pager adapter while pageViews is still empty; initViewPager then adds
	 * the three pages and notifies the adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_coupon_activity);
		initLayout();
		initViewPager();
	}

	private void initLayout(){
		layout = (RelativeLayout) findViewById(R.id.layout);
		// This listener stays registered and runs on every layout pass, so the input row follows
		// the soft keyboard: it shows while the keyboard takes space and hides when the keyboard
		// closes.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// 软键盘弹出时显示输入框
				int heightDiff = layout.getRootView().getHeight() - layout.getHeight();
				// The threshold is raw pixels. For example, a 1920 px root with a 1200 px layout
				// gives a difference of 720, so the row is shown.
				if(heightDiff > 100){
					input_layout.setVisibility(View.VISIBLE);
				}else{
					input_layout.setVisibility(View.GONE);
				}
			}
		});
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.coupon));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 导航标题**/
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		unuse = (RadioButton) findViewById(R.id.un_use);
		has_use = (RadioButton) findViewById(R.id.has_use);
		expired = (RadioButton) findViewById(R.id.expired);
		radio_line = (ImageView) findViewById(R.id.radio_line);
		
		// The indicator gets a fixed size of 48dp by 2dp pinned to the bottom. Its horizontal
		// position comes only from the translate animation in onCheckedChanged.
		setRadio_lineWidth();
		// 计算导航标题宽度
		ViewTreeObserver observer = has_use.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// 绘制完成后移除这个监听器
				has_use.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Tab width is only known after measurement, which is why this runs in a one-shot
				// layout listener. padding centres the 48dp line inside a tab. For example, a 360
				// px tab at density 3 gives (360 - 144) / 2 = 108.
				radioButtonWidth = has_use.getWidth();
				padding = (radioButtonWidth - Utils.dipToPixels(MyCouponActivity.this, 48)) / 2;
				// Checking this button fires onCheckedChanged with isCreate still true, which
				// starts the first unused-list load. Waiting until here ensures the width and
				// padding are set before the first animation.
				unuse.setChecked(true);
				selected = unuse;
			}
		});
		inputCouponCodeBtn = (Button) findViewById(R.id.inputCouponCodeBtn);
		inputCouponCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the row and opens the keyboard. After that, the layout listener above
				// keeps the row's visibility tied to the keyboard.
				input_layout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) code_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// input_layout is assigned after the listeners that use it. Those listeners run only after
		// onCreate returns, so it is set by then.
		input_layout = (RelativeLayout) findViewById(R.id.input_layout);
		code_edit = (EditText) findViewById(R.id.code_edit);
		exchange = (Button) findViewById(R.id.exchange);
		exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				input_layout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// A blank code sends no request, but the input row is still hidden and the
				// keyboard closed.
				if(StringUtils.isNotNullOrEmpty(code_edit.getText().toString())){
					exchangeCouponTask();
				}
			}
		});
		
		/** ViewPager**/
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		pager.setAdapter(myPagerAdapter);
	}
	
	/**
	 * Page order is fixed: 0 unused, 1 used, 2 expired. getCouponTask, onPageSelected and
	 * onCheckedChanged all rely on this order. Page 0's views become the initial shared fields
	 * because page 0 is shown first.
	 */
	private void initViewPager() {
		for (int i = 0; i < 3; i++) {
			ProductViewPagerItem item = new ProductViewPagerItem(MyCouponActivity.this);
			MyListView listView = item.getProduct_list();
			CouponAdapter adapter = new CouponAdapter(MyCouponActivity.this);
			listView.setDivider(null);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			if (i == 0) {
				this.listView = listView;
				this.adapter = adapter;
				this.noCoupon = item.getNoProducts();
				this.coupon_empty_icon = item.getCouponEmptyIcon();
				item.setNoProducts(getString(R.string.noCoupon_unuse));
			} else if (i == 1) {
				item.setNoProducts(getString(R.string.noCoupon_hasuse));
			} else if (i == 2) {
				item.setNoProducts(getString(R.string.noCoupon_expired));
			}
			pageViews.add(item);
			adapters.add(adapter);
		}
		myPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * viewpager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity test is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * The page is only detached. It stays in pageViews with its list and adapter, so it comes
		 * back intact when instantiated again.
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
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, and restoreState ignores its input.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/**
	 * viewpager滑动切换
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Points the shared listView/adapter/noCoupon/coupon_empty_icon fields at the page just
		 * shown. getCouponTask's callback and setNoCouponsVisibleOrNot write through these fields,
		 * so a response is drawn only while the page of its status is the current one.
		 */
		@Override
		public void onPageSelected(int position) {
			listView = pageViews.get(position).getProduct_list();
			adapter = adapters.get(position);
			noCoupon = pageViews.get(position).getNoProducts();
			coupon_empty_icon = pageViews.get(position).getCouponEmptyIcon();
			// The radio check prevents a double load. When onCheckedChanged moves the pager, the
			// tab is already checked, so the load here is skipped and onCheckedChanged does it
			// instead. On a swipe the tab still shows the old page, so this branch loads the list
			// and then clicks the tab.
			if (position == 0) {
				inputCouponCodeBtn.setVisibility(View.VISIBLE);
				if(radioGroup.getCheckedRadioButtonId() != R.id.un_use){
					if(listHashMap.get(UNUSE) == null){
						getCouponTask(true, UNUSE);
					}else{
						coupons = listHashMap.get(UNUSE);
						adapter.setCoupons(coupons);
						adapter.notifyDataSetChanged();
						setNoCouponsVisibleOrNot();
					}
					// performClick checks the tab, which fires onCheckedChanged. The pager is
					// already on this page, so that call only recolours the tab and moves the
					// indicator.
					unuse.performClick();
				}
			} else if (position == 1) {
				inputCouponCodeBtn.setVisibility(View.GONE);
				if(radioGroup.getCheckedRadioButtonId() != R.id.has_use){
					if(listHashMap.get(HASUSE) == null){
						getCouponTask(true, HASUSE);
					}else{
						coupons = listHashMap.get(HASUSE);
						adapter.setCoupons(coupons);
						adapter.notifyDataSetChanged();
						setNoCouponsVisibleOrNot();
					}
					has_use.performClick();
				}
			} else if (position == 2) {
				inputCouponCodeBtn.setVisibility(View.GONE);
				if(radioGroup.getCheckedRadioButtonId() != R.id.expired){
					if(listHashMap.get(EXPIRED) == null){
						getCouponTask(true, EXPIRED);
					}else{
						coupons = listHashMap.get(EXPIRED);
						adapter.setCoupons(coupons);
						adapter.notifyDataSetChanged();
						setNoCouponsVisibleOrNot();
					}
					expired.performClick();
				}
			}
			
		}
	}
	
	/**
	 * Sets only the indicator's size and bottom alignment. Its position is handled by the
	 * animation.
	 */
	@SuppressWarnings("deprecation")
	public void setRadio_lineWidth(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.dipToPixels(this, 48), Utils.dipToPixels(this, 2));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radio_line.setLayoutParams(params);
	}
	
	/**
	 * Lets the first check of the unused tab load data even though the pager already sits on page
	 * 0. It is cleared on that first pass, so later unused checks load only if the page actually
	 * changes.
	 */
	private boolean isCreate = true;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The indicator slides from mCurrentCheckedRadioLeft to padding + index times
		// radioButtonWidth. With a 360 px tab and a padding of 108, the targets are 108, 468 and
		// 828.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = null; 
		if (selected!=null) {
			selected.setTextColor(getResources().getColor(R.color.black));
		}
		if (checkedId==R.id.un_use) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					padding, 0, 0);
			mCurrentCheckedRadioLeft=padding;
			unuse.setTextColor(getResources().getColor(R.color.main_color));
			selected = unuse;
			
		} else if (checkedId==R.id.has_use) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					radioButtonWidth+padding, 0, 0);
			mCurrentCheckedRadioLeft=radioButtonWidth+padding;
			has_use.setTextColor(getResources().getColor(R.color.main_color));
			selected = has_use;
		}else if (checkedId==R.id.expired) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					(radioButtonWidth*2)+padding, 0, 0);
			mCurrentCheckedRadioLeft=(radioButtonWidth*2)+padding;
			expired.setTextColor(getResources().getColor(R.color.main_color));
			selected = expired;
		}
		

		// When the pager moves here, onPageSelected runs with this tab already checked, so it
		// skips loading; that skip assumes the shared fields already point at the new page before
		// the load below. On a swipe, the pager is already on this page, so nothing is reloaded.
		if(checkedId==R.id.un_use){
			if(pager.getCurrentItem() != 0 || isCreate == true){
				isCreate = false;
				pager.setCurrentItem(0);
				if(listHashMap.get(UNUSE) == null){
					getCouponTask(true, UNUSE);
				}else{
					coupons = listHashMap.get(UNUSE);
					adapter.setCoupons(coupons);
					adapter.notifyDataSetChanged();
					setNoCouponsVisibleOrNot();
				}
			}
		}else if(checkedId==R.id.has_use){
			if(pager.getCurrentItem() != 1){
				pager.setCurrentItem(1);
				if(listHashMap.get(HASUSE) == null){
					getCouponTask(true, HASUSE);
				}else{
					coupons = listHashMap.get(HASUSE);
					adapter.setCoupons(coupons);
					adapter.notifyDataSetChanged();
					setNoCouponsVisibleOrNot();
				}
			}
		}else if(checkedId==R.id.expired){
			if(pager.getCurrentItem() != 2){
				pager.setCurrentItem(2);
				if(listHashMap.get(EXPIRED) == null){
					getCouponTask(true, EXPIRED);
				}else{
					coupons = listHashMap.get(EXPIRED);
					adapter.setCoupons(coupons);
					adapter.notifyDataSetChanged();
					setNoCouponsVisibleOrNot();
				}
			}
		}
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		// Fill-after leaves the line drawn at the end position without moving the view. This is
		// why the next animation starts from the stored mCurrentCheckedRadioLeft.
		animationSet.setFillAfter(true);// True:图片停在动画结束位置
		animationSet.setDuration(100);
		radio_line.startAnimation(animationSet);
	}
	
	/** 设置优惠券界面是否显示*/
	public void setNoCouponsVisibleOrNot(){
		// Treats a null list (an unparsed or absent response) the same as an empty one, showing
		// the page's empty text and icon.
		if(coupons == null || coupons.size() == 0){
			noCoupon.setVisibility(View.VISIBLE);
			coupon_empty_icon.setVisibility(View.VISIBLE);
		}else{
			noCoupon.setVisibility(View.GONE);
			coupon_empty_icon.setVisibility(View.GONE);
		}
	}
	
	/** 获取优惠券列表*/
	public void getCouponTask(final boolean showDialog, final String status) {
		// The status string goes straight into the path: "1" for unused, "0" for used, "-1" for
		// expired.
		String url = "https://api.shop.example/api/user/coupons/" + status;
		RequestParams params = new RequestParams();
		client.get(url, params, new AsyncHttpResponseHandler() {
			// onFinish passes this to finishToast. It stays -1 for an empty body; otherwise it
			// becomes 1 on success, 2 on a JSON error, 400002 for that server code, or 3 with the
			// server's message.
			private int resultCode = -1;
			private String msg = "";
			@Override
			public void onStart() {
				super.onStart();
				if (showDialog) {
					showProgress();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The progress dialog is also dismissed in onFinish, so it is closed on this path
				// as well.
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							// The success payload is nested: result.getData() is a JSON object
							// whose "data" field holds the coupon array that Gson reads.
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String data = jsonObject.getString("data");
							Gson gson = new Gson();
							Type type = new TypeToken<List<Coupon>>() {
							}.getType();
							coupons = gson.fromJson(data, type);
							// Caches the list under the requested status, even if the user has
							// since moved to another page; only the page of that status shows it.
							listHashMap.put(status, coupons);
							// Maps the pager position to a status using the fixed page order. For
							// example, a "0" response that arrives while page 2 is shown compares
							// against "-1", so it is cached but not drawn.
							if (status.equals(new String[] { UNUSE, HASUSE, EXPIRED }[pager.getCurrentItem()])) {
								adapter.setCoupons(coupons);
								adapter.notifyDataSetChanged();
								setNoCouponsVisibleOrNot();
							}
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					} else {
						msg = result.getMsg();
						resultCode = 3;
					}
				} else {
					resultCode = -1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}
		});
	}
	
	/** 兑换优惠券*/
	public void exchangeCouponTask() {
		// The typed code is URL-encoded into the path and sent as a POST with no parameters.
		String url = "https://api.shop.example/api/user/coupon/" + Uri.encode(code_edit.getText().toString());
		RequestParams params = new RequestParams();
		client.post(url, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						code_edit.setText("");
						// A redeemed coupon lands in the unused list, so that list is fetched
						// again. The refreshed list replaces the cache entry, but it is drawn only
						// if page 0 is showing.
						getCouponTask(true, UNUSE);
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					} else {
						msg = result.getMsg();
						resultCode = 3;
					}
				} else {
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

}
