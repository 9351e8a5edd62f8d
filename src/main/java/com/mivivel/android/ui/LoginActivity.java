/*
 * Runs the login screen: it checks that both fields are filled, posts the phone and password, and
 * on code 200 saves the returned user and flags MainActivity for a login change. A cart stored on
 * the device is then uploaded if it has any items; either way the flow ends in
 * getShoppingCarCount, whose onFinish closes this screen with RESULT_OK. Each request handler
 * keeps its own resultCode and msg, set in onSuccess and read in onFinish. The register screen is
 * opened for a result, and a successful registration also closes this screen with RESULT_OK. The
 * static JSON helpers and getUserInfo use no screen state.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.bean.ShoppingCarJson;
import com.mivivel.android.bean.User;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private EditText phone_edit;
	private EditText password_edit;
	private Button login;
	private TextView register;
	private TextView forget_password;

	/**
	 * Request code for the register screen, so that onActivityResult can recognise a successful
	 * registration.
	 */
	private int REGISTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initLayout();
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.LOGIN));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forget_password = (TextView) findViewById(R.id.forget_password);
		forget_password.setOnClickListener(this);

		phone_edit = (EditText) findViewById(R.id.phone_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		login.getPaint().setFakeBoldText(true);

		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is created up front, but only the two branches that navigate give it a
		// target.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.forget_password:
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login:
			// Both fields must be non-empty to send the request. Otherwise only the first empty
			// field is reported, phone before password, so with both empty only the phone prompt
			// shows.
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())
					&& StringUtils.isNotNullOrEmpty(password_edit.getText().toString())) {
				login();
			} else {
				if (!StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
					Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isNotNullOrEmpty(password_edit.getText().toString())) {
					Toast.makeText(this, R.string.input_login_password, Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.register:
			intent.setClass(this, RegisterActivity.class);
			startActivityForResult(intent, REGISTER);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode first, so a RESULT_OK from any request code other than
		// REGISTER falls through and does nothing.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REGISTER) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The field text is sent as typed, with no trimming, under the keys phone and passwd.
	 */
	public void login() {
		String baseURL = "https://api.store.example/xauth/login";
		RequestParams params = new RequestParams();
		params.put("phone", phone_edit.getText().toString());
		params.put("passwd", password_edit.getText().toString());

		client.post(baseURL, params, new AsyncHttpResponseHandler() {

			// Carries the outcome from onSuccess to onFinish: -1 for an empty body, 1 for success,
			// 2 for unparseable data or "json_error", and 3 for any other server code, whose
			// message goes into msg.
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
					// result.getData() is a JSON object whose "data" key holds the user as a
					// string, so the user is unwrapped twice before Gson maps it onto User.
					if (result.getCode().equals("200")) {
						try {
							// This is set before parsing so that a JSONException thrown below
							// replaces it with 2.
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							User user = gson.fromJson(jsonString, User.class);
							user.saveUserInfo();

							MainActivity.isLoginChange = true;

							// 添加购物车
							List<ShoppingCar> shoppingCars = Utils.get();
							// Locally kept cart items are pushed to the account first;
							// addShoppingCarTask then fetches the count itself, so both branches
							// reach getShoppingCarCount.
							if (shoppingCars != null && shoppingCars.size() > 0) {
								addShoppingCarTask(user.getAccessToken(), shoppingCars);
							} else {
								getShoppingCarCount(user.getAccessToken());
							}

							// This is started straight after the cart request, without waiting for
							// that request to finish.
							addDeviceTask(PreferenceSetting.getStringData("device_token"));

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
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}

	/**
	 * Copies only the product id, standard id and count of each entry into a ShoppingCarJson and
	 * serialises the list with Gson. Two entries give a two-element JSON array, and an empty list
	 * gives "[]".
	 */
	public static String initJson(List<ShoppingCar> shoppingCars) {
		List<ShoppingCarJson> shoppingCarJsons = new ArrayList<ShoppingCarJson>();
		for (int i = 0; i < shoppingCars.size(); i++) {
			ShoppingCarJson json = new ShoppingCarJson();
			json.setProductId(shoppingCars.get(i).getProductId());
			json.setStandardId(shoppingCars.get(i).getStandardId());
			json.setCount(shoppingCars.get(i).getCount());
			shoppingCarJsons.add(json);
		}
		Gson gson = new Gson();
		return gson.toJson(shoppingCarJsons);
	}

	/**
	 * Applies the same mapping as initJson to Product entries, so both list types produce the same
	 * JSON shape.
	 */
	public static String initJsonFromProduct(List<Product> shoppingCars) {
		List<ShoppingCarJson> shoppingCarJsons = new ArrayList<ShoppingCarJson>();
		for (int i = 0; i < shoppingCars.size(); i++) {
			ShoppingCarJson json = new ShoppingCarJson();
			json.setProductId(shoppingCars.get(i).getProductId());
			json.setStandardId(shoppingCars.get(i).getStandardId());
			json.setCount(shoppingCars.get(i).getCount());
			shoppingCarJsons.add(json);
		}
		Gson gson = new Gson();
		return gson.toJson(shoppingCarJsons);
	}

	/**
	 * Posts the whole local cart as a single productsInfo field. Whichever branch onSuccess takes,
	 * onFinish goes on to getShoppingCarCount, so a rejected upload still completes the login
	 * flow.
	 */
	public void addShoppingCarTask(String accessToken, List<ShoppingCar> shoppingCars) {
		String baseURL = "https://api.store.example/api/user/shoppingCarts";
		RequestParams params = new RequestParams();
		params.put("productsInfo", initJson(shoppingCars));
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
				getShoppingCarCount(accessToken);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						// The local cart is replaced with an empty list only after the server
						// accepts it, so the same items are not uploaded again on the next login.
						Utils.put(new ArrayList<ShoppingCar>());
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
	 * Sends a request with no parameters. Its onFinish sets RESULT_OK and finishes whatever the
	 * outcome, so a failed count lookup still ends the login.
	 */
	private void getShoppingCarCount(String accessToken) {
		String baseURL = "https://api.store.example/api/user/shoppingCarts/total";
		RequestParams params = new RequestParams();
		client.get(baseURL, params, new AsyncHttpResponseHandler() {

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
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							// The count is kept as the raw string from the nested "data" key and
							// is not converted to a number.
							shoppingCarCount = jsonString;
						} catch (JSONException e) {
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
				dismissProgress();
			}
		});
	}

	/**
	 * Static and silent: it shows no progress or toast and only logs. A code of 200 re-saves the
	 * user, and every other outcome is ignored.
	 */
	public static void getUserInfo() {
		String baseURL = "https://api.store.example/api/user/personal";
		RequestParams params = new RequestParams();

		client.get(baseURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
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
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");
							Gson gson = new Gson();
							User user = gson.fromJson(jsonString, User.class);
							user.saveUserInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
}
