/*
 * Runs a two-step password reset on one screen. In the first step the user enters a phone number,
 * requests an SMS or voice code through getVerifyCode and submits the code. verifyCode checks it
 * and, on success, stores accessTokenTemp and swaps layout1 for layout2. In the second step the
 * user types the new password twice, and resetPasswordTask posts it with the phone and token from
 * the first step, closing the screen on success. Each request handler keeps its own resultCode and
 * msg, shows progress on start and reports the outcome through finishToast when the request
 * finishes.
 */
package com.mivivel.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.SendCodeCountDown_View;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private LinearLayout layout1;
	private EditText phone_edit;
	private EditText code_edit;
	private Button send_message_code;
	private Button send_voice_code;
	private Button next;
	private SendCodeCountDown_View send_code_countdown;
	
	private LinearLayout layout2;
	private EditText password_edit;
	private EditText password_again_edit;
	private Button save;
	
	/**
	 * Set only when verifyCode succeeds. resetPasswordTask sends it, so the save step depends on
	 * the next step having succeeded first.
	 */
	private String accessTokenTemp;
	/**
	 * Captured when next is pressed and reused by resetPasswordTask, so the reset targets the
	 * number that was verified, not whatever phone_edit holds later.
	 */
	private String phone;
	/**
	 * Copied from password_edit only after both password entries match.
	 */
	private String passwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_password_activity);
		
		initLayout();
	}
	
	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.FIND_PASSWORD));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		
		send_message_code = (Button) findViewById(R.id.send_message_code);
		// Both code buttons, next and save all share the activity's onClick, which dispatches on
		// the view id.
		send_message_code.setOnClickListener(this);
		
		send_voice_code = (Button) findViewById(R.id.send_voice_code);
		send_voice_code.setOnClickListener(this);
		
		send_code_countdown = (SendCodeCountDown_View) findViewById(R.id.send_code_countdown);
		
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		
		password_edit = (EditText) findViewById(R.id.password_edit);
		password_again_edit = (EditText) findViewById(R.id.password_again_edit);
		
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_message_code:
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
				// A null type leaves out the type parameter, giving the SMS request; the voice
				// button passes "voice" instead.
				getVerifyCode(null);
			} else {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.send_voice_code:
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
				getVerifyCode("voice");
			} else {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.save:
			// Both entries must be non-empty and equal before the password is stored in passwd and
			// sent. Otherwise a toast names the first empty field or reports the mismatch.
			if (StringUtils.isNotNullOrEmpty(password_edit.getText().toString()) 
					&& StringUtils.isNotNullOrEmpty(password_again_edit.getText().toString())) {
				if (password_edit.getText().toString().equals(password_again_edit.getText().toString())) {
					passwd = password_edit.getText().toString();
					resetPasswordTask();
				} else {
					Toast.makeText(this, R.string.input_new_password_wrong, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!StringUtils.isNotNullOrEmpty(password_edit.getText().toString())) {
					Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isNotNullOrEmpty(password_again_edit.getText().toString())) {
					Toast.makeText(this, R.string.input_new_password_again, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.next:
			// Phone and code must both be filled in; if either is empty the tap is ignored without
			// any prompt.
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString()) && StringUtils.isNotNullOrEmpty(code_edit.getText().toString())) {
				phone = phone_edit.getText().toString();
				verifyCode();
			}
			break;
		default:
			break;
		}
	}
	
	private void getVerifyCode(final String type)  {
		// The number is read straight from phone_edit and appended to the URL path, so sending a
		// code does not need the next step to have set phone.
		String baseURL = "https://api.service.example/xauth/sendVerifyCode/" + phone_edit.getText().toString();
		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(type)) {
			params.put("type", type);
		}
		// verifyCode sends this same businessName value along with the entered code.
		params.put("businessName", "RESET_LOGIN_PASSWORD_CODE");
		client.get(baseURL, params, new AsyncHttpResponseHandler() {
			
			private String msg = "";
			private int resultCode = -1;
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					// Only a "200" reply counts as sent. "json_error" maps to 2, any other code to
					// 3 with its message, and an empty body to -1, all reported by finishToast in
					// onFinish.
					if (result.getCode().equals("200")) {
						resultCode = 1;
						Toast.makeText(FindPasswordActivity.this, R.string.code_sended, Toast.LENGTH_SHORT).show();
						// the countdown only applies to SMS codes
						if (!StringUtils.isNotNullOrEmpty(type)) {
							send_message_code.setVisibility(View.GONE);
							send_code_countdown.setVisibility(View.VISIBLE);
							// Hides the send button while the countdown view runs with 60. The
							// callback restores the button and hides the countdown whatever isEnd
							// says.
							send_code_countdown.initData(60, new SendCodeCountDown_View.OnCountDownListener() {
								
								@Override
								public void back(boolean isEnd) {
									send_message_code.setVisibility(View.VISIBLE);
									send_code_countdown.setVisibility(View.GONE);
								}
							});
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
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				finishToast(resultCode, msg);			
			}


			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Failure hides the progress and shows the network prompt; resultCode is still -1
				// when onFinish passes it to finishToast.
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}
			
		});
	}
	
	private void verifyCode() {
		String baseURL = "https://api.service.example/xauth/checkResetPasswd";
		RequestParams params = new RequestParams();
		params.put("businessName", "RESET_LOGIN_PASSWORD_CODE");
		// Uses the phone captured on the next tap, which equals phone_edit at that moment.
		params.put("phone", phone);
		params.put("verifyCode", code_edit.getText().toString());
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			
			private String msg = "";
			private int resultCode = -1;
			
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
				LogUtil.d("content received");
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						try {
							// The token sits two levels down. result.getData() is parsed as JSON,
							// its "data" value is read as a string and parsed again, and
							// accessTokenTemp is taken from that inner object. Because getString
							// coerces its value to text, this works whether "data" holds a nested
							// object or a JSON-encoded string.
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 received");
							String jsonString = jsonObject.getString("data");
							JSONObject dataJson = new JSONObject(jsonString);
							accessTokenTemp = dataJson.getString("accessTokenTemp");
							LogUtil.e("accessTokenTemp received");
							// The switch to the password layout happens only after the token is
							// read, so a malformed reply leaves the user on the code step.
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							resultCode = 1;
						} catch (JSONException e) {
							// A missing key or bad JSON in the nested data is reported as code 2,
							// the same as a "json_error" reply.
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
	 * 重置密码
	 */
	public void resetPasswordTask() {
		// Needs phone and accessTokenTemp from a successful verifyCode. The save button sits on
		// layout2, which is shown only after that success.
		String baseURL = "https://api.service.example/xauth/resetPasswd";
		RequestParams params = new RequestParams();
		
		params.put("phone", phone);
		params.put("accessTokenTemp", accessTokenTemp);
		params.put("passwd", passwd);
		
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
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					// A "200" reply shows the reset confirmation and closes the screen. "400002"
					// passes through as its own code, and the other cases map as in the earlier
					// handlers.
					if (result.getCode().equals("200")) {
						resultCode = 1;
						Toast.makeText(FindPasswordActivity.this, R.string.new_password_reset, Toast.LENGTH_SHORT).show();
						finish();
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
