/*
 * Shows a pending product order passed in through the launching Intent, runs a payment countdown,
 * and lets the user pay for or cancel the order. onCreate binds the views in initLayout, then
 * initData fills in the order number, the product rows and the address and price fields, then
 * getLastTime asks the server for its time. The countdown length is the order's expire time minus
 * that server time. If no time is left, orderTimeOut hands the order back to the caller marked
 * "25". Pay uses the totalPrice that initAddressData stored, while cancel sends a PUT and then
 * opens MyOrderActivity with the old and new status.
 */
package com.mivivel.android.ui.productorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.widget.LineView;
import com.mivivel.android.ui.widget.Pay;
import com.mivivel.android.ui.widget.Pay.OnPaySuccessListener;
import com.mivivel.android.ui.widget.SingleProductOrderItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the SimpleDateFormat that onCreate builds without an explicit
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class ConfirmOrdersActivity extends BaseActivity implements
		OnClickListener {
	private int SELECT_RECEIVE_ADDRESS = 1;// 我的收货地址
	private int ADD_RECEIVE_ADDRESS = 2;// 新增收货地址
	private LinearLayout see_more;
	private LinearLayout productListsMore;
	private LinearLayout productLists;
	private TextView see_more_text;

	private TitleView titleView;
	private TextView title;
	private TextView content;
	private Button need_submit_idcardImage_btn;
	private TextView receive_name;
	private TextView receive_phone;
	private TextView receive_address;
	private TextView exchange_rate;
	private TextView total_price;
	private TextView total_freight;
	private TextView consumption_tax;
	private TextView estimated_tariff;
	private TextView hand_price;
	private TextView real_pay;
	private TextView confirm_and_pay;
	private TextView cancel;
	private TextView orderTime;
	private TextView unuse;
	/**
	 * Read from the "productOrder" extra in onCreate; initData, the click handlers and
	 * orderTimeOut all dereference it.
	 */
	private ProductOrder productOrder;

	/**
	 * Set by initAddressData during onCreate and later handed to Pay, so a click before initData
	 * would pass null.
	 */
	private String totalPrice;
	private TextView pay_time;
	/**
	 * Formats a remaining duration in milliseconds as a clock time; because HH is hour of day,
	 * durations of 24 hours or more wrap, e.g. 90,000,000 ms (25 h) prints as 01时00分00秒.
	 */
	private SimpleDateFormat formatter;

	private String systemTime;
	private String orderTimeString;

	private LinearLayout time_ll;
	/**
	 * Created only when the server reports time left; it stays null otherwise, which onDestroy
	 * checks.
	 */
	private CountDownTimer countDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_orders_activity);
		// 获取传递的值
		productOrder = (ProductOrder) getIntent().getSerializableExtra(
				"productOrder");
		// initLayout has to run first, because initData and its helpers write into the views it
		// looks up.
		initLayout();
		initData();
		// The countdown row is shown before the server replies; getLastTime hides it again only
		// when parsing the reply throws.
		time_ll.setVisibility(View.VISIBLE);
		pay_time = (TextView) findViewById(R.id.pay_time);
		formatter = new SimpleDateFormat("HH时mm分ss秒");
		// GMT+0 makes the formatter print the raw duration with no zone offset, e.g. 3,725,000 ms
		// becomes 01时02分05秒; it must be set before getLastTime, whose ticks use it.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		getLastTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown writes to this screen's views, so it ends with the screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * 获取服务器最后的时间
	 */
	public void getLastTime() {
		String baseURL = "https://api.store.example/global/version";
		RequestParams params = new RequestParams();

		// The handler's resultCode and msg are filled in onSuccess and read in onFinish, which
		// runs after success or failure.
		client.get(this, baseURL, new RequestParams(),
				new AsyncHttpResponseHandler() {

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
						if (!TextUtils.isEmpty(content)) {
							Result result = Result.parseResult(content);
							// Only code "200" starts the countdown; the other branches only choose
							// what finishToast shows.
							if (result.getCode().equals("200")) {
								time_ll.setVisibility(View.VISIBLE);

								try {
									JSONObject jsonObject = new JSONObject(
											content);
									String systemTime = jsonObject
											.getString("systemTime");
									// Both values are parsed as longs and their difference goes
									// straight to CountDownTimer as milliseconds, e.g. expire
									// 1,000,600,000 minus server 1,000,000,000 gives 600,000, a
									// ten‑minute countdown.
									long system_time = Long.parseLong(systemTime);
									long order_time = Long
											.parseLong(productOrder.getExpireTime());
									 long time = order_time -system_time;
									// A zero or negative difference means the order has already
									// expired, so no timer is made.
									if(time>0) {
										countDownTimer = new CountDownTimer(time, 1000) {

											public void onTick(
													long millisUntilFinished) {
												// Called about once a second with the time left,
												// which is rendered through the GMT+0 formatter.
												String hms = formatter
														.format(millisUntilFinished);
												pay_time.setText(hms);
											}

											public void onFinish() {
												// Reaching zero only resets the label; it does not
												// call orderTimeOut.
												pay_time.setText("00时00分00秒");
											}
										}.start();
									}else {
										orderTimeOut();
									}
									

								} catch (JSONException e) {
									e.printStackTrace();
									// Without both times there is no countdown to show.
									time_ll.setVisibility(View.GONE);
								} catch (Exception e) {
									// Catches the NumberFormatException from parseLong and any
									// other failure while reading the times.
									time_ll.setVisibility(View.GONE);
								}

							} else if (result.getCode().equals("400002")) {
								// The code 400002 is passed on as is for finishToast to handle.
								resultCode = 400002;
							} else {
								msg = result.getMsg();
								// Any other server code becomes resultCode 3, with the server's
								// message for finishToast to show.
								resultCode = 3;
							}
						} else {
							resultCode = -1;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On network failure resultCode keeps its initial -1 for onFinish.
						showPromptToast(getString(R.string.web_fail));

					}

				});
	}

	// 初始化UI
	private void initLayout() {

		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.confirm_order));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		need_submit_idcardImage_btn = (Button) findViewById(R.id.need_submit_idcardImage_btn);
		receive_name = (TextView) findViewById(R.id.receive_name);
		receive_phone = (TextView) findViewById(R.id.receive_phone);
		receive_address = (TextView) findViewById(R.id.receive_address);
		exchange_rate = (TextView) findViewById(R.id.exchange_rate);
		total_price = (TextView) findViewById(R.id.total_price);
		total_freight = (TextView) findViewById(R.id.total_freight);
		consumption_tax = (TextView) findViewById(R.id.consumption_tax);
		estimated_tariff = (TextView) findViewById(R.id.estimated_tariff);
		// Draws the estimated tariff with a line through it.
		estimated_tariff.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		hand_price = (TextView) findViewById(R.id.hand_price);
		real_pay = (TextView) findViewById(R.id.real_pay);
		real_pay.getPaint().setFakeBoldText(true);
		;// 设置文字加粗
		confirm_and_pay = (TextView) findViewById(R.id.confirm_and_pay);
		confirm_and_pay.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		see_more = (LinearLayout) findViewById(R.id.see_more);
		productListsMore = (LinearLayout) findViewById(R.id.productListsMore);
		productLists = (LinearLayout) findViewById(R.id.productLists);
		see_more_text = (TextView) findViewById(R.id.see_more_text);
		orderTime = (TextView) findViewById(R.id.orderTime);
		unuse = (TextView) findViewById(R.id.unuse);
		time_ll = (LinearLayout) findViewById(R.id.time_ll);
	}

	// 动态生成商品列表
	private void makeProductLists() {
		if (productOrder != null) {
			// getProductList() must not be null here, since size() is called on it directly.
			int productListSize = productOrder.getProductList().size();
			if (productListSize > 0) {
				// The expand toggle is needed only when items spill into the hidden second list.
				if (productListSize > 2) {
					see_more.setVisibility(View.VISIBLE);
					see_more.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Drawable seeMoreDrawable;
							// isShown decides the direction: a visible extra list collapses and
							// gets the xia arrow, a hidden one expands and gets the shang arrow.
							if (productListsMore.isShown()) {
								productListsMore.setVisibility(View.GONE);
								seeMoreDrawable = getResources().getDrawable(
										R.drawable.xia);
							} else {
								productListsMore.setVisibility(View.VISIBLE);
								seeMoreDrawable = getResources().getDrawable(
										R.drawable.shang);
							}
							// setCompoundDrawables draws the drawable at the bounds it already
							// has, so they are set to its natural size first.
							seeMoreDrawable.setBounds(0, 0, seeMoreDrawable
									.getMinimumWidth(), seeMoreDrawable
									.getMinimumHeight());
							see_more_text.setCompoundDrawables(null, null,
									seeMoreDrawable, null);
						}
					});
				} else {
					see_more.setVisibility(View.GONE);
				}
				SingleProductOrderItem orderItem = null;
				for (int i = 0; i < productListSize; i++) {
					orderItem = new SingleProductOrderItem(this);
					orderItem.initData(SingleProductOrderItem.DETILS_ITEM, productOrder.getProductList().get(i));
					// The first two items go into the always-visible list and the rest into the
					// collapsible one, each followed by a divider; with 5 items, 2 show and 3 are
					// hidden.
					if(i<2){
						productLists.addView(orderItem);
						productLists.addView(new LineView(this));
					} else {
						productListsMore.addView(orderItem);
						productListsMore.addView(new LineView(this));
					}

				}
			} else {
				see_more.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {

		// Needs productOrder to be non-null; unlike makeProductLists, it does not check.
		title.setText(getString(R.string.order_number)
				+ productOrder.getOrderNo());
		content.setText(getString(R.string.unpay));
		makeProductLists();
		initAddressData();
	}

	/**
	 * 填充收货信息、价格与下单时间
	 */
	private void initAddressData() {
		receive_name.setText(productOrder.getConsignee());
		receive_phone.setText(productOrder.getConsigneePhone());
		receive_address.setText(productOrder.getUserAddress());
		String strPrice = productOrder.getPrice();
		total_price.setText(getString(R.string.RMB) + strPrice);
		String strRate = productOrder.getRate();
		exchange_rate.setText(getString(R.string.exchange_rate) + strRate);
		String strWeight = productOrder.getWeight();
		// The weight is written into the view named consumption_tax, followed by "kg".
		consumption_tax.setText(strWeight + "kg");
		String strTariff = productOrder.getTariff();
		estimated_tariff.setText(getString(R.string.RMB) + strTariff);
		String strExpressFee = productOrder.getExpressFee();
		total_freight.setText(getString(R.string.RMB) + strExpressFee);
		totalPrice = productOrder.getTotalPrice();

		// The total price appears twice, as the order amount and as the amount to pay.
		hand_price.setText(getString(R.string.RMB) + totalPrice);
		real_pay.setText(getString(R.string.RMB) + totalPrice);

		orderTimeString = productOrder.getCreateTime();

		// Appending "00000" and keeping the first 10 characters pads a short value with zeros and
		// cuts a long one to exactly 10 characters, e.g. "12345678" becomes "1234567800".
		orderTime.setText(StringUtils.getStrDataTime((orderTimeString
				+ "00000").substring(0, 10)));
		// With no coupon name, the default "unuse" text is shown instead.
		if (TextUtils.isEmpty(productOrder.getCouponName())) {
			unuse.setText(getString(R.string.unuse));

		} else {
			unuse.setText(productOrder.getCouponName());
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm_and_pay:
			Pay pay = new Pay(this, productOrder.getOrderNo(), totalPrice,
					new OnPaySuccessListener() {

						@Override
						public void success() {
							// For any pay type other than THREE_PAY, MyOrderActivity is opened
							// with the order moving to status "22"; the screen closes either way.
							if (Pay.PAY_TYPE != Pay.THREE_PAY) {
								Intent intent = new Intent();
								intent.setClass(ConfirmOrdersActivity.this,
										MyOrderActivity.class);
								if (productOrder!=null) {
									
									intent.putExtra("orderNo", productOrder.getOrderNo());
									intent.putExtra("oldStatus", productOrder.getStatus());
									intent.putExtra("newStatus", "22");
								}
								startActivity(intent);
							}
							finish();
						}

						@Override
						public void fail() {
							// A failed payment also closes this screen, with no result set.
							finish();

						}
					});
			// Pay is configured and told the pay type before pay() starts the payment.
			pay.setFromMyOrder(true); //在待支付订单中过来的支付
			pay.getPayType();
			pay.pay();
			break;
		case R.id.cancel:
			// 取消订单
			sureOrCancel(getString(R.string.are_you_sure_cancel),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelOrderTask(productOrder.getOrderNo());

						}
					});
			break;
		default:
			break;
		}

	}

	/**
	 * 订单超时
	 */
	public void orderTimeOut() {
		Toast.makeText(this, getString(R.string.order_alreay_time),
				Toast.LENGTH_LONG).show();
		Intent i = new Intent();
		i.putExtra("result", "ok");
		i.putExtra("productOrder", productOrder);
		// The returned order is marked "25", the same status a successful cancel reports, and the
		// result is RESULT_OK.
		productOrder.setStatus("25");
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * 取消订单请求
	 * 
	 * @param orderNO
	 */
	public void cancelOrderTask(final String orderNO) {

		// The access token saved in PreferenceSetting is added to the cancel URL as a query
		// parameter.
		String httpUrl = BuildConfig.cancelOrder(orderNO) + "?accessToken="
				+ PreferenceSetting.getStringData("access_token");
		RequestParams params = new RequestParams();
		client.put(this, httpUrl, params, new AsyncHttpResponseHandler() {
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
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						// resultCode 1 lets finishToast in onFinish report success.
						resultCode = 1;
						Toast.makeText(ConfirmOrdersActivity.this, "ok",
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent();
						intent.setClass(ConfirmOrdersActivity.this,
								MyOrderActivity.class);
						if (productOrder!=null) {
							intent.putExtra("orderNo", productOrder.getOrderNo());
							intent.putExtra("oldStatus", productOrder.getStatus());
							// MyOrderActivity gets the old and new status so it can update this
							// order's entry.
							intent.putExtra("newStatus", "25");
						}
						startActivity(intent);
						finish();
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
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
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

}
