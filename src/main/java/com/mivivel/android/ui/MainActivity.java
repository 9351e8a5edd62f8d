package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.mivivel.android.R;
import com.mivivel.android.bean.ActivityImage;
import com.mivivel.android.bean.Menu;
import com.mivivel.android.bean.MessageInfo;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.productorder.DetailsOrdersActivity;
import com.mivivel.android.ui.widget.SlidingMenu;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the left menu and the product feed in a sliding menu. It loads the feed's
 * categories, products and banner, and routes deep links from StartActivity.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Deep-link kinds, put by StartActivity as extra "type".
	 */
	public static final int PRODUCT_TYPE = 1;
	public static final int PRODUCT_ORDER_TYPE = 2;
	public static final int CATEGORY_TYPE = 3;
	public static final int SEARCH_TYPE = 4;
	public static final int SHARE_TYPE = 5;
	public static final int LOGIN_TYPE = 6;
	public static final int REGISTER_TYPE = 7;
	public static final int MESSAGE_TYPE = 8;
	public static final int COUPONS_TYPE = 9;
	/**
	 * Request code of the search screen opened from CenterFragment.
	 */
	public static final int SEARCH = 100;
	/**
	 * Login asked for by a deep link that needs it; LeftMenuFragment uses 0-4.
	 */
	private static final int LOGIN_JUMP = 5;
	/**
	 * Set when the next product result must replace the shown list instead of merging into it.
	 */
	public static boolean changeCategory = false;
	/**
	 * The category of the tab shown; null is "all".
	 */
	public static String categoryId;
	/**
	 * Static flags set elsewhere and read in onResume, which clears each one before acting, so one
	 * change reloads once.
	 */
	public static boolean isLoginChange = false;
	public static boolean isAmountChange = false;
	private SlidingMenu mSlidingMenu;
	private LeftMenuFragment leftFragment;
	private CenterFragment centerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainacitvity);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(LayoutInflater.from(this).inflate(R.layout.left_frame, null));
		mSlidingMenu.setCenterView(LayoutInflater.from(this).inflate(R.layout.center_frame, null));
		leftFragment = new LeftMenuFragment();
		centerFragment = new CenterFragment();
		// The sliding menu's frames are inflated first, so the container ids exist when both
		// fragments are added in one commit.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, leftFragment)
				.replace(R.id.center_frame, centerFragment)
				.commit();
		getActivityImage();
		// push: keep this device's token (LoginActivity registers it again under the user) and register it
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				// Saved before the upload, so a later login can register the same token again.
				PreferenceSetting.saveStringData(PreferenceSetting.DEVICE_TOKEN, data.toString());
				addDeviceTask(data.toString());
			}

			// A failed registration is ignored; the screen works without push.
			@Override
			public void onFail(Object data, int errCode, String msg) {
			}
		});
		// Only on a fresh start: after recreation the link was already handled, and handling it
		// again would open its screen twice.
		if (savedInstanceState == null) {
			jump(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes a login started by jump reopen this link, not the first one, when
		// onActivityResult calls jump(getIntent()).
		setIntent(intent);
		jump(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// liked/collected marks are per user, so the products are loaded again
		if (isLoginChange) {
			isLoginChange = false;
			centerFragment.clearCache();
			changeCategory = true;
			// No timestamp, so this loads the first page of the current tab with direction "down".
			getProductsTask(false, null, null, false, categoryId);
		}
		if (isAmountChange) {
			isAmountChange = false;
			getUserAmount();
		}
		// The cart count and the unread mark are only asked for while a token is stored.
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
			getUserState(BuildConfig.SHOPPING_CARS_COUNT_URL);
			getUserState(BuildConfig.HAS_NOT_READ_MESSAGE_URL);
		}
	}

	/**
	 * Opens the screen a deep link names (extras isFromBrows, type, value, title). Screens of the
	 * user's own data ask for login first and are opened again from onActivityResult.
	 */
	private void jump(Intent intent) {
		// Intents without isFromBrows, such as a normal launch, open nothing.
		if (!intent.getBooleanExtra("isFromBrows", false)) {
			return;
		}
		int type = intent.getIntExtra("type", 0);
		String value = intent.getStringExtra("value");
		if ((type == PRODUCT_ORDER_TYPE || type == MESSAGE_TYPE || type == COUPONS_TYPE)
				&& !StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
			startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_JUMP);
			return;
		}
		Intent target = new Intent();
		switch (type) {
		case PRODUCT_TYPE:
			target.setClass(this, ProductDetailsActivity.class);
			target.putExtra("productId", value);
			break;
		case CATEGORY_TYPE:
			target.setClass(this, CategroyActivity.class);
			target.putExtra("categoryId", value);
			target.putExtra("title", intent.getStringExtra("title"));
			break;
		case SEARCH_TYPE:
			target.setClass(this, SearchResultActivity.class);
			target.putExtra("search_keyword", value);
			break;
		case SHARE_TYPE:
			target.setClass(this, RecommendedFriendActivity.class);
			break;
		case LOGIN_TYPE:
			target.setClass(this, LoginActivity.class);
			break;
		case REGISTER_TYPE:
			target.setClass(this, RegisterActivity.class);
			break;
		case COUPONS_TYPE:
			target.setClass(this, MyCouponActivity.class);
			break;
		case PRODUCT_ORDER_TYPE:
			// Orders and messages are fetched first and opened from the answer, so nothing is
			// started here; the id is appended to the URL as is.
			getDetailTask(BuildConfig.PRODUCTORDER_URL + value, ProductOrder.class, DetailsOrdersActivity.class, "productOrder");
			return;
		case MESSAGE_TYPE:
			getDetailTask(BuildConfig.getMessageByIdUrl(value), MessageInfo.class, MyMessageDetailActivity.class, "message");
			return;
		// An unknown or missing type, read as 0, opens nothing.
		default:
			return;
		}
		startActivity(target);
	}

	/**
	 * Results of the left menu's login requests go on to the screen asked for. Fragment requests
	 * (SEARCH, the cart login) carry the fragment index in their high bits and are dispatched by
	 * super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login opens nothing, but the link stays in the intent.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == leftFragment.LOGIN_MYACCOUNT) {
			leftFragment.getMyAccount();
		} else if (requestCode == leftFragment.LOGIN_MYORDER) {
			leftFragment.getMyOrder();
		} else if (requestCode == leftFragment.LOGIN_MYCOLLECT) {
			leftFragment.getMyCollet();
		} else if (requestCode == leftFragment.LOGIN_MYMESSAGE) {
			leftFragment.getMyMessage();
		} else if (requestCode == leftFragment.LOGIN_MYEZHE) {
			leftFragment.getMyEzhe();
		} else if (requestCode == LOGIN_JUMP) {
			// Now signed in, so the login check in jump passes and the screen opens.
			jump(getIntent());
		}
	}

	public void setMainPoint(boolean visible) {
		centerFragment.titleView.setMain_pointVisible(visible);
	}

	/**
	 * Opens the left menu, or closes it when it shows.
	 */
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}

	/**
	 * There is no right view, so right is ignored.
	 */
	public void setmSlidingMenuCanSliding(boolean left, boolean right) {
		mSlidingMenu.setCanSliding(left);
	}

	/**
	 * Paging direction: "up" for newer items, "down" for older ones.
	 */
	public static String getDirect(boolean isHeadRefresh) {
		if (isHeadRefresh) {
			return "up";
		} else {
			return "down";
		}
	}

	/**
	 * Drops the cached product lists of every tab.
	 */
	public void clearProducts() {
		centerFragment.clearCache();
	}

	/**
	 * Loads the category tabs once into CenterFragment.
	 */
	public void getCategorys() {
		client.get(BuildConfig.CATEGORYS_URL, new RequestParams(), new AsyncHttpResponseHandler() {
			// Set in onSuccess and read in onFinish, which loopj calls after it: 1 for ok, 2 for
			// bad JSON, 3 for a server message, and -1 for an empty answer or a network failure.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onFinish() {
				super.onFinish();
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							// The list sits under data inside Result's data, so it is read as text
							// and parsed again by Gson.
							String jsonString = jsonObject.getString("data");
							Type lt = new TypeToken<List<Menu>>() {
							}.getType();
							List<Menu> menus = new Gson().fromJson(jsonString, lt);
							centerFragment.setCategorys(menus);
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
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
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

	/**
	 * Loads a page of products (of categoryId, or all when null) into CenterFragment. The first
	 * page of "all" is kept in pref all_products_list for the next start.
	 */
	public void getProductsTask(final boolean showDialog, final String timestamp, String curProductId, boolean isHeadRefresh, final String categoryId) {
		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(timestamp)) {
			// timestamp and curProductId form the paging point together; curProductId is only sent
			// along with a timestamp.
			params.put("timestamp", timestamp);
			params.put("curProductId", curProductId);
		}
		params.put("direct", getDirect(isHeadRefresh));
		if (StringUtils.isNotNullOrEmpty(categoryId)) {
			params.put("categoryId", categoryId);
		}
		// The saved country is sent with every page.
		params.put("provide", PreferenceSetting.getStringData("country"));
		client.get(BuildConfig.GET_PRODUCTS_URL, params, new AsyncHttpResponseHandler() {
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
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// stops the list's refresh or load-more state
				if (resultCode != 1) {
					centerFragment.setProducts(null);
				}
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							// Only the first page of "all" is saved; a later page or another tab
							// would replace the start-up copy with different data.
							if (categoryId == null && timestamp == null) {
								PreferenceSetting.saveStringData("all_products_list", jsonString);
							}
							resolveJsonToProducts(jsonString);
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002")) {
						// Kept as its own code for finishToast.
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

	/**
	 * Parses a JSON array of products and hands it to CenterFragment.
	 */
	public void resolveJsonToProducts(String json) {
		Type lt = new TypeToken<List<Product>>() {
		}.getType();
		// A JSON null gives a null list, the same value a failed load passes from onFinish.
		List<Product> products = new Gson().fromJson(json, lt);
		centerFragment.setProducts(products);
	}

	/**
	 * Loads the banner images of the "all" list.
	 */
	public void getActivityImage() {
		// Shows no progress and no toast; a failed or non-200 answer changes nothing.
		client.get(BuildConfig.ACTIVITY_URL, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							Type lt = new TypeToken<List<ActivityImage>>() {
							}.getType();
							List<ActivityImage> images = new Gson().fromJson(jsonString, lt);
							centerFragment.setTop_event_viewPager(images);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Reads the signed-in user's cart total (SHOPPING_CARS_COUNT_URL) into shoppingCarCount and the
	 * title, or whether there are unread messages (HAS_NOT_READ_MESSAGE_URL) into the left menu's mark.
	 */
	private void getUserState(final String url) {
		client.get(url, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Result result = Result.parseResult(content);
				if (result.getCode().equals("200")) {
					try {
						JSONObject jsonObject = new JSONObject(result.getData());
						// One handler serves both URLs, and the url picks the branch, so any other
						// URL is read as the unread flag.
						if (url.equals(BuildConfig.SHOPPING_CARS_COUNT_URL)) {
							// Stored before setShoppingCarCount, which takes no argument.
							shoppingCarCount = jsonObject.getString("data");
							centerFragment.setShoppingCarCount();
						} else {
							// Here data is read as a boolean, not as text.
							leftFragment.setMyMessagePoint(jsonObject.getBoolean("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads the user's balance again into pref user_amount and the left menu.
	 */
	public void getUserAmount() {
		client.get(BuildConfig.USER_AMOUNT_URL, new RequestParams(), new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onFinish() {
				super.onFinish();
				finishToast(resultCode, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							String dataString = jsonObject.getString("data");
							// An empty data or the text "null" stores an empty amount, so an older
							// balance is not kept.
							if (StringUtils.isNotNullOrEmpty(dataString) && !"null".equals(dataString)) {
								PreferenceSetting.saveStringData("user_amount", new JSONObject(dataString).getString("amount"));
							} else {
								PreferenceSetting.saveStringData("user_amount", "");
							}
							// Called in both cases, so the menu shows what was just stored.
							leftFragment.initAmount();
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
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
		});
	}

	/**
	 * Fetches one item (an order or a message) of the signed-in user and opens its screen with it
	 * as extra key.
	 */
	private void getDetailTask(String url, final Class<?> bean, final Class<?> screen, final String key) {
		client.get(url, new RequestParams(), new AsyncHttpResponseHandler() {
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
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							Intent intent = new Intent(MainActivity.this, screen);
							// bean must implement Serializable, or this cast throws
							// ClassCastException.
							intent.putExtra(key, (Serializable) new Gson().fromJson(jsonString, bean));
							startActivity(intent);
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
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
}
