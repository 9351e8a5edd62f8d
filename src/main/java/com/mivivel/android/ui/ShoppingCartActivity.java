/*
 * Shows the shopping cart as a column of CartItem views and keeps the RMB total, weight and tax
 * footer in step with which items are selected. When an access token is stored, the cart is loaded
 * from the server; otherwise it is read locally through Utils.get. The title's right button
 * switches between a buy mode and an edit mode, and its text is what every mode check in this
 * class reads. itemList holds one CartItem per entry of shoppingCars in the same order, so every
 * removal is made on both lists to keep indexes aligned. Count edits, deletes and moves to the
 * collection change the views first, then go to the server, or are written back through Utils.put
 * when logged out.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.CartItem;
import com.mivivel.android.ui.widget.SCGuideMaskView;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.Const;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each user action ends in freshTotalPrice or toggleSelectAll, so the footer and both select-all
 * icons are always recomputed from itemList rather than patched.
 */
public class ShoppingCartActivity extends BaseActivity implements OnClickListener {

	/**
	 * Only one of these two footers is visible at a time: the buy footer in buy mode and the edit
	 * footer after the right title button reads COMMIT.
	 */
	private RelativeLayout buy_bottom_layout, edit_bottom_layout;

	/**
	 * buy_select_all belongs to the buy footer and select_all to the edit footer; both toggles
	 * copy their flag into the other so the two icons never disagree.
	 */
	private ImageView buy_select_all, select_all;

	/** 全选或全不选的标记,默认全不选 */
	private boolean isBuyAll = false, isSelectAll;

	/** 结算 */
	private TextView total_amount, clear_buy;

	/** 删除 */
	private TextView delete;

	/** 移到收藏夹 */
	private TextView move_to_collect;

	private TitleView title_view;

	private float lineCount = 3;

	/** 商品List */
	private List<CartItem> itemList = new ArrayList<CartItem>();

	/**
	 * Request code passed to LoginActivity; onActivityResult reloads the cart only for this code.
	 */
	private int LOGIN = 1;

	private TextView total_weight, total_taxi;

	/**
	 * Cart entries as parsed from the server or local storage; index i here matches itemList index
	 * i.
	 */
	private List<ShoppingCar> shoppingCars;

	/**
	 * list collects the items whose count changed in the last commit; selectList is a snapshot of
	 * edit-selected entries, taken before editing or login and used to restore the selection after
	 * a reload.
	 */
	private ArrayList<ShoppingCar> list,selectList;

	private LinearLayout noShoppingCarLayout, shoppingCartProducts;

	/**
	 * Holds the most recent long-press dialog so its buttons can dismiss it.
	 */
	private Dialog dialog;

	private RelativeLayout guideLayout;

	private SCGuideMaskView guideMaskView;

	private Button go_shopping;

	private TextView sc_guansui_tips;
	

