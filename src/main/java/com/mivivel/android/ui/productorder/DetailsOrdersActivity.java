/*
 * Shows the details of one order passed in through the "productOrder" intent extra: a header, the
 * ordered products, buyer information, a status-dependent bottom action and logistics fetched from
 * the server. onCreate binds the views first, then builds the screen and requests logistics, but
 * only when the extra is present. The status string decides both the status text and which bottom
 * button, if any, is added; status "24" also gives each unrated product an evaluate button.
 * Comment results come back through onActivityResult, which marks the product, records its index
 * and rebuilds the lists, and onBackPressed hands those indexes back to the caller. Each network
 * handler records a result code and message and passes them to finishToast in onFinish.
 */
package com.mivivel.android.ui.productorder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.RecoderLog;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.CommentActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.ProductDetailsActivity;
import com.mivivel.android.ui.ShoppingCartActivity;
import com.mivivel.android.ui.widget.BottomConfirmView;
import com.mivivel.android.ui.widget.LineView;
import com.mivivel.android.ui.widget.LogisticsInformationItem;
import com.mivivel.android.ui.widget.SingleProductOrderItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.TwoLineItem;
import com.mivivel.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsOrdersActivity extends BaseActivity
{

	// 订单基本信息
	private TextView title, content, payMoney, checkInfo, see_more_text;
	// 订单商品信息
	private LinearLayout see_more,
	// 订单详情表格
			productLists, productListsMore;
	// 物流信息
	private LinearLayout package_tracking;

	/**
	 * Container for the buyer rows; makeBuyerInfo clears and refills it on every build.
	 */
	private LinearLayout information;

	private LinearLayout contactUS;

	private TextView contactUsBTN;

	private ScrollView scrollview;

	private LinearLayout bottomLayout;

	/**
	 * Read from the intent in onCreate, changed in place when a comment is submitted, and sent
	 * back to the caller by onBackPressed.
	 */
	private ProductOrder productOrder;

	/**
	 * Null until getLogistics parses a successful response; makeLogisticsInformation reads it.
	 */
	private ArrayList<RecoderLog> recoderLogs;

	/**
	 * Request code used to start CommentActivity and matched again in onActivityResult.
	 */
	private int comment_request_code = 12;

	/**
	 * Indexes into the order's product list of products commented on while this screen was open; a
	 * non-empty list is what makes onBackPressed return a result.
	 */
	private ArrayList<Integer> commentChangeList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.orderporductdetils);
		// When the extra is missing this stays null and onCreate skips building the order views
		// and the logistics request.
		productOrder = (ProductOrder) getIntent().getSerializableExtra("productOrder");
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.order_detail));
		titleView.left_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DetailsOrdersActivity.this.onBackPressed();
			}
		});
		// Must run before dispatchView, because buildPublicView and dispatchView write into the
		// views bound here.
		initLayout();
		if (productOrder != null)
		{
			dispatchView();
			getLogistics();
		}
	}

	@Override
	public void onBackPressed()
	{
		// With no comments submitted the activity finishes without calling setResult, so the
		// caller gets Android's default RESULT_CANCELED.
		int size = commentChangeList.size();
		if (size > 0)
		{
			Intent i = new Intent();
			i.putExtra("result", "ok");
			i.putExtra("productOrder", productOrder);
			i.putExtra("commentChangeList", commentChangeList);
			setResult(RESULT_OK, i);
			finish();
		} else
		{
			finish();
		}
	}

	public void initLayout()
	{
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		payMoney = (TextView) findViewById(R.id.payMoney);
		checkInfo = (TextView) findViewById(R.id.checkInfo);
		see_more_text = (TextView) findViewById(R.id.see_more_text);
		see_more = (LinearLayout) findViewById(R.id.see_more);
		productLists = (LinearLayout) findViewById(R.id.productLists);
		productListsMore = (LinearLayout) findViewById(R.id.productListsMore);
		package_tracking = (LinearLayout) findViewById(R.id.package_tracking);
		information = (LinearLayout) findViewById(R.id.information);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		contactUS = (LinearLayout) findViewById(R.id.contactUS);
		contactUsBTN = (TextView) findViewById(R.id.contactUsBTN);
		contactUsBTN.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// ACTION_CALL starts the call directly instead of opening the dialer, which
				// Android allows only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.HOT_PHONE_NUMBER)));
				startActivity(intent);
			}
		});
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		checkInfo.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(DetailsOrdersActivity.this, OrderBillsActivity.class);
				// The bills screen receives the whole order object, not just its number.
				intent.putExtra("productOrder", productOrder);
				startActivity(intent);
			}
		});
	}

	public void dispatchView()
	{
		buildPublicView();
		// Statuses are compared as strings with equals, so a null status throws here before any
		// view is changed.
		String status = productOrder.getStatus();
		// 清空底部浮动布局
		bottomLayout.removeAllViews();
		// 未付款
		if (status.equals("20"))
		{
			content.setText(getString(R.string.unpay));
		} else if (status.equals("22") || status.equals("28"))
		{ // 待发货
			content.setText(getString(R.string.unsend));
		} else if (status.equals("21"))
		{
			content.setText(getString(R.string.Payment));
		} else if (status.equals("23"))
		{ // 待收货
			content.setText(getString(R.string.unreceive));
			// initData returns the view itself, so it can be built and configured in one chain;
			// its text view is the click target.
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.To_receive_the_goods));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					confirmReceiptTask(productOrder.getOrderNo());
				}
			});
			bottomLayout.addView(bcv);

		} else if (status.equals("24"))
		{ // 代评价
			content.setText(getString(R.string.unevaluate));

			// Buy again sends the whole product list of this order, not one product, to the cart
			// request.
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.buyAgain));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addShoppingCarTask(productOrder.getProductList());
				}
			});
			bottomLayout.addView(bcv);
		} else if (status.equals("30"))
		{ // 交易完成
			content.setText(getString(R.string.Tcompletion_transaction));
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.buyAgain));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addShoppingCarTask(productOrder.getProductList());
				}
			});
			bottomLayout.addView(bcv);
		} else if (status.equals("25"))
		{ // 关闭
			content.setText(getString(R.string.close_trading));
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.buyAgain));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addShoppingCarTask(productOrder.getProductList());
				}
			});
			bottomLayout.addView(bcv);
		} else if (status.equals("27"))
		{ // 退货完成
			content.setText(getString(R.string.Return_goods));
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.buyAgain));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addShoppingCarTask(productOrder.getProductList());
				}
			});
			bottomLayout.addView(bcv);
		} else if (status.equals("26"))
		{
			content.setText(getString(R.string.Refund));
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.buyAgain));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addShoppingCarTask(productOrder.getProductList());
				}
			});
			bottomLayout.addView(bcv);
		} else if (status.equals("31"))
		{// 退货中
			content.setText(getString(R.string.Refunding));
			BottomConfirmView bcv = new BottomConfirmView(this).initData(getString(R.string.buyAgain));
			bcv.text.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addShoppingCarTask(productOrder.getProductList());
				}
			});

			bottomLayout.addView(bcv);
		} else if (status.equals("33"))
		{
			content.setText(getString(R.string.paying));
		} else
		{
			// An unknown status is only logged; the status text keeps its layout default and no
			// bottom button is added.
			Log.e("productOrder.getOrderNo()", "others "
					+ productOrder.getStatus());
		}
	}

	/**
	 * Posts the products as JSON under "productsInfo"; code "200" sets resultCode 1, shows a
	 * toast, opens the cart and refreshes the cart count, "400002" is passed on as is, any other
	 * code sets 3 with the server message, and an empty body sets -1.
	 */
	public void addShoppingCarTask(final List<Product> shoppingCars)
	{
		String baseURL = "https://api.shop.example/api/user/shoppingCarts";
		RequestParams params = new RequestParams();
		params.put("productsInfo", LoginActivity.initJsonFromProduct(shoppingCars));
		client.post(baseURL, params, new AsyncHttpResponseHandler()
		{
			// Starts at -1 so a response that never reaches the success branch still reports -1
			// with an empty message to finishToast.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart()
			{
				super.onStart();
				showProgress();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(final String content)
			{
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content))
				{
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200"))
					{
						resultCode = 1;
						Toast.makeText(DetailsOrdersActivity.this, R.string.join_shoppingcar_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(DetailsOrdersActivity.this, ShoppingCartActivity.class);
						startActivity(intent);

						// Runs after the cart screen has been started, so the cart count is
						// refreshed in the background.
						getShoppingCarCount();
					} else if (result.getCode().equals("400002"))
					{
						resultCode = 400002;
					} else
					{
						msg = result.getMsg();
						resultCode = 3;
					}
				} else
				{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// A transport failure hides the progress dialog and shows the generic
				// network-failure prompt.
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

	/**
	 * Fetches the cart total without showing a progress dialog and stores the "data" field of the
	 * response data into shoppingCarCount.
	 */
	private void getShoppingCarCount()
	{
		String baseURL = "https://api.shop.example/api/user/shoppingCarts/total";
		RequestParams params = new RequestParams();
		client.get(baseURL, params, new AsyncHttpResponseHandler()
		{
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content))
				{
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200"))
					{
						resultCode = 1;
						String resultData = result.getData();
						JSONObject jsonObject;
						try
						{
							// result.getData() is itself a JSON object whose "data" field holds
							// the count; if it fails to parse, resultCode stays 1 and
							// shoppingCarCount is left unchanged.
							jsonObject = new JSONObject(resultData);
							String jsonString = jsonObject.getString("data");
							shoppingCarCount = jsonString;
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002"))
					{
						String token = PreferenceSetting.getStringData("access_token");
						// The 400002 code is only passed to finishToast when an access token is
						// stored, so without a token resultCode stays -1.
						if (StringUtils.isNotNullOrEmpty(token))
						{
							resultCode = 400002;
						}
					} else if (result.getCode().equals("json_error"))
					{
						// A "json_error" code from Result.parseResult is mapped to resultCode 2.
						resultCode = 2;
					} else
					{
						msg = result.getMsg();
						resultCode = 3;
					}
				} else
				{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
			}
		});
	}

	public void buildPublicView()
	{
		// Order number and total are written as the label string followed by the value, e.g. the
		// RMB label, a space, then the total price.
		title.setText(getString(R.string.order_number) + productOrder.getOrderNo());
		payMoney.setText(getString(R.string.RMB) + " " + productOrder.getTotalPrice());
		// 构建产品列表
		makeProductLists();
		// 构建买家信息
		makeBuyerInfo();
	}

	/**
	 * Adds rows without clearing first, so any caller rebuilding the screen must empty
	 * productLists and productListsMore beforehand, as onActivityResult does. With 5 products,
	 * indexes 0 and 1 go into productLists, 2 to 4 into productListsMore, and the see-more toggle
	 * is shown; with 2 products the toggle is hidden.
	 */
	private void makeProductLists()
	{
		if (productOrder != null)
		{
			int productSize = productOrder.getProductList().size();
			if (productSize > 0)
			{
				if (productSize > 2)
				{
					see_more.setVisibility(View.VISIBLE);
					// Each click flips productListsMore between visible and gone and swaps the
					// arrow icon, xia when collapsed and shang when expanded.
					see_more.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Drawable drawable;
							// isShown is true only if the view and all its ancestors are visible,
							// not just the view itself.
							if (productListsMore.isShown())
							{
								productListsMore.setVisibility(View.GONE);
								drawable = getResources().getDrawable(R.drawable.xia);
							} else
							{
								productListsMore.setVisibility(View.VISIBLE);
								drawable = getResources().getDrawable(R.drawable.shang);
							}
							// setCompoundDrawables draws nothing useful unless the drawable has
							// bounds, so they are set to its minimum size first.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							see_more_text.setCompoundDrawables(null, null, drawable, null);
						}
					});
				} else
				{
					see_more.setVisibility(View.GONE);
				}
				for (int i = 0; i < productSize; i++)
				{

					SingleProductOrderItem orderItem = new SingleProductOrderItem(this);
					orderItem.initData(SingleProductOrderItem.DETILS_ITEM, productOrder.getProductList().get(i), true, false);

					// Copied into a final local so the click listener opens the details of this
					// row's product.
					final Product product = productOrder.getProductList().get(i);
					orderItem.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View view)
						{

							Intent intent = new Intent();

							intent.setClass(DetailsOrdersActivity.this, ProductDetailsActivity.class);
							intent.putExtra("productId", product.getProductId());
							startActivity(intent);

						}
					});
					// Evaluate buttons appear only for orders in status "24"; other statuses leave
					// the row's operation area as the item sets it up.
					if (productOrder.getStatus().equals("24"))
					{
						orderItem.operaLL.setVisibility(View.VISIBLE);
						// Boolean.parseBoolean is true only for "true" in any letter case; null or
						// any other value counts as not yet commented, so the evaluate button is
						// shown.
						if (Boolean.parseBoolean(productOrder.getProductList().get(i).getCommented()))
						{
							orderItem.getOrderButton2().setText(getString(R.string.already_evaluate));
							orderItem.getOrderButton2().setTextColor(getResources().getColor(R.color.grey));
							orderItem.getOrderButton2().setBackgroundColor(getResources().getColor(R.color.white));
						} else
						{
							orderItem.getOrderButton2().setText(getString(R.string.evaluate));
							// Rows already commented get a grey, non-clickable label, while
							// uncommented rows get a styled button with a listener.
							orderItem.getOrderButton2().setBackgroundResource(R.drawable.button_selector);
							orderItem.getOrderButton2().setTextColor(getResources().getColor(R.color.white));
							// The row index is captured so CommentActivity gets it as "id" and
							// returns it in onActivityResult.
							final int x = i;
							orderItem.getOrderButton2().setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent();
									intent.setClass(DetailsOrdersActivity.this, CommentActivity.class);
									intent.putExtra("productOrder", productOrder);
									intent.putExtra("id", x);
									startActivityForResult(intent, comment_request_code);
								}
							});
						}
						orderItem.getOrderButton2().setVisibility(View.VISIBLE);
					}
					// Rows and their divider lines go into the always-visible list for the first
					// two products and into the collapsible list for the rest, matching the
					// more-than-two check above.
					if (i < 2)
					{
						productLists.addView(orderItem);
						productLists.addView(new LineView(this));
					} else
					{
						productListsMore.addView(orderItem);
						productListsMore.addView(new LineView(this));
					}
				}
			} else
			{
				see_more.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the whole tracking panel with one item built from the step and recoderLogs, so it
	 * must only run after recoderLogs is assigned.
	 */
	private void makeLogisticsInformation(int step, String title)
	{
		package_tracking.removeAllViews();
		View logisticsItem = new LogisticsInformationItem(this).initData(step, recoderLogs).setPackageNo(title);
		package_tracking.addView(logisticsItem);
	}

	private void makeBuyerInfo()
	{
		information.removeAllViews();
		information.addView(new TwoLineItem(this).initData(getString(R.string.receive_address_maohao), productOrder.getUserAddress()));
		information.addView(new TwoLineItem(this).initData(getString(R.string.consignee_text), productOrder.getConsignee() + "  " + productOrder.getConsigneePhone()));
		// Padding with six zeros keeps substring(0, 10) from throwing on short values; "12345"
		// becomes "1234500000", and a 13-digit value keeps only its first 10 digits.
		information.addView(new TwoLineItem(this).initData(getString(R.string.order_time), StringUtils.getStrDataTime((productOrder.getCreateTime() + "000000").substring(0, 10))));
		information.addView(new TwoLineItem(this).initData(getString(R.string.pay_type), productOrder.getPayType()));
		information.addView(new TwoLineItem(this).initData(getString(R.string.deliveryType), productOrder.getDeliveryType()));
	}

	/**
	 * Requests logistics for this order number; on "200" the "data" object must hold "list",
	 * "packageNo" and "step", and a missing or malformed key sets resultCode 2 instead of building
	 * the panel.
	 */
	public void getLogistics()
	{

		String baseURL = "https://api.shop.example/api/user/logistics/shop";
		RequestParams params = new RequestParams();
		params.put("orderNo", productOrder.getOrderNo());

		client.get(baseURL, params, new AsyncHttpResponseHandler()
		{
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart()
			{
				super.onStart();
				showProgress();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				dismissProgress();

				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(final String content)
			{
				super.onSuccess(content);

				if (!TextUtils.isEmpty(content))
				{
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200"))
					{
						try
						{
							JSONObject jsonObject = new JSONObject(result.getData());
							JSONObject logistics = jsonObject.getJSONObject("data");

							String orderString = (logistics.getJSONArray("list")).toString();
							String packageNo = logistics.getString("packageNo");
							int step = logistics.getInt("step");

							Gson gson = new Gson();
							Type listType = new TypeToken<List<RecoderLog>>()
							{
							}.getType();
							// Gson turns the serialized "list" array into RecoderLog objects,
							// using the TypeToken to keep the generic list type.
							recoderLogs = gson.fromJson(orderString, listType);
							// The tracking number is appended to the panel title only when
							// packageNo is non-empty.
							if (!TextUtils.isEmpty(packageNo))
								makeLogisticsInformation(step, getString(R.string.package_tracking) + " : " + getString(R.string.tracking_no) + " " + packageNo);
							else
								makeLogisticsInformation(step, getString(R.string.package_tracking));
							resultCode = 1;
						} catch (JSONException e)
						{
							resultCode = 2;

							e.printStackTrace();
						}

					} else if (result.getCode().equals("400002"))
					{
						resultCode = 400002;
					} else
					{
						msg = result.getMsg();
						resultCode = 3;
					}
				} else
				{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}

		});
	}

	/** 订单：确认收货 */
	private void confirmReceiptTask(String orderNO)
	{
		// The order number is placed in the path by BuildConfig, and the stored access token is
		// appended as a query parameter.
		String url = BuildConfig.getConfirmreceiptUrl(orderNO) + "?accessToken=" + PreferenceSetting.getStringData("access_token");
		client.put(this, url, new RequestParams(), new AsyncHttpResponseHandler()
		{
			private int resultCode = -1;

			private String msg = "";

			@Override
			public void onStart()
			{
				super.onStart();
				showProgress();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content))
				{
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200"))
					{
						// On success this opens the order list with the old status and the new
						// status "24", then finishes, so onBackPressed does not run and no comment
						// indexes are returned.
						resultCode = 1;
						Intent intent = new Intent();
						intent.setClass(DetailsOrdersActivity.this, MyOrderActivity.class);
						if (productOrder != null)
						{
							intent.putExtra("orderNo", productOrder.getOrderNo());
							intent.putExtra("oldStatus", productOrder.getStatus()); // 23 待收货
							intent.putExtra("newStatus", "24"); // 24代评价
						}
						startActivity(intent);
						DetailsOrdersActivity.this.finish();
					} else if (result.getCode().equals("400002"))
					{
						resultCode = 400002;
					} else
					{
						resultCode = 3;
						msg = result.getMsg();
					}
				} else
				{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK from the comment request is handled; any other result leaves the screen
		// unchanged.
		switch (resultCode)
		{
		case RESULT_OK:
		{
			if (requestCode == comment_request_code)
			{
				// Expects CommentActivity to return data whose "result" extra is "ok"; missing
				// data or a missing extra is not checked here.
				if (data.getStringExtra("result").equals("ok"))
				{
					int id = data.getIntExtra("id", -1);
					if (id != -1)
					{
						// Marking the product "true" makes the rebuild below show the
						// already-evaluated label instead of the evaluate button for that row.
						productOrder.getProductList().get(id).setCommented("true");
						commentChangeList.add(id);
					}
					// Both lists are emptied first because makeProductLists only appends; without
					// this every product row would appear twice.
					productLists.removeAllViews();
					productListsMore.removeAllViews();
					buildPublicView();
				}
			}
			break;
		}

		default:
			break;
		}
	}
}
