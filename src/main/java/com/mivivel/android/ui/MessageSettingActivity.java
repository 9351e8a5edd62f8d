/*
 * Lets the user view and change two push-notification switches, promotion and order info. The
 * current values are fetched in onCreate, stored in two fields and copied into the checkboxes. On
 * leaving, through the title back icon or the hardware back key, isChange compares the checkboxes
 * with the stored values. If they match, the screen closes; if not, a dialog asks whether to save.
 * Cancel closes without saving, and confirm posts the checkbox states; the screen closes only when
 * the server answers 200.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingActivity extends BaseActivity {

	private TitleView titleView;
	private CheckBox activity_push_checkbox;
	private CheckBox trading_reminder_checkbox;

	private Dialog dialog;

	/**
	 * These hold the last values loaded from the server and stay false until getPushSetting
	 * succeeds; isChange compares against them.
	 */
	private boolean promotion;
	private boolean orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_setting_activity);
		initLayout();
		initDialog();
		getPushSetting();
	}

	private void initLayout() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.message_setting));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChange();
			}
		});

		activity_push_checkbox = (CheckBox) findViewById(R.id.activity_push_checkbox);
		trading_reminder_checkbox = (CheckBox) findViewById(R.id.trading_reminder_checkbox);
	}

	/**
	 * Called only after both booleans have been parsed, so the checkboxes show the server's
	 * values.
	 */
	public void initCheckBox() {
		activity_push_checkbox.setChecked(promotion);
		trading_reminder_checkbox.setChecked(orderInfo);
	}

	/**
	 * Built once in onCreate and reused on every exit attempt. The confirm button dismisses the
	 * dialog before posting, and a failed save leaves the user on this screen.
	 */
	public void initDialog() {
		dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.clear_cache_dialog, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(R.string.save_message_setting);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				updatePushSetting();
			}
		});
		dialog.setContentView(view);
	}

	/**
	 * Both checkboxes must match the loaded values to leave at once; any difference shows the
	 * dialog instead. The isShowing check keeps repeated back presses from showing it twice.
	 */
	public void isChange() {
		if (activity_push_checkbox.isChecked() == promotion && trading_reminder_checkbox.isChecked() == orderInfo) {
			finish();
		} else {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public void getPushSetting() {
		String url = "https://api.store.example/api/user/pushSetting";
		RequestParams params = new RequestParams();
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
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String jsonString = jsonObject.getString("data");

							JSONObject data = new JSONObject(jsonString);
							// Both keys are required. A missing or non-boolean value throws, so
							// initCheckBox is skipped and the checkboxes keep their layout state.
							promotion = data.getBoolean("promotion");
							orderInfo = data.getBoolean("orderInfo");

							initCheckBox();
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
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

	public void updatePushSetting() {
		String url = "https://api.store.example/api/user/updatePushSetting";
		RequestParams params = new RequestParams();
		// The checkbox states are sent as the strings "true" or "false".
		params.put("promotion", String.valueOf(activity_push_checkbox.isChecked()));
		params.put("orderInfo", String.valueOf(trading_reminder_checkbox.isChecked()));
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
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						resultCode = 1;
						// Success closes the screen right here in onSuccess, while onFinish still
						// reports resultCode 1 through finishToast.
						Toast.makeText(MessageSettingActivity.this, R.string.save_message_setting_success, Toast.LENGTH_SHORT).show();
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
		// Routes the hardware back key through the same change check as the title back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isChange();
			// consume back so the save dialog stays open
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
