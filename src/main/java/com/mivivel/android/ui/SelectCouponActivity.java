/*
 * Lists the user's coupons and lets the user pick one to return to the calling screen, or redeem a
 * typed code to add a new coupon. onCreate reads the current selection from the intent, builds the
 * views, then calls getCouponTask to fill the list. A successful exchangeCouponTask clears the
 * code field and calls getCouponTask again, so the list is reloaded from the server rather than
 * patched locally. Both requests share the same response handling: onSuccess sets a status code
 * and message, and onFinish reports them through finishToast.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCouponActivity extends BaseActivity{
	
	private TitleView titleView;
	private Button exchange;
	private EditText code_edit;
	private CouponAdapter adapter;
	
	private MyListView myListView;
	/**
	 * Last list parsed from the server; stays null until the first successful load, which
	 * setNoCouponsVisibleOrNot treats like an empty list.
	 */
	private List<Coupon> coupons;
	
	private LinearLayout coupon_Layout;
	
	private TextView noCoupon;
	private ProductViewPagerItem list_parent;
	private ImageView coupon_empty_icon;
	private Button sure;
	/**
	 * Coupon passed in under the "coupon" extra; it may be null when the caller sends none, and is
	 * only used to seed the adapter's selection.
	 */
	private Coupon coupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_coupon_activity);
		this.coupon = (Coupon)this.getIntent().getSerializableExtra("coupon");
		initLayout();
		getCouponTask();
	}
	
	private void initLayout(){
		this.titleView = (TitleView)this.findViewById(R.id.title_view);
		
		this.titleView.setTitle(this.getString(R.string.coupon));
		this.titleView.left_icon.setImageDrawable(this.getResources().getDrawable(R.drawable.back));
		this.titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.coupon_Layout = (LinearLayout)this.findViewById(R.id.coupon_Layout);
		this.coupon_Layout.setFocusable(true);
		this.coupon_Layout.setFocusableInTouchMode(true);
		// Giving the container focus keeps the code field from taking initial focus when the
		// screen opens.
		this.coupon_Layout.requestFocus();
		this.code_edit = (EditText)this.findViewById(R.id.code_edit);
		this.exchange = (Button)this.findViewById(R.id.exchange);
		this.exchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty code field makes the button do nothing, so no request is sent with an
				// empty path segment.
				if (StringUtils.isNotNullOrEmpty(code_edit.getText().toString())) {
					exchangeCouponTask();
				}
			}
		});
		this.list_parent = (ProductViewPagerItem)this.findViewById(R.id.list_parent);
		this.adapter = new CouponAdapter(this);
		// The adapter starts with the caller's coupon selected and in selection mode, so the
		// "sure" button returns the original choice if the user taps nothing.
		adapter.setSelect_coupon(coupon);
		adapter.setSelect(true);
		this.myListView = this.list_parent.getProduct_list();
		this.myListView.setDivider(null);
		this.myListView.setAdapter(adapter);
		this.myListView.setPullLoadEnable(false);
		this.myListView.setPullRefreshEnable(false);
		this.noCoupon = this.list_parent.getNoProducts();
		this.noCoupon.setText(this.getString(R.string.noCoupon_unuse));
		this.coupon_empty_icon = this.list_parent.getCouponEmptyIcon();
		this.sure = (Button) this.findViewById(R.id.sure);
		this.sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent();
				// Returns whatever the adapter holds as selected, which may be the coupon passed
				// in or null.
				in.putExtra("coupon", adapter.getSelect_coupon());
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});
	}
	
	/**
	 * Shows the empty text and icon when the list is null or has zero items, and hides both
	 * otherwise; called after each successful load.
	 */
	public void setNoCouponsVisibleOrNot(){
		if (this.coupons == null || this.coupons.size() == 0) {
			this.noCoupon.setVisibility(View.VISIBLE);
			this.coupon_empty_icon.setVisibility(View.VISIBLE);
		}else{
			this.noCoupon.setVisibility(View.GONE);
			this.coupon_empty_icon.setVisibility(View.GONE);
		}
	}
	
	public void getCouponTask(){
		String url = "https://api.shopapp.example/api/user/coupons/1";
		RequestParams requestParams = new RequestParams();
		client.get(url, requestParams, new AsyncHttpResponseHandler(){
			
			// Status handed to finishToast: 1 loaded, 2 bad JSON, 3 server message in msg, 400002
			// passed through, and -1 for an empty reply or if onSuccess never ran.
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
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
						try{
							// The reply's data is itself a JSON object whose "data" member holds
							// the coupon array; its string form is parsed by Gson into a
							// List<Coupon>, for example a "data" member of [] gives an empty list
							// and shows the empty text.
							JSONObject jo = new JSONObject(result.getData());
							LogUtil.e("data1 : "+jo.toString());
							String data = jo.getString("data");
							Gson gson = new Gson();
							Type type = new TypeToken<List<Coupon>>() {}.getType();
							coupons =  gson.fromJson(data, type);
							adapter.setCoupons(coupons);
							adapter.notifyDataSetChanged();
							setNoCouponsVisibleOrNot();
							resultCode = 1;
						}catch (JSONException e) {
							// A malformed data object leaves the previous list and adapter
							// contents unchanged.
							resultCode = 2;
							e.printStackTrace();
						}
					}else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					}else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					}else 
					{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else {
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

	public void exchangeCouponTask(){
		// Uri.encode keeps characters such as '/' or spaces in the typed code inside a single path
		// segment.
		String url = "https://api.shopapp.example/api/user/coupon/"+Uri.encode(this.code_edit.getText().toString());
		RequestParams requestParams = new RequestParams();
		client.post(url, requestParams, new AsyncHttpResponseHandler(){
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
						// On success the field is cleared and the list reloaded, which starts a
						// second request with its own progress and status report.
						resultCode = 1;
						code_edit.setText("");
						getCouponTask();
					}else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					}else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					}else {
						msg = result.getMsg();
						resultCode = 3;
					}
				}else {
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
