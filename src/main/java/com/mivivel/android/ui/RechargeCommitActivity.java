/*
 * Lets the user pay an amount through Alipay, either to top up the account balance (recharge true)
 * or to settle an existing order passed in by the intent. onCreate fills the amount labels and
 * fetches the payment methods, which become clickable rows. Choosing the Alipay row leads, for a
 * recharge, through getRechargeOrder to obtain an order id. pay() then builds the order string,
 * getSign has the server sign it, and pay(orderInfo, sign) runs the SDK on a worker thread. The
 * result returns through mHandler on the main thread, which reports it with payNotifyUrl and then
 * navigates or prompts by status.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mivivel.android.R;
import com.mivivel.android.bean.PayType;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.pay.alipass.Alipass;
import com.mivivel.android.pay.alipass.PayResult;
import com.mivivel.android.pay.alipass.SignUtils;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.widget.AddPayPasswordView;
import com.mivivel.android.ui.widget.AddPayPasswordView.OnFinishListener;
import com.mivivel.android.ui.widget.RechargeTypeItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCommitActivity extends BaseActivity {

	private TitleView titleView;
	/**
	 * Order number from the intent; for a recharge it is replaced by the id the server returns in
	 * getRechargeOrder, and it is then sent both in the signed order info and in the payment
	 * notification.
	 */
	private String orderId;
	/**
	 * Amount string exactly as received; it is shown in the labels and passed unchanged as the
	 * payment amount, never parsed as a number here.
	 */
	private String totalPrice;
	private TextView text1,text2,recharge_amount,pay_amount;
	private LinearLayout pay_type_layout;
	/**
	 * Filled from the response in getRechargeType; while it is null, initPayTypeView adds no rows.
	 */
	private List<PayType> payTypes;
	/**
	 * Single dialog reused to host the pay-password view after a successful recharge.
	 */
	private Dialog dialog;
	private ProductOrder productOrder;
	/**
	 * True when topping up the balance, false when paying an existing order; it switches the
	 * labels, the back navigation, the paymentType sent to the server and the screen shown after
	 * success.
	 */
	private boolean recharge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_commit_activity);
		orderId = getIntent().getStringExtra("orderId");
		totalPrice = getIntent().getStringExtra("amount");
		productOrder = (ProductOrder) getIntent().getSerializableExtra("productOrder");
		recharge = getIntent().getBooleanExtra("recharge", false);
		initLayout();
		dialog = new Dialog(this,R.style.MyDialog);
		// The payment rows appear only after this request answers, so the layout starts with no
		// payment options.
		getRechargeType();
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.commit_pay));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// For an order payment, going back opens the order list instead of just returning
				// to the previous screen.
				if(!recharge){
					Intent intent = new Intent();
					intent.setClass(RechargeCommitActivity.this, MyOrderActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		recharge_amount = (TextView) findViewById(R.id.recharge_amount);
		pay_amount = (TextView) findViewById(R.id.pay_amount);
		// Both labels show the amount only when it is non-empty; otherwise they keep the layout's
		// text.
		if(StringUtils.isNotNullOrEmpty(totalPrice)){
			recharge_amount.setText(totalPrice);
			pay_amount.setText(totalPrice);
		}
		// In order-payment mode nothing is recharged, so the recharge label shows 0.00 while the
		// full amount stays payable; pay_amount is set here even when totalPrice is null.
		if(!recharge){
			text1.setText(getString(R.string.by_account_pay));
			text2.setText(getString(R.string.continue_pay));
			recharge_amount.setText("0.00");
			pay_amount.setText(totalPrice);
		}
		pay_type_layout = (LinearLayout) findViewById(R.id.pay_type_layout);
		
	}
	
	private void initPayTypeView(){
		// Cleared first so a repeated call rebuilds the list instead of appending duplicate rows.
		pay_type_layout.removeAllViews();
		if(null != payTypes){
			for(int i=0;i<payTypes.size();i++){
				final String title = payTypes.get(i).getName();
				RechargeTypeItem item = new RechargeTypeItem(RechargeCommitActivity.this);
				Utils.setWebImageScale(RechargeCommitActivity.this, item.icon, payTypes.get(i).getIcon());
				item.setTitle(payTypes.get(i).getName());
				item.setDetail(payTypes.get(i).getSummar());
					
				item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the row whose server name equals the Alipay string resource reacts;
						// rows for any other method are listed but do nothing when clicked.
						if(title.equals(getResources().getString(R.string.zhifubaopay))){
							// A recharge needs a server-side order id first, and getRechargeOrder
							// calls pay() once it has one; an order payment already has orderId
							// from the intent.
							if(recharge){
								getRechargeOrder(totalPrice, getString(R.string.zhifubao));
							}else{
								pay();
							}
						}
					}
				});
				pay_type_layout.addView(item);
			}
		}
	}
	
	public void pay() {
		// The app name serves as both subject and body of the unsigned order string; signing is
		// delegated to the server through getSign.
		String orderInfo = SignUtils.getOrderInfo(this, getString(R.string.app_name), getString(R.string.app_name), totalPrice, orderId, recharge);
		getSign(orderInfo);
	}
	
	public void pay(String orderInfo,String sign) {

		try {
			// If UTF-8 encoding throws, the raw signature is used as it came from the server.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For example, orderInfo a=1 and encoded sign XYZ give a=1&sign="XYZ"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign="
				+ "\"" + sign + "\"" + "&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeCommitActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// Posting to mHandler moves the status handling and all UI updates back to the
				// main thread.
				Message msg = new Message();
				msg.what  = Alipass.SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended last to the payment string in pay(orderInfo, sign), quoted in the same style as
		// the sign field.
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Created as the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Alipass.SDK_PAY_FLAG:{
				PayResult payResult = new PayResult((String)msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				
				String resultStatus = payResult.getResultStatus();
				// The outcome is forwarded to the server before the status is checked, so failures
				// are reported as well as successes.
				payNotifyUrl(resultInfo,resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeCommitActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// Order payment: open the success screen for this order id and close this one.
					if(!recharge){
						Intent intent = new Intent();
						intent.setClass(RechargeCommitActivity.this, PaySuccessActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						finish();
					}else{
						MainActivity.isAmountChange = true;
						// With a stored trade password the recharge flow ends here; otherwise the
						// user is asked to set one in the dialog, and the activity closes only
						// after that succeeds.
						if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("tradePasswd"))){
							finish();
						}else{
							AddPayPasswordView addPayPasswordView = new AddPayPasswordView(RechargeCommitActivity.this);
							addPayPasswordView.setTips(getString(R.string.pay_password_tips2));
							addPayPasswordView.setOnFinishListener(new OnFinishListener() {
								
								@Override
								public void success() {
									dialog.dismiss();
									finish();
								}
								
								// On failure the dialog stays open and the activity remains.
								@Override
								public void fail() {
									
								}
							});
							dialog.setContentView(addPayPasswordView);
							// Avoids calling show again on a dialog that is already visible.
							if(!dialog.isShowing()){
								dialog.show();
							}
						}
					}
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Status 8000 is reported as still being confirmed, neither success nor
					// failure.
					Toast.makeText(RechargeCommitActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// Any other status, including a missing one, is shown as a failure.
					Toast.makeText(RechargeCommitActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case Alipass.SDK_CHECK_FLAG:{

				Toast.makeText(RechargeCommitActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Posts the unsigned order string as "context"; on code 200 the data field holds another JSON
	 * string that is parsed a second time to read sign, and payment continues with pay(context,
	 * sign).
	 */
	public void getSign(String context) {
		String url = BuildConfig.getSignUrl();
		RequestParams params = new RequestParams();
		params.put("context", context);
	
		client.post(url, params, new AsyncHttpResponseHandler() {
			// Per-request state passed to finishToast: stays -1 unless onSuccess sets 1, 400002,
			// or 3 together with the server message.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(! TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						resultCode = 1;
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String dataString = jsonObject.getString("data");
							JSONObject jsonObject2 = new JSONObject(dataString);
							String sign = jsonObject2.getString("sign");
							pay(context, sign);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(result.getCode().equals("400002")){
						resultCode = 400002;
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}
	
	/**
	 * Asks the server to create a recharge order for the amount and provider label; on code 200
	 * the returned data value becomes orderId and pay() continues with it.
	 */
	public void getRechargeOrder(String amount,String provider) {
		String url = BuildConfig.getRechargeUrl();
		RequestParams params = new RequestParams();
		params.put("amount", amount);
		params.put("provider", provider);
	
		client.post(url, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(! TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						resultCode = 1;
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							// Overwrites the intent-supplied orderId, which pay() and later
							// payNotifyUrl then use.
							orderId = jsonObject.getString("data");
							pay();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(result.getCode().equals("400002")){
						resultCode = 400002;
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}
	
	/**
	 * Sends the raw SDK result, URL-encoded, with the status, order number and payment type; the
	 * response is ignored, and no progress or toast is shown.
	 */
	public void payNotifyUrl(String urlParameter,String resultStatus) {
		try {
			String url = BuildConfig.payNotifyUrl();
			RequestParams params = new RequestParams();
			// If encoding throws, the catch below skips the whole request.
			params.put("urlParameter", URLEncoder.encode(urlParameter,"utf-8"));
			if(recharge){
				params.put("paymentType", "RECHARGE");
			}else{
				params.put("paymentType", "SHOPPING");
			}
			params.put("payProvider", "ALIPAY");
			params.put("resultStatus", resultStatus);
			params.put("orderNo", orderId);
		
			client.post(url, params, new AsyncHttpResponseHandler() {
	
				@Override
				public void onStart() {
					super.onStart();
				}
	
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
				}
	
				@Override
				public void onFinish() {
					super.onFinish();
				}
	
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the payment methods for the Android platform; the data field is a JSON array string
	 * that Gson turns into the PayType list before the rows are rebuilt.
	 */
	public void getRechargeType() {
		String url = BuildConfig.getPayTypeUrl();
		RequestParams params = new RequestParams();
		params.put("platform", "Android");
	
		client.get(url, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(! TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						resultCode = 1;
							try {
								JSONObject jsonObject = new JSONObject(result.getData());
								LogUtil.e("data1 : " + jsonObject.toString());
								String jsonString = jsonObject.getString("data");
								Gson gson = new Gson();
								// The TypeToken keeps the generic element type so Gson builds
								// PayType objects rather than maps.
								Type listType = new TypeToken<List<PayType>>(){}.getType();
								payTypes = gson.fromJson(jsonString, listType);
								initPayTypeView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}else if(result.getCode().equals("400002")){
						resultCode = 400002;
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// For an order payment, back opens the order list and finishes, like the title back
			// icon; for a recharge only the default key handling runs.
			if(!recharge){
				Intent intent = new Intent();
				intent.setClass(RechargeCommitActivity.this, MyOrderActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
