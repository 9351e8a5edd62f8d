/*
 * Changes the account's phone number in two stages on one screen. "next" posts the login password
 * through verifyFormodifyUserPhone. On success it stores accessTokenTemp from the nested response
 * data and swaps layout1 for layout2. There the user requests an SMS or voice code for the new
 * number via getVerifyCode and presses "save". modifyPhone then posts the phone, the code and the
 * token. On success it stores the phone in PreferenceSetting, returns it to the caller as a
 * "phone" extra with RESULT_OK, and closes. Each handler tracks its own resultCode and msg and
 * hands them to finishToast in onFinish.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.SendCodeCountDown_View;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 修改手机号
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	private TextView nickname;
	private LinearLayout layout1,layout2;
	private EditText login_password,phone_edit,code_edit;
	private Button next,send_message_code,send_voice_code,save;
	private SendCodeCountDown_View send_code_countdown;
	/**
	 * phone is set only when a code button is pressed with a non-empty field. accessTokenTemp is
	 * set only by a successful password check. Both are read by modifyPhone.
	 */
	private String phone ,accessTokenTemp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone_activity);
		initLayout();
	}

	private void initLayout(){
		titleView = (TitleView) findViewById(R.id.title_view);

		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setTitle(getString(R.string.UPDATE_PHONE));
		layout1=(LinearLayout)findViewById(R.id.layout1);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		nickname=(TextView)findViewById(R.id.nickname);
		// The nickname shown is read from the preference key "nike_name".
		nickname.setText(PreferenceSetting.getStringData("nike_name"));
		login_password=(EditText)findViewById(R.id.login_password);
		phone_edit=(EditText)findViewById(R.id.phone_edit);
		code_edit=(EditText)findViewById(R.id.code_edit);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		send_message_code = (Button) findViewById(R.id.send_message_code);
		send_message_code.setOnClickListener(this);
		send_voice_code = (Button) findViewById(R.id.send_voice_code);
		send_voice_code.setOnClickListener(this);
		send_code_countdown = (SendCodeCountDown_View) findViewById(R.id.send_code_countdown);
		save=(Button)findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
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
		// Save runs with no empty-field checks. The phone sent is the one captured by the last
		// code request, not the current field text, so editing the field after requesting a code
		// does not change what is saved.
		case R.id.save: //保存手機號
			modifyPhone();
			break;
		case R.id.next: //下一步
			// A non-empty login password is required. verifyFormodifyUserPhone reads the field
			// text directly instead of caching it.
			if(StringUtils.isNotNullOrEmpty(login_password.getText().toString())){
				verifyFormodifyUserPhone();
			}else{
				Toast.makeText(this, R.string.input_login_password, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * 登錄密碼辨別
	 */
	private void verifyFormodifyUserPhone() {

		String baseURL = "https://api.paysite.example/api/user/verifyFormodifyUserPhone";
		RequestParams params = new RequestParams();
		params.put("password", login_password.getText().toString());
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

						try {
							// Here the token is parsed before the layouts are switched. A JSON
							// error therefore keeps layout1 visible and sets resultCode to 2.
							JSONObject jsonObject = new JSONObject(result.getData());
							String jsonString = jsonObject.getString("data");
							JSONObject dataJson = new JSONObject(jsonString);
							accessTokenTemp = dataJson.getString("accessTokenTemp");

							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);

							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002")) {
						// Server code 400002 is forwarded as its own resultCode with an empty msg.
						resultCode = 400002;
					}else if(result.getCode().equals("json_error")) {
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
	 * 获取验证码
	 */
	private void getVerifyCode(final String type) {
		// The field text is URI-encoded before it goes into the path. onClick has just copied the
		// same text into phone.
		String baseURL = "https://api.paysite.example/xauth/sendVerifyCode/"+Uri.encode(phone_edit.getText().toString());
		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(type))
			params.put("type", type);
		// MODIFY_PHONE must match the businessName that modifyPhone sends with the code.
		params.put("businessName", "MODIFY_PHONE");
		client.get(baseURL, params, new AsyncHttpResponseHandler() {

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
						Toast.makeText(UpdatePhoneActivity.this, R.string.code_sended, Toast.LENGTH_SHORT).show();
						// Only SMS requests (a null or empty type) hide the SMS button and start
						// the 60-step countdown. The listener shows the button again when it calls
						// back.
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
	 * 保存修改手機號
	 */
	private void modifyPhone() {

		String baseURL = "https://api.paysite.example/api/user/modifyPhone";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("businessName",	"MODIFY_PHONE");
		params.put("verifyCode",	code_edit.getText().toString());
		params.put("accessTokenTemp",	 accessTokenTemp);	
		client.post(baseURL, params, new AsyncHttpResponseHandler() {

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
						// On success the new number is saved under REGISTER_PHONE and returned in
						// the result intent before the activity finishes.
						PreferenceSetting.saveStringData(PreferenceSetting.REGISTER_PHONE, phone);
						Intent intent=new Intent();
						intent.putExtra("phone", phone);
						setResult(RESULT_OK, intent);
						finish();
						Toast.makeText(UpdatePhoneActivity.this, R.string.phone_reset, Toast.LENGTH_SHORT).show();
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

			// The resultCode set in onSuccess reaches finishToast here, for example 3 together
			// with the server's message when the code is rejected.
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
}
