/*
 * Drives a two-step pay-password form that runs in update mode or reset mode, chosen by the
 * boolean "isReset" intent extra read in onCreate. The user enters a phone number and requests an
 * SMS or voice code through getVerifyCode, then submits it with "next". verifyCode checks the code
 * on the server, swaps layout1 for layout2 and stores accessTokenTemp. "save" then sends the two
 * password fields to resetPayPassword, which needs that stored token, or to updatePasswordTask.
 * Each request handler keeps its own resultCode and msg and hands them to finishToast when the
 * request finishes.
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

public class UpdatePayPasswordActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private EditText phone_edit, code_edit,password_edit,password_again_edit;
	private Button send_message_code, send_voice_code,  next,save;
	private SendCodeCountDown_View send_code_countdown;
	/**
	 * Request state shared between click handling and the network calls: phone and code are copied
	 * from the inputs just before a request, oldPasswd and newPasswd hold the two password fields
	 * at save time, and accessTokenTemp is set only by a successful verifyCode.
	 */
	private String phone,code,oldPasswd,newPasswd,accessTokenTemp;
	private LinearLayout layout1,layout2;
	private boolean isReset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_activity);
		// A missing extra defaults to false, so the screen runs in update mode unless the caller
		// asks for reset.
		isReset=getIntent().getBooleanExtra("isReset", false);
		initLayout();
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		// The update title is set first and is overwritten below when in reset mode.
		titleView.setTitle(getString(R.string.UPDATE_PAYPASSWORD));
		if(isReset){
			titleView.setTitle(getString(R.string.FIND_PAYPASSWORD));
		}
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout1=(LinearLayout)findViewById(R.id.layout1);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		send_message_code = (Button) findViewById(R.id.send_message_code);
		send_message_code.setOnClickListener(this);
		send_voice_code = (Button) findViewById(R.id.send_voice_code);
		send_voice_code.setOnClickListener(this);
		send_code_countdown = (SendCodeCountDown_View) findViewById(R.id.send_code_countdown);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		password_edit = (EditText) findViewById(R.id.password_edit);
		// The hints depend on the mode: update mode asks for the old password and then the new
		// one, and reset mode asks for the new password and then its confirmation. onClick reads
		// the two fields in this same order.
		password_edit.setHint(R.string.input_old_password);
		password_again_edit = (EditText) findViewById(R.id.password_again_edit);
		password_again_edit.setHint(R.string.input_new_password);
		if(isReset){
			password_edit.setHint(R.string.input_new_password);
			password_again_edit.setHint(R.string.input_new_password_again);
		}
		save=(Button)findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Both code buttons need a non-empty phone. SMS passes a null type and voice passes
		// "voice", which also decides whether the countdown starts.
		case R.id.send_message_code: //短信验证码
			if(StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())){
				phone = phone_edit.getText().toString();
				getVerifyCode(null);
			}else{
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.send_voice_code: //语音验证码
			if(StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())){
				phone = phone_edit.getText().toString();
				getVerifyCode("voice");
			}else{
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.save:
			// Save needs both fields to be non-empty. Otherwise the first empty field is named in
			// a toast, and the old-password prompt wins when both are empty.
			if(StringUtils.isNotNullOrEmpty(password_edit.getText().toString())&&StringUtils.isNotNullOrEmpty(password_again_edit.getText().toString())){
				oldPasswd=password_edit.getText().toString();
				newPasswd=password_again_edit.getText().toString();
				if(isReset){
					// In reset mode the two entries must be equal before anything is sent. For
					// example, "1234" and "1235" show the input_new_password_wrong toast and send
					// no request.
					if(oldPasswd.equals(newPasswd)){
						resetPayPassword();
					}else{
						Toast.makeText(this, R.string.input_new_password_wrong, Toast.LENGTH_SHORT).show();
					}
				}else{
					// Update mode sends both values with no equality check, because the fields
					// hold two different passwords.
					updatePasswordTask();					
				}
				
				
			}else if(!StringUtils.isNotNullOrEmpty(password_edit.getText().toString())){
				Toast.makeText(this, R.string.input_old_password, Toast.LENGTH_SHORT).show();
			}else if(!StringUtils.isNotNullOrEmpty(password_again_edit.getText().toString())){
				Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.next:
			// With an empty phone or code, "next" does nothing and shows no toast.
			if(StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())&&StringUtils.isNotNullOrEmpty(code_edit.getText().toString())){
				phone=phone_edit.getText().toString();
				code=code_edit.getText().toString();
				verifyCode();
			}
			break;
			
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifyCode(final String type) {
		// The phone is appended to the path as typed. The type is sent only when non-empty, and
		// businessName tells the server which flow the code is for.
		String baseURL = "https://api.paysite.example/xauth/sendVerifyCode/"+phone;
		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(type))
			params.put("type", type);
		if(isReset){
			params.put("businessName", "RESET_PAY_PASSWORD_CODE");
		}else{
			params.put("businessName", "MODIFY_PAY_PASSWORD_CODE");
		}
		client.get(baseURL, params, new AsyncHttpResponseHandler() {

			// Outcome kept inside the handler: -1 for an empty body, 1 for code "200", 2 for
			// "json_error", 3 for any other code along with the server message. onFinish passes it
			// to finishToast.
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
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						Toast.makeText(UpdatePayPasswordActivity.this, R.string.code_sended, Toast.LENGTH_SHORT).show();
						// The countdown runs only for SMS requests, where type is null or empty.
						// The SMS button is hidden and a 60-step countdown is shown, and its
						// listener restores the button when it calls back. Voice requests leave
						// the buttons as they are.
						if (!StringUtils.isNotNullOrEmpty(type)) {
							send_message_code.setVisibility(View.GONE);
							send_code_countdown.setVisibility(View.VISIBLE);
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
				// On failure the handler dismisses the progress itself and shows the generic
				// web_fail prompt.
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));

			}
		});
	}
	
	/**
	 * 验证验证码
	 */
	private void verifyCode() {
		String baseURL = "https://api.paysite.example/xauth/checkVerifyCode";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("verifyCode", code);
		// This is the same businessName that getVerifyCode sent, so the code is checked against
		// the flow it was issued for.
		if(isReset){
			params.put("businessName", "RESET_PAY_PASSWORD_CODE");
		}else{
			params.put("businessName", "MODIFY_PAY_PASSWORD_CODE");
		}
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
					if (result.getCode().equals("200")) {
						resultCode = 1;
						//显示重置密码
						try {
							// The layouts are switched before the token is parsed. A JSON error
							// therefore still shows layout2, leaves accessTokenTemp unchanged and
							// sets resultCode to 2.
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							// The result data is nested: its "data" field is itself a JSON string,
							// and that string is parsed again to reach accessTokenTemp.
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							JSONObject dataJson = new JSONObject(jsonString);
							accessTokenTemp = dataJson.getString("accessTokenTemp");
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002")) {
						// Server code 400002 is passed on unchanged as resultCode with an empty
						// msg, so finishToast receives it as a distinct case.
						resultCode = 400002;
					} else if(result.getCode().equals("json_error")) {
						resultCode = 2;
					}else {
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
	 * 修改密碼
	 */
	public void  updatePasswordTask() {

		// The update sends the phone and verifyCode captured by the last "next" press, together
		// with the old and new password from save.
		String baseURL = "https://api.paysite.example/api/user/updatePayPasswd";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("verifyCode",	code);
		params.put("oldPasswd", oldPasswd);
		params.put("newPasswd", newPasswd);
		if(isReset){
			params.put("businessName", "RESET_PAY_PASSWORD_CODE");
		}else{
			params.put("businessName", "MODIFY_PAY_PASSWORD_CODE");
		}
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
					if (result.getCode().equals("200")) {
						// On success the handler shows the confirmation toast and closes the
						// screen.
						resultCode = 1;
						Toast.makeText(UpdatePayPasswordActivity.this, 
								R.string.pay_password_reset, Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else if(result.getCode().equals("json_error")) {
						resultCode = 2;
					}
					else {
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
	 * 重置交易密码
	 */
	private void resetPayPassword() {

		// The reset authorises itself with the accessTokenTemp from verifyCode. tradePasswd and
		// tradePasswdConfirm receive the first and second password fields, which save has already
		// checked are equal.
		String baseURL = "https://api.paysite.example/xauth/resetTradePassword";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("tradePasswd", oldPasswd);
		params.put("tradePasswdConfirm", newPasswd);
        params.put("accessTokenTemp", accessTokenTemp);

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
					if (result.getCode().equals("200")) {
						resultCode = 1;
						Toast.makeText(UpdatePayPasswordActivity.this, 
								R.string.pay_password_reset, Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.getCode().equals("400002")) {
						// 400002 is passed through as its own resultCode, as in the other
						// handlers.
						resultCode = 400002;
					} else if(result.getCode().equals("json_error")) {
						resultCode = 2;
					}
					else {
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
