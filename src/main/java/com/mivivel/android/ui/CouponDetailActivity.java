/*
 * Shows one coupon passed in the "coupon" extra as a card and then fetches its description text
 * from the server. The request is a GET to the address BuildConfig builds from the coupon id;
 * progress is shown when it starts and dismissed when it finishes or fails. On a 200 result, the
 * "data" string inside the returned data is put into the info text view, and the outcome code is
 * passed to finishToast.
 */
package com.mivivel.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Coupon;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.CouponItemView;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity {

	private TitleView titleView;
	private CouponItemView coupon_view;
	private Coupon coupon;
	private TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_activity);
		coupon=(Coupon) getIntent().getSerializableExtra("coupon");
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.coupon_detail));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		coupon_view=(CouponItemView) findViewById(R.id.coupon_view);
		// The card is filled from the intent extra before any network call, so it shows even if
		// the request fails.
		coupon_view.setCoupon(coupon);
		info=(TextView) findViewById(R.id.info);
		// With no coupon extra, only the empty card is shown and no request is made, because
		// getCouponInfo reads the coupon's id.
		if (coupon!=null) {
			getCouponInfo();
			
		}
	}
	public void getCouponInfo() {

		// The request carries no parameters; the coupon is named only by the id inside the
		// address.
		String baseURL = BuildConfig.getCouponUrl(coupon.getCouponId());
		
		// 设置请求参数
		RequestParams params = new RequestParams();

		client.get(baseURL, params, new AsyncHttpResponseHandler() {

			private int resultCode = -1; // 定义结果标志
			private String msg = ""; // 定义接口返回信息

			@Override
			public void onStart() {
				super.onStart();
				CouponDetailActivity.this.showProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CouponDetailActivity.this.dismissProgress();
				CouponDetailActivity.this.finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				// 解析接口返回数据
				if (!TextUtils.isEmpty(content)) {
					// The codes map to 1 for success, 2 for a JSON or json_error failure, 400002
					// passed through, 3 with the server's message for any other code, and -1 for
					// an empty body.
					Result result = Result.parseResult(content); // 解析返回结果
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							// The "data" field is shown as plain text, without further parsing.
							info.setText(jsonString);
							// Set only after the text is shown, so a parse failure leaves the info
							// view unchanged and reports code 2.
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
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure closes the progress dialog and shows the generic web failure
				// prompt.
				CouponDetailActivity.this.dismissProgress();
				CouponDetailActivity.this.showPromptToast(CouponDetailActivity.this
						.getString(R.string.web_fail));
			}
		});
	}

}
