/*
 * A form widget that sets a payment password after phone verification. The two send buttons
 * request a verification code for the typed phone number, by SMS or by voice. The confirm button
 * posts the phone, the code and the new password once all three fields are filled. Both requests
 * share one progress dialog, shown on start and dismissed on finish, and each stores its outcome
 * in a local result code that finishToast turns into a toast or, for an expired session, a logout
 * and the login screen. The host learns the outcome of the password request through
 * OnFinishListener.
 */
package com.mivivel.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;

public class AddPayPasswordView extends LinearLayout implements
		android.view.View.OnClickListener {
	private SendCodeCountDown_View send_code_countdown;
	private TextView tips;
	private EditText phone_edit;
	private EditText code_edit;
	private EditText pay_password_edit;
	private Button send_message_code;
	private Button send_voice_code;
	private Button sure;
	/**
	 * A single progress dialog shared by both requests, so only one is ever on screen.
	 */
	private Dialog dialog;
	/**
	 * phone, code and passwd are copied from the inputs just before a request is sent and read
	 * when its parameters are built.
	 */
	private String phone;
	private String code;
	private String passwd;
	/**
	 * Must be set before a password request completes, since resetPasswordTask calls it without a
	 * null check.
	 */
	private OnFinishListener onFinishListener;
	private Context context;
	private boolean isFromMyOrder;
	private LinearLayout order_success_layout;

	public AddPayPasswordView(Context context) {
		super(context);
		this.context = context;
		// Inflates with attachToRoot true so the layout's children belong to this view;
		// initLayout's findViewById calls depend on that.
		LayoutInflater.from(context).inflate(R.layout.add_pay_password, this,
				true);
		initLayout();
		initDialog();
	}

	public AddPayPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.add_pay_password, this,
				true);
		initLayout();
		initDialog();
	}

	public void setFromMyOrder(boolean isFromMyOrder) {
		this.isFromMyOrder = isFromMyOrder;
		// Passing false leaves the success layout's visibility unchanged; it does not make it
		// visible again.
		if (isFromMyOrder) {
			order_success_layout.setVisibility(View.GONE);
		}
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	private void initLayout() {
		order_success_layout = (LinearLayout) findViewById(R.id.order_success_layout);
		tips = (TextView) findViewById(R.id.tips);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		pay_password_edit = (EditText) findViewById(R.id.pay_password_edit);
		send_message_code = (Button) findViewById(R.id.send_message_code);
		send_message_code.setOnClickListener(this);
		send_voice_code = (Button) findViewById(R.id.send_voice_code);
		send_voice_code.setOnClickListener(this);
		send_code_countdown = (SendCodeCountDown_View) findViewById(R.id.send_code_countdown);
		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);
	}

	private void initDialog() {
		dialog = new Dialog(context, R.style.MyDialog);

		dialog.setContentView(R.layout.dialog);
		// Stops a touch outside the dialog from dismissing it while a request is running.
		dialog.setCanceledOnTouchOutside(false);
	}

	public void setTips(String text) {
		tips.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_message_code:
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
				phone = phone_edit.getText().toString();
				// A null type sends no type parameter, which requests the SMS code and, on
				// success, starts the resend countdown.
				getVerifyCode(null);
			} else {
				Toast.makeText(context, R.string.input_phone,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.send_voice_code:
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
				phone = phone_edit.getText().toString();
				getVerifyCode("voice");
			} else {
				Toast.makeText(context, R.string.input_phone,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sure:
			// If a field is empty, a toast names only the first missing one, checked in the order
			// phone, code, password.
			if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())
					&& StringUtils.isNotNullOrEmpty(code_edit.getText()
							.toString())
					&& StringUtils.isNotNullOrEmpty(pay_password_edit.getText()
							.toString())) {
				phone = phone_edit.getText().toString();
				code = code_edit.getText().toString();
				passwd = pay_password_edit.getText().toString();
				resetPasswordTask();
			} else if (!StringUtils.isNotNullOrEmpty(phone_edit.getText()
					.toString())) {
				Toast.makeText(context, R.string.input_phone,
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isNotNullOrEmpty(code_edit.getText()
					.toString())) {
				Toast.makeText(context, R.string.input_login_code,
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isNotNullOrEmpty(pay_password_edit
					.getText().toString())) {
				Toast.makeText(context, R.string.input_pay_password,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Both code types send businessName SET_PAY_PASSWORD_CODE, the same value resetPasswordTask
	 * sends with the new password.
	 */
	private void getVerifyCode(final String type) {
		String baseURL = "https://api.shop.example/xauth/sendVerifyCode/" + phone;

		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(type)) {
			params.put("type", type);
		}
		params.put("businessName", "SET_PAY_PASSWORD_CODE");

		BaseActivity.client.get(baseURL, params, new AsyncHttpResponseHandler() {

			// -1 means no or empty response, 1 success, 2 a parse error, 3 a server error whose
			// message is kept in msg.
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				if (dialog != null && !dialog.isShowing())
					dialog.show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						Toast.makeText(context, R.string.code_sended,
								Toast.LENGTH_SHORT).show();
						// Only the SMS path hides the send button and runs a 60-second countdown;
						// the listener shows the button again and hides the countdown when it
						// calls back. A voice request leaves both buttons as they are.
						if (!StringUtils.isNotNullOrEmpty(type)) {
							send_message_code.setVisibility(View.GONE);
							send_code_countdown.setVisibility(View.VISIBLE);
							send_code_countdown.initData(60,
									new SendCodeCountDown_View.OnCountDownListener() {

										@Override
										public void back(boolean run) {
											send_message_code
													.setVisibility(View.VISIBLE);
											send_code_countdown
													.setVisibility(View.GONE);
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
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// getVerifyCode never sets 400002, so here finishToast either stays silent or
				// shows the server message.
				finishToast(resultCode, msg);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showPromptToast(context.getString(R.string.web_fail));
			}
		});
	}

	public void resetPasswordTask() {
		String baseURL = "https://api.shop.example/api/user/updatePayPasswd";

		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("verifyCode", code);
		params.put("oldPasswd", "");
		params.put("newPasswd", passwd);
		params.put("businessName", "SET_PAY_PASSWORD_CODE");
		BaseActivity.client.post(baseURL, params, new AsyncHttpResponseHandler() {

			private int resultCode = -1; // -1:失败 1:成功 2:解析错误 3:服务器返回错误
			// 400002 :curToken失效
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				if (dialog != null && !dialog.isShowing())
					dialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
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
						resultCode = 1;
						// Saves a fixed masked string under "tradePasswd", not the entered
						// password.
						PreferenceSetting.saveStringData(
								"tradePasswd", "******");
						Toast.makeText(context,
								R.string.pay_password_set_success,
								Toast.LENGTH_SHORT).show();
						// Each branch of onSuccess, and onFailure, calls exactly one of success or
						// fail on the listener.
						onFinishListener.success();
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
						onFinishListener.fail();
					} else if (result.getCode().equals("json_error")) {
						resultCode = 2;
						onFinishListener.fail();
					} else {
						msg = result.getMsg();
						resultCode = 3;
						onFinishListener.fail();
					}
				} else {
					resultCode = -1;
					onFinishListener.fail();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				onFinishListener.fail();
				showPromptToast(context.getString(R.string.web_fail));
			}
		});
	}

	public void showPromptToast(String promptWord) {
		Toast.makeText(context, promptWord, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Codes -1, 1 and 2 show nothing. 400002 logs the user out, opens LoginActivity and shows the
	 * login-invalid toast. Code 3 and any other code show msg, which is empty unless a server
	 * error set it.
	 */
	public void finishToast(int resultCode, String msg) {
		switch (resultCode) {
		case -1:// failed -1
		case 1:
		case 2:
			break;
		case 400002:// curToken失效
			BaseActivity.logout();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			showPromptToast(context.getString(R.string.login_invaild));
			break;
		case 3:
			showPromptToast(msg);
			break;

		default:
			showPromptToast(msg);
			break;
		}
	}

	/**
	 * The callback resetPasswordTask uses: success after a 200 result, fail on every other result
	 * and on a network failure.
	 */
	public interface OnFinishListener {
		public void success();

		public void fail();
	}
}