	/**
	 * Not logged in with an empty local cart shows the empty view and hides the edit button and
	 * the tax guide.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_activity);
		Const.activityList.add(this);
		initLayout();
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting
				.getStringData("access_token"))) {// 登录状态下购物车数据来自服务器端
			// The empty view is shown early from the stored count; the server fetch below hides it
			// again if items come back.
			if (shoppingCarCount.equals("0")) {
				noShoppingCarLayout.setVisibility(View.VISIBLE);
				title_view.right_layout.setVisibility(View.GONE);
			}
			getShoppingCarTask(true);
		} else {// 未登录状态购物车数据来自本地
			shoppingCars = Utils.get();
			if (shoppingCars != null && shoppingCars.size() > 0) {
				initShoppingCartProducts();
				// toggleSelectAll flips isBuyAll, so setting it to false first makes the call
				// select every item on a fresh load.
				isBuyAll = false;
				toggleSelectAll();
			} else {
				noShoppingCarLayout.setVisibility(View.VISIBLE);
				title_view.right_layout.setVisibility(View.GONE);
				guideLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds all views and listeners; onCreate calls it before any cart data is loaded, so these
	 * fields are set by the time a load arrives.
	 */
	private void initLayout() {
		title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setTitle(getString(R.string.shopping_car));

		title_view.left_icon.setImageResource(R.drawable.back);
		title_view.left_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		title_view.setRightText(getString(R.string.edit));

		title_view.right_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.edit));

		title_view.right_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The button's current label decides the direction: edit enters edit mode, and any
				// other label commits the edits and returns to buy mode.
				if (getString(R.string.edit).equals(
						title_view.right_text.getText().toString())) {
					title_view.setRightText(getString(R.string.COMMIT));
					title_view.right_icon.setVisibility(View.GONE);
					buy_bottom_layout.setVisibility(View.GONE);
					edit_bottom_layout.setVisibility(View.VISIBLE);
					// Called after the footers are swapped, so editShoppingCar sees the edit
					// footer already showing.
					editShoppingCar();
				} else {
					title_view.setRightText(getString(R.string.edit));
					title_view.right_icon.setVisibility(View.VISIBLE);
					buy_bottom_layout.setVisibility(View.VISIBLE);
					edit_bottom_layout.setVisibility(View.GONE);
					// Runs after the label is set back to edit, so freshTotalPrice inside the
					// commit treats unselected off-sale items as in buy mode.
					commitShoppingCar();
				}
			}
		});

		noShoppingCarLayout = (LinearLayout) findViewById(R.id.noShoppingCarLayout);
		
		go_shopping = (Button) findViewById(R.id.go_shopping);
		go_shopping.setOnClickListener(this);

		total_weight = (TextView) findViewById(R.id.total_weight);
		total_taxi = (TextView) findViewById(R.id.total_taxi);

		buy_bottom_layout = (RelativeLayout) findViewById(R.id.buy_bottom_layout);
		buy_bottom_layout.setOnClickListener(this);

		edit_bottom_layout = (RelativeLayout) findViewById(R.id.edit_bottom_layout);
		edit_bottom_layout.setOnClickListener(this);

		buy_select_all = (ImageView) findViewById(R.id.buy_select_all);
		buy_select_all.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				toggleSelectAll();
			}
		});

		select_all = (ImageView) findViewById(R.id.select_all);
		// Edit-mode select-all selects every item, including off-sale ones, so they can be deleted
		// or moved, but only on-sale items with an RMB price enter the total; weight and tax are
		// not recomputed here.
		select_all.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				isSelectAll = !isSelectAll;
				if (isSelectAll) {
					select_all.setImageDrawable(getResources().getDrawable(
							R.drawable.radio_selected));
				} else {
					select_all.setImageDrawable(getResources().getDrawable(
							R.drawable.white_quan));
				}
				isBuyAll = isSelectAll;
				if (isBuyAll) {
					buy_select_all.setImageDrawable(getResources().getDrawable(
							R.drawable.radio_selected));
				} else {
					buy_select_all.setImageDrawable(getResources().getDrawable(
							R.drawable.white_quan));
				}
				// Example: items priced 12.50 x 2 and 3 x 1 give 25.00 + 3 = 28.00, shown after
				// the RMB prefix.
				BigDecimal bigDecimal = new BigDecimal(0);
				for (int i = 0; i < itemList.size(); i++) {
					itemList.get(i).setEditSelect(isSelectAll);
					itemList.get(i).setCheckBox(isSelectAll);
					if (("1".equals(itemList.get(i).getShoppingCar().getStatus()) && !itemList
							.get(i).getShoppingCar().isSoldOut())
							&& StringUtils.isNotNullOrEmpty(itemList.get(i)
									.getPrice_rmb())) {
						BigDecimal price = new BigDecimal(itemList.get(i)
								.getPrice_rmb());
						BigDecimal count = new BigDecimal(itemList.get(i)
								.getCurrentCount());
						bigDecimal = bigDecimal.add(price.multiply(count));
					}
				}
				// When deselecting, the sum is still computed but the displayed total is forced to
				// zero.
				if (isBuyAll) {
					total_amount.setText(getString(R.string.RMB)
							+ bigDecimal.toString());
				} else {
					total_amount.setText(getString(R.string.RMB) + "0");
				}
			}
		});

		total_amount = (TextView) findViewById(R.id.total_amount);

		clear_buy = (TextView) findViewById(R.id.clear_buy);
		clear_buy.setOnClickListener(this);

		move_to_collect = (TextView) findViewById(R.id.move_to_collect);
		move_to_collect.setOnClickListener(this);

		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		shoppingCartProducts = (LinearLayout) findViewById(R.id.shoppingCartProducts);

		guideLayout = (RelativeLayout) findViewById(R.id.guideLayout);
		guideLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guideLayout.setVisibility(View.GONE);
			}
		});
		guideMaskView = (SCGuideMaskView) findViewById(R.id.guideMaskView);
		
		sc_guansui_tips=(TextView)findViewById(R.id.sc_guansui_tips);
		String tips= getString(R.string.sc_guansui_tips);
		SpannableString ss = new SpannableString(tips);
		// Characters 10 to 15 of the tip (end index 16 is exclusive) get the highlight colour and
		// a 19dp size; the string resource must have at least 16 characters or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.product_detail_price_background)), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(Utils.dipToPixels(this, 19f)), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sc_guansui_tips.setText(ss);
	}

	/**
	 * Writes the footer weight and tax strings and, the first time the tax goes above 50, shows
	 * the guide overlay; taxi must be a parsable number, since it is parsed again below.
	 */
	public void setTotalWeightAndTaxi(String weight, String taxi) {
		if (StringUtils.isNotNullOrEmpty(taxi)) {
			// The guansui_tips preference makes the guide appear only once: after it is saved,
			// every later call with tax above 50 just keeps the overlay hidden.
			if (Float.parseFloat(taxi) > 50) {// 关税限制提示
				if (StringUtils.isNotNullOrEmpty(PreferenceSetting
						.getStringData("guansui_tips"))) {
					guideLayout.setVisibility(View.GONE);
				} else {
					// The mask line length grows with the digits in the tax text, e.g. "52.5" has
					// length 4, giving (4 + 6) * 14 = 140.
					guideMaskView.setLine((taxi.length() + 6) * 14);
					PreferenceSetting.saveStringData("guansui_tips", "1");
					guideLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		total_weight.setText(getString(R.string.total_weight2) + weight + "kg");
		total_taxi.setText(taxi);
		// setFlags replaces every paint flag, so a tax above 50 clears the strike-through and one
		// of 50 or less draws it.
		if (Float.parseFloat(taxi) > 50) {
			total_taxi.getPaint().setFlags(0);
		} else {
			total_taxi.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 关税减免线
		}
	}

	/**
	 * Flips the buy-mode select-all flag, mirrors it into the edit-mode flag and both icons, and
	 * selects or clears every item to match. Callers that need a fixed result set isBuyAll to the
	 * opposite value first: false to select all, true to clear all.
	 */
	public void toggleSelectAll() {
		isBuyAll = !isBuyAll;
		if (isBuyAll) {
			buy_select_all.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_selected));
		} else {
			buy_select_all.setImageDrawable(getResources().getDrawable(
					R.drawable.white_quan));
		}
		isSelectAll = isBuyAll;
		if (isSelectAll) {
			select_all.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_selected));
		} else {
			select_all.setImageDrawable(getResources().getDrawable(
					R.drawable.white_quan));
		}
		BigDecimal bigDecimal = new BigDecimal(0), weight = new BigDecimal(0), taxi = new BigDecimal(
				0);
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).setEditSelect(isBuyAll);
			itemList.get(i).setCheckBox(isBuyAll);
			// Items not on sale (status other than "1" or sold out) or without an RMB price are
			// never left selected here and add nothing to the totals.
			if (("1".equals(itemList.get(i).getShoppingCar().getStatus()) && !itemList
					.get(i).getShoppingCar().isSoldOut())
					&& StringUtils.isNotNullOrEmpty(itemList.get(i)
							.getPrice_rmb())) {
				BigDecimal price = new BigDecimal(itemList.get(i).getPrice_rmb());
				BigDecimal count = new BigDecimal(itemList.get(i).getCurrentCount());
				bigDecimal = bigDecimal.add(price.multiply(count));
				// Per-item tax and weight are read from the CartItem as numeric strings; a
				// non-numeric value makes the BigDecimal constructor throw.
				BigDecimal pre_total_taxi = new BigDecimal(itemList.get(i)
						.getTotal_taxi());
				BigDecimal pre_total_weight = new BigDecimal(itemList.get(i)
						.getTotal_weight());
				weight = weight.add(pre_total_weight);
				taxi = taxi.add(pre_total_taxi);
			} else {
				itemList.get(i).setEditSelect(false);
				itemList.get(i).setCheckBox(false);
			}
		}
		// When clearing, the loop still runs to untick every item, but the footer is reset to zero
		// rather than using the sums.
		if (isBuyAll) {
			total_amount.setText(getString(R.string.RMB) + bigDecimal.toString());
			setTotalWeightAndTaxi(weight.toString(), taxi.toString());
		} else {
			total_amount.setText(getString(R.string.RMB) + "0");
			setTotalWeightAndTaxi("0", "0");
		}
	}

	/**
	 * Re-selects items that match the selectList snapshot by the pair productId and standardId,
	 * since a reload creates new ShoppingCar objects. Each match also recomputes the footer, so
	 * the totals are right after the last match; it needs selectList to be non-null.
	 */
	public void updateSCList() {
		for (int i = 0; i < selectList.size(); i++) {
			for (int j = 0; j < itemList.size(); j++) {
				if (selectList.get(i).getProductId()
						.equals(itemList.get(j).getShoppingCar().getProductId())
						&& selectList.get(i).getStandardId()
								.equals(itemList.get(j).getShoppingCar()
										.getStandardId())) {
					itemList.get(j).setEditSelect(true);
					itemList.get(j).setCheckBox(true);
					freshTotalPrice();
					break;
				}
			}
		}
	}

	/**
	 * Fetches the cart from the server and rebuilds the list; isShow only controls whether a
	 * progress view appears when the request starts.
	 */
	public void getShoppingCarTask(final boolean isShow) {
		String baseURL = "https://api.shop.example/api/user/shoppingCarts/40";
		RequestParams params = new RequestParams();
		client.get(baseURL, params, new AsyncHttpResponseHandler() {

			// Every response path sets resultCode and msg, and onFinish passes them to
			// finishToast: 1 for code 200, 400002 for that server code, 3 with the server message
			// for any other code, and -1 for an empty body.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				if (isShow) {
					showProgress();
				}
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
						resultCode = 1;
						JSONObject jsonObject = null;
						try {
							// The response's data string is a JSON object whose own data field
							// holds the cart array, decoded as a list of ShoppingCar through a
							// TypeToken.
							jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							Type listType = new TypeToken<List<ShoppingCar>>() {
							}.getType();
							shoppingCars = gson.fromJson(jsonString, listType);
							if (shoppingCars != null && shoppingCars.size() > 0) {//有购物车商品
								shoppingCarCount = String.valueOf(shoppingCars.size());
								noShoppingCarLayout.setVisibility(View.GONE);
								title_view.right_layout.setVisibility(View.VISIBLE);
								initShoppingCartProducts();
								// A null selectList means no selection snapshot was taken (first
								// load), so everything is selected; otherwise the earlier edit or
								// pre-login selection is restored.
								if(selectList==null){
									isBuyAll = false;
									toggleSelectAll();
								}else{
									updateSCList();
								}
							} else {//没有购物车商品
								// An empty or missing array resets the stored count to "0" and
								// shows the empty view.
								shoppingCarCount = "0";
								noShoppingCarLayout.setVisibility(View.VISIBLE);
								title_view.right_layout.setVisibility(View.GONE);
								guideLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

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
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}

		});
	}

	/**
	 * Converts cart entries into the smaller ShoppingCarJson shape (id, productId, standardId,
	 * count) and serializes them as a JSON array for the update request.
	 */
	public String initJson(List<ShoppingCar> shoppingCars) {
		List<ShoppingCarJson> shoppingCarJsons = new ArrayList<ShoppingCarJson>();
		for (int i = 0; i < shoppingCars.size(); i++) {
			ShoppingCarJson shoppingCarJson = new ShoppingCarJson();
			shoppingCarJson.setId(shoppingCars.get(i).getId());
			shoppingCarJson.setProductId(shoppingCars.get(i).getProductId());
			shoppingCarJson.setStandardId(shoppingCars.get(i).getStandardId());
			shoppingCarJson.setCount(shoppingCars.get(i).getCount());
			shoppingCarJsons.add(shoppingCarJson);
		}
		Gson gson = new Gson();
		return gson.toJson(shoppingCarJsons);
	}

	/**
	 * Saves changed counts on the server with a PUT; the cart JSON and access token travel in the
	 * query string, with the JSON URL-encoded. On code 200 the whole cart is fetched again, which
	 * also reapplies the selection, because commitShoppingCar leaves selectList set from
	 * editShoppingCar.
	 */
	public void updateShoppingCarTask(ArrayList<ShoppingCar> list) {

		try {
			String url = "https://api.shop.example/api/user/shoppingCarts"
					+ "?accessToken="
					+ PreferenceSetting.getStringData("access_token")
					+ "&shoppingCarts="
					+ URLEncoder.encode(initJson(list), "utf-8");
			client.put(this, url, new RequestParams(),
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
							finishToast(resultCode, msg);
							dismissProgress();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if (!TextUtils.isEmpty(content)) {
								Result result = Result.parseResult(content);
								if (result.getCode().equals("200")) {
									resultCode = 1;
									getShoppingCarTask(true);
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
							dismissProgress();
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes cart entries on the server; the argument is the JSON id array built by deleteOne or
	 * deleteAll, such as [12,15], appended to the URL as it is.
	 */
	public void deleteShoppingCarTask(final String shoppingCartId) {
		String baseURL = "https://api.shop.example/api/user/shoppingCart" + "?ids="
				+ shoppingCartId + "&accessToken="
				+ PreferenceSetting.getStringData("access_token");
		client.delete(this, baseURL, new AsyncHttpResponseHandler() {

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
						resultCode = 1;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							// The server returns the remaining cart size as data.total, which
							// replaces the stored count.
							String dataString = jsonObject.getString("data");
							JSONObject dataJson = new JSONObject(dataString);
							String size = dataJson.getString("total");
							shoppingCarCount = size;
							// The items were already removed from shoppingCars before the request,
							// so an empty list here means the cart is now empty.
							if (shoppingCars.size() == 0) {
								noShoppingCarLayout.setVisibility(View.VISIBLE);
								title_view.right_layout.setVisibility(View.GONE);
							}
							Toast.makeText(ShoppingCartActivity.this,R.string.delete_shoppingcar_success, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}

		});
	}

	/**
	 * Rebuilds every CartItem from shoppingCars, clearing itemList and the container first so
	 * reloads do not duplicate rows. Entries are added in list order, which sets up the index
	 * alignment the bulk delete, move and checkout code depends on.
	 */
	private void initShoppingCartProducts() {
		if (shoppingCars != null) {
			itemList.clear();
			shoppingCartProducts.removeAllViews();
			for (int i = 0; i < shoppingCars.size(); i++) {
				final CartItem cartItem = new CartItem(this);
				final ShoppingCar shoppingCar = shoppingCars.get(i);
				cartItem.setShoppingCar(shoppingCars.get(i));
				cartItem.setTitle(shoppingCars.get(i).getName());
				cartItem.setPrice(shoppingCars.get(i).getPriceRMB(), "(" + shoppingCars.get(i).getPrice()+getString(R.string.Yen)+")");
				cartItem.setType(shoppingCars.get(i).getStandardInfo());
				cartItem.setWeight(shoppingCars.get(i).getWeight());
				cartItem.setTax(shoppingCars.get(i).getTaxRateAmount(),
						shoppingCars.get(i).getTaxRate());
				cartItem.setProduct_weight_layoutVisible(false);
				// Off-sale or sold-out entries get a greyed image and empty totals; only on-sale
				// entries parse their price, count and tax rate, which must be numeric strings.
				if (!"1".equals(shoppingCars.get(i).getStatus())
						|| shoppingCars.get(i).isSoldOut()) {
					Utils.setWebGrayImageScale(this,cartItem.product_image, shoppingCars.get(i).getThumbnail());
					cartItem.setShoppingCart_total(null, null, null, null);
				} else {
					Utils.setWebImageScale(this,cartItem.product_image, shoppingCars.get(i).getThumbnail());
					BigDecimal rmb = new BigDecimal(shoppingCar.getPriceRMB());
					BigDecimal count = new BigDecimal(shoppingCar.getCount());
					rmb = rmb.multiply(count);
					BigDecimal taxRate = new BigDecimal(shoppingCar.getTaxRate());
					// Tax is rate / 100 x (price x count), rounded half-up to 2 places, e.g. rate
					// 10 on 100 x 3 gives 0.1 x 300 = 30.00. Dividing by 100 always ends in a
					// finite decimal, so the divide without a scale does not throw.
					taxRate = taxRate.divide(new BigDecimal(100)).multiply(rmb).setScale(2, BigDecimal.ROUND_HALF_UP);
					cartItem.setShoppingCart_total(getString(R.string.RMB)+ shoppingCar.getTotalPriceRMB(), shoppingCar
									.getWeightTotal(), taxRate.toString(),
							shoppingCar.getTaxRate() + "%");
				}

				cartItem.setMax_count(99999);
				cartItem.setCurrent_count(Integer.parseInt(shoppingCars.get(i).getCount()));
				// An item off the shelf gets the shelves label; a sold-out item shows the sale-out
				// text as it is.
				if (!"1".equals(shoppingCars.get(i).getStatus())) {
					cartItem.setSale_out_textVisible(true);
					cartItem.setSale_out_text(getString(R.string.shelves_change_line), getString(R.string.shelves));
				} else if (shoppingCars.get(i).isSoldOut()) {
					cartItem.setSale_out_textVisible(true);
				}
				cartItem.setCount_max_limit_layoutVisible(false);
				cartItem.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Opening product details is allowed only in buy mode; in edit mode a tap
						// on the row does nothing.
						if (getResources().getString(R.string.edit).equals(
								title_view.getRightText())) {
							Intent intent = new Intent();
							intent.setClass(ShoppingCartActivity.this,
									ProductDetailsActivity.class);
							intent.putExtra("productId",
									shoppingCar.getProductId());
							startActivity(intent);
						}
					}
				});

				// The left area toggles this one item, then the footer and select-all icons are
				// recomputed from all items.
				cartItem.left_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cartItem.setEditSelect(!cartItem.getEditSelect());
						cartItem.setCheckBox(cartItem.getEditSelect());
						freshTotalPrice();
					}
				});

				// Returning true consumes the long press so it is not also handled as a click.
				cartItem.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						selectDialog(cartItem,shoppingCar);
						return true;
					}

				});

				cartItem.setCountChangeListener(new CartItem.OnCountChangeListener() {

					@Override
					public void change() {
						freshTotalPrice();
					}
				});

				itemList.add(cartItem);
				shoppingCartProducts.addView(cartItem);
			}
		}
	}

	/**
	 * Shows a dialog with move-to-collection, delete and cancel, reusing a layout whose views are
	 * relabelled here. The dialog is stored in the field before show(), so the button listeners,
	 * which read the field, can dismiss it.
	 */
	public void selectDialog(final CartItem cartItem,final ShoppingCar shoppingCar) {
		View view = LayoutInflater.from(ShoppingCartActivity.this).inflate(
				R.layout.select_camera_ablum, null);
		TextView camera = (TextView) view.findViewById(R.id.camera);
		camera.setText(getString(R.string.move_to_collect2));
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				moveOne(cartItem,shoppingCar);
			}
		});
		TextView ablum = (TextView) view.findViewById(R.id.ablum);
		ablum.setText(getString(R.string.delete));
		ablum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteOne(cartItem,shoppingCar);
			}
		});
		Button cancle = (Button) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(ShoppingCartActivity.this, R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Recomputes the footer from the items' getIsSelect state and sets both select-all flags: they
	 * are cleared if any unselected item counts, and set if none does. In buy mode only on-sale
	 * unselected items count, so an unselected off-sale item does not block select-all; in edit
	 * mode every item counts. An empty itemList gives zero totals and both icons selected.
	 */
	private void freshTotalPrice() {
		boolean isAllSelect = true;
		BigDecimal bigDecimal = new BigDecimal(0),
				weight = new BigDecimal(0), taxi = new BigDecimal(0);
		for (int i = 0; i < itemList.size(); i++) {
			if (!itemList.get(i).getIsSelect()) {
				if (("1".equals(itemList.get(i).getShoppingCar().getStatus()) && !itemList
						.get(i).getShoppingCar().isSoldOut())
						|| getString(R.string.COMMIT).equals(
								title_view.getRightText())) {
					isAllSelect = false;
					isBuyAll = false;
					buy_select_all.setImageDrawable(getResources().getDrawable(
							R.drawable.white_quan));
					isSelectAll = false;
					select_all.setImageDrawable(getResources().getDrawable(
							R.drawable.white_quan));
				}
			} else if (("1".equals(itemList.get(i).getShoppingCar().getStatus()) && !itemList
					.get(i).getShoppingCar().isSoldOut())
					&& StringUtils.isNotNullOrEmpty(itemList.get(i)
							.getPrice_rmb())) {
				BigDecimal price = new BigDecimal(itemList.get(i).getPrice_rmb());
				BigDecimal count = new BigDecimal(itemList.get(i).getCurrentCount());
				BigDecimal pre_total_taxi = new BigDecimal(itemList.get(i)
						.getTotal_taxi());
				BigDecimal pre_total_weight = new BigDecimal(itemList.get(i)
						.getTotal_weight());
				bigDecimal = bigDecimal.add(price.multiply(count));
				weight = weight.add(pre_total_weight);
				taxi = taxi.add(pre_total_taxi);
			}
		}
		total_amount.setText(getString(R.string.RMB)
				+ bigDecimal.toString());
		setTotalWeightAndTaxi(weight.toString(), taxi.toString());
		if (isAllSelect) {
			isBuyAll = true;
			buy_select_all.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_selected));
			isSelectAll = true;
			select_all.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_selected));
		}
	}

	/**
	 * Enters edit mode: it first records the current selection, then clears every selection
	 * (isBuyAll set to true before the toggle) and swaps count labels for count pickers.
	 */
	private void editShoppingCar() {
		getCurrentSelectList();
		isBuyAll = true;
		toggleSelectAll();
		if (shoppingCars != null) {
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).setSelect_countVisible(true);
				itemList.get(i).setCountVisible(false);
				// Off-sale items cannot change count, so they get the sale-out button instead of a
				// picker; isSelectAll is false right after the toggle above, so this branch does
				// not select them.
				if (!"1".equals(itemList.get(i).getShoppingCar().getStatus())
						|| itemList.get(i).getShoppingCar().isSoldOut()) {
					itemList.get(i).setSelect_countVisible(false);
					itemList.get(i).setSale_outBtnVisible(true);
					itemList.get(i).setSale_out_textVisible(false);
					if (isSelectAll) {
						itemList.get(i).setEditSelect(true);
						itemList.get(i).setCheckBox(true);
					}
				}
			}
		}
	}

	/**
	 * Replaces selectList with the ShoppingCar of every edit-selected item; an empty result is
	 * still non-null, which makes the next server load restore instead of selecting all.
	 */
	public void getCurrentSelectList(){
		selectList = new ArrayList<ShoppingCar>();
		for (int i = 0; i < itemList.size(); i++) {
			if (itemList.get(i).getEditSelect()) {
				selectList.add(itemList.get(i).getShoppingCar());
			}
		}
	}
	
	/**
	 * Leaves edit mode: off-sale items are unselected and shown as sale-out again, and each row's
	 * count label is refreshed from its picker. Items whose count changed are gathered into list.
	 */
	private void commitShoppingCar() {
		list = new ArrayList<ShoppingCar>();
		boolean isChange = false;
		for (int i = 0; i < itemList.size(); i++) {
			if (!"1".equals(itemList.get(i).getShoppingCar().getStatus())
					|| itemList.get(i).getShoppingCar().isSoldOut()) {
				itemList.get(i).setSale_outBtnVisible(false);
				itemList.get(i).setSale_out_textVisible(true);
				itemList.get(i).setEditSelect(false);
				itemList.get(i).setCheckBox(false);
			}
			itemList.get(i).setSelect_countVisible(false);
			itemList.get(i).setCount_max_limit_layoutVisible(false);
			itemList.get(i).setCount();
			itemList.get(i).setCountVisible(true);
			
			if (itemList.get(i).isChangeCount()) {
				isChange = true;
				list.add(itemList.get(i).getShoppingCar());
			}
		}

		if (isChange) {
			// Logged in, the server PUT and the reload that follows rebuild the list; logged out,
			// counts and totals are patched locally and saved.
			freshTotalPrice();
			if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
				updateShoppingCarTask(list);
			}else {
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < itemList.size(); j++) {
						// The match is found in itemList, and index j is then used on
						// shoppingCars, which relies on the two lists being aligned. Example:
						// price 12.50 RMB and 1500 yen at count 2 give totals 25.00 and 3000.
						if (list.get(i).getProductId().equals(itemList.get(j).getShoppingCar().getProductId())
								&& list.get(i).getStandardId().equals(itemList.get(j).getShoppingCar().getStandardId())) {
							shoppingCars.get(j).setCount(String.valueOf(itemList.get(j).getCurrentCount()));
							BigDecimal rmb = new BigDecimal(shoppingCars.get(j).getPriceRMB());
							BigDecimal yen = new BigDecimal(shoppingCars.get(j).getPrice());
							BigDecimal count = new BigDecimal(itemList.get(j).getCurrentCount());
							rmb = rmb.multiply(count);
							yen = yen.multiply(count);
							shoppingCars.get(j).setTotalPriceRMB(rmb.toString());
							shoppingCars.get(j).setTotalPrice(yen.toString());
							break;
						}
					}
				}
				// Saving the whole list keeps local storage in step with the new counts before the
				// selection is reapplied.
				Utils.put(shoppingCars);
				updateSCList();
			}
		}else{
			updateSCList();
		}
	}

	/**
	 * Moves one item to the collection: it removes the view, the entry and the CartItem at once,
	 * updates the footer, and then sends the id as a one-element JSON array. Without a token it
	 * only opens the login screen, because moving needs an account.
	 */
	public void moveOne(CartItem cartItem,ShoppingCar shoppingCar){
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
			List<Long> collectIds = new ArrayList<Long>();
			collectIds.add(Long.parseLong(shoppingCar.getId()));
			shoppingCartProducts.removeView(cartItem);
			shoppingCars.remove(shoppingCar);
			itemList.remove(cartItem);
			freshTotalPrice();
			Gson gson = new Gson();
			String json = gson.toJson(collectIds);
			moveToCollect(json);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN);
		}
	}
	
	/**
	 * Moves every edit-selected item to the collection in one request; without a token it opens
	 * login instead.
	 */
	public void moveAll() {
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting
				.getStringData("access_token"))) {
			List<Long> collectIds = new ArrayList<Long>();
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).getEditSelect()) {
					// Uses index i on shoppingCars because it mirrors itemList. After removing at
					// i, the i-- revisits the same index, which now holds the next item, e.g.
					// selected A and B at 0 and 1 are both removed at index 0.
					collectIds.add(Long.parseLong(shoppingCars.get(i).getId()));
					shoppingCartProducts.removeView(itemList.get(i));
					shoppingCars.remove(i);
					itemList.remove(i);
					i--;
				}
			}
			// No request is sent when nothing was selected.
			if (collectIds.size() > 0) {
				freshTotalPrice();
				Gson gson = new Gson();
				String json = gson.toJson(collectIds);
				moveToCollect(json);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN);
		}
	}

	/**
	 * Deletes one item; logged in, the local removal happens before the request, and logged out
	 * the shortened list is saved through Utils.put and the empty view is shown when nothing is
	 * left.
	 */
	public void deleteOne(CartItem cartItem,ShoppingCar shoppingCar){
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
			List<Long> deleteIds = new ArrayList<Long>();
			deleteIds.add(Long.parseLong(shoppingCar.getId()));
			shoppingCartProducts.removeView(cartItem);
			shoppingCars.remove(shoppingCar);
			itemList.remove(cartItem);
			freshTotalPrice();
			Gson gson = new Gson();
			String json = gson.toJson(deleteIds);
			deleteShoppingCarTask(json);
		} else {
			shoppingCartProducts.removeView(cartItem);
			shoppingCars.remove(shoppingCar);
			itemList.remove(cartItem);
			Utils.put(shoppingCars);
			freshTotalPrice();
			if (shoppingCars.size() == 0) {
				noShoppingCarLayout.setVisibility(View.VISIBLE);
				title_view.right_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Deletes every edit-selected item, removing them from both aligned lists with the same i--
	 * step as moveAll, then either sends the ids to the server or saves the local list.
	 */
	public void deleteAll() {
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting
				.getStringData("access_token"))) {
			List<Long> deleteIds = new ArrayList<Long>();
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).getEditSelect()) {
					deleteIds.add(Long.parseLong(shoppingCars.get(i).getId()));
					shoppingCartProducts.removeView(itemList.get(i));
					shoppingCars.remove(i);
					itemList.remove(i);
					i--;
				}
			}
			if (deleteIds.size() > 0) {
				freshTotalPrice();
				Gson gson = new Gson();
				String json = gson.toJson(deleteIds);
				deleteShoppingCarTask(json);
			}
		} else {
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).getEditSelect()) {
					shoppingCartProducts.removeView(itemList.get(i));
					shoppingCars.remove(i);
					itemList.remove(i);
					i--;
				}
			}
			Utils.put(shoppingCars);
			freshTotalPrice();
			if (shoppingCars.size() == 0) {
				noShoppingCarLayout.setVisibility(View.VISIBLE);
				title_view.right_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_shopping:
			finish();
			break;
		case R.id.delete:// 删除
			deleteAll();
			break;
		case R.id.clear_buy:
			if (StringUtils.isNotNullOrEmpty(PreferenceSetting
					.getStringData("access_token"))) {
				// Records the index of each edit-selected item as comma-separated text, e.g. items
				// 0 and 2 give "0,2,", which is trimmed to "0,2" and split to look up the matching
				// shoppingCars entries. The order screen receives the selected count and that
				// sublist.
				int select = 0;
				String ids = "";
				for (int i = 0; i < itemList.size(); i++) {
					if (itemList.get(i).getEditSelect()) {
						select++;
						ids += (i + ",");
					}
				}
				// The substring is taken only when at least one index was added, so the trailing
				// comma always exists to trim.
				if (select > 0) {
					String[] id_str = ids.substring(0, ids.length() - 1).split(
							",");
					List<ShoppingCar> shoppingCar_orders = new ArrayList<ShoppingCar>();
					if (id_str != null) {
						for (int k = 0; k < id_str.length; k++) {
							ShoppingCar shoppingCar = shoppingCars.get(Integer
									.parseInt(id_str[k]));
							shoppingCar_orders.add(shoppingCar);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("cartSize", select);
					intent.putExtra("shoppingCars", (Serializable) shoppingCar_orders);
					intent.setClass(this, ConfirmOrderActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ShoppingCartActivity.this,
							R.string.please_select_product, Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, LOGIN);
			}
			break;
		case R.id.move_to_collect:// 移到收藏夹
			moveAll();
			break;
		}
	}

	/**
	 * Posts the JSON id array to move items to the collection. On success it shows a toast and,
	 * like a delete, takes the remaining cart size from data.total, showing the empty view when it
	 * is "0".
	 */
	public void moveToCollect(String ids) {
		String baseURL = "https://api.shop.example/api/user/shoppingCart/toCollect";
		RequestParams params = new RequestParams();
		params.put("ids", ids);
		client.post(baseURL, params, new AsyncHttpResponseHandler() {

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
						resultCode = 1;
						JSONObject jsonObject = null;
						try {
							Toast.makeText(ShoppingCartActivity.this,
									R.string.move_to_collet_success, Toast.LENGTH_SHORT)
									.show();
							jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String dataString = jsonObject.getString("data");
							JSONObject dataJson = new JSONObject(dataString);
							String size = dataJson.getString("total");
							shoppingCarCount = size;
							if ("0".equals(size)) {
								noShoppingCarLayout.setVisibility(View.VISIBLE);
								title_view.right_layout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login the selection is snapshotted before the cart is fetched from
		// the server, and the screen returns to buy mode.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == LOGIN) {
				getCurrentSelectList();
				getShoppingCarTask(true);
				title_view.setRightText(getString(R.string.edit));
				title_view.right_icon.setVisibility(View.VISIBLE);
				buy_bottom_layout.setVisibility(View.VISIBLE);
				edit_bottom_layout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Removes this activity from the list it joined in onCreate, so the two calls stay paired.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Const.activityList.remove(this);
	}

	/**
	 * Request shape for the update call: it keeps only the four fields the server update takes
	 * from each cart entry, and Gson serializes its private fields by name.
	 */
	private class ShoppingCarJson {
		private String id;
		private String productId;
		private String standardId;
		private String count;

		public String getId() {
			return id;
		}

		public String getProductId() {
			return productId;
		}

		public String getStandardId() {
			return standardId;
		}

		public String getCount() {
			return count;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setStandardId(String standardId) {
			this.standardId = standardId;
		}

		public void setCount(String count) {
			this.count = count;
		}

	}
}
